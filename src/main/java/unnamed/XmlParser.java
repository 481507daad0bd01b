package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParser {

    // line and column of the current position, reported by ChainedException
    int line;
    int column;

    private KXmlParser parser;
    /**
     * Set at END_DOCUMENT so that later calls return type 8 without touching the parser.
     */
    private boolean finished;

    /**
     * Creates a pull parser reading XML from the given reader.
     *
     * @param reader the document source
     * @throws IOException if the parser cannot be set up
     */
    public XmlParser(final Reader reader) throws IOException {
        parser = new KXmlParser();
        try {
            parser.setInput(reader);
        } catch (final XmlPullParserException e) {
            throw new ChainedException(this, e.getMessage(), e);
        }
        line = 1;
        column = 0;
    }

    /**
     * Returns the next parse event: 64 start tag, 16 end tag, 128 text
     * (trimmed, whitespace-only text skipped), 8 end of document (again
     * on every later call).
     *
     * @return parse event
     * @throws ParseFailure if the document is not well-formed or cannot be read
     */
    public final ParseEvent nextTag() {
        if (finished) {
            return new ParseEvent(8, null);
        }
        try {
            while (true) {
                final int type = parser.next();
                // Kept for every event, so a failure without its own position reports where the
                // last event was.
                line = parser.getLineNumber();
                column = parser.getColumnNumber();

                switch (type) {
                    case XmlPullParser.START_TAG:
                        return new Element(64, parser.getName(), readAttributes());
                    case XmlPullParser.END_TAG:
                        // A self-closing tag like <c/> yields a start event and an end event.
                        return new Element(16, parser.getName(), null);
                    case XmlPullParser.TEXT:
                        final String text = parser.getText();
                        // Whitespace between tags is skipped, so callers see the text directly
                        // after a start tag.
                        if (text.trim().length() > 0) {
                            return new ParseEvent(128, text.trim());
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        finished = true;
                        return new ParseEvent(8, null);
                    // Any other event type is passed over.
                    default:
                        break;
                }
            }
        } catch (final XmlPullParserException e) {
            // The exception's position is used when it has one; otherwise the last event's
            // position stays.
            if (e.getLineNumber() >= 0) {
                line = e.getLineNumber();
                column = e.getColumnNumber();
            }
            // Both kinds of failure leave as ParseFailure; nextTag declares no checked exception.
            throw fail(e.getMessage(), e);
        } catch (final IOException e) {
            throw fail(e.getMessage(), e);
        }
    }

    // the failure with its position
    private ParseFailure fail(final String description, final Exception e) {
        return new ParseFailure(new ChainedException(this, description, e).getMessage());
    }

    private Vector readAttributes() {
        final int count = parser.getAttributeCount();
        final Vector attributes = new Vector(count);
        for (int i = 0; i < count; i++) {
            attributes.addElement(new Attribute(parser.getAttributeNamespace(i),
                    parser.getAttributeName(i), parser.getAttributeValue(i)));
        }
        return attributes;
    }

    /**
     * Start or end tag event with its name and attributes.
     */
    private static final class Element extends ParseEvent {

        private String name;
        private Vector attributes;

        Element(final int type, final String name, final Vector attributes) {
            super(type, null);
            this.name = name;
            this.attributes = attributes;
        }

        public final String getName() {
            return name;
        }

        public final Vector getAttributes() {
            return attributes;
        }
    }
}
