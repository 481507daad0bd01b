package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules the texts rest on: bitmap font widths and the wrapping of the game-over text. */
public class TextTest {

    private static int width(Object font, String text) throws Exception {
        // The fonts are the game's own bitmap fonts, so stringWidth is called by reflection.
        return (Integer) font.getClass().getMethod("stringWidth", String.class).invoke(font, text);
    }

    @Test
    public void bitmapFontsMeasureGlyphsOfTheScreensTable() throws Exception {
        start();
        // The fonts are read from the canvas, which exists only once the MIDlet has made it.
        waitFor("the canvas", () -> get("unnamed.Game", "canvas") != null);
        Object canvas = get("unnamed.Game", "canvas");
        // the 240x320 tables; small font: no spacing, '<' '>' 'a' are icon glyphs, '~' has none
        assertEquals(8 + 7 + 9 + 18 + 8, width(get(canvas, "smallFont"), "Ab<a>~"));
        // big font: 1 pixel spacing, 'a' measured as 'A'
        assertEquals(17 + 14 + 23 + 17, width(get(canvas, "font"), "Ab<a~"));
    }

    @Test
    public void gameOverPartsBecomeLinesAndLongPartsWrapAtSpaces() throws Exception {
        start(); // fonts need the emulator's device
        TextBox box = new TextBox();
        box.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String part = "THE DAY IS OVER FOR THE DIVER";
        // Width 60 forces the 29-character part onto at least three lines. The spaces around "\n"
        // must not reach the last line.
        Vector<String> lines = box.wrap(part + " \n DAY 3", 60);
        assertTrue(lines.size() > 3);
        assertEquals("DAY 3", lines.remove(lines.size() - 1));
        for (String line : lines) {
            assertTrue(line, box.font.stringWidth(line) <= 60);
        }
        // The lines break only at spaces and drop the space they break at, so joining them with
        // single spaces gives the part back.
        assertEquals(part, String.join(" ", lines));
    }
}
