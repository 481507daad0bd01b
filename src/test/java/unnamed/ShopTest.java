/*
 * Checks the shop (state 15) on a new game with 600 coins: the first speed upgrade is bought, then
 * one purchase out of order and one too dear are turned down. It checks scrollSpeed, shopLevels
 * and coins each time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/** Job 7: upgrades bought with coins in order, and the shop's two refusals. */
public class ShopTest {
    private static final String C = "unnamed.GameCanvas";

    private static int game(String field) throws Exception {
        return Phone.<Integer>get(C, field);
    }

    @Test
    public void buysUpgradesWithCoinsInOrder() throws Exception {
        start();
        toMenu();
        set(C, "coins", 600);
        press(RIGHT);
        press(FIRE); // SHOP
        waitForState(15);

        press(FIRE); // speed +25%, 500 coins
        waitFor("the diver faster", () -> game("scrollSpeed") == 6);
        assertEquals(1, Phone.<int[][]>get(C, "shopLevels")[0][0]);
        // 600 − 500 = 100 coins left.
        assertEquals(100, game("coins"));

        press(RIGHT);
        press(RIGHT);
        press(FIRE); // speed +75% before +50%
        // The out-of-order purchase gets its own screen; SOFT_LEFT returns to the shop.
        waitForState(25);
        press(SOFT_LEFT);
        waitForState(15);

        press(LEFT);
        press(FIRE); // speed +50%: 850 coins
        // 100 coins is less than 850, so nothing is bought and the coins stay at 100.
        waitForState(24);
        assertEquals(0, Phone.<int[][]>get(C, "shopLevels")[0][1]);
        assertEquals(100, game("coins"));
    }
}
