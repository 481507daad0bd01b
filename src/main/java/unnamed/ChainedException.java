/*
 * Wraps a caught exception as a ParseException stamped with the parser context's current line and
 * column.
 */
package unnamed;

final class ChainedException extends ParseException {

    ChainedException(final XmlParser context, final String description, final Exception exception) {
        super(description, exception, context.line, context.column);
    }
}
