package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Block of text wrapped to a width and drawn line by line.
 */
public final class TextBox {
    public boolean centered;
    public Font font;
    private Vector lines = new Vector();

    public final void reset() {
        lines = new Vector();
    }

    /**
     * Wraps the text at spaces to the width; "\n" breaks the line.
     * @return the lines
     */
    public final Vector wrap(String text, int width) {
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrapParagraph(text.substring(start, end).trim(), width);
            start = end + 1;
        }
        return lines;
    }

    private void wrapParagraph(String text, int width) {
        String line = "";
        int pos = 0;
        while (pos < text.length()) {
            int space = text.indexOf(' ', pos);
            if (space < 0) {
                space = text.length();
            }
            String word = text.substring(pos, space);
            pos = space + 1;
            if (word.length() == 0) {
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
        }
        lines.addElement(line);
    }

    /**
     * Draws the lines from index first downward from y, as many as fit in height.
     */
    public final void drawLines(Vector text, int first, int x, int y, int width, int height, Graphics g) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        int lineH = font.getHeight();
        for (int i = first; i < text.size() && (i - first + 1) * lineH <= height; i++) {
            String line = (String) text.elementAt(i);
            int lineX = x;
            if (centered) {
                lineX += (width - font.stringWidth(line)) >> 1;
            }
            g.drawString(line, lineX, y + (i - first) * lineH, Graphics.TOP | Graphics.LEFT);
        }
    }
}
