package unnamed;

/**
 * Chain of key/value bindings.
 */
public final class Scope {
    public static final Scope ROOT = new Scope(null, "", "");
    private Scope parent;
    private String key;
    private String value;

    public Scope(Scope parent, String key, String value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    /**
     * Resolves a variable by name, walking up the scope chain.
     * @param name the variable name
     * @return the resolved value, or null if not found
     */
    public final String lookup(String name) {
        // The nearest binding wins, so a child shadows a parent with the same key. A null name
        // throws.
        Scope current = this;
        do {
            if (name.equals(current.key)) {
                return current.value;
            }
            current = current.parent;
        } while (current != null);
        return null;
    }
}
