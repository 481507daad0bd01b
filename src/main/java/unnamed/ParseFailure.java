package unnamed;

/**
 * Parse error built on AppRuntimeException; ParseWarning is the AppException counterpart.
 */
public final class ParseFailure extends AppRuntimeException {

    /**
     * Constructs a new ParseFailure with no detail message.
     */
    public ParseFailure() {
    }

    /**
     * Constructs a new ParseFailure with the specified detail message.
     *
     * @param message the detail message.
     */
    public ParseFailure(final String message) {
        super(message);
    }
}
