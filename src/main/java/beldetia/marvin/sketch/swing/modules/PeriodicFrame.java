/*
 * Builds and drives a non-modal Swing dialog where the user picks an element, an atom list, a
 * query atom or a typed query, and turns each pick into a sketch mode on the host sketch panel.
 * The host talks to it only through callback with string ids. "setSketchPanel" must come first,
 * because it stores the panel and runs init, which builds both tabs, their buttons and the close
 * action that later calls need. Button clicks arrive in mouseReleased, which keeps the latest pick
 * in currentMol, and getMol filters that pick before it reaches the sketch mode or the host. Text
 * typed in the value field goes through applyQuery, and the colorizer classes at the end repaint
 * the element buttons and the legend for the chosen color schema.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.formats.MFileFormat;
import beldetia.formats.MolInputStream;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.AtomButton;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.SketchToggleButton;
import beldetia.marvin.swing.ActionButton;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.action.WindowCloseAction;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Implements the Periodic System dialog.
 */
public class PeriodicFrame implements CallbackIface, ActionListener, FocusListener, KeyListener, MouseListener, Serializable {
    /**
     * The four color schema ids. buildColorPanel stores them as decimal strings in the radio
     * buttons' action commands, colorizeElements parses them back, and ElementColorizerHandler
     * switches on them, so a new mode has to be added in all three places.
     */
    private static final int COLOR_MODE_CPK = 0;
    private static final int COLOR_MODE_BLOCK = 1;
    private static final int COLOR_MODE_AGGREGATION = 2;
    private static final int COLOR_MODE_METAL = 3;

    private static final String TITLE = "Periodic System";
    private static final String TABLE_TAB_TITLE = "Periodic Table";
    private static final String ADVANCED_TAB_TITLE = "Advanced";
    private static final String GENERIC_QUERY_LABEL = "Generic query atoms";
    private static final String QUERY_PROPERTIES_LABEL = "Atom query properties";
    private static final String SPECIAL_NODES_LABEL = "Special nodes";
    private static final String GROUPS_LABEL = "Periodic Table Groups";
    private static final String RGROUPS_LABEL = "R-groups";
    private static final String CUSTOM_PROPERTY_LABEL = "Custom Property";
    private static final String COLOR_SCHEMA_LABEL = "Color schema: ";
    private static final String COLOR_LEGEND_LABEL = "Color legend: ";
    /**
     * Eighteen tooltips indexed by group number minus one. addGroupLabels uses entries 0 to 17 for
     * the column labels, and addGenericGroupButtons reuses the same entries for G1 to G18, so this
     * order and the count of 18 must be kept.
     */
    private static final String[] GROUP_TOOLTIPS = {
            "Group 1 (IA,IA): the alkali metals or hydrogen family/lithium family",
            "Group 2 (IIA,IIA): the alkaline earth metals or beryllium family",
            "Group 3 (IIIA,IIIB): the scandium family",
            "Group 4 (IVA,IVB): the titanium family",
            "Group 5 (VA,VB): the vanadium family",
            "Group 6 (VIA,VIB): the chromium family",
            "Group 7 (VIIA,VIIB): the manganese family",
            "Group 8 (VIII): the iron family",
            "Group 9 (VIII): the cobalt family",
            "Group 10 (VIII): the nickel family",
            "Group 11 (IB,IB): the coinage metals or copper family",
            "Group 12 (IIB,IIB): the zinc family",
            "Group 13 (IIIB,IIIA): the boron family",
            "Group 14 (IVB,IVA): the carbon family",
            "Group 15 (VB,VA): the pnictogens or nitrogen family",
            "Group 16 (VIB,VIA): the chalcogens or oxygen family",
            "Group 17 (VIIB,VIIA): the halogens or fluorine family",
            "Group 18 (Group 0): the noble gases or helium family/neon family"
    };

    /**
     * Looked up by component name in the hover listener, so every button that carries that
     * listener needs a name with a matching key in this bundle. ResourceBundle.getString throws
     * MissingResourceException for an absent key.
     */
    private static final ResourceBundle BUNDLE = MolPanel.getResourceBundle(PeriodicFrame.class.getName());

    /**
     * Set by the "setSketchPanel" callback. Almost every method dereferences it, so any other
     * callback id or event that arrives before that call throws a NullPointerException.
     */
    private SketchPanel sketchPanel;
    /**
     * Receives "visible" property changes from fireVisibleChanged. It stays null until the host
     * sends the "listener" callback, and events are skipped until then.
     */
    private PropertyChangeListener listener;

    /**
     * Created lazily by ensureDialog and reset to null by disposeStaleWindow when the owner window
     * changes; null means no window exists yet for the current owner.
     */
    private JDialog dialog = null;
    /**
     * Holds every element button in atomic number order. ElementColorizerHandler casts each entry
     * to AtomButton, so only AtomButtons may be added here.
     */
    private Vector atomButtons = new Vector(); // Vector of AtomButton's
    /**
     * Collects the advanced-tab toggle buttons, except the alias, pseudo and value type buttons,
     * which are not added.
     */
    private Vector toggleButtons = new Vector(); // Vector of ToggleButton's
    private BasicActions actions;
    private SketchToggleButton atomListButton, notListButton;
    private JButton clearButton;
    /**
     * Kept sorted ascending and free of duplicates by updateAtomList, and copied into the Atom
     * list button's atom after each change; notListValues plays the same role for the NOT list.
     */
    private Vector atomListValues = new Vector();
    private Vector notListValues = new Vector();
    private JTextField valueField; //Text value of entered values (R-groups, SMARTS,...)
    /**
     * Snapshot taken in keyPressed and compared in keyReleased to decide whether the field text
     * really changed.
     */
    private String lastText = ""; //Stores the actual text in valueField
    /**
     * Caret offset to restore after applyQuery rewrites the field text; -1 means there is nothing
     * to restore.
     */
    private int caretPos = -1;
    /**
     * Type buttons of the value row, null until addTypeValueRow runs; getSelectedQueryButton
     * checks each one for null before reading it.
     */
    private SketchToggleButton aliasButton = null, pseudoButton = null, smartsButton = null, rGroupButton = null, valueButton = null;
    private ElementInfoPanel infoPanel;
    private Vector colorLabels;
    private MouseListener hoverListener = null;
    private JTextArea descriptionArea;
    private JPanel periodicPanel = null;
    private JPanel advancedPanel = null;
    /**
     * Molecule of the last pick. mouseReleased and applyQuery overwrite it, and getMol filters it
     * before it is used.
     */
    private Molecule currentMol = null;
    /**
     * A single Insets instance is passed to every button's setMargin.
     */
    private Insets buttonMargin = new Insets(1, 1, 1, 1);

    /**
     * Built once by init and added to each new dialog that ensureDialog creates, so the buttons
     * and their selection state survive a change of owner window.
     */
    private JComponent dialogContent;
    /**
     * The WindowHandler created in initActions; ensureDialog attaches it to each new dialog.
     */
    private WindowListener windowListener;

    public PeriodicFrame() {
    }

    /**
     * Dispatches on the id with equals, so a null id throws, and unknown ids fall through and
     * return null. Only "getMol", "isVisible" and "getWindow" return anything other than null. For
     * "setMol", a molecule the editor does not allow returns at once and leaves the current
     * selection untouched.
     */
    public Object callback(String id, Object param) {
        if (id.equals("setMol")) {
            if (param != null) {
                Molecule argMol = (Molecule) param;
                if (!sketchPanel.getEditor().isAllowed(argMol)) {
                    return null;
                }
                // A single-atom molecule selects the first element button whose atom has the same
                // atomic number and charge, after deselecting all others. No other atom property
                // is compared.
                if (argMol.isAtom()) {
                    MolAtom argAtom = argMol.getAtom(0);
                    SketchToggleButton stb = null;
                    for (int i = 0; i < atomButtons.size(); i++) {
                        if (atomButtons.elementAt(i) instanceof SketchToggleButton) {
                            stb = (SketchToggleButton) atomButtons.elementAt(i);
                            MolAtom atomM = stb.getMol().getAtom(0);
                            if (argAtom.getAtno() == atomM.getAtno() &&
                                    argAtom.getCharge() == atomM.getCharge()) {
                                releaseAll(stb);
                                stb.setSelected(true);
                                return null;
                            }
                        }
                    }
                }
            }
            // Reached when param is null, is not a single atom, or matches no element button; in
            // each case everything is deselected.
            releaseAll(null);
        } else if (id.equals("setSketchPanel")) {
            sketchPanel = (SketchPanel) param;
            // Builds the whole interface once; the window itself is created only on "show".
            init();
        } else if (id.equals("getMol")) {
            return getMol();
        } else if (id.equals("releaseAll")) {
            releaseAll(null);
        } else if (id.equals("isVisible")) {
            return (dialog != null && dialog.isVisible()) ? Boolean.TRUE : Boolean.FALSE;
        } else if (id.equals("getWindow")) {
            return dialog;
        } else if (id.equals("listener")) {
            listener = (PropertyChangeListener) param;
        } else if (id.equals("show")) {
            // ensureDialog may replace a dialog owned by an old window. pack runs again so the
            // content size is current before the sketch panel shows the window.
            ensureDialog();

            dialog.pack();
            sketchPanel.showWindow(dialog);
            MolPanel.changeFocus(dialog);
        } else if (id.equals("hide")) {
            // A dialog owned by a window that no longer holds the sketch panel is disposed first,
            // so hide never acts on a stale window.
            disposeStaleWindow();

            // dialog is null here when no window was shown for the current owner or one has just
            // been disposed, and then nothing is hidden.
            if (dialog != null) {
                sketchPanel.hideWindow(dialog);
                MolPanel.changeFocus(sketchPanel);
            }
        }

        return null;
    }

    /**
     * Must run before init builds the close button, because that button wraps the close action
     * created here. The action is bound to a window later, in ensureDialog.
     */
    private void initActions() {
        windowListener = new WindowHandler(this);
        actions = new BasicActions();
        actions.addWindowCloseAction(null, windowListener);
    }

