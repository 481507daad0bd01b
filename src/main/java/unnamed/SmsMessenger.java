package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsMessenger implements Runnable, MessageListener {
    private int mode;
    private String phoneNumber;
    private int port;
    private String text;
    private String address;
    private MessageConnection connection = null;
    private StatusListener callback;

    /**
     * Thread entry point - async send or receive
     */
    public final void run() {
        if (this.mode == 1) {
            // Outgoing SMS
            boolean sent = false;
            int status = 0;
            try {
                // sent marks a connection opened here; only such a connection is closed in
                // finally. A connection stored by notifyIncomingMessage is reused and left open.
                if (this.connection == null) {
                    this.connection = (MessageConnection) Connector.open(this.address);
                    sent = true;
                }
                TextMessage msg = (TextMessage) this.connection.newMessage("text");
                msg.setAddress(this.address);
                msg.setPayloadText(this.text);
                this.connection.send(msg);
                status = 1; // success
            }  catch (SecurityException e) {
                status = 3;
                e.toString();
                e.printStackTrace();
            } catch (InterruptedIOException e) {
                status = 4;
                e.toString();
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                status = 5;
                e.toString();
                e.printStackTrace();
            } catch (IOException e) {
                status = 6;
                e.toString();
                e.printStackTrace();
            } catch (NullPointerException e) {
                status = 7;
                e.toString();
                e.printStackTrace();
            } catch (Exception e) {
                status = 2; // error
                e.printStackTrace();
                e.toString();
            } finally {
                if (sent) {
                    try {
                        this.connection.close();
                        this.connection = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // The callback runs on the worker thread, after any connection opened here has been
            // closed.
            this.callback.onStatus(status);
        } else if (this.mode == 2) {
            // Incoming SMS
            try {
                // receive blocks until a message is available on the stored connection.
                Message msg = this.connection.receive();
                if (msg instanceof TextMessage) {
                    TextMessage textMsg = (TextMessage) msg;
                    textMsg.getAddress();
                    textMsg.getPayloadText();
                } else {
                    msg.getAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Send a text SMS.
     */
    public final void send(String phone, int port, String message) {
        this.phoneNumber = phone;
        this.text = message;
        // the port argument is not used; no port is appended to the address
        this.port = -1;

        String addr = phoneNumber;
        int p = this.port;
        String uri = "sms://" + addr;
        if (p != -1) {
            uri += ":" + String.valueOf(p);
        }
        this.address = uri;

        // mode and address are set before the thread starts, because run reads them.
        this.mode = 1;
        new Thread(this).start();
    }

    /**
     * MessageListener callback for incoming messages
     */
    public final void notifyIncomingMessage(MessageConnection conn) {
        this.connection = conn;
        this.mode = 2;
        new Thread(this).start();
    }

    public final void setCallback(StatusListener callback) {
        this.callback = callback;
    }
}
