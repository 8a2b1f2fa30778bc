package beldetia.struc;

import org.openscience.cdk.config.Elements;
import org.openscience.cdk.config.Isotopes;
import org.openscience.cdk.tools.periodictable.PeriodicTable;

import java.io.IOException;

/**
 * Stand-in for the structure library's periodic system: element data from CDK. Atomic number 0
 * is CDK's unknown element.
 */
public class PeriodicSystem {
    /**
     * Elements run up to meitnerium (109); the numbers from 110 on are MolAtom's special nodes.
     */
    public static int getElementCount() {
        return 109;
    }

    public static String getSymbol(int atno) {
        return Elements.ofNumber(atno).symbol();
    }

    public static String getName(int atno) {
        return PeriodicTable.getName(getSymbol(atno));
    }

    public static int getRow(int atno) {
        return Elements.ofNumber(atno).period();
    }

    /**
     * CDK gives group 0 to Ce–Lu and Th–Lr; they are placed in group 3 like La and Ac.
     */
    public static int getColumn(int atno) {
        int group = Elements.ofNumber(atno).group();
        return (group == 0 && getRow(atno) >= 6) ? 3 : group;
    }

    /**
     * The natural mass rounded to three decimals, 0 where CDK has none.
     */
    public static double getMass(int atno) {
        double mass;
        try {
            mass = Isotopes.getInstance().getNaturalMass(atno);
        } catch (IOException e) {
            throw new IllegalStateException("CDK isotope data missing", e);
        }
        return Double.isNaN(mass) ? 0 : Math.round(mass * 1000) / 1000.0;
    }

    public static boolean isAlkaliMetal(int atno) {
        return "AlkaliMetals".equals(PeriodicTable.getChemicalSeries(getSymbol(atno)));
    }

    public static boolean isAlkalineEarthMetal(int atno) {
        return "AlkaliEarthMetals".equals(PeriodicTable.getChemicalSeries(getSymbol(atno)));
    }

    public static boolean isTransitionMetal(int atno) {
        return "TransitionMetals".equals(PeriodicTable.getChemicalSeries(getSymbol(atno)));
    }

    public static boolean isMetalloid(int atno) {
        return Elements.isMetalloid(atno);
    }

    public static boolean isMetal(int atno) {
        return Elements.isMetal(atno);
    }
}
