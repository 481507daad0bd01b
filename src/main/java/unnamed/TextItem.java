/*
 * Draws a MenuItem's text as lines in one font inside the item's bounds, colored by enabled state.
 * setBounds rejoins the current lines and rewraps them through ScrollList.wrapText when the width
 * changes, the height shrinks or the text no longer fits; it grows the item height to fit the
 * lines, then calls layout. layout turns the alignment flags into left and top padding that paint
 * adds to the item position.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item.
 */
public final class TextItem extends MenuItem {
    private String[] lines;
    private Font font;
    /**
     * Graphics.setColor uses only the low 24 bits, so the alpha byte has no effect.
     */
    private int textColor = 0xFF000000;
    private int disabledColor = 0xFF666666;
    private int topPadding;
    private int leftPadding;
    private int lineSpacing;

    public TextItem(String text, Font font) {
        super((byte) 0);
        this.lines = new String[] { text };
        this.font = font;
        this.lineSpacing = 1;
    }

    public final void paint(Graphics g) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();
        // The clip is narrowed to the item so long lines do not draw outside it; the previous clip
        // is restored at the end.
        g.clipRect(this.getX(), this.getY(), this.getWidth(), this.getHeight());

        int drawX = this.getX() + this.leftPadding;
        int drawY = this.getY() + this.topPadding;
        int i = 0;
        while (i < this.lines.length) {
            if (this.isEnabled()) {
                g.setColor(this.textColor);
            } else {
                g.setColor(this.disabledColor);
            }
            g.setFont(this.font);
            // The mask 0xD keeps the HCENTER, LEFT and RIGHT bits and drops VCENTER, which
            // drawString does not accept; TOP is added as the vertical anchor.
            g.drawString(this.lines[i].trim(), drawX, drawY, this.getAlignment() & 0xD | Graphics.TOP);
            // Each line moves down by the font height plus lineSpacing.
            drawY += this.font.getHeight() + this.lineSpacing;
            i++;
        }
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public final void layout(int alignment) {
        super.layout(alignment);
        // The default is a 1-pixel inset from the left and top edges.
        this.leftPadding = 1;
        this.topPadding = 1;

        if ((this.getAlignment() & Graphics.HCENTER) != 0) {
            // drawString centers on the anchor x, so HCENTER uses the middle and RIGHT uses 1
            // pixel inside the right edge. For width 100 this gives 50 and 99.
            this.leftPadding = this.getWidth() >> 1;
        } else if ((this.getAlignment() & Graphics.RIGHT) != 0) {
            this.leftPadding = this.getWidth() - 1;
        }

        if ((this.getAlignment() & Graphics.VCENTER) != 0) {
            // Subtraction binds tighter than the shift. For example, height 40 with 2 lines of
            // font height 12 gives (40 - 2*13) >> 1 = 7.
            this.topPadding = this.getHeight() - this.lines.length * (this.font.getHeight() + this.lineSpacing) >> 1;
        } else if ((this.getAlignment() & 64) != 0) {
            // When bit 64 is set, the text block ends 1 pixel above the bottom edge: 40 - 1 - 26 =
            // 13 for the same numbers.
            this.topPadding = this.getHeight() - 1 - this.lines.length * (this.font.getHeight() + this.lineSpacing);
        }
    }

    public final void setBounds(int width, int height) {
        // The old size is captured before super.setBounds so that a change can be detected.
        int prevWidth = this.getWidth();
        int prevHeight = this.getHeight();
        super.setBounds(width, height);

        // Lines are rejoined without separators, so wrapping always starts from the whole text.
        String fullText = join(this.lines);
        if (prevWidth != this.getWidth() || prevHeight > this.getHeight() || this.font.stringWidth(fullText) >= this.getWidth()) {
            this.lines = ScrollList.wrapText(fullText, this.getWidth(), this.font);
            // When the previous height is less than the lines need, the height grows to that
            // amount plus 2. For example, 3 lines at font height 12 give 39 + 2 = 41.
            if (prevHeight < this.lines.length * (this.font.getHeight() + this.lineSpacing)) {
                super.setBounds(-1, this.lines.length * (this.font.getHeight() + this.lineSpacing) + 2);
            }
        }
        // Padding is recomputed on every setBounds so that it matches the new size.
        this.layout(this.getAlignment());
    }

    /**
     * Sets a color property of this item.
     * @param color the color value
     * @param type 1=text color (active), 2=text color (inactive)
     */
    public final void setColor(int color, int type) {
        // Type values other than 1 and 2 are ignored.
        switch (type) {
            case 1:
                this.textColor = color;
                return;
            case 2:
                this.disabledColor = color;
        }
    }

    /**
     * Joins array of strings into single string.
     * @param parts string parts
     * @return joined string
     */
    private static String join(String[] parts) {
        StringBuffer sb = new StringBuffer("");
        int i = 0;
        while (i < parts.length) {
            sb.append(parts[i]);
            i++;
        }
        return sb.toString();
    }

    /**
     * Returns the joined text without line breaks.
     */
    public final String toString() {
        return join(this.lines);
    }
}
