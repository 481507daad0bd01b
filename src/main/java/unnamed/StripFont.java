package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font cut from one horizontal strip of glyphs.
 */
public final class StripFont {
    private Image strip;
    private short[] chars;
    private short[] frameX;
    private byte[] widths;
    private int spacing;

    /**
     * @param strip image holding all glyphs side by side
     * @param chars glyph codes, glyph i stands for chars[i]
     * @param frameX x of each glyph in the strip
     * @param widths width of each glyph
     * @param spacing pixels added after each letter
     */
    public StripFont(Image strip, short[] chars, short[] frameX, byte[] widths, int spacing, boolean unused) {
        this.strip = strip;
        this.chars = chars;
        this.frameX = frameX;
        this.widths = widths;
        this.spacing = spacing;
    }

    public final int getHeight() {
        return strip.getHeight();
    }

    // index of the glyph drawn for ch, -1 when the font has none
    private int glyphOf(char ch) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == ch) {
                    return i;
                }
            }
            // letters are drawn as capitals unless the font has the glyph itself
            ch = Character.toUpperCase(ch);
        }
        return -1;
    }

    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int glyph = glyphOf(text.charAt(i));
            if (glyph >= 0) {
                width += widths[glyph] + spacing;
            }
        }
        return width;
    }

    public final void drawString(Graphics g, int x, int y, String text) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = glyphOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(strip, frameX[glyph], 0, widths[glyph], strip.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[glyph] + spacing;
            }
        }
    }
}
