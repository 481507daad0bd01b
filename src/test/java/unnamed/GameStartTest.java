/*
 * Starts the game with no server, checks it opens in state 0, chooses English at state 2 and ends
 * at the offline main menu with PLAY first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the first start, offline, from the logo to the main menu. */
public class GameStartTest {

    @Test
    public void logoBackdropLanguagesSoundPromptThenMenu() throws Exception {
        Phone.start();
        assertEquals(0, Phone.state());
        Phone.waitForState(2);
        Phone.chooseEnglish();
        // The menu only counts as ready once the network object exists and its sync has finished.
        Phone.waitFor("the menu", () -> Phone.state() == 4 && Phone.get("unnamed.GameCanvas", "gameNet") != null
                && !Phone.<Boolean>get("unnamed.GameCanvas", "syncing"));
        assertTrue(Phone.<Boolean>get(Phone.<Object>get("app.game.ui.GameManager", "instance"), "offline"));
        assertEquals("PLAY", Phone.<String[]>get("unnamed.GameCanvas", "menuTexts")[0]);
    }
}
