/*
 * I/O exception whose message carries a source position and that keeps an optional underlying
 * cause.
 */
package unnamed;

import java.io.IOException;

public class ParseException extends IOException {
    private Exception cause;

    public ParseException(String message, Exception cause, int line, int column) {
        super(((message == null) ? "ParseException" : message) +
            " @" + line + ":" + column);

        this.cause = cause;
    }

    public void printStackTrace() {
        super.printStackTrace();

        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
