package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The catalog: its currency, its products and the networks that bill them.
 */
public final class Carrier {

    String name;

    /**
     * namespace of the node's element, or <var>null</var>
     */
    String namespace;

    /**
     * the node's element data, never null
     */
    String value;

    private Hashtable children;
    private Hashtable products;


    String label;
    String summary;
    String currency;
    String description;

    /**
     * Creates a new node.
     *
     * @param elementName element name, or <var>null</var> if none
     * @param namespace element namespace, or <var>null</var> if none
     * @param data element data
     */
    Carrier(String elementName, String namespace, String data) {
        this.name = elementName;
        this.namespace = namespace;
        // Null data is stored as an empty string, so getValue never returns null.
        this.value = (data == null) ? "" : data;

        children = new Hashtable();
        products = new Hashtable();
    }
    /**
     * Adds a child to the node.
     *
     * @param child child node to add
     */
    final void addChild(final Network child) {
        child.parent = this;
        // Children are keyed by id, so a child with an id already present replaces the earlier
        // one; a null id throws NullPointerException.
        children.put(child.id, child);
    }
    /**
     * Returns this node's data.
     *
     * @return node data
     */
    public final String getValue() {
        return value;
    }
    /**
     * Returns this node's namespace.
     *
     * @return namespace, or <var>null</var> if no namespace
     */
    public final String getNamespace() {
        return namespace;
    }

    /**
     * Returns the node's children.
     *
     * @return children (Network elements), never null
     */
    public final Enumeration getChildren() {
        return children.elements();
    }

    public final Network getChild(final String key) {
        return (Network) children.get(key);
    }


    /**
     * Returns this node's summary.
     *
     * @return summary
     */
    public final String getSummary() {
        return summary;
    }

    /**
     * Returns this node's description.
     *
     * @return description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Finds the first child node beneath this node matching the specified name.
     *
     * @param tagName child name to find
     * @return child, or <var>null</var> if not found
     */
    public final Network findChild(final String tagName) {
        final Enumeration en = children.elements();

        while (en.hasMoreElements()) {
            final Network child;

            // "First" means first in Hashtable enumeration order, which is not insertion order;
            // matching is by name, not by the id key, and a child with a null name throws
            // NullPointerException.
            if ((child = ((Network) en.nextElement())).name.equals(tagName)) {
                return child;
            }

            child.equals(child);
        }

        return null;
    }

    /**
     * Returns the number of children associated with this node.
     *
     * @return count
     */
    public final int getChildCount() {
        return children.size();
    }

    final void addProduct(final Product product) {
        // Products are keyed by label; a repeated label replaces the earlier product and a null
        // label throws NullPointerException.
        products.put(product.label, product);
    }

    public final Enumeration getProducts() {
        return products.elements();
    }

    /**
     * Returns the currency the catalog prices are in.
     *
     * @return currency
     */
    public final String getCurrency() {
        return currency;
    }

    public final Product getProduct(final String label) {
        // Returns null when no product has this label.
        return (Product) products.get(label);
    }

    public final String toString() {
        return name;
    }
}
