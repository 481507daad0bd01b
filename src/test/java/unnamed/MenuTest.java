/*
 * Walks the main menu with the emulator's keys: choosing a language, which changes the texts and
 * is kept over a restart, the sound prompt, the music and vibration toggles, and scrolling the
 * instructions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Jobs 2, 3 and 10: language, sound and instructions, from the main menu. */
public class MenuTest {
    private static final String C = "unnamed.GameCanvas";

    private static <T> T game(String field) throws Exception {
        return Phone.<T>get(C, field);
    }

    /**
     * OPTIONS is the third menu entry, two RIGHT presses from PLAY; state 5 is the options screen.
     */
    private static void options() throws Exception {
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        waitForState(5);
    }

    @Test
    public void chosenLanguageChangesTextsAndIsRemembered() throws Exception {
        start();
        toMenu();
        assertEquals("PLAY", Phone.<String[]>get(C, "menuTexts")[0]);
        options();
        press(RIGHT);
        press(RIGHT);
        press(FIRE); // LANGUAGE
        waitForState(23);
        press(DOWN); // ENGLISH -> ESPANOL
        press(FIRE);
        String[] spanish = {"JUGAR", "TIENDA", "OPCIONES", "INSTRUCCIONES", "RÉCORDS", "SALIR"};
        waitFor("the Spanish menu", () -> Arrays.equals(spanish, get(C, "menuTexts")));
        assertEquals(5, state());
        // Choosing Spanish also switches the path of the language file the texts come from.
        assertEquals("/lang/es/g.csr", get("unnamed.Strings", "languagePath"));

        restart();
        // The stored choice skips the language list, so the game goes straight to state 3.
        waitForState(3); // no language list: the choice is remembered
        assertArrayEquals(spanish, game("menuTexts"));
    }

    @Test
    public void soundPromptAndOptionsToggles() throws Exception {
        start();
        waitForState(23);
        press(DOWN); // ENGLISH
        press(FIRE);
        waitForState(3);
        press(SOFT_LEFT); // YES
        waitForState(4);
        assertTrue(game("musicOn"));
        // Options are opened only once the network object exists and neither the service's screens
        // nor a sync are active.
        waitFor("the menu", () -> get(C, "gameNet") != null && !remote() && !Phone.<Boolean>get(C, "syncing"));
        options();
        press(FIRE); // MUSIC
        assertFalse(game("musicOn"));
        // Each toggle shows its new value at once in settingsValues, with a leading space.
        assertEquals(" OFF", Phone.<String[]>get(C, "settingsValues")[0]);
        press(RIGHT);
        press(FIRE); // VIBRATION
        assertFalse(game("vibrateOn"));
        assertEquals(" OFF", Phone.<String[]>get(C, "settingsValues")[1]);
        press(LEFT);
        press(FIRE);
        waitFor("music on again", () -> get(C, "musicOn"));
    }

    @Test
    public void instructionsScrollAndGoBack() throws Exception {
        start();
        toMenu();
        String text = game("instructionsText");
        openInstructions();
        waitFor("the wrapped text", () -> get(C, "wrapLines") != null);
        Vector<String> lines = game("wrapLines");
        assertTrue(lines.size() > 5);
        // Collapsing every run of whitespace in the source text to one space must equal the
        // wrapped lines joined by spaces, so the wrap neither drops nor adds a word.
        assertEquals(text.replaceAll("\\s+", " ").trim(), String.join(" ", lines));
        press(DOWN);
        // DOWN makes the scroll offset negative, and UP raises it again.
        waitFor("scrolled down", () -> Phone.<Integer>get(C, "menuScroll") < 0);
        int down = game("menuScroll");
        press(UP);
        waitFor("scrolled back up", () -> Phone.<Integer>get(C, "menuScroll") > down);
        press(SOFT_LEFT);
        waitForState(4);
    }

    private static void openInstructions() throws Exception {
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(FIRE);
        waitForState(6);
    }
}
