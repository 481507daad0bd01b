/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: only the
 * members the game calls. See README.md, "Stand-ins".
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
