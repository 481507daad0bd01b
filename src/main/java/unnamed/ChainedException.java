package unnamed;

final class ChainedException extends ParseException {

    ChainedException(final ErrorContext context, final String description, final Exception exception) {
        super(description, exception, context.line, context.column);
    }
}
