package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** Jobs 8 and 9: the saved progress, its continue menu and its reset. */
public class ProgressTest {
    private static final String C = "unnamed.GameCanvas";

    private static int game(String field) throws Exception {
        return Phone.<Integer>get(C, field);
    }

    /** Buys the upgrade under the shop's cursor from the menu (which saves the progress), back to the menu. */
    private static void buy(int row) throws Exception {
        press(RIGHT);
        press(FIRE);
        waitForState(15);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        // Level 1 in the row's first slot shows the upgrade was bought.
        waitFor("the upgrade", () -> Phone.<int[][]>get(C, "shopLevels")[row][0] == 1);
        press(SOFT_RIGHT);
        waitForState(4);
    }

    @Test
    public void progressIsKeptAcrossARestart() throws Exception {
        start();
        toMenu();
        set(C, "day", 5);
        set(C, "coins", 1000);
        set(C, "bestDepth", 1234);
        Phone.<boolean[]>get(C, "achievementDone")[3] = true;
        buy(1); // life +25%

        restart();
        toMenu();
        assertEquals(5, game("day"));
        // The upgrade took 500 of the 1000 coins.
        assertEquals(500, game("coins"));
        assertEquals(1234, game("bestDepth"));
        assertEquals(1, Phone.<int[][]>get(C, "shopLevels")[1][0]);
        // The life upgrade is applied again from the saved level after the restart.
        assertEquals(120, game("maxHealth"));
        assertTrue(Phone.<boolean[]>get(C, "achievementDone")[3]);
    }

    @Test
    public void continueMenuGoesBackOrResetsTheProgress() throws Exception {
        start();
        toMenu();
        set(C, "bestDepth", 1234);
        set(C, "coins", 700);
        buy(0); // speed +25%, saved with the record
        press(FIRE); // PLAY
        // State 19, the continue menu, comes up because progress was saved.
        waitForState(19);
        press(LEFT); // BACK
        press(FIRE);
        waitForState(4);

        press(FIRE);
        waitForState(19);
        press(RIGHT); // RESET
        press(FIRE);
        waitForState(20);
        // The reset restores the starting values: no record, day 1, no coins or upgrades, and
        // scroll speed 4.
        assertEquals(0, game("bestDepth"));
        assertEquals(1, game("day"));
        assertEquals(0, game("coins"));
        assertEquals(0, Phone.<int[][]>get(C, "shopLevels")[0][0]);
        assertEquals(4, game("scrollSpeed"));
        press(SOFT_RIGHT); // out of the tutorial once it has loaded
        waitForState(17);

        restart();
        toMenu();
        press(FIRE); // the wiped progress was saved: the tutorial again
        waitForState(20);
    }
}
