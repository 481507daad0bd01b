package unnamed;

import java.util.Vector;

public class Tag {

    int position = -1;

    private int type;
    private String text;

    /**
     * Creates a new parse event.
     *
     * @param type the type of the event
     * @param text the event data
     */
    public Tag(final int type, final String text) {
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
    public Vector getItems() {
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
        final String namespace = "";
        final Tag parent = this;
        return findItem(parent, name, namespace);
    }


    private final Attribute findItem(final Tag parent,
            final String name, final String namespace) {
        final Vector items = parent.getItems();
        final int count = parent.getCount();

        for (int i = 0; i < count; i++) {
            final Attribute item;

            if ((item = (Attribute) items.elementAt(i)).getName().equals(name)
                    && namespace.equals(item.getNamespace())) {
                return item;
            }

        }
        return null;
    }

    public final int getCount() {
        final Vector items;

        if ((items = getItems()) == null) {
            return 0;
        }

        return items.size();
    }

}
