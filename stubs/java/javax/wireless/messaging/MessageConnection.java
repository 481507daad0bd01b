/*
 * Stand-in for the WMA (JSR 120) API, which no registry serves: only the
 * members the game calls. See README.md, "Stand-ins".
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException, InterruptedIOException;

    Message receive() throws IOException, InterruptedIOException;
}
