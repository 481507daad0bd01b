/*
 * Sends one HTTP request on a background thread and reports the outcome to an EventListener. send
 * flattens the query and body Hashtables into key=value text joined by '&' and stores it in
 * fields, then starts a worker whose run opens the connection, applies the headers queued by
 * addHeader, writes any body through Crypto.encode and reads the response. Results arrive on the
 * worker thread as event codes: 1 with the response bytes (or null) for HTTP 200, 3 for any other
 * status, and 2 when an exception aborts the request. setListener must come before send, because
 * run calls the listener without a null check.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Asynchronous HTTP client using Runnable thread.
 */
public final class HttpRequest implements Runnable {
    /**
     * Codes compared against method; the constructor sets GET.
     */
    private static final byte GET = 1;
    private static final byte POST = 2;

    private String url;
    private String query;
    private String body;
    private Vector headers;
    private EventListener listener;
    private int method;
    /**
     * Counts bytes written by writeBody; run sets it to 1 when no body is written.
     */
    private int bytesSent;
    private Thread worker = null;

    public HttpRequest(String url) {
        this.url = url;
        this.method = GET;
        this.headers = new Vector();
    }

    /**
     * Sends an async HTTP request.
     * @param queryParams query parameters (null for no query)
     * @param bodyParams body parameters (null for no body)
     */
    public final void send(Hashtable queryParams, Hashtable bodyParams) {
        // Hashtable enumeration order is unspecified, so {a=1, b=2} may give "a=1&b=2" or
        // "b=2&a=1". Keys and values are appended as their toString() text, unchanged.
        StringBuffer queryStr = new StringBuffer("");
        if (queryParams != null && queryParams.size() > 0) {
            Enumeration keys = queryParams.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                queryStr.append(key).append("=").append(queryParams.get(key).toString());
                // The '&' is added only when another key follows, so the text never ends with a
                // separator.
                if (keys.hasMoreElements()) {
                    queryStr.append("&");
                }
            }
            this.query = queryStr.toString();
        } else {
            // A null or empty table clears query, so run opens the bare url.
            this.query = null;
        }

        if (bodyParams != null && bodyParams.size() > 0) {
            Enumeration keys = bodyParams.keys();
            StringBuffer bodyStr = new StringBuffer("");
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                bodyStr.append(key).append("=").append(bodyParams.get(key).toString());
                if (keys.hasMoreElements()) {
                    bodyStr.append("&");
                }
            }
            this.body = bodyStr.toString();
            if (!isGet()) {
                Crypto.encode(this.body);
            }
        } else {
            this.body = null;
        }

        // The counter is reset before the worker starts, because writeBody adds to it.
        this.bytesSent = 0;
        // Each send starts its own thread, and run reads query and body from the fields, so both
        // must be set before start.
        this.worker = new Thread(this);
        this.worker.start();
    }

    /**
     * Set the response callback.
     */
    public final void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Add an HTTP header.
     * @param name header name
     * @param value header value
     */
    public final void addHeader(String name, String value) {
        // Headers are kept in insertion order as name/value pairs and are set again on every run.
        // Duplicates are kept and set in order.
        String[] header = new String[] { name, value };
        headers.addElement(header);
    }

    /**
     * Thread entry point (run in thread).
     */
    public final void run() {
        boolean failed = false;
        HttpConnection connection = null;
        String queryString = this.query;
        try {
            // With no query string, or with no body while method is not GET, the bare url is
            // opened as POST. Otherwise url?query is opened, and the method is POST when a body
            // exists and GET when it does not. For example, query "a=1" with no body under GET
            // opens "url?a=1" with GET.
            if (queryString == null || queryString.length() <= 0 || (this.body == null && !isGet())) {
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                connection.setRequestMethod(HttpConnection.POST);
            } else {
                connection = (HttpConnection) Connector.open(url + "?" + queryString, Connector.READ_WRITE, true);
                if (this.body != null) {
                    connection.setRequestMethod(HttpConnection.POST);
                } else {
                    connection.setRequestMethod(HttpConnection.GET);
                }
            }

            // Request properties must be set before the output stream is opened, because writing
            // moves the connection out of its setup state.
            applyHeaders(connection);

            // For POST with no body, the query text is sent as the body.
            boolean useQueryAsBody = false;
            if (method == POST && body == null) {
                useQueryAsBody = true;
            }

            if (useQueryAsBody) {
                writeBody(connection, queryString);
            } else if (body != null) {
                writeBody(connection, body);
            } else {
                bytesSent = 1;
            }
            // The fields are cleared once written, so a later send starts from fresh values.
            query = null;
            body = null;

            // readResponse reports the result to the listener. The return skips the failure
            // callback, while finally still closes the connection.
            readResponse(connection);
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            failed = true;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A failure is reported only after the connection is closed, as code 2 with no data.
        if (failed) {
            listener.onEvent(2, null);
        }
    }

    /**
     * Each byte of the encoded text is written and counted in bytesSent, then the stream is
     * closed.
     */
    private void writeBody(HttpConnection conn, String bodyStr) throws IOException {
        DataOutputStream dos = conn.openDataOutputStream();
        byte[] data = Crypto.encode(bodyStr);
        for (int i = 0; i < data.length; i++) {
            dos.write(data[i]);
            bytesSent++;
        }
        if (dos != null) {
            dos.close();
        }
    }

    private void readResponse(HttpConnection conn) throws IOException {
        switch (conn.getResponseCode()) {
            case HttpConnection.HTTP_OK:
                // HTTP 200 OK
                DataInputStream dis = conn.openDataInputStream();
                int totalRead = 0;
                byte[] data = null;
                // getLength gives -1 when the length is unknown. A positive length is read into a
                // buffer of exactly that size; otherwise bytes are read one at a time until end of
                // stream.
                int contentLen = (int) conn.getLength();
                if (contentLen > 0) {
                    int lastRead = 0;
                    data = new byte[contentLen];
                    // The loop stops when contentLen bytes have arrived or read returns -1. For
                    // example, with contentLen 10, reads of 6 and then 4 end it.
                    while (totalRead != contentLen && lastRead != -1) {
                        lastRead = dis.read(data, totalRead, contentLen - totalRead);
                        totalRead += lastRead;
                    }
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int b;
                    while ((b = dis.read()) != -1) {
                        bos.write(b);
                    }
                    data = bos.toByteArray();
                    try {
                        bos.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (dis != null) {
                    dis.close();
                }
                // An empty body is reported as event 1 with null rather than an empty array.
                if (data == null || data.length <= 0) {
                    listener.onEvent(1, null);
                } else {
                    listener.onEvent(1, data);
                }
                return;
            default:
                // any other HTTP status code
                listener.onEvent(3, "");
                return;
        }
    }

    private void applyHeaders(HttpConnection conn) throws IOException {
        for (int i = 0; i < headers.size(); i++) {
            String[] header = (String[]) headers.elementAt(i);
            conn.setRequestProperty(header[0], header[1]);
        }
    }

    private boolean isGet() {
        if (this.method == GET) {
            return true;
        }
        return false;
    }
}