    /**
     * Constructs periodic table tab
     *
     * @param cc
     * @throws java.lang.NullPointerException
     */
    private void buildPeriodicTab(CellConstraints cc) throws NullPointerException {
        periodicPanel = new JPanel();
        periodicPanel.setBorder(Borders.TABBED_DIALOG_BORDER);

        // Forty columns: index 0 and index 39 grow to center the table, odd indices hold cells,
        // and even indices are 2dlu gaps. FormLayout counts columns from 1, so grid column 2+2c
        // lands on index 2c+1; for example, group 1 sits in grid column 4, which is index 3. Index
        // 2 lies between the period labels in grid column 2 and group 1, and it gets the wider
        // label gap instead.
        ColumnSpec[] colSpecs = new ColumnSpec[40];
        colSpecs[0] = new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1.0);
        for (int i = 0; i < 19; i++) {
            colSpecs[i * 2 + 1] = new ColumnSpec(ColumnSpec.CENTER, Sizes.PREFERRED, 0.0);
            colSpecs[i * 2 + 2] = new ColumnSpec(Sizes.DLUX2);
        }
        colSpecs[2] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;

        colSpecs[39] = new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1.0);

        // Twenty-three rows on the same scheme: index 0 grows and aligns its content to the
        // bottom, odd indices are gaps, and even indices hold cells, so grid row 1+2r is index 2r.
        // Index 15 is the gap above grid row 17, where the list buttons start. Index 21 separates
        // the clear button in row 21 from the color panel in grid row 23 (index 22).
        RowSpec[] rowSpecs = new RowSpec[23];
        rowSpecs[0] = new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT, 1.0);
        for (int i = 0; i < 11; i++) {
            rowSpecs[i * 2 + 1] = new RowSpec(Sizes.DLUX2);
            rowSpecs[i * 2 + 2] = new RowSpec(RowSpec.CENTER, Sizes.PREFERRED, 0.0);
        }
        rowSpecs[15] = FormFactory.RELATED_GAP_ROWSPEC;
        rowSpecs[21] = FormFactory.UNRELATED_GAP_ROWSPEC;
        rowSpecs[22] = new RowSpec(RowSpec.FILL, Sizes.PREFERRED, 0.0);

        periodicPanel.setLayout(new FormLayout(colSpecs, rowSpecs));

        // Elements, group labels and period labels share these offsets, so an element with row r
        // and column c lands at grid position (2+2c, 1+2r).
        int rowOffset = 1, colOffset = 2;
        // Element buttons are added first. If element data is missing, the NullPointerException
        // leaves here before any other part is built, and init stops.
        addElementButtons(periodicPanel, cc, rowOffset, colOffset);
        addGroupLabels(periodicPanel, cc, rowOffset, colOffset);
        addListButtons(sketchPanel.getEditor(), periodicPanel, cc);
        addPeriodLabels(periodicPanel, cc, rowOffset, colOffset);

        infoPanel = new ElementInfoPanel();
        JScrollPane infoScrollPanel = new JScrollPane(infoPanel);
        // The info panel spans grid columns 8 to 26 and rows 1 to 5. It must exist before
        // mouseEntered can fire on an element button.
        periodicPanel.add(infoScrollPanel, cc.xywh(8, 1, 19, 5));

        JComponent colorPanel = buildColorPanel(cc);
        periodicPanel.add(colorPanel, cc.xywh(1, 23, 40, 1));

        // The CPK radio button starts selected, so the buttons are colored to match it.
        // colorLabels is filled by buildColorPanel just above, which has to run first.
        colorizeElements(String.valueOf(COLOR_MODE_CPK));
    }

    /**
     * Creates one AtomButton for each atomic number from 1 to PeriodicSystem.getElementCount(),
     * each bound to an AtomSM for a fresh atom of that number. Buttons the editor does not allow
     * are disabled and get no listener from this class, so they neither change the selection nor
     * show element data. A NullPointerException while reading element data shows an error box and
     * is then rethrown, so init can stop building.
     */
    private void addElementButtons(JPanel container, CellConstraints cc, int rowOffset, int colOffset) throws NullPointerException {
        MolEditor editor = sketchPanel.getEditor();

        try {
            for (int atno = 1; atno <= PeriodicSystem.getElementCount(); atno++) {
                int row = getGridRow(atno);
                int col = getGridColumn(atno);

                MolAtom atom = new MolAtom(atno);
                AtomSM sm = new AtomSM(editor, atom);
                AtomButton ab = new AtomButton(PeriodicSystem.getSymbol(atno), true, atno, sm);
                ab.setMargin(buttonMargin);
                ab.setToolTipText(PeriodicSystem.getName(atno));

                boolean allowed = editor.isAllowed(sm.getMol());
                if (allowed) {
                    ab.addMouseListener(this);
                }
                ab.setEnabled(allowed);
                container.add(ab, cc.xywh(colOffset + 2 * col, rowOffset + 2 * row, 1, 1));

                atomButtons.addElement(ab);
            }
        } catch (NullPointerException npe) {
            JOptionPane.showMessageDialog(sketchPanel, "Some resources are missing. \n" +
                    "Please make sure the following files are available in the classpath: beldetia/elements.zip, beldetia/izotopes.zip",
                    "Missing resources", JOptionPane.ERROR_MESSAGE);
            throw npe;
        }
    }


    /**
     * Atomic numbers 58 to 71 and 90 to 103 move two element rows down, which is four grid rows.
     * 57 and 89 keep the row that getRow gives.
     */
    private static int getGridRow(int atno) {
        int row = PeriodicSystem.getRow(atno);
        if (atno > 57 && atno < 72) {
            row += 2;
        } else if (atno > 89 && atno < 104) {
            row += 2;
        }

        return row;
    }

    /**
     * The same two ranges shift right by their distance from 57 or 89: 58 gains one column, 60
     * gains three, and 71 gains fourteen, so each range spreads over offsets 1 to 14.
     */
    private static int getGridColumn(int atno) {
        int col = PeriodicSystem.getColumn(atno);

        if (atno > 57 && atno < 72) {
            col += (atno - 57);
        } else if (atno > 89 && atno < 104) {
            col += (atno - 89);
        }

        return col;
    }

    /**
     * Group i's label goes in grid column 2+2i. Its row offset is 0 for groups 1 and 18 (grid row
     * 1, the growing top row), 2 for group 2 and groups 13 to 17 (grid row 3), and 6 for groups 3
     * to 12 (grid row 7). The offset is added directly rather than doubled like element rows, so
     * grid row 3 is also the row of an element whose getRow value is 1.
     */
    private void addGroupLabels(JPanel container, CellConstraints cc, int rowOffset, int colOffset) {
        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();

        for (int i = 1; i <= 18; i++) {
            int row = 0;
            if (i == 2 || (i > 12 && i < 18)) {
                row = 2;
            } else if (i > 2 && i < 13) {
                row = 6;
            }

            JLabel label = factory.createLabel("" + i);
            label.setToolTipText(GROUP_TOOLTIPS[i - 1]);

            container.add(label, cc.xy(colOffset + i * 2, rowOffset + row));
        }
    }

    /**
     * Period label i, for i from 1 to 7, goes to grid row 2i+1 in grid column 2, the same row as
     * an element whose getRow value is i.
     */
    private void addPeriodLabels(JPanel container, CellConstraints cc, int rowOffset, int colOffset) {
        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();

        for (int i = 1; i <= 7; i++) {
            container.add(factory.createLabel("" + i), cc.xy(colOffset, 2 * i + rowOffset));
        }
    }

    /**
     * Builds the Atom list and NOT list toggle buttons from atoms numbered 110 and 238, in grid
     * rows 17 and 19 spanning columns 2 to 8, with the clear button in row 21. updateAtomList
     * later edits these buttons' molecules, and getMol recognizes them by the same two numbers.
     * The clear button is added without an allowance check; mouseReleased acts on it only while a
     * list button is selected.
     */
    private void addListButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        for (int i = 0; i < 2; i++) {
            int atno = (i == 0) ? 110 : 238;
            MolAtom atom = new MolAtom(atno);
            AtomSM sm = new AtomSM(editor, atom);

            SketchToggleButton lb;
            String toolTip;
            if (i == 0) {
                toolTip = "Inclusive list\n";
                lb = new SketchToggleButton("Atom list", sm.getMol());
                atomListButton = lb;
            } else {
                toolTip = "Exclusive list\n";
                lb = new SketchToggleButton("NOT list", sm.getMol());
                notListButton = lb;
            }
            lb.setToolTipText(toolTip);

            boolean allowed = editor.isAllowed(sm.getMol());
            if (allowed) {
                lb.addMouseListener(this);
            }
            lb.setEnabled(allowed);
            container.add(lb, cc.xywh(2, 17 + i * 2, 7, 1));
        }

        clearButton = new JButton("Clear list");
        clearButton.setToolTipText("Clear Atom or NOT list");
        clearButton.addMouseListener(this);
        container.add(clearButton, cc.xywh(2, 21, 7, 1));
    }

    /**
     * Builds the schema radio buttons and six empty legend labels. The colorizers fill the labels
     * by their index in colorLabels, which follows the order they are added here: (5,3), (5,5),
     * (7,3), (7,5), (9,3), (9,5). Reordering these calls changes which legend text appears in
     * which cell.
     */
    private JPanel buildColorPanel(CellConstraints cc) {
        JPanel panel = new JPanel();

        ColumnSpec[] colSpecs = new ColumnSpec[]{
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(default;50dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
        };
        RowSpec[] rowSpecs = new RowSpec[]{
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0)
        };

        panel.setLayout(new FormLayout(colSpecs, rowSpecs));

        // Define radio buttons for different color modes of the elements

        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();
        panel.add(factory.createTitle(COLOR_SCHEMA_LABEL), cc.xy(1, 1));

        // All four radio buttons share this listener; the action command carries the mode id.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorizeElements(e.getActionCommand());
            }
        };

        // The group keeps exactly one schema selected. CPK starts selected to match the coloring
        // applied at the end of buildPeriodicTab.
        ButtonGroup group = new ButtonGroup();

        JRadioButton rb = new JRadioButton("CPK", true);
        rb.setActionCommand(String.valueOf(COLOR_MODE_CPK));
        rb.addActionListener(listener);
        group.add(rb);
        panel.add(rb, cc.xy(1, 3));

        rb = new JRadioButton("Blocks");
        rb.setActionCommand(String.valueOf(COLOR_MODE_BLOCK));
        rb.addActionListener(listener);
        group.add(rb);
        panel.add(rb, cc.xy(1, 5));

        rb = new JRadioButton("Standard state");
        rb.setActionCommand(String.valueOf(COLOR_MODE_AGGREGATION));
        rb.addActionListener(listener);
        group.add(rb);
        panel.add(rb, cc.xy(3, 3));

        rb = new JRadioButton("Metals/Nonmetals");
        rb.setActionCommand(String.valueOf(COLOR_MODE_METAL));
        rb.addActionListener(listener);
        group.add(rb);
        panel.add(rb, cc.xy(3, 5));

        // Define color legend for elements

        panel.add(factory.createTitle(COLOR_LEGEND_LABEL), cc.xy(5, 1));

        JLabel label = new JLabel();
        panel.add(label, cc.xy(5, 3));
        styleLegendLabel(label);

        label = new JLabel();
        panel.add(label, cc.xy(5, 5));
        styleLegendLabel(label);

        label = new JLabel();
        panel.add(label, cc.xy(7, 3));
        styleLegendLabel(label);

        label = new JLabel();
        panel.add(label, cc.xy(7, 5));
        styleLegendLabel(label);

        label = new JLabel();
        panel.add(label, cc.xy(9, 3));
        styleLegendLabel(label);

        label = new JLabel();
        panel.add(label, cc.xy(9, 5));
        styleLegendLabel(label);

        // Use large icons (the check box is not added to the panel)

        JCheckBox cb = new JCheckBox("Use large icons", true);
        // Its handler passes the check box's selected state to setLargeIcons.
        cb.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setLargeIcons(((JCheckBox) e.getSource()).isSelected());
                    }
                }
        );

        return panel;
    }

    /**
     * Creates colorLabels on first use. The labels are made opaque because a JLabel paints its
     * background only when opaque, and the colorizers mark categories through that background.
     */
    private void styleLegendLabel(JLabel label) {
        if (colorLabels == null) {
            colorLabels = new Vector();
        }

        label.setOpaque(true);
        label.setHorizontalAlignment(JLabel.CENTER);

        colorLabels.add(label);
    }

    /**
     * Lays out the advanced tab. Columns 0 and 33 grow, and grid columns 2, 4 and so on up to 32
     * hold buttons, with 3dlu gaps between them. The title sits in grid row 1 and the description
     * in row 3, which is at least 40dlu high and grows. Three blocks follow with button rows 5, 7,
     * 9; 11, 13, 15; and 17, 19, 21, then row 23 for the custom property title and row 25 for the
     * type/value panel. The button adders called from init use these rows, so the row specs and
     * their coordinates must change together.
     */
    private void buildAdvancedTab(CellConstraints cc) {
        advancedPanel = new JPanel();
        advancedPanel.setBorder(Borders.TABBED_DIALOG_BORDER);

        ColumnSpec[] colSpecs = new ColumnSpec[34];
        colSpecs[0] = new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0);
        for (int i = 0; i < 16; i++) {
            colSpecs[i * 2 + 1] = FormFactory.DEFAULT_COLSPEC;
            colSpecs[i * 2 + 2] = new ColumnSpec(Sizes.DLUX3);
        }
        colSpecs[33] = new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0);

        RowSpec[] rowSpecs = new RowSpec[25];
        rowSpecs[0] = FormFactory.DEFAULT_ROWSPEC;
        rowSpecs[1] = FormFactory.LINE_GAP_ROWSPEC;
        rowSpecs[2] = new RowSpec("fill:max(default;40dlu):grow");
        rowSpecs[3] = FormFactory.UNRELATED_GAP_ROWSPEC;
        for (int i = 0; i < 3; i++) {
            rowSpecs[i * 6 + 4] = FormFactory.DEFAULT_ROWSPEC;
            rowSpecs[i * 6 + 5] = new RowSpec(Sizes.DLUX3);
            rowSpecs[i * 6 + 6] = FormFactory.DEFAULT_ROWSPEC;
            rowSpecs[i * 6 + 7] = new RowSpec(Sizes.DLUX3);
            rowSpecs[i * 6 + 8] = FormFactory.DEFAULT_ROWSPEC;
            rowSpecs[i * 6 + 9] = FormFactory.UNRELATED_GAP_ROWSPEC;
        }
        rowSpecs[22] = FormFactory.DEFAULT_ROWSPEC;
        rowSpecs[23] = FormFactory.LINE_GAP_ROWSPEC;
        rowSpecs[24] = FormFactory.DEFAULT_ROWSPEC;

        advancedPanel.setLayout(new FormLayout(colSpecs, rowSpecs));
        DefaultComponentFactory factory = DefaultComponentFactory.getInstance();

        JLabel qpLabel = factory.createTitle(QUERY_PROPERTIES_LABEL);
        JLabel rLabel = factory.createTitle(RGROUPS_LABEL);
        JLabel cpLabel = factory.createTitle(CUSTOM_PROPERTY_LABEL);
        JLabel snLabel = factory.createTitle(SPECIAL_NODES_LABEL);
        JLabel gqLabel = factory.createTitle(GENERIC_QUERY_LABEL);
        JLabel ptgLabel = factory.createTitle(GROUPS_LABEL);

        // Section titles sit on the first row of each block: the generic query and query property
        // titles on row 5, the group and special node titles on row 11, and the R-group title on
        // row 17. Their buttons fill the rows below.
        advancedPanel.add(gqLabel, cc.xywh(2, 5, 9, 1));
        advancedPanel.add(qpLabel, cc.xywh(14, 5, 19, 1));
        advancedPanel.add(ptgLabel, cc.xywh(2, 11, 19, 1));
        advancedPanel.add(snLabel, cc.xywh(24, 11, 9, 1));
        advancedPanel.add(rLabel, cc.xywh(2, 17, 19, 1));
        advancedPanel.add(cpLabel, cc.xywh(2, 23, 19, 1));

        // Creates descriptionArea and hoverListener, which the button adders called later from
        // init attach to their buttons. If those adders ran first, they would register a null
        // listener, which AWT ignores, and the descriptions would stay empty.
        buildDescriptionPanel(cc);
    }

    private void buildDescriptionPanel(CellConstraints cc) {
        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new BorderLayout());

        CompoundBorder b = new CompoundBorder(new LineBorder(Color.DARK_GRAY), new EmptyBorder(5, 5, 5, 5));
        descriptionPanel.setBorder(b);

        JLabel descTitle = DefaultComponentFactory.getInstance().createTitle("Description");
        descriptionArea = new JTextArea();
        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);

        // Matching the panel background makes the read-only area look like a plain label.
        descriptionArea.setBackground(descriptionPanel.getBackground());

        advancedPanel.add(descTitle, cc.xywh(2, 1, 12, 1));
        descriptionPanel.add(descriptionArea);
        advancedPanel.add(descriptionPanel, cc.xywh(2, 3, 31, 1));

        // Shared by the advanced-tab buttons to show their tooltip, then ". ", then the bundle
        // text under their name. For example, the button named "A" shows "Any atom except H", the
        // separator, and the bundle entry for key "A". A button without a tooltip shows an empty
        // prefix before the separator.
        hoverListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
                if (e.getSource() instanceof JComponent) {
                    JComponent cmp = (JComponent) e.getSource();
                    String buttonName = cmp.getName();
                    String tooltip = (cmp.getToolTipText() != null) ? cmp.getToolTipText() : "";
                    descriptionArea.setText(tooltip + ". " + BUNDLE.getString(buttonName));
                }
            }

            public void mouseExited(MouseEvent e) {
                // Leaving a button resets the text to a single space.
                descriptionArea.setText(" ");
            }
        };
    }

    /**
     * Reads four tokens per button from the colon-separated string: name, row flag, tooltip and
     * atomic number. Row flag 0 moves one column pair right and uses grid row 7; flag 1 uses row 9
     * under the previous button. So "A" lands at (2,7), "AH" at (2,9), "Q" at (4,7), and so on up
     * to "XH" at (8,9). A tooltip that is a lone double quote reuses the previous one. Atomic
     * number 0 means an atom numbered 117 that carries the name as its alias; any other number
     * becomes the atom's number.
     */
    private void addGeneralQueryButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        StringTokenizer st = new StringTokenizer("A:0:Any atom except H:112:" +
                "AH:1:Any atom including H:0:" +
                "Q:0:Hetero atom - Any atom except C and H:113:" +
                "QH:1:Any atom except C:0:" +
                "M:0:Any metal:0:" +
                "MH:1:Any metal or H:0:" +
                "X:0:Any halogen:0:" +
                "XH:1:Any halogen or H:0", ":");

        int x = 0;
        String tooltip;
        String previousTooltip = null;
        for (int i = 0; st.hasMoreTokens(); i++) {
            String buttonName = st.nextToken();

            int y = 7 + (st.nextToken().charAt(0) - '0') * 2;
            if (y == 7) {
                x += 2;
            }
            tooltip = st.nextToken();
            int atno = Integer.parseInt(st.nextToken());

            if (tooltip.equals("\"")) {
                tooltip = previousTooltip;
            } else {
                previousTooltip = tooltip;
            }

            MolAtom atom = new MolAtom(0);
            if (atno == 0) {
                atom.setAtno(117);
                atom.setAliasstr(buttonName);
            } else {
                atom.setAtno(atno);
            }

            AtomSM sm = new AtomSM(editor, atom);

            // Each button gets an icon with its name drawn on it and keeps its molecule for
            // mouseReleased. Buttons the editor does not allow are disabled and not wired to this
            // class.
            SketchToggleButton lb = new SketchToggleButton(createLabelIcon(buttonName), sm.getMol());
            lb.setToolTipText(tooltip);
            lb.setName(buttonName);
            lb.setMargin(buttonMargin);
            lb.addMouseListener(hoverListener);
            toggleButtons.addElement(lb);

            boolean allowed = editor.isAllowed(sm.getMol());
            if (allowed) {
                lb.addMouseListener(this);
            }
            lb.setEnabled(allowed);
            container.add(lb, cc.xywh(x, y, 1, 1));
        }
    }

    /**
     * Uses the same token layout as addGeneralQueryButtons, except that the last token is a value:
     * "+" maps to 257, "-" to 255, and anything else is parsed as an integer. Starting x at 12
     * places the ten row-7 buttons in grid columns 14 to 32, each with its partner below in row 9.
     * The final ".a/A" token has flag 1, so it sits under ".u" in column 32.
     */
    private void addAtomPropertyButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        StringTokenizer st = new StringTokenizer(".H+:0:Total number of attached Hydrogens:+:" +
                ".H-:1:\":-:" +
                ".v+:0:Valence - sum of bond orders:+:" +
                ".v-:1:\":-:" +
                ".X+:0:Number of connections:+:" +
                ".X-:1:\":-:" +
                ".R+:0:Ring count:+:" +
                ".R-:1:\":-:" +
                ".r+:0:Smallest ring size:+:" +
                ".r-:1:\":-:" +
                ".rb+:0:Ring bond count:+:" +
                ".rb-:1:\":-:" +
                ".s+:0:Substitution count:+:" +
                ".s-:1:\":-:" +
                ".h+:0:Number of implicit hydrogens:+:" +
                ".h-:1:\":-:" +
                ".D+:0:Number of explicit connections:+:" +
                ".D-:1:\":-:" +
                ".u:0:Unsaturated atom:1:" +
                ".a/A:1:Aromatic/Aliphatic:1", ":");

        int x = 12;
        String tooltip;
        String previousTooltip = null;
        for (int i = 0; st.hasMoreTokens(); i++) {
            String buttonName = st.nextToken();

            int y = 7 + (st.nextToken().charAt(0) - '0') * 2;
            if (y == 7) {
                x += 2;
            }
            tooltip = st.nextToken();
            String textValue = st.nextToken();
            int value;
            if (textValue.equals("+")) {
                value = 257;
            } else if (textValue.equals("-")) {
                value = 255;
            } else {
                value = Integer.parseInt(textValue);
            }

            if (tooltip.equals("\"")) {
                tooltip = previousTooltip;
            } else {
                previousTooltip = tooltip;
            }

            // The token index picks the property, two tokens per property in string order. Indices
            // 0-1 set the hydrogen count and 2-3 the valence through setValenceProp; X, R, r, rb,
            // s, h and D follow in pairs. Index 18 sets "u", and index 19 sets aromaticity,
            // ignoring the parsed value. If the string is reordered without this chain, values
            // attach to the wrong properties.
            MolAtom atom = new MolAtom(0);
            if (i < 2) {
                atom.setQProp("H", value);
            } else if (i < 4) {
                atom.setValenceProp(value);
            } else if (i < 6) {
                atom.setQProp("X", value);
            } else if (i < 8) {
                atom.setQProp("R", value);
            } else if (i < 10) {
                atom.setQProp("r", value);
            } else if (i < 12) {
                atom.setQProp("rb", value);
            } else if (i < 14) {
                atom.setQProp("s", value);
            } else if (i < 16) {
                atom.setQProp("h", value);
            } else if (i < 18) {
                atom.setQProp("D", value);
            } else if (i < 19) {
                atom.setQProp("u", value);
            } else {
                atom.setQueryAromaticity(1);
            }

            AtomSM sm = new AtomSM(editor, atom);

            SketchToggleButton lb = new SketchToggleButton(createLabelIcon(buttonName), sm.getMol());
            lb.setName(buttonName);
            lb.setToolTipText(tooltip);
            lb.setMargin(buttonMargin);
            lb.addMouseListener(hoverListener);
            toggleButtons.addElement(lb);

            boolean allowed = editor.isAllowed(sm.getMol());
            if (allowed) {
                lb.addMouseListener(this);
            }

            lb.setEnabled(allowed);
            container.add(lb, cc.xywh(x, y, 1, 1));
        }
    }

    /**
     * Creates R1 to R32, sixteen per row. Index i goes to grid column 2+2*(i mod 16), in row 19
     * for the first sixteen and row 21 from i = 16 on; for example, R18 (i = 17) lands at (4,21).
     * Each button's own atom carries its own R-group number. The single allowance check uses an
     * atom with R-group 1, so all 32 buttons share one enabled state.
     */
    private void addRGroupButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        MolAtom atom = new MolAtom(115);
        atom.setRgroup(1);

        SketchToggleButton lb;
        AtomSM sm;

        int row = 19;
        for (int i = 0; i < 32; i++) {
            int x = 2 + (i % 16) * 2;
            if (i == 16) {
                row += 2;
            }
            String label = "R" + (i + 1);
            MolAtom rMolAtom = new MolAtom(115);
            rMolAtom.setRgroup(i + 1);
            sm = new AtomSM(editor, rMolAtom);
            lb = new SketchToggleButton(createLabelIcon(label), sm.getMol());
            lb.setName(label);
            lb.setToolTipText("R-group " + (i + 1));
            lb.setMargin(buttonMargin);
            lb.addMouseListener(hoverListener);

            boolean allowed = editor.isAllowed(new Molecule(null, atom));
            if (allowed) {
                lb.addMouseListener(this);
            } else {
                lb.setEnabled(false);
            }

            container.add(lb, cc.xy(x, row));
            toggleButtons.addElement(lb);
        }
    }

    /**
     * Creates G1 to G18 as atoms numbered 117 with those aliases, nine per row in grid columns 2
     * to 18: row 13, then row 15 from i = 9 on, so G10 lands at (2,15). Tooltips come from
     * GROUP_TOOLTIPS at the same index. The enabled state comes from one check on an atom aliased
     * G1.
     */
    private void addGenericGroupButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        MolAtom atom = new MolAtom(117);
        atom.setAliasstr("G1");

        SketchToggleButton lb;
        AtomSM sm;

        int row = 13;
        for (int i = 0; i < 18; i++) {
            int x = 2 + (i % 9) * 2;
            if (i == 9) {
                row += 2;
            }
            String label = "G" + (i + 1);
            MolAtom groupAtom = new MolAtom(117);
            groupAtom.setAliasstr(label);
            sm = new AtomSM(editor, groupAtom);
            lb = new SketchToggleButton(createLabelIcon(label), sm.getMol());
            lb.setName(label);
            lb.setToolTipText(GROUP_TOOLTIPS[i]);
            lb.setMargin(buttonMargin);
            lb.addMouseListener(hoverListener);

            boolean allowed = editor.isAllowed(new Molecule(null, atom));
            if (allowed) {
                lb.addMouseListener(this);
            } else {
                lb.setEnabled(false);
            }

            container.add(lb, cc.xy(x, row));
            toggleButtons.addElement(lb);
        }
    }

    /**
     * Places three buttons in row 13, columns 24, 26 and 28, under the special nodes title: an
     * atom numbered 111, an atom numbered 117 aliased "Pol", and an atom numbered 114. Each has
     * its own allowance check; disallowed ones are disabled and not wired to this class.
     */
    private void addSpecialNodeButtons(MolEditor editor, JPanel container, CellConstraints cc) {
        MolAtom atom = new MolAtom(111);

        SketchToggleButton lb;

        lb = new SketchToggleButton(createLabelIcon("LP"), new AtomSM(editor, atom).getMol());
        lb.setName("LP");
        lb.setToolTipText("Lone pair");
        lb.setMargin(buttonMargin);
        lb.addMouseListener(hoverListener);

        boolean allowed = editor.isAllowed(new Molecule(null, atom));
        if (allowed) {
            lb.addMouseListener(this);
        } else {
            lb.setEnabled(false);
        }

        container.add(lb, cc.xy(24, 13));
        toggleButtons.addElement(lb);

        atom = new MolAtom(117);
        atom.setAliasstr("Pol");

        lb = new SketchToggleButton(createLabelIcon("Pol"), new AtomSM(editor, atom).getMol());
        lb.setName("Pol");
        lb.setToolTipText("Pseudo atom 'Pol'");
        lb.setMargin(buttonMargin);
        lb.addMouseListener(hoverListener);

        allowed = editor.isAllowed(new Molecule(null, atom));
        if (allowed) {
            lb.addMouseListener(this);
        } else {
            lb.setEnabled(false);
        }

        container.add(lb, cc.xy(26, 13));
        toggleButtons.addElement(lb);

        atom = new MolAtom(114);

        lb = new SketchToggleButton(createLabelIcon("*"), new AtomSM(editor, atom).getMol());
        lb.setName("*");
        lb.setToolTipText("* atom: unspecified end group in polymers");
        lb.setMargin(buttonMargin);
        lb.addMouseListener(hoverListener);

        allowed = editor.isAllowed(new Molecule(null, atom));
        if (allowed) {
            lb.addMouseListener(this);
        } else {
            lb.setEnabled(false);
        }

        container.add(lb, cc.xy(28, 13));
        toggleButtons.addElement(lb);
    }

    /**
     * Builds an inner panel with five type buttons in its row 1 and the value field across its
     * columns 3 to 13 in row 3, then places the panel at grid row 25 across columns 2 to 32 of the
     * advanced tab. The buttons start from template atoms with empty alias or query strings.
     * applyQuery later writes the typed text into the atoms of the alias, pseudo and value
     * buttons' own molecules. init sets their enabled state afterwards.
     */
    private void addTypeValueRow(MolEditor editor, JPanel container, CellConstraints cc) {
        JPanel panel = new JPanel();
        panel.setLayout(new FormLayout(new ColumnSpec[]{
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;40dlu)"),
                FormFactory.RELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;40dlu)"),
                FormFactory.RELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;40dlu)"),
                FormFactory.RELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;40dlu)"),
                FormFactory.RELATED_GAP_COLSPEC,
                new ColumnSpec("max(default;40dlu)"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
        }, new RowSpec[]{
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.UNRELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC
        }));

        MolAtom r = new MolAtom(115);
        AtomSM sm = new AtomSM(editor, r);

        MolAtom alias = new MolAtom(0);
        alias.setAliasstr("");
        AtomSM smA = new AtomSM(editor, alias);

        MolAtom pseudo = new MolAtom(117);
        pseudo.setAliasstr("");
        AtomSM smP = new AtomSM(editor, pseudo);

        MolAtom smarts = new MolAtom(6);
        smarts.setQuerystr("");
        AtomSM smSmarts = new AtomSM(editor, smarts);

        MolAtom value = new MolAtom(6);
        value.setQuerystr("");
        AtomSM smValue = new AtomSM(editor, value);

        panel.add(new JLabel("Type:"), cc.xy(1, 1));

        // The R-group button gets no tooltip, so its hover text starts right at the ". "
        // separator.
        rGroupButton = new SketchToggleButton(createLabelIcon("R-group", 40), sm.getMol());
        rGroupButton.setName("R-group");
        rGroupButton.addMouseListener(this);
        rGroupButton.addMouseListener(hoverListener);
        panel.add(rGroupButton, cc.xy(3, 1));
        toggleButtons.addElement(rGroupButton);

        aliasButton = new SketchToggleButton(createLabelIcon("Alias", 40), smA.getMol());
        aliasButton.setName("Alias");
        aliasButton.setToolTipText("Converts the Value to atom label type");
        aliasButton.addMouseListener(this);
        aliasButton.addMouseListener(hoverListener);
        panel.add(aliasButton, cc.xy(5, 1));

        pseudoButton = new SketchToggleButton(createLabelIcon("Pseudo", 40), smP.getMol());
        pseudoButton.setName("Pseudo");
        pseudoButton.setToolTipText("Converts the Value to Pseudo atom type");
        pseudoButton.addMouseListener(this);
        pseudoButton.addMouseListener(hoverListener);
        panel.add(pseudoButton, cc.xy(7, 1));

        smartsButton = new SketchToggleButton(createLabelIcon("SMARTS", 40), smSmarts.getMol());
        smartsButton.setName("SMARTS");
        smartsButton.setToolTipText("Converts the Value to SMARTS query");
        smartsButton.addMouseListener(this);
        smartsButton.addMouseListener(hoverListener);
        panel.add(smartsButton, cc.xy(9, 1));
        toggleButtons.addElement(smartsButton);

        valueButton = new SketchToggleButton(createLabelIcon("Value", 40), smValue.getMol());
        valueButton.setName("Value");
        valueButton.setToolTipText("Converts the Value to Atom Value");
        valueButton.addMouseListener(this);
        valueButton.addMouseListener(hoverListener);
        panel.add(valueButton, cc.xy(11, 1));

        panel.add(new JLabel("Value:"), cc.xy(1, 3));

        // Enter fires actionPerformed, each key release may reapply the query, and losing focus
        // applies it once more without changing the selection.
        valueField = new JTextField();
        valueField.addActionListener(this);
        valueField.addKeyListener(this);
        valueField.addFocusListener(this);
        panel.add(valueField, cc.xywh(3, 3, 11, 1));

        container.add(panel, cc.xywh(2, 25, 31, 1));
    }

    /**
     * Shared by every label icon. iconWidth is the default width; the type buttons ask for 40
     * instead.
     */
    static Font labelFont = new Font("Tahoma", Font.PLAIN, 11);
    static int iconWidth = 22;
    static int iconHeight = 16;

    private static Icon createLabelIcon(String label) {
        return createLabelIcon(label, iconWidth);
    }

    /**
     * Draws the label in black on a transparent image and centers it at x = (width − text width) /
     * 2 + 1 and y = (height − text height) / 2 + ascent. With width 22, a text 10 pixels wide
     * starts at x = 7; with height 16, text height 14 and ascent 11, the baseline sits at y = 12.
     * Text wider than the icon gets a negative x and is clipped on both sides.
     */
    private static Icon createLabelIcon(String label, int iconWidth) {
        BufferedImage image = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = image.getGraphics();

        g.setColor(Color.black);
        g.setFont(labelFont);
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(label, g);
        g.drawString(label, (int) ((iconWidth - bounds.getWidth()) / 2.0) + 1,
                (int) ((iconHeight - bounds.getHeight()) / 2.0) + g.getFontMetrics().getAscent());

        return new ImageIcon(image);
    }

    /**
     * Only AtomButton entries are resized. The panel is revalidated afterwards so the layout picks
     * up the new icon sizes.
     */
    private void setLargeIcons(boolean useLargeIcons) {
        for (int i = 0; i < atomButtons.size(); i++) {
            if (atomButtons.get(i) instanceof AtomButton) {
                AtomButton ab = (AtomButton) atomButtons.get(i);
                ab.setLargeIcon(useLargeIcons);
            }
        }

        periodicPanel.revalidate();
        periodicPanel.repaint();
    }

    /**
     * The mode string is one of the action commands set in buildColorPanel; a non-numeric string
     * would throw NumberFormatException. A new handler and colorizer are made on each call.
     */
    private void colorizeElements(String mode) {
        int colorMode = Integer.parseInt(mode);
        ElementColorizerHandler colorizeHandler = new ElementColorizerHandler();
        colorizeHandler.colorize(atomButtons, colorLabels, colorMode);

        periodicPanel.revalidate();
        periodicPanel.repaint();
    }


    /**
     * Builds everything in a fixed order. First comes the periodic tab, which stops init silently
     * if element data is missing. Then come the advanced tab with its description area and hover
     * listener, the tab container and dialogContent, and the advanced buttons. The type buttons'
     * enabled states, the actions and finally the close button row follow. After an early return,
     * dialogContent, actions and the type buttons stay null.
     */
    public void init() {
        MolEditor editor = sketchPanel.getEditor();
        CellConstraints cc = new CellConstraints();

        try {
            buildPeriodicTab(cc);
        } catch (NullPointerException e) {
            return;
        }

        buildAdvancedTab(cc);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(TABLE_TAB_TITLE, periodicPanel);
        tabbedPane.addTab(ADVANCED_TAB_TITLE, advancedPanel);

        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());
        container.add(tabbedPane, BorderLayout.CENTER);
        container.setBorder(new EmptyBorder(12, 12, 12, 12));

        dialogContent = new JPanel();
        dialogContent.setLayout(new BorderLayout());
        dialogContent.add(container, BorderLayout.CENTER);

        // Add general query buttons (A,AH etc) to the own pane
        addGeneralQueryButtons(editor, advancedPanel, cc);
        addAtomPropertyButtons(editor, advancedPanel, cc);
        addRGroupButtons(editor, advancedPanel, cc);
        addGenericGroupButtons(editor, advancedPanel, cc);
        addTypeValueRow(editor, advancedPanel, cc);
        addSpecialNodeButtons(editor, advancedPanel, cc);

        // Each type button is enabled by probing the editor with a representative atom rather than
        // its empty template. Index 0 uses an atom numbered 115 with R-group 1, 1 an atom numbered
        // 0 aliased "X", 2 an atom numbered 117 aliased "X", 3 a carbon with query string "[]",
        // and 4 an atom numbered 0 with extra label "X".
        boolean[] enabled = new boolean[5];

        MolAtom atom;
        atom = new MolAtom(115);
        atom.setRgroup(1);
        enabled[0] = editor.isAllowed(new Molecule(null, atom));

        atom = new MolAtom(0);
        atom.setAliasstr("X");
        enabled[1] = editor.isAllowed(new Molecule(null, atom));

        atom = new MolAtom(117);
        atom.setAliasstr("X");
        enabled[2] = editor.isAllowed(new Molecule(null, atom));

        atom = new MolAtom(6);
        atom.setQuerystr("[]");
        enabled[3] = editor.isAllowed(new Molecule(null, atom));

        atom = new MolAtom(0);
        atom.setExtraLabel("X");
        enabled[4] = editor.isAllowed(new Molecule(null, atom));

        rGroupButton.setEnabled(enabled[0]);
        aliasButton.setEnabled(enabled[1]);
        pseudoButton.setEnabled(enabled[2]);
        smartsButton.setEnabled(enabled[3]);
        valueButton.setEnabled(enabled[4]);

        initActions();

        // The close button wraps the action from initActions, with its mnemonic cleared.
        JButton closeButton = new ActionButton(actions.getWindowCloseAction());
        closeButton.setMnemonic(KeyEvent.VK_UNDEFINED);

        JPanel southPane = new JPanel();
        southPane.setBorder(new EmptyBorder(12, 0, 0, 0));
        southPane.setLayout(new FormLayout(new ColumnSpec[]{
                new ColumnSpec(ColumnSpec.FILL, Sizes.PREFERRED, 1),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                new ColumnSpec("max(pref;80px)")
        }, RowSpec.decodeSpecs("fill:pref")));

        // The button sits in the last column, at least 80 pixels wide, while the first column
        // grows and pushes it to the right.
        southPane.add(closeButton, cc.xy(3, 1));

        container.add(southPane, BorderLayout.SOUTH);
    }

    public void focusGained(FocusEvent e) {
    }

    /**
     * Leaving the value field reapplies the text to the selected type button, or to a guessed one,
     * without changing any selection.
     */
    public final void focusLost(FocusEvent e) {
        if (e.getSource() == valueField) {
            applyQuery(null, false);
        }
    }

    /**
     * Deselects every SketchToggleButton in both tabs except component, which may be null to
     * deselect all. Called before a new selection so that only one choice stays active.
     */
    public final void releaseAll(Component component) {
        releaseAllIn(periodicPanel, component);
        releaseAllIn(advancedPanel, component);
    }

    /**
     * Walks children from last to first and recurses into nested JPanels, such as the type/value
     * row and the color panel. Other containers, such as the info panel's scroll pane, are not
     * entered. The button to keep is left as it is.
     */
    private static void releaseAllIn(Container container, Component component) {
        for (int i = container.getComponentCount() - 1; i >= 0; i--) {
            Component comp = container.getComponent(i);

            if ((comp != component) && (comp instanceof SketchToggleButton)) {
                ((SketchToggleButton) comp).setSelected(false);
            } else if (comp instanceof JPanel) {
                releaseAllIn((JPanel) comp, component);
            }
        }
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    //---------- MouseListener implementation for the atom panels ---------------

    public final void mouseReleased(MouseEvent e) {
        // listMode is true while either list button is selected; in that mode element clicks
        // edit the list instead of picking a single atom.
        Object source = e.getSource();
        boolean listMode = false;
        SketchToggleButton stb = null;
        if (atomListButton.isSelected() || notListButton.isSelected()) {
            listMode = true;
        }

        // Clear acts only in list mode. It empties the active list's values (the Atom list's if
        // both list buttons are selected) and clears each atom of that list's molecule. It then
        // deselects all element buttons and switches the sketch panel to an empty molecule.
        // Outside list mode this branch is skipped.
        if (listMode && source instanceof JButton) { //Clear button
            if (((JButton) source).equals(clearButton)) {
                Molecule m;
                if (atomListButton.isSelected()) {
                    atomListValues.removeAllElements();
                    m = atomListButton.getMol();
                } else {
                    notListValues.removeAllElements();
                    m = notListButton.getMol();
                }
                int nAtoms = m.getAtomCount();
                for (int i = 0; i < nAtoms; i++) {
                    m.getAtom(i).clear();
                }

                // currentMol becomes a fresh empty molecule, not the cleared list molecule.
                currentMol = new Molecule();

                for (int i = 0; i < atomButtons.size(); i++) {
                    if (atomButtons.elementAt(i) instanceof SketchToggleButton) {
                        stb = (SketchToggleButton) atomButtons.elementAt(i);
                        stb.setSelected(false);
                    }
                }

                SketchMode mode = sketchPanel.getEditor().createSM(currentMol, false, sketchPanel);
                sketchPanel.setSketchMode(mode, false, false, true, true);
            }
        } else if (source instanceof SketchToggleButton) {
            stb = (SketchToggleButton) source;
            Molecule mol = stb.getMol();

            // A type button that has just become selected applies the current text at once and
            // moves focus to the value field. A deselected one falls through to the ordinary path
            // below.
            if ((stb == rGroupButton || stb == smartsButton ||
                    stb == aliasButton || stb == pseudoButton || stb == valueButton) &&
                    stb.isSelected()) {
                applyQuery(stb, true);
                valueField.requestFocus();
                return;
            }

            // In list mode, an element button adds or removes its element, and the list molecule
            // replaces mol. Any other button ends list mode, since releaseAll(stb) also deselects
            // both list buttons.
            if (listMode && stb != atomListButton && stb != notListButton) {
                if (atomButtons.contains(stb)) {
                    mol = updateAtomList(mol, stb.isSelected());
                } else {
                    releaseAll(stb);
                }
            } else {
                // Outside list mode, the click keeps only this button selected. Clicking a list
                // button that is now selected also reselects the element buttons whose atomic
                // numbers are in its stored list, so the table shows that list again.
                releaseAll(stb);
                if (stb == atomListButton || stb == notListButton) {
                    int[] l = mol.getAtom(0).getList();
                    if (l != null) {
                        for (int i = 0; i < l.length; i++) {
                            for (int j = 0; j < atomButtons.size(); j++) {
                                if (atomButtons.elementAt(j) instanceof SketchToggleButton) {
                                    SketchToggleButton elementButton = (SketchToggleButton) atomButtons.elementAt(j);
                                    Molecule elementMol = elementButton.getMol();
                                    if (elementMol != null && elementMol.isAtom() &&
                                            elementMol.getAtom(0).getAtno() == l[i] &&
                                            stb.isSelected()) {
                                        elementButton.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The pick is stored and then filtered by getMol. An empty list yields no molecule, so
            // the sketch panel gets an empty one; an Atom list with one element yields a plain
            // atom of that element.
            currentMol = mol;

            Molecule m;
            if ((m = getMol()) != null) {
                SketchMode mode = sketchPanel.getEditor().createSM(m, false, sketchPanel);
                sketchPanel.setSketchMode(mode, false, false, true, true);
            } else { //No mol is selected: use an empty molecule
                Molecule emptyMol = new Molecule();
                SketchMode mode = sketchPanel.getEditor().createSM(emptyMol, false, sketchPanel);
                sketchPanel.setSketchMode(mode, false, false, true, true);
            }
        }
    }

    /**
     * Adds or removes mol's element in the active list, keeping the values ascending and without
     * duplicates, then copies them into the list button's atom and returns that button's molecule.
     * Adding 7 to [6, 8]: 7 is above 6, then below 8, so it is inserted at index 1, and the final
     * check 7 > 8 fails, giving [6, 7, 8]. Adding 9 runs off the end with element 8 and appends.
     * Adding 8 stops on equality and appends nothing. On an empty list, element stays -1, so the
     * value is appended.
     */
    private Molecule updateAtomList(Molecule mol, boolean selected) {
        boolean aList = atomListButton.isSelected();
        Molecule m = aList ? atomListButton.getMol() : notListButton.getMol();
        Vector values = aList ? atomListValues : notListValues;

        int newValue = mol.getAtom(0).getAtno();
        Integer newElement = new Integer(newValue);

        if (selected) {
            int element = -1;
            for (int i = 0; i < values.size(); i++) {
                element = ((Integer) values.elementAt(i)).intValue();
                if (newValue == element) {
                    break;
                } else if (newValue < element) {
                    values.insertElementAt(newElement, i);
                    break;
                }
            }
            if (newValue > element) {
                values.addElement(newElement);
            }
        } else {
            // removeElement compares with Integer.equals, so the boxed value matches by number;
            // removing an absent element changes nothing.
            values.removeElement(newElement);
        }

        int atnos[] = new int[values.size()];
        for (int i = 0; i < atnos.length; i++) {
            atnos[i] = ((Integer) values.elementAt(i)).intValue();
        }
        m.getAtom(0).setList(atnos);

        return m;
    }

    /**
     * Reads the text as SMARTS through the import module into a new molecule. getBytes uses the
     * platform default charset. Parse errors surface as exceptions, which parseQuery catches.
     */
    private Molecule parseSmarts(String smarts) throws IOException {
        Molecule molecule = new Molecule();
        MolInputStream mis = new MolInputStream(new ByteArrayInputStream(smarts.getBytes()), "smarts");
        MolImportModule in = MFileFormat.SMARTS.createImportModule();
        in.initMolImport(mis);
        in.readMol(molecule);

        return molecule;
    }

    /**
     * Applies the trimmed field text to a type button. With setAtomOrDeselect true, every other
     * selection in this dialog and on the sketch panel is released first. With no button passed
     * and none selected, it guesses. Text starting with "[", or text parseQuery accepts, picks
     * SMARTS; empty text or an R-group label picks R-group instead; anything else picks pseudo. So
     * "R12" becomes R-group 12 and "" an empty molecule.
     */
    private void applyQuery(SketchToggleButton stb, boolean setAtomOrDeselect) {
        String text = valueField.getText().trim();
        Molecule mol = null;
        if (setAtomOrDeselect) {
            releaseAll(stb);
            sketchPanel.releaseAll(null);
        }

        if (stb == null) {
            stb = getSelectedQueryButton();
        }

        if (stb == null) { //If there aren't any selected toggle buttons, check that
            // the entered text is proper format (SMARTS or R-group)
            if (text.startsWith("[") ||
                    (parseQuery(text) != null)) {
                stb = smartsButton;
            }

            if (text.equals("") || isRGroupLabel(text.toUpperCase())) {
                stb = rGroupButton;
            }

            if (stb == null) {
                stb = pseudoButton;
            }
            if (setAtomOrDeselect) {
                stb.setSelected(true);
            }
        }

        // For value, alias and pseudo, the chosen button's own molecule is changed in place, so
        // the next pick of that button starts from the last text. SMARTS and R-group build new
        // molecules instead.
        mol = stb.getMol();
        MolAtom atom = mol.getAtom(0);

        if (stb == smartsButton) {
            mol = parseQuery(text);
        } else if (stb == rGroupButton) {
            mol = buildRGroupMol(stb, text);
        } else if (stb == valueButton) { //Atom value
            atom.setAtno(0);
            atom.setExtraLabel(text);
        } else { //Alias or pseudo atom
            if (text.equals("")) {
                // Empty alias text is stored as "NONAME".
                atom.setAliasstr("NONAME");
            } else {
                atom.setAliasstr(text);
            }
        }

        // Writes back the trimmed text, which is why keyReleased restores the caret afterwards.
        valueField.setText(text);

        // Only a button that is still selected and has a molecule changes the sketch mode.
        // buildRGroupMol may deselect and return null, and parseQuery returns null when nothing
        // parses. A call from focus loss never selects the guessed button.
        if (stb.isSelected() && (mol != null)) {
            currentMol = mol;
            SketchMode mode = sketchPanel.getEditor().createSM(mol, false, sketchPanel);
            sketchPanel.setSketchMode(mode, false, false, true, true);
        }
    }

    /**
     * Strips leading "R" characters one at a time. It accepts a bare "R", or a remainder that
     * parses as an integer from 0 to Short.MAX_VALUE. "R", "RR" and "R7" pass; "R40000" fails the
     * range check; "-1" is negative; "R1X" does not parse. Callers pass upper-case text.
     */
    private boolean isRGroupLabel(String label) {
        if (label.equals("R")) {
            return true;
        }
        if (label.startsWith("R")) {
            return isRGroupLabel(label.substring(1));
        }
        try {
            int value = Integer.parseInt(label);
            if (value < 0 || value > Short.MAX_VALUE) {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

    /**
     * Tries the text as SMARTS. If that throws and the text is not already bracketed, it retries
     * the text wrapped as "[text]" and returns that result as it is, or null if the retry fails
     * too. A parsed molecule with more than one node is cleaned in the editor's dimension,
     * valence-checked and centered. Errors from those steps go to the sketch panel's error
     * display, and the molecule is still returned.
     */
    private Molecule parseQuery(String text) {
        Molecule mol = null;
        try {
            mol = parseSmarts(text);
        } catch (Exception e) {
            if (mol == null && !text.startsWith("[")) {
                String bracketed = "[" + text + "]";
                try {
                    return parseSmarts(bracketed);
                } catch (Exception e2) {
                    return null;
                }
            } else {
                return null;
            }
        }
        if (mol == null || mol.getNodeCount() <= 1) {
            return mol;
        }

        int dim = sketchPanel.getEditor().getMolDim();

        try {
            mol.clean(dim, null);
            mol.valenceCheck();
            mol.setLocation(mol.calcCenter());
        } catch (SecurityException secExc) {
            sketchPanel.getErrorDisplay().firewallError(secExc, null);
        } catch (Throwable exn) {
            sketchPanel.getErrorDisplay().error("Error in module Clean" + dim + "D", exn);
        }

        return mol;
    }

    /**
     * Reads an R-group number from the text, allowing one leading "R" in either case. "" and "R"
     * give an empty molecule; "r5" and "5" give an atom numbered 115 with R-group 5. A negative,
     * too large or non-numeric number deselects the button and returns null.
     */
    private Molecule buildRGroupMol(SketchToggleButton stb, String text) {
        Molecule mol = null;
        String number = text.toUpperCase();
        if (number.startsWith("R")) {
            number = text.substring(1);
        }
        if (text.equals("") || number.equals("")) {
            return new Molecule(); //label is empty or "R"
        }
        try {
            int value = Integer.parseInt(number);
            if (value < 0 || value > Short.MAX_VALUE) {
                stb.setSelected(false);
            } else {
                MolAtom r = new MolAtom(115);
                r.setRgroup(value);
                mol = new Molecule(null, r);
            }
        } catch (NumberFormatException nfe) {
            stb.setSelected(false);
        }

        return mol;
    }


    /**
     * Handles Enter in the value field: the text goes to the selected type button, or to a guessed
     * one, and other selections are released.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        SketchToggleButton stb;
        if (source instanceof Component) {
            if (source == valueField) {
                stb = getSelectedQueryButton();
                applyQuery(stb, true);
            }
        }
    }

    /**
     * Returns the first selected type button in the fixed order SMARTS, R-group, alias, pseudo,
     * value. It returns null when none is selected or the buttons are not built yet.
     */
    private SketchToggleButton getSelectedQueryButton() {
        SketchToggleButton stb = null;

        if (smartsButton != null && smartsButton.isSelected()) {
            stb = smartsButton;
        } else if (rGroupButton != null && rGroupButton.isSelected()) {
            stb = rGroupButton;
        } else if (aliasButton != null && aliasButton.isSelected()) {
            stb = aliasButton;
        } else if (pseudoButton != null && pseudoButton.isSelected()) {
            stb = pseudoButton;
        } else if (valueButton != null && valueButton.isSelected()) {
            stb = valueButton;
        }

        return stb;
    }

    /**
     * Shows the data of the element under the mouse
     */
    public final void mouseEntered(MouseEvent e) {
        // Every SketchToggleButton wired to this class, including advanced-tab buttons, passes the
        // atomic number of its molecule's first atom; showElement ignores numbers above the
        // element count.
        Object source = e.getSource();
        if (source instanceof SketchToggleButton) {
            SketchToggleButton b = (SketchToggleButton) source;
            infoPanel.showElement(b.getMol().getAtom(0).getAtno());
        }
    }

    /**
     * Filters currentMol for the sketch mode and the host. A list molecule (atom number 110 or
     * 238) with a missing or empty list becomes null. An Atom list (110) with exactly one entry
     * becomes a plain atom of that element; for example, a list holding only 26 becomes an atom
     * numbered 26. A NOT list comes back unchanged, even with one entry.
     */
    public final Molecule getMol() {
        Molecule mol = currentMol;
        if (mol != null && mol.isAtom()) {
            MolAtom atom = mol.getAtom(0);
            int atno = atom.getAtno();
            if (atno == 110 || atno == 238) {
                int[] l = atom.getList();
                if (l == null || l.length == 0) {
                    mol = null;
                } else if (l.length == 1 && atom.getAtno() == 110) {
                    mol = new Molecule(null, new MolAtom(l[0]));
                }
            }
        }

        return mol;
    }

    /**
     * Records the text before the key takes effect, so keyReleased can tell whether it changed.
     */
    public void keyPressed(KeyEvent e) {
        lastText = valueField.getText();
    }

    public void keyReleased(KeyEvent e) {
        // Escape toggles the host's "more" visibility, holding the panel's lock while it reads and
        // flips the flag.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            synchronized (sketchPanel.getMolPanelLock()) {
                sketchPanel.setMoreVisible(!sketchPanel.isMoreVisible());
            }
        }
        if (e.getSource() == valueField) {
            // Compares the trimmed new text with the untrimmed snapshot. Typing a space after "ab"
            // trims back to "ab", which equals the snapshot, so nothing is applied.
            if (!lastText.equals(valueField.getText().trim())) {
                // A caret that is not at the end is remembered, because applyQuery rewrites the
                // field text; an edit at the end needs no restore.
                if (valueField.getCaretPosition() != valueField.getText().length()) {
                    caretPos = valueField.getCaretPosition();
                }
                applyQuery(getSelectedQueryButton(), true);
                lastText = valueField.getText();

                if (caretPos != -1) {
                    valueField.setCaretPosition(caretPos);
                    caretPos = -1;
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }


    /*---------- class ElementInfoPanel ----------*/

    static class ElementInfoPanel extends JPanel {
        private JLabel nameLabel, numberLabel, electronegLabel, massLabel,
                oxStatesLabel;

        /**
         * Lays out five title/value pairs in grid rows 2, 4, 6, 8 and 10, with titles in column 2
         * and values in column 4. Narrow gaps fill the odd rows, and a line gap closes the bottom.
         */
        public ElementInfoPanel() {
            super();

            nameLabel = new JLabel();
            numberLabel = new JLabel();
            electronegLabel = new JLabel();
            massLabel = new JLabel();
            oxStatesLabel = new JLabel();

            ColumnSpec[] colSpecs;
            RowSpec[] rowSpecs;

            colSpecs = new ColumnSpec[4];
            colSpecs[0] = FormFactory.RELATED_GAP_COLSPEC;
            colSpecs[1] = FormFactory.DEFAULT_COLSPEC;
            colSpecs[2] = FormFactory.LABEL_COMPONENT_GAP_COLSPEC;
            colSpecs[3] = FormFactory.DEFAULT_COLSPEC;

            rowSpecs = new RowSpec[11];
            for (int i = 0; i < 5; i++) {
                rowSpecs[i * 2] = FormFactory.NARROW_LINE_GAP_ROWSPEC;
                rowSpecs[i * 2 + 1] = FormFactory.DEFAULT_ROWSPEC;
            }
            rowSpecs[10] = FormFactory.LINE_GAP_ROWSPEC;

            CellConstraints cc = new CellConstraints();

            DefaultComponentFactory factory = DefaultComponentFactory.getInstance();

            setLayout(new FormLayout(colSpecs, rowSpecs));
            add(factory.createTitle("Name:"), cc.xy(2, 2));
            add(nameLabel, cc.xy(4, 2));
            add(factory.createTitle("Atomic number:"), cc.xy(2, 4));
            add(numberLabel, cc.xy(4, 4));
            add(factory.createTitle("Mass:"), cc.xy(2, 6));
            add(massLabel, cc.xy(4, 6));
            add(factory.createTitle("Electronegativity:"), cc.xy(2, 8));
            add(electronegLabel, cc.xy(4, 8));
            add(factory.createTitle("Ox. state(s):"), cc.xy(2, 10));
            add(oxStatesLabel, cc.xy(4, 10));
        }

        /**
         * @param atno Atom number
         */
        public void showElement(int atno) {
            // Numbers beyond the element count leave the previous element's data on display.
            if (atno > PeriodicSystem.getElementCount()) {
                return;
            }

            nameLabel.setText(PeriodicSystem.getName(atno) +
                    " (" + PeriodicSystem.getSymbol(atno) + ')');
            numberLabel.setText(atno + "");
            massLabel.setText(PeriodicSystem.getMass(atno) + "");
            // The stored electronegativity is divided by ten for display, so a stored 25 shows as
            // "2.5".
            electronegLabel.setText("" + (((double) MolAtom.electronegOf(atno)) / 10));

            // Oxidation states are joined with commas in index order, for example "-1,3" for the
            // two states -1 and 3; an element with none shows an empty string.
            String s = "";
            int n = MolAtom.numoxstatesOf(atno);
            if (n != 0) {
                for (int i = 0; i < n; i++) {
                    int os = MolAtom.oxstateOf(atno, i);
                    if (i > 0) {
                        s += ',';
                    }
                    s += (String.valueOf(os));
                }
            }
            oxStatesLabel.setText(s);
        }
    } //end ElementInfoPanel

    /**
     * Colorizer class that gives the foreground color of specific elements
     * according to the CPK schema
     *
     * @see ColorCollection
     */
    class CPKColorizer extends ElementColorizer {
        CPKColorizer() {
        }

        @Override
        public void colorButton(AtomButton button, int level) {
            // The foreground comes from the shared color table by atomic number. The background is
            // made fully transparent, so a background left by another schema disappears.
            button.setForegroundColor(ColorCollection.getColor(button.getAtNo(), false));
            button.setBackgroundColor(new Color(255, 255, 255, 0));
            button.updateIcon();
        }
    }

    /**
     * Colorizer class that gives the background color of specific elements
     * according to the elements' standard states
     */
    class AggregationColorizer extends ElementColorizer {
        /**
         * Legend indexes for styleLabel; labels at indexes 3 to 5 are reset.
         */
        public static final int GAS_INDEX = 0;
        public static final int LIQUID_INDEX = 1;
        public static final int SOLID_INDEX = 2;


        AggregationColorizer() {
        }

        @Override
        public void colorButton(AtomButton button, int level) {
            int atno = button.getAtNo();

            // Gas uses nonmetalColor, liquid metalloidColor and solid otherMetalColor. styleLabel
            // shows the same colors in the legend, so both places must change together.
            Color baseColor;
            if (atno == 1 || atno == 7 || atno == 8 || atno == 9 || atno == 17) { //H,N,O,F,Cl
                baseColor = nonmetalColor;
            } else if (getGridColumn(atno) == 18) { //Noble gases
                baseColor = nonmetalColor;
            } else if (atno == 35 || atno == 80) { //Br, Hg
                baseColor = metalloidColor;
            } else {
                baseColor = otherMetalColor;
            }
            // Alpha grows with the grid row as 35 + 10 × level for levels up to 7, so level 1 gets
            // 45 and level 7 gets 105; any level above 7 falls back to 45.
            button.setBackgroundColor(new Color(baseColor.getRed(),
                    baseColor.getGreen(),
                    baseColor.getBlue(),
                    (level <= 7) ? 35 + (10 * level) : 45));
            button.setForegroundColor(textColor);
            button.updateIcon();
        }

        @Override
        protected void styleLabel(JLabel label, int index) {
            // Every label gets a gray border first. An index without a case goes to resetLabel,
            // which removes the border again.
            addGrayBorder(label);
            switch (index) {
                case GAS_INDEX:
                    label.setText("Gas");
                    label.setBackground(nonmetalColor);
                    return;
                case LIQUID_INDEX:
                    label.setText("Liquid");
                    label.setBackground(metalloidColor);
                    return;
                case SOLID_INDEX:
                    label.setText("Solid");
                    label.setBackground(otherMetalColor);
                    return;
            }

            resetLabel(label);
        }
    }

    /**
     * Applies the colorizer of the chosen color mode to the element buttons
     * and the legend labels.
     */
    class ElementColorizerHandler {
        /**
         * Picks a colorizer for the mode. An unknown mode falls back to the base class, which
         * leaves buttons unchanged and resets every legend label. Each button is colored with its
         * getGridRow value as level, and then the legend labels are styled by index.
         */
        public void colorize(Vector buttons, Vector labels, int mode) {
            ElementColorizer colorizer = null;
            switch (mode) {
                case COLOR_MODE_CPK:
                    colorizer = new CPKColorizer();
                    break;
                case COLOR_MODE_BLOCK:
                    colorizer = new BlockColorizer();
                    break;
                case COLOR_MODE_AGGREGATION:
                    colorizer = new AggregationColorizer();
                    break;
                case COLOR_MODE_METAL:
                    colorizer = new MetalColorizer();
                    break;
                default:
                    colorizer = new ElementColorizer();
                    break;
            }

            for (int i = 0; i < buttons.size(); i++) {
                // Every entry of buttons is cast to AtomButton.
                AtomButton button = (AtomButton) buttons.get(i);
                colorizer.colorButton(button, getGridRow(button.getAtNo()));
            }

            colorizer.styleLabels(labels);
        }
    }

    /**
     * Colorizer class that gives the background color of specific elements
     * according to the belonging block.
     */
    class BlockColorizer extends ElementColorizer {
        BlockColorizer() {
        }

        @Override
        public void colorButton(AtomButton button, int level) {
            // The block is chosen by position: a level above 7 is f block, grid columns below 3
            // are s block, columns below 13 are d block, and the rest are p block. For example, an
            // element in grid column 14 at level 2 is p block, with alpha 35 + 20 = 55.
            int atno = button.getAtNo();
            int x = getGridColumn(atno);

            Color baseColor;
            if (level > 7) {
                baseColor = metalloidColor;
            } else if (x < 3) { //groups 1-2
                baseColor = alkalineEarthColor;
            } else if (x < 13) { //3-12
                baseColor = nonmetalColor;
            } else { //13-18
                baseColor = otherMetalColor;
            }
            button.setBackgroundColor(new Color(baseColor.getRed(),
                    baseColor.getGreen(),
                    baseColor.getBlue(),
                    (level <= 7) ? 35 + (10 * level) : 45));
            button.setForegroundColor(textColor);
            button.updateIcon();
        }

        public static final int S_BLOCK_INDEX = 0;
        public static final int P_BLOCK_INDEX = 1;
        public static final int D_BLOCK_INDEX = 2;
        public static final int F_BLOCK_INDEX = 3;

        /**
         * Legend indexes 0 to 3 show the four blocks in the same colors as the buttons; labels 4
         * and 5 are reset.
         */
        @Override
        protected void styleLabel(JLabel label, int index) {
            addGrayBorder(label);
            switch (index) {
                case S_BLOCK_INDEX:
                    label.setText("s Block");
                    label.setBackground(alkalineEarthColor);
                    return;
                case P_BLOCK_INDEX:
                    label.setText("p Block");
                    label.setBackground(otherMetalColor);
                    return;
                case D_BLOCK_INDEX:
                    label.setText("d Block");
                    label.setBackground(nonmetalColor);
                    return;
                case F_BLOCK_INDEX:
                    label.setText("f Block");
                    label.setBackground(metalloidColor);
                    return;
            }

            resetLabel(label);
        }
    }

    /**
     * Simple class that provides basic color distribution.
     */
    class ElementColorizer {
        /**
         * Base alpha for every category color below. Subclasses that build their own Color from
         * these replace it per button. A new colorizer is made on each colorize call, so these
         * fields start fresh every time.
         */
        int alpha = 45;
        Color alkalineEarthColor = new Color(0, 159, 200, alpha);
        Color transitionColor = new Color(255, 126, 0, alpha);
        Color nonmetalColor = new Color(255, 190, 0, alpha);
        Color otherMetalColor = new Color(0, 164, 59, alpha);
        Color metalloidColor = new Color(190, 0, 0, alpha);
        Color alkaliColor = new Color(255, 255, 255, alpha);
        Color textColor = new Color(0, 0, 0, 255);

        /**
         * Leaves the button unchanged; subclasses override it.
         */
        public void colorButton(AtomButton button, int level) {
        }

        /**
         * Styles labels by position, so index i is the i-th label added in buildColorPanel.
         */
        public void styleLabels(Vector labels) {
            for (int i = 0; i < labels.size(); i++) {
                styleLabel((JLabel) labels.get(i), i);
            }
        }

        protected void styleLabel(JLabel label, int index) {
            resetLabel(label);
        }

        /**
         * Restores the look-and-feel label background and clears the border and text, which hides
         * unused legend cells.
         */
        protected void resetLabel(JLabel label) {
            label.setBackground(UIManager.getColor("Label.background"));
            label.setBorder(null);
            label.setText(null);
        }

        protected void addGrayBorder(JLabel label) {
            label.setBorder(LineBorder.createGrayLineBorder());
        }
    }

    class MetalColorizer extends ElementColorizer {
        MetalColorizer() {
        }

        @Override
        public void colorButton(AtomButton button, int level) {
            // Predicates are tried in order and the first match wins, so an element that matches
            // several categories gets the earliest one; anything matching none is shown as a
            // nonmetal.
            int atno = button.getAtNo();

            if (PeriodicSystem.isAlkaliMetal(atno)) {
                button.setBackgroundColor(alkaliColor);
            } else if (PeriodicSystem.isAlkalineEarthMetal(atno)) {
                button.setBackgroundColor(alkalineEarthColor);
            } else if (PeriodicSystem.isMetalloid(atno)) {
                button.setBackgroundColor(metalloidColor);
            } else if (PeriodicSystem.isTransitionMetal(atno)) {
                button.setBackgroundColor(transitionColor);
            } else if (PeriodicSystem.isMetal(atno)) {
                button.setBackgroundColor(otherMetalColor);
            } else {
                button.setBackgroundColor(nonmetalColor);
            }
            button.setForegroundColor(textColor);
            button.updateIcon();
        }

        /**
         * Six legend indexes in the same order as the checks in colorButton, filling all six
         * legend labels.
         */
        public static final int ALKALI_METAL_INDEX = 0;
        public static final int ALKALINE_EARTH_METAL_INDEX = 1;
        public static final int METALOID_INDEX = 2;
        public static final int TRANSITION_METAL_INDEX = 3;
        public static final int OTHER_METAL_INDEX = 4;
        public static final int NONMETAL_INDEX = 5;

        @Override
        protected void styleLabel(JLabel label, int index) {
            addGrayBorder(label);
            switch (index) {
                case ALKALI_METAL_INDEX:
                    label.setText("Alkali metal");
                    label.setBackground(alkaliColor);
                    return;
                case ALKALINE_EARTH_METAL_INDEX:
                    label.setText("Alkaline earth metal");
                    label.setBackground(alkalineEarthColor);
                    return;
                case METALOID_INDEX:
                    label.setText("Metalloid");
                    label.setBackground(metalloidColor);
                    return;
                case TRANSITION_METAL_INDEX:
                    label.setText("Transition metal");
                    label.setBackground(transitionColor);
                    return;
                case OTHER_METAL_INDEX:
                    label.setText("Other metal");
                    label.setBackground(otherMetalColor);
                    return;
                case NONMETAL_INDEX:
                    label.setText("Nonmetal");
                    label.setBackground(nonmetalColor);
                    return;
            }

            resetLabel(label);
        }
    }

    private final class HierarchyHandler implements HierarchyListener {
        private final PeriodicFrame frame;

        public HierarchyHandler(PeriodicFrame frame) {
            this.frame = frame;
        }

        /**
         * Only changes of the showing state are forwarded; other hierarchy changes are ignored.
         */
        public void hierarchyChanged(HierarchyEvent e) {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                frame.fireVisibleChanged();
            }
        }
    }

    /**
     * Reports the new visibility, with the opposite value as the old one; for example, old false
     * and new true after the window appears. Nothing is sent before the host registers a listener
     * or while no window exists.
     */
    private void fireVisibleChanged() {
        if (listener != null && dialog != null) {
            listener.propertyChange(new PropertyChangeEvent(this, "visible", !dialog.isVisible(), dialog.isVisible()));
        }
    }

    /**
     * Closing is handed to the sketch panel, which is asked to set its "more" visibility to false.
     */
    private void onWindowClosing(WindowEvent e) {
        sketchPanel.setMoreVisible(false);
    }

    private void disposeStaleWindow() {
        // A dialog whose owner is no longer the sketch panel's window is disposed and forgotten,
        // so ensureDialog builds one owned by the new window.
        if (dialog != null && SwingUtilities.getWindowAncestor(sketchPanel) != dialog.getOwner()) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Creates the window when none exists for the current owner: owned by the panel's parent
     * dialog or frame, non-modal, and holding dialogContent. It needs init to have run, since it
     * uses dialogContent, windowListener and actions. Each new window gets a fresh hierarchy
     * handler, is placed relative to the sketch panel, and becomes the target of the close action.
     */
    private void ensureDialog() {
        disposeStaleWindow();

        if (dialog == null) {
            if (sketchPanel.isParentWindowDialog()) {
                dialog = new JDialog(sketchPanel.getParentDialog());
            } else {
                dialog = new JDialog(sketchPanel.getParentFrame());
            }

            dialog.setTitle(TITLE);
            dialog.setModal(false);
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(dialogContent, BorderLayout.CENTER);
            dialog.addWindowListener(windowListener);
            dialog.addHierarchyListener(new HierarchyHandler(this));

            dialog.pack();
            dialog.setLocationRelativeTo(sketchPanel);
            MolPanel.allowKeyListener(dialog, this);

            WindowCloseAction action = (WindowCloseAction) actions.getWindowCloseAction();
            action.setWindow(dialog);
        }
    }

    /**
     * Adapter that forwards only windowClosing to the owning PeriodicFrame; other window events
     * are ignored.
     */
    private static class WindowHandler extends WindowAdapter {
        private PeriodicFrame frame;

        private WindowHandler(PeriodicFrame frame) {
            this.frame = frame;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            frame.onWindowClosing(e);
        }
    }
}
