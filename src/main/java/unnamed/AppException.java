/*
 * Checked exception type that carries an optional message.
 */
package unnamed;

public class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
