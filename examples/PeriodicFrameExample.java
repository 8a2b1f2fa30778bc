import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicFrame;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Does the sketcher's part: a "Sketch" window holding the sketch panel, which loads the Periodic
 * System dialog as its module and opens it beside the window.
 */
public class PeriodicFrameExample {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Sketch");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                SketchPanel panel = new SketchPanel(new PeriodicFrame());
                frame.getContentPane().add(panel);
                frame.pack();
                frame.setVisible(true);
                panel.setMoreVisible(true);
            }
        });
    }
}
