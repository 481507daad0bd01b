package unnamed;

/**
 * Element base class.
 */
public abstract class Element {
    /**
     * Every element starts enabled.
     */
    protected boolean enabled = true;
}
