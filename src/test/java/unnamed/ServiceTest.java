package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Issue 6: the service's pages, rankings and stored data, through GameCanvas and GameManager (jobs 11, 14-16, 19, 21). */
public class ServiceTest {
    /**
     * The ranking names expected in rankNames, in this order, whether the table was just fetched
     * or read back from storage while offline.
     */
    private static final String[] TABLE = {"MARINA", "JACQUES", "NEMO", "ANNA", "PETER", "LUCIA", "TOM", "EVA", "MAREK", "SARA"};
    /**
     * Every message text the emulator reports, from any test; link checks only look for a matching
     * ending, so texts left over from earlier tests do no harm.
     */
    private static final List<String> messages = new Vector<String>();

    /**
     * Registered once per class, so messages keeps growing across the tests.
     */
    @BeforeClass
    public static void listenForLinks() {
        Message.addListener((level, title, text, error) -> messages.add(text));
    }

    /**
     * Frees the port after each test; stopServer does nothing when no server is running, as after
     * offlineStartShowsTheStoredTable.
     */
    @After
    public void stopServer() {
        Phone.stopServer();
    }

    @Test
    public void firstFetchLeadsToJoinThenNewsPages() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        // start wipes the record stores, so the language list comes first.
        Phone.chooseEnglish();
        Phone.onScreen(22);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the news page", () -> texts().size() == 2 && texts().get(0).startsWith("The weekly diving contest"));
        // Taken once, so the later reads follow this same page object.
        Object page = renderer();
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the second item", () -> itemText(page).startsWith("New creatures live below 750 m"));
        Object list = Phone.get(page, "list");
        // The thumb's position before scrolling, to compare with after DOWN.
        int thumb = Phone.<Integer>get(list, "thumbY");
        Phone.press(Phone.DOWN);
        Phone.waitFor("the text scrolled", () -> Phone.<Integer>get(list, "scrollOffset") < 0);
        assertTrue("the scroll bar follows", Phone.<Integer>get(list, "thumbY") > thumb);
        // The opened link reaches the test only as a Message text, caught by the listener.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the link opened", () -> messages.stream().anyMatch(m -> m.endsWith("/creatures")));
        Phone.press(Phone.LEFT);
        Phone.waitFor("the first item", () -> itemText(page).startsWith("The weekly diving contest"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu", () -> !Phone.remote());
        assertEquals(4, Phone.state());
    }

    @Test
    public void topScoreListsTheTableWithThePlayerHighlighted() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.toMenu();
        topScore();
        assertArrayEquals(TABLE, Phone.get(canvas(), "rankNames"));
        // The highlight follows playerName as the table is redrawn; no key press is needed.
        Phone.set("unnamed.GameCanvas", "playerName", "MARINA");
        Phone.waitFor("MARINA's row highlighted", () -> highlightedY() > 0);
        int marina = highlightedY();
        Phone.set("unnamed.GameCanvas", "playerName", "NEMO");
        // NEMO is third in TABLE and MARINA is first, so NEMO's row starts lower.
        Phone.waitFor("NEMO's row highlighted, below", () -> highlightedY() > marina);
        Phone.set("unnamed.GameCanvas", "playerName", "NOBODY");
        Phone.waitFor("no row highlighted", () -> highlightedY() == -1);
    }

