/*
 * Checks payment by premium SMS in the emulator for two purchases: coin packs bought in the shop,
 * and the score entry sent after a game over. Each first ends unpaid and then paid. It also checks
 * that no payment dialog opens unless the advertisement page was painted for more than 3000 ms.
 * Connection's paid flag decides each SMS outcome; the flag is reset and the server from
 * stubs/update.xml is stopped after every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Jobs 12, 13 and 18: coin packs and the score entry paid by SMS, the 3000 ms advertisement rule. */
public class PaymentTest {

    @Before
    public void start() throws Exception {
        Phone.serve("stubs/update.xml");
    }

    @After
    public void stop() {
        Connection.setPaid(false);
        Phone.stopServer();
    }

    @Test
    public void coinPacksAreRefusedBeforeTheAdvertisementWasShown3s() throws Exception {
        Phone.start();
        Phone.toMenu(); // the catalog is stored
        Phone.stopServer();
        // The catalog stored by the first run stays available, but without the server no
        // advertisement page is shown.
        Phone.restart(); // offline: no advertisement page is shown
        Phone.toMenu();
        openPacks();
        Object pack = Phone.<Object[]>get(Phone.<Object>get("unnamed.Game", "canvas"), "shopItems")[0];
        Object manager = Phone.get("app.game.ui.GameManager", "instance");
        try { // what FIRE on a pack calls
            // Makes the same call as FIRE on a pack, through reflection, so its
            // IllegalStateException arrives wrapped in an InvocationTargetException.
            manager.getClass().getMethod("showVirtualGoodPaymentDialog2", pack.getClass()).invoke(manager, pack);
            fail("the payment dialog was shown");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        // The refusal leaves the game on page 20, outside the service's screens.
        assertEquals(20, Phone.page());
        assertFalse(Phone.remote());
    }

    @Test
    public void noPacksBeforeTheFirstCatalog() throws Exception {
        Phone.stopServer();
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitForState(15);
        // Without a stored catalog the packs do not open, so SOFT_RIGHT leaves the shop straight
        // for the menu.
        Phone.press(Phone.SOFT_LEFT); // "+ <": no packs offline
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(4);
    }

    @Test
    public void buyingCoinsEndsNotPaidThenPaidCreditsThePack() throws Exception {
        toMenuAfterAd();
        openPacks();
        Object[] packs = Phone.get(Phone.<Object>get("unnamed.Game", "canvas"), "shopItems");
        String[] labels = {"SMALL PACK 500 HUF", "MEDIUM PACK 1000 HUF", "BIG PACK 2500 HUF"};
        assertArrayEquals(labels, labels(packs));
        // getItems: highest rank first (RankComparator); the game orders them by id
        assertArrayEquals(new String[] {labels[2], labels[1], labels[0]},
                labels(call(Phone.get("app.game.ui.GameManager", "instance"), "getItems")));
        // DOWN selects the medium pack, so the paid purchase adds 1000 coins.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Unpaid, the purchase ends on result page 28 and adds no coins; paid, it ends on page 27.
        pay(28);
        assertEquals(0, coins());
        Connection.setPaid(true);
        // The same pack is still selected, so FIRE buys it again.
        Phone.press(Phone.FIRE);
        pay(27);
        assertEquals(1000, coins());
        assertEquals(15, Phone.state());
    }

    @Test
    public void scoreEntryEndsNotPaidThenPaidLeadsToTopScore() throws Exception {
        toMenuAfterAd();
        Phone.press(Phone.FIRE); // PLAY: the tutorial
        Phone.waitForState(20);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(17);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitForState(7);
        // Emptying the oxygen ends the dive at the game over, state 18.
        Phone.set("unnamed.GameCanvas", "oxygen", 0);
        Phone.waitForState(18);
        enterScore();
        pay(28);
        // An unpaid score entry leaves the game at the game over, where the score form can be
        // opened again.
        assertEquals(18, Phone.state());
        Connection.setPaid(true);
        enterScore();
        pay(27);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("TOP SCORE", () -> Phone.state() == 16 && !Phone.remote());
    }

    /** Opens the shop's coin packs: MAIN MENU > SHOP, "+ <". */
    private static void openPacks() throws Exception {
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitForState(15);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForState(21);
    }

    /** Enters the name on the score form of the game over and sends it. */
    private static void enterScore() throws Exception {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the score form", () -> Phone.current() instanceof Form);
        Form form = (Form) Phone.current();
        ((TextField) form.get(form.size() - 1)).setString("NEMO");
        Phone.command(Command.OK);
    }

    /** Pays on the confirm page and closes the result page. */
    private static void pay(int result) throws Exception {
        Phone.onScreen(25);
        Phone.press(Phone.SOFT_LEFT);
        Phone.onScreen(result);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the game", () -> !Phone.remote());
    }

    /** As Phone.toMenu, but the first service page stays on screen for the 3000 ms rule. */
    private static void toMenuAfterAd() throws Exception {
        Phone.start();
        Phone.chooseEnglish();
        Phone.onScreen(22);
        Object manager = Phone.get("app.game.ui.GameManager", "instance");
        // Checks both values on every poll, so it waits until the page is painted and more than
        // 3000 ms have passed since adStartTime.
        Phone.waitFor("the advertisement painted for 3000 ms", () -> Phone.<Boolean>get(manager, "painted")
                && System.currentTimeMillis() - Phone.<Long>get(manager, "adStartTime") > 3000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.onScreen(23);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu", () -> !Phone.remote() && Phone.state() == 4);
        assertFalse(Phone.<Boolean>get(manager, "adBlocked"));
    }

    private static int coins() throws Exception {
        return Phone.get("unnamed.GameCanvas", "coins");
    }

    /** The labels the game shows for the packs. */
    private static String[] labels(Object[] items) throws Exception {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // The empty string starts a string concatenation of name and description, which for
            // the first pack gives "SMALL PACK 500 HUF".
            labels[i] = "" + call(items[i], "getName") + call(items[i], "getDescription");
        }
        return labels;
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Object target, String method) throws Exception {
        // Calls a public method that takes no arguments through reflection and casts its result to
        // the type the caller expects.
        return (T) target.getClass().getMethod(method).invoke(target);
    }
}
