package beldetia.marvin.swing.action;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;

/**
 * Stand-in for the sketcher's "Close" action: it closes the window as its close box would.
 */
public class WindowCloseAction extends AbstractAction {
    private Window window;
    private WindowListener listener;

    public WindowCloseAction(Window window, WindowListener listener) {
        super("Close");
        this.window = window;
        this.listener = listener;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void actionPerformed(ActionEvent e) {
        if (listener != null) {
            listener.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        } else {
            window.setVisible(false);
        }
    }
}
