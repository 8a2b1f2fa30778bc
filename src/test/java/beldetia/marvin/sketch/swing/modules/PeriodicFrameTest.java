/*
 * Starts the sketch window with PeriodicFrame as its module, exactly as the example does, and
 * checks the Periodic System dialog through its components and its callback interface. Every test
 * body runs on the event dispatch thread through edt(). open() builds a fresh frame, panel, module
 * and dialog before each test, and close() disposes them afterwards. The lookup helpers walk the
 * dialog's component tree and pick buttons by atomic number, name or text. Results are read back
 * from the panel's mode label and from the module's "getMol" callback.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.AtomButton;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.SketchToggleButton;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Drives the dialog as the example joins it: a shown "Sketch" frame holding
 * SketchPanel(new PeriodicFrame()), with the dialog opened through setMoreVisible(true).
 */
public class PeriodicFrameTest {
    /**
     * The first test reassigns this field to the window the panel moves into, so that close()
     * disposes that window instead.
     */
    private JFrame frame;
    private SketchPanel panel;
    /**
     * The test compares this module against the value field's focus listeners, so it must be the
     * same object the panel was built with.
     */
    private PeriodicFrame module;
    /**
     * Read through "getWindow" only after "show", so it is the dialog that is actually on screen;
     * the first test reads it again after the module builds a new one.
     */
    private JDialog dialog;

    /**
     * Lets test bodies throw checked exceptions, which Runnable cannot.
     */
    interface Body {
        void run() throws Exception;
    }

