package unnamed;

/**
 * Element base class.
 */
public abstract class Element2 {
    protected boolean enabled = true;
}
