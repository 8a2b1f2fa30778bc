package beldetia.marvin.common.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Stand-in for the sketcher's base panel: only the static helpers the modules call.
 */
public class MolPanel extends JPanel {
    public static ResourceBundle getResourceBundle(String name) {
        return ResourceBundle.getBundle(name);
    }

    public static void changeFocus(Component component) {
        component.requestFocus();
    }

    /**
     * Adds the listener to the container and to every component inside it that does not have it
     * yet, so that a key pressed anywhere in the window reaches it once.
     */
    public static void allowKeyListener(Container container, KeyListener listener) {
        if (!Arrays.asList(container.getKeyListeners()).contains(listener)) {
            container.addKeyListener(listener);
        }
        for (Component comp : container.getComponents()) {
            if (comp instanceof Container) {
                allowKeyListener((Container) comp, listener);
            }
        }
    }
}
