package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

/** Jobs 4, 5 and 6: the first PLAY's tutorial, a day's dive to game over, the pause menu. */
public class DiveTest {
    /**
     * Statics are read through the game's class loader, because each start loads the game's
     * classes anew.
     */
    private static final String C = "unnamed.GameCanvas";

    private static <T> T game(String field) throws Exception {
        return Phone.<T>get(C, field);
    }

    /** From a fresh start through the tutorial's skip and the day screen into a dive. */
    private static void dive() throws Exception {
        start();
        toMenu();
        press(FIRE); // PLAY
        // State 20: on the first PLAY the tutorial comes up.
        waitForState(20);
        press(SOFT_RIGHT);
        waitForState(17);
        press(SOFT_RIGHT);
        waitForState(7);
        // Waits until depth has moved, so the game loop is running before a test changes fields or
        // presses keys.
        waitFor("the diver going down", () -> Phone.<Integer>get(C, "depth") > 0);
    }

    @Test
    public void firstPlayRunsTheTutorialStepByStepAndItsSkip() throws Exception {
        start();
        toMenu();
        press(FIRE);
        waitForState(20);
        // This is the array the game writes to, so the condition below sees each step as it is
        // done.
        int[] steps = game("unlockFlags");
        // LEFT is pressed again on every poll until step 0 counts, so a press that comes before
        // the tutorial takes input is not lost.
        waitFor("the first step (steer left) done", () -> {
            press(LEFT);
            return steps[0] == 1;
        });
        // Steering left completes only the first step.
        assertEquals(0, steps[1]);
        press(SOFT_RIGHT);
        waitForState(17);
    }

    @Test
    public void aDayEndsInGameOverWithDepthDayAndRecord() throws Exception {
        dive();
        // During the first day's dive, day already reads 2, while the summary below still reports
        // DAY 1.
        assertEquals(2, (int) game("day"));
        set(C, "oxygen", 2); // shortens the wait: the game's loop uses it up
        waitForState(18);
        waitFor("the summary", () -> get(C, "wrapLines") != null);
        int depth = game("depth");
        // From empty stores, the first dive's depth is always the record.
        assertEquals(depth, (int) game("bestDepth"));
        // The summary shows depth divided by ten in integer maths: a depth of 1234 shows "DEPTH
        // 123".
        assertEquals(Arrays.asList("END OF DAY", "NEW RECORD", "DEPTH " + depth / 10, "DAY 1"), game("wrapLines"));
    }

    @Test
    public void pauseMenuContinuesTogglesSoundAndLeaves() throws Exception {
        dive();
        press(SOFT_LEFT);
        waitForState(14);
        int depth = game("depth");
        // Sleeping 200 ms gives the game loop time to move depth if the pause did not stop it.
        Thread.sleep(200); // the dive stands still while paused
        assertEquals(depth, (int) game("depth"));
        press(FIRE); // CONTINUE
        waitForState(7);
        waitFor("the dive going on", () -> Phone.<Integer>get(C, "depth") > depth);

        press(SOFT_LEFT);
        waitForState(14);
        // Music starts off, because toMenu answered the sound prompt with the right soft key.
        assertFalse(game("musicOn")); // NO at the sound prompt
        press(RIGHT);
        press(FIRE);
        waitFor("MUSIC ON", () -> "MUSIC ON".equals(Phone.<String[]>get(C, "pauseTexts")[1]));
        assertTrue(game("musicOn"));
        press(RIGHT);
        press(FIRE);
        // Vibration starts on, and FIRE on the next entry turns it off.
        assertFalse(game("vibrateOn"));
        press(RIGHT);
        press(FIRE); // MAIN MENU
        waitForState(4);
    }
}
