package beldetia.struc;

import org.openscience.cdk.config.Elements;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the structure library's atom, also used for query atoms and special nodes. The
 * special node numbers are 110 atom list, 238 NOT list, 111 lone pair, 112 A, 113 Q, 114 *,
 * 115 R-group and 117 pseudo atom (named by its alias).
 */
public class MolAtom {
    /**
     * Common oxidation states of the elements up to meitnerium, indexed by atomic number, in
     * ascending order; empty where none is known. CDK has none.
     */
    private static final int[][] OX_STATES = {
            {}, {-1, 1}, {}, {1}, {2}, {3}, {-4, 2, 4}, {-3, 3, 5}, {-2}, {-1}, {},
            {1}, {2}, {3}, {-4, 4}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5, 7}, {},
            {1}, {2}, {3}, {2, 3, 4}, {2, 3, 4, 5}, {2, 3, 6}, {2, 3, 4, 6, 7}, {2, 3}, {2, 3},
            {2}, {1, 2}, {2}, {3}, {-4, 2, 4}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5}, {2},
            {1}, {2}, {3}, {4}, {3, 5}, {2, 3, 4, 5, 6}, {4, 7}, {2, 3, 4, 6, 8}, {2, 3, 4},
            {2, 4}, {1}, {2}, {3}, {2, 4}, {-3, 3, 5}, {-2, 2, 4, 6}, {-1, 1, 3, 5, 7}, {2, 4, 6, 8},
            {1}, {2}, {3}, {3, 4}, {3, 4}, {3}, {3}, {2, 3}, {2, 3}, {3}, {3, 4}, {3}, {3}, {3},
            {2, 3}, {2, 3}, {3}, {4}, {5}, {2, 3, 4, 5, 6}, {2, 4, 6, 7}, {2, 3, 4, 6, 8},
            {2, 3, 4, 6}, {2, 4}, {1, 3}, {1, 2}, {1, 3}, {2, 4}, {3, 5}, {2, 4}, {-1, 1, 3, 5, 7},
            {2},
            {1}, {2}, {3}, {4}, {4, 5}, {3, 4, 5, 6}, {3, 4, 5, 6}, {3, 4, 5, 6}, {3, 4, 5, 6},
            {3, 4}, {3, 4}, {3}, {3}, {2, 3}, {2, 3}, {2, 3}, {3}, {4}, {5}, {6}, {7}, {8}, {}
    };

    private int atno;
    private String aliasstr;
    private String querystr;
    private String extraLabel;
    private int rgroup;
    private int[] list;
    private Map qprops = new LinkedHashMap(); // property name -> Integer value
    double x, y; // 2D coordinates, set by Molecule.clean

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    /**
     * The stand-in's atoms carry no charge.
     */
    public int getCharge() {
        return 0;
    }

    public void setAliasstr(String aliasstr) {
        this.aliasstr = aliasstr;
    }

    public void setQuerystr(String querystr) {
        this.querystr = querystr;
    }

    public void setExtraLabel(String extraLabel) {
        this.extraLabel = extraLabel;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /**
     * @param value 257 stands for "+" and 255 for "-"
     */
    public void setQProp(String name, int value) {
        qprops.put(name, new Integer(value));
    }

    public void setValenceProp(int value) {
        setQProp("v", value);
    }

    public void setQueryAromaticity(int value) {
        setQProp("a", value);
    }

    public int[] getList() {
        return list;
    }

    public void setList(int[] list) {
        this.list = list;
    }

    /**
     * Drops the list and the alias, query and label data; the atomic number stays.
     */
    public void clear() {
        list = null;
        aliasstr = null;
        querystr = null;
        extraLabel = null;
        qprops.clear();
    }

    public static int electronegOf(int atno) {
        Double en = Elements.ofNumber(atno).electronegativity();
        return (en == null) ? 0 : (int) Math.round(en.doubleValue() * 10);
    }

    public static int numoxstatesOf(int atno) {
        return (atno < OX_STATES.length) ? OX_STATES[atno].length : 0;
    }

    public static int oxstateOf(int atno, int i) {
        return OX_STATES[atno][i];
    }

    /**
     * The label the sketcher would draw, followed by the query properties.
     */
    public String toString() {
        String label;
        if (aliasstr != null && aliasstr.length() > 0) {
            label = aliasstr;
        } else if (atno == 115) {
            label = "R" + (rgroup > 0 ? String.valueOf(rgroup) : "");
        } else if (list != null) {
            label = (atno == 238) ? "![" : "[";
            for (int i = 0; i < list.length; i++) {
                label += ((i > 0) ? "," : "") + PeriodicSystem.getSymbol(list[i]);
            }
            label += "]";
        } else if (querystr != null && querystr.length() > 0) {
            label = querystr;
        } else if (extraLabel != null && extraLabel.length() > 0) {
            label = extraLabel;
        } else if (atno == 111) {
            label = "LP";
        } else if (atno == 112) {
            label = "A";
        } else if (atno == 113) {
            label = "Q";
        } else if (atno == 114) {
            label = "*";
        } else {
            label = (atno <= PeriodicSystem.getElementCount()) ? PeriodicSystem.getSymbol(atno) : "";
        }

        for (Iterator it = qprops.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            int value = ((Integer) e.getValue()).intValue();
            label += "." + e.getKey() + ((value == 257) ? "+" : (value == 255) ? "-" : String.valueOf(value));
        }
        return label;
    }
}
