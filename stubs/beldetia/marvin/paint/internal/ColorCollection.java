package beldetia.marvin.paint.internal;

import beldetia.struc.PeriodicSystem;

import org.openscience.cdk.renderer.color.CPKAtomColors;
import org.openscience.cdk.silent.Atom;

import java.awt.Color;

/**
 * Stand-in for the sketcher's atom colours: CDK's CPK colours.
 */
public class ColorCollection {
    private static final CPKAtomColors CPK_COLORS = new CPKAtomColors();

    /**
     * The flag is not used by the stand-in.
     */
    public static Color getColor(int atno, boolean flag) {
        return CPK_COLORS.getAtomColor(new Atom(PeriodicSystem.getSymbol(atno)));
    }
}
