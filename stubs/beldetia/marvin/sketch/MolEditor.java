package beldetia.marvin.sketch;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

/**
 * Stand-in for the sketcher's molecule editor. It has no restrictions, so it allows every
 * molecule.
 */
public class MolEditor {
    public boolean isAllowed(Molecule mol) {
        return true;
    }

    public SketchMode createSM(Molecule mol, boolean reaction, SketchPanel panel) {
        return new SketchMode(mol);
    }

    public int getMolDim() {
        return 2;
    }
}
