package beldetia.marvin.sketch;

import beldetia.struc.Molecule;

/**
 * Stand-in for the sketcher's drawing mode that places a molecule on the canvas.
 */
public class SketchMode {
    private Molecule mol;

    public SketchMode(Molecule mol) {
        this.mol = mol;
    }

    public Molecule getMol() {
        return mol;
    }
}
