package unnamed;

import java.util.Vector;

/**
 * Base event for text and end of document. Start and end tags use the subclass in XmlParser, which
 * supplies the name and attributes.
 */
public class ParseEvent {

    int position = -1;

    private int type;
    private String text;

    /**
     * Creates a new parse event.
     *
     * @param type the type of the event
     * @param text the event data
     */
    public ParseEvent(final int type, final String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Returns the parse event type.
     *
     * @return event type
     */
    public final int getType() {
        return type;
    }

    /**
     * Returns the event's attributes.
     *
     * @return vector of attributes
     */
    public Vector getAttributes() {
        // Only tag events have attributes, so getAttribute on a text or end-of-document event
        // throws here.
        throw new RuntimeException(
                "Method not supported for the given event type!");
    }

    public String getName() {
        return null;
    }
    /**
     * Returns the event text.
     *
     * @return text
     */
    public final String getText() {
        return text;
    }

    public String toString() {

        return("ParseEvent type=" + type + " text='"
                + text + "'");


    }


    public final Attribute getAttribute(final String name) {
        // Matches only attributes without a namespace.
        return findAttribute(this, name, "");
    }


    private final Attribute findAttribute(final ParseEvent event,
            final String name, final String namespace) {
        final Vector attributes = event.getAttributes();
        final int count = event.getAttributeCount();

        for (int i = 0; i < count; i++) {
            final Attribute attribute;

            if ((attribute = (Attribute) attributes.elementAt(i)).getName().equals(name)
                    && namespace.equals(attribute.getNamespace())) {
                return attribute;
            }

        }
        return null;
    }

    public final int getAttributeCount() {
        final Vector attributes;

        // A tag with null attributes, such as an end tag, counts as having none.
        if ((attributes = getAttributes()) == null) {
            return 0;
        }

        return attributes.size();
    }

}
