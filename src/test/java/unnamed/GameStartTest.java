package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Job 1: the start, through the service's first pages, to the main menu. */
public class GameStartTest {

    @After
    public void stopServer() {
        Phone.stopServer();
    }

    @Test
    public void firstStartShowsLanguagesThenServicePagesThenMenu() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.waitForState(23);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForState(3);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForPage(22);
        Phone.waitFor("the join invitation on screen", Phone::remote);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForPage(23);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu", () -> !Phone.remote());
        assertEquals(4, Phone.state());
    }
}
