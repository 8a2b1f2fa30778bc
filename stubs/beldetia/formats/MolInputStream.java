package beldetia.formats;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for the structure library's molecule input stream; the import module that reads it
 * knows the format.
 */
public class MolInputStream extends FilterInputStream {
    public MolInputStream(InputStream in, String format) {
        super(in);
    }
}
