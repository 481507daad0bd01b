package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Commands of the score form shown after a game over.
 */
final class ScoreFormListener implements CommandListener, Runnable {
    private Command back;
    private Command send;
    private TextField name;

    ScoreFormListener(Command back, Command send, TextField name) {
        this.back = back;
        this.send = send;
        this.name = name;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == back) {
            Display.getDisplay(Game.instance).setCurrent(Game.canvas);
        } else if (command == send) {
            GameCanvas.playerName = name.getString();
            GameCanvas.gameNet.submitText(name.getString());
            Display.getDisplay(Game.instance).setCurrent(Game.canvas);
            // once the canvas is on screen, so the service's page gets its size
            Display.getDisplay(Game.instance).callSerially(this);
        }
    }

    /**
     * Enters the score shown at the game over (the depth in metres).
     */
    public final void run() {
        GameCanvas.gameNet.showScorePaymentDialog2(GameCanvas.depth / 10);
    }
}
