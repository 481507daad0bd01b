/*
 * AppException subtype whose two constructors pass straight through to the superclass.
 */
package unnamed;

public final class ParseWarning extends AppException {

    public ParseWarning() {
        super();
    }

    public ParseWarning(String message) {
        super(message);
    }
}
