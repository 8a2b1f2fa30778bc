package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Stand-in for the structure library's import module: it reads a molecule from the stream.
 */
public abstract class MolImportModule {
    protected MolInputStream in;

    public void initMolImport(MolInputStream in) {
        this.in = in;
    }

    public abstract void readMol(Molecule mol) throws IOException;
}
