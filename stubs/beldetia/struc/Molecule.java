package beldetia.struc;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Stand-in for the structure library's molecule: a list of atoms (no bonds) with 2D coordinates.
 */
public class Molecule {
    private Vector atoms = new Vector(); // Vector of MolAtom's

    public Molecule() {
    }

    public Molecule(Molecule parent, MolAtom atom) {
        add(atom);
    }

    public void add(MolAtom atom) {
        atoms.addElement(atom);
    }

    public MolAtom getAtom(int i) {
        return (MolAtom) atoms.elementAt(i);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    /**
     * The stand-in holds atoms only, so every node is an atom.
     */
    public int getNodeCount() {
        return atoms.size();
    }

    public boolean isAtom() {
        return atoms.size() == 1;
    }

    /**
     * Lays the atoms out in a row, one bond length apart.
     */
    public void clean(int dim, String options) {
        for (int i = 0; i < atoms.size(); i++) {
            getAtom(i).x = 1.54 * i;
            getAtom(i).y = 0;
        }
    }

    /**
     * Does nothing: the stand-in's query atoms carry no valence to check.
     */
    public void valenceCheck() {
    }

    public Point2D calcCenter() {
        double x = 0, y = 0;
        for (int i = 0; i < atoms.size(); i++) {
            x += getAtom(i).x;
            y += getAtom(i).y;
        }
        int n = Math.max(atoms.size(), 1);
        return new Point2D.Double(x / n, y / n);
    }

    /**
     * Moves the molecule so that its centre is at the point.
     */
    public void setLocation(Point2D p) {
        Point2D c = calcCenter();
        for (int i = 0; i < atoms.size(); i++) {
            getAtom(i).x += p.getX() - c.getX();
            getAtom(i).y += p.getY() - c.getY();
        }
    }

    public String toString() {
        String s = "";
        for (int i = 0; i < atoms.size(); i++) {
            s += ((i > 0) ? " " : "") + getAtom(i);
        }
        return s;
    }
}
