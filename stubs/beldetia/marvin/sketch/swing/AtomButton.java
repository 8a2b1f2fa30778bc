package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.AtomSM;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for the sketcher's element button: a toggle whose icon is the element symbol in the
 * foreground colour over the background colour.
 */
public class AtomButton extends SketchToggleButton {
    private String symbol;
    private boolean largeIcon;
    private int atno;
    private Color backgroundColor = new Color(255, 255, 255, 0);
    private Color foregroundColor = Color.black;

    public AtomButton(String symbol, boolean largeIcon, int atno, AtomSM sm) {
        super((Icon) null, sm.getMol());
        this.symbol = symbol;
        this.largeIcon = largeIcon;
        this.atno = atno;
        updateIcon();
    }

    public int getAtNo() {
        return atno;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }

    public void setForegroundColor(Color color) {
        foregroundColor = color;
    }

    public void setLargeIcon(boolean largeIcon) {
        this.largeIcon = largeIcon;
        updateIcon();
    }

    public void updateIcon() {
        int size = largeIcon ? 22 : 16;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, size, size);
        g.setColor(foregroundColor);
        g.setFont(new Font("Dialog", Font.BOLD, largeIcon ? 12 : 9));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(symbol, (size - fm.stringWidth(symbol)) / 2, (size - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        setIcon(new ImageIcon(image));
        repaint();
    }
}
