/*
 * Drives the service's join form through three cases: a valid join followed by joining again,
 * rejected entries, and a send made while the server is down. Each test starts with the server
 * answering from stubs/update.xml and the game on the invitation page 22. The server is stopped
 * after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Jobs 17 and 20: the join form against the stand-in server, the new-version notice. */
public class JoinTest {
    /**
     * Filled by the listener registered below and never cleared, so it also holds the messages of
     * every earlier test.
     */
    private static final List<String> messages = new Vector<String>();

    static {
        Message.addListener((level, title, text, e) -> messages.add(text));
    }

    @Before
    public void startAtInvitation() throws Exception {
        Phone.serve("stubs/update.xml");
        Phone.start();
        Phone.chooseEnglish();
        Phone.onScreen(22);
    }

    @After
    public void stopServer() {
        Phone.stopServer();
    }

    @Test
    public void joinsShowsNewVersionAndIsKnownWhenJoiningAgain() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        send("deep_diver-1@sea.org", "secret", 36);
        Phone.press(Phone.SOFT_LEFT);
        Phone.onScreen(38);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the menu", () -> !Phone.remote() && Phone.state() == 4);
        assertEquals(20, Phone.page());
        // One of the messages ends with the download path of the new version.
        assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.endsWith("/download/diver.jad")));

        Phone.restart();
        // After the restart the language is remembered, so the game stops at state 3, and
        // SOFT_RIGHT leads to the news page 23 instead of the invitation.
        Phone.waitForState(3);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.onScreen(23); // joined: news instead of the invitation
        // The player name is the part of the address before the at sign, in capitals.
        assertEquals("DEEP_DIVER-1", Phone.get("unnamed.GameCanvas", "playerName"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the menu", () -> !Phone.remote() && Phone.state() == 4);

        Phone.press(Phone.LEFT); // QUIT
        Phone.press(Phone.FIRE);
        Phone.onScreen(23);
        Phone.waitFor("the join offer", () -> joinOffer() >= 0);
        // joinOffer gives the join offer's index, so that many RIGHT presses select it.
        for (int i = joinOffer(); i > 0; i--) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SOFT_LEFT);
        // Joining again with the same address in capitals ends on page 37 instead of 36.
        send("DEEP_DIVER-1@sea.org", "secret", 37);
    }

    @Test
    public void invalidEntriesShowTheMessageThenTheFormAgainAndCancelReturns() throws Exception {
        Phone.press(Phone.SOFT_LEFT);
        // Rejected entries: no at sign, two at signs, a domain without a dot, a space before the
        // at sign, and an empty password; each one gives page 33.
        String[][] invalid = {{"diver.sea.org", "pw"}, {"diver@sea@deep.org", "pw"}, {"diver.x@sea", "pw"},
                {"di ver@sea.org", "pw"}, {"diver@sea.org", ""}};
        for (String[] entry : invalid) {
            send(entry[0], entry[1], 33);
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitFor("the form again", () -> Phone.current() instanceof Form && Phone.page() == 34);
        }
        Phone.command(Command.CANCEL);
        Phone.onScreen(22);
        assertTrue(Phone.remote() && !(Phone.current() instanceof Form));
    }

    @Test
    public void withoutAnswerResendsOnceTheServerIsBack() throws Exception {
        Phone.stopServer();
        Phone.press(Phone.SOFT_LEFT);
        // With no server the send ends on page 35; once the server is back, SOFT_LEFT sends again
        // and reaches page 36.
        send("diver@sea.org", "secret", 35);
        Phone.serve("stubs/update.xml");
        Phone.press(Phone.SOFT_LEFT);
        Phone.onScreen(36);
    }

    /** Fills the join form on screen, chooses OK and waits for the page. */
    private static void send(String email, String password, int page) throws Exception {
        Phone.waitFor("the join form", () -> Phone.current() instanceof Form && Phone.page() == 34);
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString(email);
        ((TextField) form.get(1)).setString(password);
        Phone.command(Command.OK);
        Phone.onScreen(page);
    }

    /** Position of the join offer (item type 1) among the offers on screen, or -1. */
    private static int joinOffer() throws Exception {
        Object renderer = Phone.get(Phone.<Object>get("app.game.ui.GameManager", "instance"), "renderer");
        Object[] items = Phone.get(renderer, "items");
        // items may be null; then, as when no item has type 1, the result is -1.
        for (int i = 0; items != null && i < items.length; i++) {
            if (Phone.<Integer>get(items[i], "type") == 1) {
                return i;
            }
        }
        return -1;
    }
}