    /**
     * Runs the body on the event dispatch thread and rethrows what it threw.
     */
    private static void edt(final Body body) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        body.run();
                    } catch (Exception e) {
                        // Checked exceptions leave the body wrapped here, so they arrive in the
                        // test wrapped in a RuntimeException. A failed assertion is an Error, not
                        // an Exception, so it skips this catch and reaches the test unwrapped.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // invokeAndWait wraps whatever the runnable threw; rethrowing the cause makes an
            // AssertionError fail the test as itself.
            throw e.getCause();
        }
    }

    /**
     * The frame is packed and shown before setMoreVisible(true), so the panel already has a window
     * ancestor that can own the dialog when "show" builds it.
     */
    @Before
    public void open() throws Throwable {
        edt(() -> {
            module = new PeriodicFrame();
            frame = new JFrame("Sketch");
            panel = new SketchPanel(module);
            frame.getContentPane().add(panel);
            frame.pack();
            frame.setVisible(true);
            panel.setMoreVisible(true);
            dialog = (JDialog) module.callback("getWindow", null);
        });
    }

    /**
     * The dialog is a separate owned window, so disposing the frame alone would not be enough to
     * release it.
     */
    @After
    public void close() throws Throwable {
        edt(() -> {
            dialog.dispose();
            frame.dispose();
        });
    }

    /**
     * Walks the tree depth first and adds each match before its descendants. Helpers that take
     * get(0) therefore depend on the order in which components were added. Owned windows such as
     * the dialog are not children of the frame, so searching the frame never reaches dialog
     * buttons.
     */
    private static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            // Every Swing component is a Container, so this descends into buttons and labels as
            // well.
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Only the dialog is searched. A missing atomic number fails the test with an AssertionError
     * instead of returning null.
     */
    private AtomButton element(int atno) {
        for (AtomButton b : findAll(dialog, AtomButton.class)) {
            if (b.getAtNo() == atno) {
                return b;
            }
        }
        throw new AssertionError("no button for " + atno);
    }

    /**
     * A button is found either by its name (the Advanced tab's query buttons) or by its visible
     * text; when several match, the first in tree order wins.
     */
    private <T extends AbstractButton> T button(Class<T> type, String nameOrText) {
        for (T b : findAll(dialog, type)) {
            if (nameOrText.equals(b.getName()) || nameOrText.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + nameOrText);
    }

    private SketchToggleButton toggle(String nameOrText) {
        return button(SketchToggleButton.class, nameOrText);
    }

    /**
     * A click as the mouse makes it: the button toggles, then the mouse release reaches the
     * listeners.
     */
    private static void click(AbstractButton b) {
        // doClick fires no MouseEvents of its own, so the release is sent separately. Listeners
        // that react to either the action or the release both see the click.
        b.doClick(0);
        mouse(b, MouseEvent.MOUSE_RELEASED);
    }

    private static void mouse(Component c, int id) {
        // A single left-button event at (1, 1), delivered synchronously to the component's own
        // listeners without going through the event queue.
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    private JToggleButton moreButton() {
        // The "More..." toggle is the only JToggleButton in the frame's tree, because the dialog's
        // toggles live in a separate window.
        return findAll(frame, JToggleButton.class).get(0);
    }

    private String modeLabel() {
        // The mode label is the panel's first child and shows "Sketch mode: " followed by the
        // molecule's text.
        return findAll(panel, JLabel.class).get(0).getText();
    }

    private Molecule picked() {
        // The module's current molecule; it is null once an atom list has been emptied.
        return (Molecule) module.callback("getMol", null);
    }

    private JTextField valueField() {
        return findAll(dialog, JTextField.class).get(0);
    }

    private void showAdvancedTab() {
        // Tab index 1 is "Advanced", as the first test checks.
        findAll(dialog, JTabbedPane.class).get(0).setSelectedIndex(1);
    }

    /**
     * Types the text into the Value field and presses Enter.
     */
    private void enterValue(String text) {
        valueField().setText(text);
        // setText alone fires no action; postActionEvent runs the field's action listeners just as
        // pressing Enter would.
        valueField().postActionEvent();
    }

    /**
     * Kept in tree order, so a comparison with List.of(element(6), element(8)) also checks that
     * carbon comes before oxygen in the component order.
     */
    private List<AtomButton> selectedElements() {
        List<AtomButton> selected = new ArrayList<>();
        for (AtomButton b : findAll(dialog, AtomButton.class)) {
            if (b.isSelected()) {
                selected.add(b);
            }
        }
        return selected;
    }

    private static Molecule atomMol(int atno) {
        // A one-atom molecule for passing to "setMol".
        return new Molecule(null, new MolAtom(atno));
    }

    //---------- Build, start and host ----------

    @Test
    public void opensBesideTheSketchWindowAndFollowsShowAndHide() throws Throwable {
        edt(() -> {
            assertTrue(frame.isShowing());
            assertEquals("Periodic System", dialog.getTitle());
            assertSame(frame, dialog.getOwner());
            JTabbedPane tabs = findAll(dialog, JTabbedPane.class).get(0);
            assertEquals("Periodic Table", tabs.getTitleAt(0));
            assertEquals("Advanced", tabs.getTitleAt(1));
            assertEquals(Boolean.TRUE, module.callback("isVisible", null));
            // The module reports visibility to the panel through the "listener" callback, and the
            // panel keeps the toggle in step with it.
            assertTrue(moreButton().isSelected());

            module.callback("hide", null);
            assertFalse(dialog.isVisible());
            assertEquals(Boolean.FALSE, module.callback("isVisible", null));
            assertFalse(moreButton().isSelected());

            module.callback("show", null);
            assertTrue(dialog.isVisible());
            assertSame(dialog, module.callback("getWindow", null));
            assertTrue(moreButton().isSelected());

            // The toggle's action listener calls setMoreVisible with the new selection, so this
            // click hides the dialog.
            moreButton().doClick(0);
            assertFalse(dialog.isVisible());

            // Once the panel is moved into another window, its old dialog is disposed and show
            // builds one owned by the new window.
            moreButton().doClick(0);
            // Adding the panel here removes it from the first frame, because a component has only
            // one parent; the window that "hide" and "show" now find is this one.
            JFrame other = new JFrame("Other");
            other.getContentPane().add(panel);
            module.callback("hide", null);
            assertFalse(dialog.isVisible());
            assertFalse(dialog.isDisplayable());
            module.callback("show", null);
            // frame is repointed to the new window, and dialog to the new dialog, so close()
            // disposes the windows that are still open.
            frame.dispose();
            frame = other;
            dialog = (JDialog) module.callback("getWindow", null);
            assertSame(other, dialog.getOwner());
        });
    }

    @Test
    public void closeButtonCloseBoxAndEscapeHideTheDialog() throws Throwable {
        edt(() -> {
            button(JButton.class, "Close").doClick(0);
            assertFalse(dialog.isVisible());
            assertFalse(moreButton().isSelected());

            panel.setMoreVisible(true);
            // Has the same effect as clicking the window's close box.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            assertFalse(dialog.isVisible());
            assertFalse(moreButton().isSelected());

            panel.setMoreVisible(true);
            AtomButton carbon = element(6);
            // Sent as a key release, and sent directly to the button, so no focus is needed;
            // Escape acts on release.
            carbon.dispatchEvent(new KeyEvent(carbon, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(dialog.isVisible());
            assertFalse(moreButton().isSelected());

            // The Value field has the frame as key listener once only, so Escape there hides too.
            panel.setMoreVisible(true);
            showAdvancedTab();
            valueField().dispatchEvent(new KeyEvent(valueField(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            assertFalse(dialog.isVisible());
        });
    }

    @Test
    public void setMolSelectsTheMatchingElementAndReleasesTheOthers() throws Throwable {
        edt(() -> {
            // Carbon is selected first so the test can see "setMol" release it.
            click(element(6));
            module.callback("setMol", atomMol(26));
            assertEquals(List.of(element(26)), selectedElements());

            // A molecule with two atoms matches no single element, so nothing stays selected.
            Molecule two = atomMol(6);
            two.add(new MolAtom(8));
            module.callback("setMol", two);
            assertTrue(selectedElements().isEmpty());

            module.callback("setMol", atomMol(8));
            // Null behaves like the two-atom molecule: the oxygen selected by the call before is
            // released.
            module.callback("setMol", null);
            assertTrue(selectedElements().isEmpty());

            module.callback("setMol", atomMol(8));
            module.callback("releaseAll", null);
            assertTrue(selectedElements().isEmpty());
        });
    }

    @Test
    public void hoverShowsEveryAdvancedButtonsDescription() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            JTextArea description = findAll(dialog, JTextArea.class).get(0);
            List<SketchToggleButton> named = new ArrayList<>();
            for (SketchToggleButton b : findAll(dialog, SketchToggleButton.class)) {
                if (b.getName() != null) {
                    named.add(b);
                }
            }
            // 8 + 20 + 18 + 3 + 32 + 5 = 86 named toggles. Unnamed toggles such as the element
            // buttons are left out of the hover check.
            assertEquals(8 + 20 + 18 + 3 + 32 + 5, named.size());
            for (SketchToggleButton b : named) {
                mouse(b, MouseEvent.MOUSE_ENTERED);
                // A button without a tooltip passes only if its description starts with ". ".
                String tooltip = b.getToolTipText() != null ? b.getToolTipText() : "";
                assertTrue(b.getName(), description.getText().startsWith(tooltip + ". "));
                assertTrue(b.getName(), description.getText().length() > tooltip.length() + 2);
                mouse(b, MouseEvent.MOUSE_EXITED);
                // On exit the description becomes a single space, not an empty string.
                assertEquals(" ", description.getText());
            }
            mouse(toggle("A"), MouseEvent.MOUSE_ENTERED);
            // With the "A" button, the tooltip "Any atom except H" is followed by ". " and the
            // longer sentence.
            assertEquals("Any atom except H. Matches any atom except hydrogen.", description.getText());
        });
    }

    //---------- Chemistry ----------

    @Test
    public void pickingAnElementSetsTheSketchModeAndElementsSitInTheirPlaces() throws Throwable {
        edt(() -> {
            click(element(26));
            assertEquals(26, picked().getAtom(0).getAtno());
            assertEquals("Sketch mode: Fe", modeLabel());

            click(element(8));
            assertEquals(8, picked().getAtom(0).getAtno());
            assertEquals("Sketch mode: O", modeLabel());
            // Picking oxygen releases iron, so only one element stays selected.
            assertEquals(List.of(element(8)), selectedElements());

            // Layout cell (2 + 2 * group, 1 + 2 * period); Ce-Lu and Th-Lr two rows further down.
            FormLayout layout = (FormLayout) element(1).getParent().getLayout();
            // Each row holds atomic number, column and row. Fe is in group 8, period 4, giving (2
            // + 16, 1 + 8) = (18, 9). Ce and Th start at column 10 on rows 17 and 19, and Lu, 13
            // places after Ce, lands at 10 + 26 = 36.
            int[][] expected = {{26, 18, 9}, {1, 4, 3}, {18, 38, 7}, {57, 8, 13}, {58, 10, 17}, {71, 36, 17}, {90, 10, 19}};
            for (int[] e : expected) {
                CellConstraints cc = layout.getConstraints(element(e[0]));
                assertEquals("column of " + e[0], e[1], cc.gridX);
                assertEquals("row of " + e[0], e[2], cc.gridY);
            }
        });
    }

    @Test
    public void hoverShowsElementInfoButNotForListButtons() throws Throwable {
        edt(() -> {
            PeriodicFrame.ElementInfoPanel info = findAll(dialog, PeriodicFrame.ElementInfoPanel.class).get(0);
            mouse(element(26), MouseEvent.MOUSE_ENTERED);
            String[] shown = new String[5];
            for (int i = 0; i < 5; i++) {
                // The info panel alternates captions and values, so components 1, 3, 5, 7 and 9
                // hold the five values.
                shown[i] = ((JLabel) info.getComponent(2 * i + 1)).getText();
            }
            assertArrayEquals(new String[]{"Iron (Fe)", "26", "55.845", "1.8", "2,3"}, shown);

            mouse(element(79), MouseEvent.MOUSE_ENTERED);
            assertEquals("1,3", ((JLabel) info.getComponent(9)).getText());
            // Hovering the list buttons leaves the gold values in place, because these buttons do
            // not overwrite the element info.
            mouse(toggle("Atom list"), MouseEvent.MOUSE_ENTERED);
            mouse(toggle("NOT list"), MouseEvent.MOUSE_ENTERED);
            assertEquals("Gold (Au)", ((JLabel) info.getComponent(1)).getText());
        });
    }

    /**
     * Takes the six labels that follow the first two JLabels in the radio buttons' panel; an
     * unused slot reads as null text.
     */
    private String[] legend() {
        JRadioButton cpk = button(JRadioButton.class, "CPK");
        List<JLabel> labels = findAll(cpk.getParent(), JLabel.class);
        String[] texts = new String[6];
        for (int i = 0; i < 6; i++) {
            texts[i] = labels.get(i + 2).getText();
        }
        return texts;
    }

    /**
     * Pixel (0, 0) is a corner, away from the centred symbol, so its alpha shows the background
     * fill alone; >>> 24 extracts the alpha byte as 0 to 255.
     */
    private static int cornerAlpha(AtomButton b) {
        return ((BufferedImage) ((ImageIcon) b.getIcon()).getImage()).getRGB(0, 0) >>> 24;
    }

    @Test
    public void colourSchemasRecolourButtonsAndFillTheLegend() throws Throwable {
        edt(() -> {
            // Under CPK the background is fully transparent; Blocks paints it, and switching back
            // to CPK restores alpha 0.
            assertEquals(0, cornerAlpha(element(26)));
            button(JRadioButton.class, "Blocks").doClick(0);
            assertArrayEquals(new String[]{"s Block", "p Block", "d Block", "f Block", null, null}, legend());
            assertTrue(cornerAlpha(element(26)) > 0);

            button(JRadioButton.class, "Standard state").doClick(0);
            assertArrayEquals(new String[]{"Gas", "Liquid", "Solid", null, null, null}, legend());

            button(JRadioButton.class, "Metals/Nonmetals").doClick(0);
            assertArrayEquals(new String[]{"Alkali metal", "Alkaline earth metal", "Metalloid",
                    "Transition metal", "Other metal", "Nonmetal"}, legend());

            button(JRadioButton.class, "CPK").doClick(0);
            assertArrayEquals(new String[6], legend());
            assertEquals(0, cornerAlpha(element(26)));
        });
    }

    @Test
    public void atomListCollectsElementsInOrder() throws Throwable {
        edt(() -> {
            SketchToggleButton list = toggle("Atom list");
            // Clicks O, C, N and then N again. The second N click removes nitrogen, and the list
            // is kept by atomic number, so the result is {6, 8} and not the click order.
            click(list);
            click(element(8));
            click(element(6));
            click(element(7));
            click(element(7));
            assertArrayEquals(new int[]{6, 8}, picked().getAtom(0).getList());
            assertEquals("Sketch mode: [C,O]", modeLabel());

            // Leaving list mode and selecting the list again shows its elements.
            click(toggle("A"));
            assertTrue(selectedElements().isEmpty());
            click(list);
            // Selecting the list toggle again selects the buttons of its stored elements.
            assertEquals(List.of(element(6), element(8)), selectedElements());

            // Removing oxygen leaves one element, so the atom becomes plain carbon with no list.
            click(element(8));
            assertEquals(6, picked().getAtom(0).getAtno());
            assertNull(picked().getAtom(0).getList());
            // Emptying the list leaves no molecule, and the label shows only the prefix.
            click(element(6));
            assertNull(picked());
            assertEquals("Sketch mode: ", modeLabel());
        });
    }

    @Test
    public void notListStaysAListAndClearListEmptiesIt() throws Throwable {
        edt(() -> {
            click(toggle("NOT list"));
            click(element(6));
            // A NOT-list atom carries atomic number 238 and is shown with a leading "!".
            assertEquals(238, picked().getAtom(0).getAtno());
            assertEquals("Sketch mode: ![C]", modeLabel());

            click(element(9));
            // Clear list is triggered by a mouse release alone, with no action event.
            mouse(button(JButton.class, "Clear list"), MouseEvent.MOUSE_RELEASED);
            assertTrue(selectedElements().isEmpty());
            assertEquals(0, picked().getAtomCount());
            // The picked molecule is now empty, while the button's own molecule keeps its atom,
            // with its list set to null.
            assertNull(toggle("NOT list").getMol().getAtom(0).getList());

            // A cleared list still makes list atoms.
            click(element(17));
            assertEquals("Sketch mode: ![Cl]", modeLabel());
        });
    }

    //---------- Advanced tab ----------

    @Test
    public void queryButtonsSetTheSketchModeToTheirAtom() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            // Button names and the labels they produce differ in two places: ".u" shows ".u1" and
            // ".a/A" shows ".a1".
            String[] names = {"A", "AH", "Q", ".H+", ".v-", ".u", ".a/A", "G8", "LP", "Pol", "*", "R12"};
            String[] labels = {"A", "AH", "Q", ".H+", ".v-", ".u1", ".a1", "G8", "LP", "Pol", "*", "R12"};
            for (int i = 0; i < names.length; i++) {
                click(toggle(names[i]));
                assertEquals(names[i], "Sketch mode: " + labels[i], modeLabel());
                assertEquals(labels[i], picked().toString());
                // Each query button releases the one before it; the first, "A", is checked by its
                // atomic number, 112, instead.
                if (i > 0) {
                    assertFalse(toggle(names[i - 1]).isSelected());
                } else {
                    assertEquals(112, picked().getAtom(0).getAtno());
                }
            }
        });
    }

    @Test
    public void valueIsAppliedAsTheSelectedType() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            click(toggle("R-group"));
            enterValue("R3");
            assertEquals("Sketch mode: R3", modeLabel());

            click(toggle("Alias"));
            enterValue("Cl2");
            assertEquals("Sketch mode: Cl2", modeLabel());
            assertFalse(toggle("R-group").isSelected());

            click(toggle("SMARTS"));
            enterValue("CCO");
            // The SMARTS text is imported as separate query atoms joined by spaces; "[#6,#7]" is
            // one bracket atom and so stays whole.
            assertEquals("Sketch mode: C C O", modeLabel());
            enterValue("[#6,#7]");
            assertEquals("Sketch mode: [#6,#7]", modeLabel());

            click(toggle("Value"));
            enterValue("X");
            assertEquals("Sketch mode: X", modeLabel());
            // A "Value" atom has atomic number 0.
            assertEquals(0, picked().getAtom(0).getAtno());

            // Typing applies the text as each key is released.
            click(toggle("Pseudo"));
            JTextField field = valueField();
            // Only the key release applies the text, so the field holds "Pol2" by then; the press
            // comes before setText.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_P, 'P'));
            field.setText("Pol2");
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_2, '2'));
            assertEquals("Sketch mode: Pol2", modeLabel());
            assertEquals(117, picked().getAtom(0).getAtno());
        });
    }

    @Test
    public void leavingTheValueFieldAppliesTheText() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            click(toggle("Pseudo"));
            valueField().setText("Cl2");
            // Only the module's own listener is called, so the field's other focus listeners never
            // see this synthetic event.
            for (FocusListener l : valueField().getFocusListeners()) {
                if (l == module) {
                    l.focusLost(new FocusEvent(valueField(), FocusEvent.FOCUS_LOST));
                }
            }
            assertEquals("Sketch mode: Cl2", modeLabel());
            assertEquals(117, picked().getAtom(0).getAtno());
        });
    }

    @Test
    public void valueTypeIsInferredWhenNoTypeIsSelected() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            String[][] cases = {
                    {"[Cl2]", "SMARTS", "Sketch mode: [Cl&2]"},
                    {"c1ccccc1", "SMARTS", "Sketch mode: c c c c c c"},
                    {"R12", "R-group", "Sketch mode: R12"},
                    {"", "R-group", "Sketch mode: "},
                    {"Me", "Pseudo", "Sketch mode: Me"},
            };
            for (String[] c : cases) {
                // Releasing everything first leaves no type selected, so each value has its type
                // inferred. For example, "R12" selects R-group and "Me" selects Pseudo.
                module.callback("releaseAll", null);
                enterValue(c[0]);
                assertTrue(c[0], toggle(c[1]).isSelected());
                assertEquals(c[0], c[2], modeLabel());
            }
        });
    }

    @Test
    public void harmlessValueMistakesAreCaught() throws Throwable {
        edt(() -> {
            showAdvancedTab();
            click(toggle("R-group"));
            enterValue("R5");
            // "R40000" is rejected: R-group is released and the mode stays at R5.
            enterValue("R40000");
            assertFalse(toggle("R-group").isSelected());
            assertEquals("Sketch mode: R5", modeLabel());

            valueField().setText("Rx");
            // Selecting a type applies the text already in the field; "Rx" is invalid, so the
            // toggle does not stay selected.
            click(toggle("R-group"));
            assertFalse(toggle("R-group").isSelected());
            assertEquals("Sketch mode: R5", modeLabel());

            // An empty value under Alias gives the text "NONAME".
            valueField().setText("");
            click(toggle("Alias"));
            assertEquals("Sketch mode: NONAME", modeLabel());
        });
    }
}
