/*
 * Serves as the MIDlet entry point and keeps its single instance in a static field. The
 * constructor stores that instance, builds an AudioPlayer and loads six sounds into it, then picks
 * the list, menu and popup fonts. startApp builds the GameCanvas once and shows it; pauseApp hides
 * it. quit runs destroyApp, which stops all audio while music is on, and then notifyDestroyed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {

    public static Game instance;
    static GameCanvas canvas = null;
    public static AudioPlayer audio = null;

    public static Font popupFont;
    public static Font listFont;
    public static Font menuFont;

    public void startApp() {
        // The first start creates the canvas; a later resume repaints and re-notifies the existing
        // one instead.
        if (canvas == null) {
            canvas = new GameCanvas();
        } else {
            canvas.repaint();
            canvas.showNotify();
        }

        Display.getDisplay(instance).setCurrent(canvas);

    }

    private static final String[] soundPaths = {"/menu.mid",
        "/game.mid", "/bonus1.wav", "/day_over1.wav", "/enemy1.wav", "/shot.wav"};
    /**
     * These three arrays line up by index: "/menu.mid" gets type 0 and id 0, and each ".wav" entry
     * gets type 1.
     */
    private static final byte[] soundTypes = {0,
        0, 1,
        1, 1, 1
    };
    private static final byte[] soundIds = {0,
        1, 2, 3, 4, 5
    };

    public Game() {
        instance = this;
        (audio = new AudioPlayer(1)).load(soundPaths, soundTypes, soundIds);

        listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        popupFont = listFont;
    }

    public static Game getInstance() {
        return instance;
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(final boolean unconditional) {
        // Clearing musicOn before stopAll means a second destroyApp call does not stop the audio
        // again.
        if (GameCanvas.musicOn) {
            GameCanvas.musicOn = false;

            audio.stopAll();
        }
    }

    /**
     * Quits the application.
     */
    static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
