package unnamed;

final class ChainedException extends GameException {

    ChainedException(final ErrorContext context, final String description, final Exception exception) {
        super(description, exception, context.code, context.level);
    }
}
