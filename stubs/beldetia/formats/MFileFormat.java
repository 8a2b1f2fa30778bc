package beldetia.formats;

import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.SmartsImport;

/**
 * Stand-in for the structure library's file formats; only SMARTS is here.
 */
public class MFileFormat {
    public static final MFileFormat SMARTS = new MFileFormat();

    public MolImportModule createImportModule() {
        return new SmartsImport();
    }
}