    @Test
    public void quitShowsTheOffersThenClosesTheMidlet() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.LEFT); // from PLAY round to QUIT
        Phone.press(Phone.FIRE);
        // A set, so the test ignores the order of the items.
        HashSet<String> offers = new HashSet<String>(Arrays.asList("Try our racing game Street Rush.",
                "Like us on Facebook and meet other divers.",
                "Join the Ocean Arcade club: your name in the rankings and news of new games."));
        Phone.waitFor("the offers page", () -> Phone.page() == 23 && offers.equals(new HashSet<String>(texts())));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the MIDlet closed", () -> !Phone.running());
    }

    @Test
    public void offlineStartShowsTheStoredTable() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.toMenu();
        // With the server gone, the restart's fetch fails; the table must come from the record
        // stores, which restart keeps.
        Phone.stopServer();
        Phone.restart();
        Phone.toMenu();
        assertTrue(Phone.<Boolean>get(manager(), "offline"));
        topScore();
        assertArrayEquals(TABLE, Phone.get(canvas(), "rankNames"));
    }

    @Test
    public void counterAndNicknameSurviveARestart() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.toMenu();
        // what the score form's SEND does with the name typed
        manager().getClass().getMethod("submitText", String.class).invoke(manager(), "DIVER");
        // One played day makes the text panel's counter go up by one.
        playDay();
        Phone.waitFor("the day counted", () -> counter() == 1);
        Phone.restart();
        Phone.toMenu();
        Phone.waitFor("the nickname as player name", () -> "DIVER".equals(Phone.get("unnamed.GameCanvas", "playerName")));
        // record(0) is the first record of tqp_set, read as UTF-8.
        assertFalse(record(0).contains("DIVER"));
        assertEquals(1, counter());
        // The counter is stored as text in the eighth record.
        assertEquals("1", record(7));
        playDay();
        Phone.waitFor("the next day counted", () -> counter() == 2);
    }

    @Test
    public void serviceTextsFollowTheLanguage() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.toMenu();
        // Index 1 of the panel's strings holds "Join" in English and "Beitreten" in German.
        assertEquals("Join", strings()[1]);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE); // OPTIONS
        Phone.waitForState(5);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE); // LANGUAGE
        // State 23 is the same language list chooseEnglish answers.
        Phone.waitForState(23);
        Phone.press(Phone.UP); // from English up to Deutsch
        Phone.press(Phone.FIRE);
        Phone.waitFor("the service texts in German", () -> "Beitreten".equals(strings()[1]));
    }

    private static Object manager() throws Exception {
        // Null until the service has started; waitForPage checks this before reading screenId.
        return Phone.get("app.game.ui.GameManager", "instance");
    }

    private static Object canvas() throws Exception {
        return Phone.get("unnamed.Game", "canvas");
    }

    private static Object renderer() throws Exception {
        return Phone.get(manager(), "renderer");
    }

    /** The texts of the items on the service page. */
    private static List<String> texts() throws Exception {
        // A page with no items gives an empty list.
        Object[] items = Phone.get(renderer(), "items");
        List<String> texts = new ArrayList<String>();
        for (int i = 0; items != null && i < items.length; i++) {
            texts.add(Phone.get(items[i], "text"));
        }
        return texts;
    }

    private static String itemText(Object page) throws Exception {
        return Phone.get(Phone.<Object[]>get(page, "items")[Phone.<Integer>get(page, "index")], "text");
    }

    private static String[] strings() throws Exception {
        return Phone.get(Phone.<Object>get(manager(), "textPanel"), "strings");
    }

    private static int counter() throws Exception {
        return Phone.get(Phone.<Object>get(manager(), "textPanel"), "counter");
    }

    private static String record(int id) throws Exception {
        // RecordStore ids start at 1, so id 0 reads record 1; false makes the call fail if the
        // store does not exist.
        return new String(RecordStore.openRecordStore("tqp_set", false).getRecord(id + 1), "UTF-8");
    }

    /** From PLAY back round to TOP SCORE, until its table is on screen. */
    private static void topScore() throws Exception {
        // Two LEFTs go round the menu from PLAY to TOP SCORE.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        // The service may hold the screen first, so the table only counts once remote is false.
        Phone.waitFor("the table", () -> Phone.state() == 16 && !Phone.remote());
    }

    /** From the main menu (PLAY chosen): the tutorial skipped, the day screen, the dive. */
    private static void playDay() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitForState(20);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(17);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(7);
    }

    /** The top row of the TOP SCORE highlight (orange) on the emulator's screen, -1 for none. */
    private static int highlightedY() {
        // The pixels come back row by row, width times height of them.
        Image screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte. The first match gives its row: with width 240, index
            // 4850 is row 20.
            if ((rgb[i] & 0xFFFFFF) == 0xFF7F01) {
                return i / screen.getWidth();
            }
        }
        return -1;
    }
}
