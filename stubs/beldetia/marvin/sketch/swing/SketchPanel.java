package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.util.CallbackIface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Stand-in for the sketcher window's panel. It has no canvas: a label shows the molecule of the
 * current sketch mode, and a "More..." toggle shows and hides the module's window.
 */
public class SketchPanel extends MolPanel {
    private CallbackIface more;
    private MolEditor editor = new MolEditor();
    private JLabel modeLabel = new JLabel("Pick an atom in the Periodic System");
    private JToggleButton moreButton = new JToggleButton("More...");
    private final Object molPanelLock = new Object();
    private ErrorDisplay errorDisplay = new ErrorDisplay();

    public SketchPanel(CallbackIface more) {
        this.more = more;
        setLayout(new BorderLayout(12, 0));
        setBorder(new EmptyBorder(12, 12, 12, 12));
        add(modeLabel, BorderLayout.CENTER);
        add(moreButton, BorderLayout.EAST);

        moreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMoreVisible(moreButton.isSelected());
            }
        });

        more.callback("setSketchPanel", this);
        // Keeps the toggle selected while the module's window is visible.
        more.callback("listener", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                moreButton.setSelected(Boolean.TRUE.equals(e.getNewValue()));
            }
        });
    }

    public MolEditor getEditor() {
        return editor;
    }

    public void setSketchMode(SketchMode mode, boolean b1, boolean b2, boolean b3, boolean b4) {
        modeLabel.setText("Sketch mode: " + mode.getMol());
    }

    /**
     * The stand-in has no tool buttons of its own to release.
     */
    public void releaseAll(Component component) {
    }

    public void showWindow(Window window) {
        window.setVisible(true);
    }

    public void hideWindow(Window window) {
        window.setVisible(false);
    }

    public void setMoreVisible(boolean visible) {
        more.callback(visible ? "show" : "hide", null);
    }

    public boolean isMoreVisible() {
        return Boolean.TRUE.equals(more.callback("isVisible", null));
    }

    public Object getMolPanelLock() {
        return molPanelLock;
    }

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }

    public boolean isParentWindowDialog() {
        return SwingUtilities.getWindowAncestor(this) instanceof Dialog;
    }

    public Dialog getParentDialog() {
        return (Dialog) SwingUtilities.getWindowAncestor(this);
    }

    public Frame getParentFrame() {
        Window window = SwingUtilities.getWindowAncestor(this);
        return (window instanceof Frame) ? (Frame) window : null;
    }

    /**
     * Reports errors on System.err.
     */
    public static class ErrorDisplay {
        public void error(String message, Throwable t) {
            System.err.println(message + ": " + t);
        }

        public void firewallError(SecurityException e, String message) {
            System.err.println("Security error" + (message != null ? " (" + message + ")" : "") + ": " + e);
        }
    }
}
