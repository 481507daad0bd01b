package unnamed;

public final class Attribute {

    private String namespace;
    private String name;
    private String value;

    /**
     * Creates a new attribute.
     *
     * @param namespace the namespace, "" if none
     * @param name the attribute name
     * @param value the attribute value
     */
    Attribute(final String namespace, final String name, final String value) {
        this.namespace = (namespace == null) ? "" : namespace;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the attribute name.
     *
     * @return name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the attribute namespace, "" if the document has none.
     *
     * @return namespace
     */
    public final String getNamespace() {
        return namespace;
    }

    /**
     * Returns the attribute value.
     *
     * @return value
     */
    public final String getValue() {
        return value;
    }
}
