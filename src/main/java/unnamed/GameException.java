package unnamed;

import java.io.IOException;

public class GameException extends IOException {
    private Exception cause;

    public GameException(String message, Exception source, int line, int offset) {
        super(((message == null) ? "ParseException" : message) +
            " @" + line + ":" + offset);

        this.cause = source;
    }

    public void printStackTrace() {
        super.printStackTrace();

        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
