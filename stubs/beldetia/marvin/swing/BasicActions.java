package beldetia.marvin.swing;

import beldetia.marvin.swing.action.WindowCloseAction;

import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.Action;

/**
 * Stand-in for the sketcher's set of common window actions; only the close action is here.
 */
public class BasicActions {
    private WindowCloseAction windowCloseAction;

    public void addWindowCloseAction(Window window, WindowListener listener) {
        windowCloseAction = new WindowCloseAction(window, listener);
    }

    public Action getWindowCloseAction() {
        return windowCloseAction;
    }
}
