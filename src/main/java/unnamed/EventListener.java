/*
 * Callback contract: an implementer receives an integer event type plus an untyped data object.
 */
package unnamed;

public interface EventListener {
    void onEvent(int eventType, Object data);
}
