package beldetia.marvin.swing;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Stand-in for the sketcher's button that performs an action.
 */
public class ActionButton extends JButton {
    public ActionButton(Action action) {
        super(action);
    }
}
