package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Commands of the score form shown after a game over.
 */
final class ScoreFormListener implements CommandListener {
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
            GameCanvas.gameNet.showScorePaymentDialog2(GameCanvas.depth / 10);
        }
    }
}
