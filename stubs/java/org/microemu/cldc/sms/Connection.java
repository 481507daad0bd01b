/*
 * Billing stand-in: the "sms:" connection MicroEmulator's Connector looks up.
 * Premium SMS is billing, which is not ours: this phone sends nothing and
 * answers unpaid (send fails) unless a test's own call sets it to paid.
 * See README.md, "Stand-ins".
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid = false;

    /**
     * For tests only: whether the next SMS payments succeed.
     */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("premium SMS to " + message.getAddress() + " not paid");
        }
    }

    public Message receive() throws IOException {
        throw new IOException("no incoming messages");
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
