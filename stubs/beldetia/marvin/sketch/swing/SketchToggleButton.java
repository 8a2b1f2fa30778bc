package beldetia.marvin.sketch.swing;

import beldetia.struc.Molecule;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Stand-in for the sketcher's tool button that carries the molecule it draws.
 */
public class SketchToggleButton extends JToggleButton {
    private Molecule mol;

    public SketchToggleButton(String text, Molecule mol) {
        super(text);
        this.mol = mol;
    }

    public SketchToggleButton(Icon icon, Molecule mol) {
        super(icon);
        this.mol = mol;
    }

    public Molecule getMol() {
        return mol;
    }
}
