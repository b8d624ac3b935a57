/*
 * Sends one HTTP request over an already opened connection on a worker thread and hands the
 * response code or failure back to the calling thread. The caller fills in controller, connection,
 * method, url and the optional postData, then calls getResponseCode, which starts run on a new
 * thread and blocks on this object's monitor until run stores its result, sets done and notifies.
 * The body stream opened for a POST stays referenced in outputStream after run returns.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class HttpRequest implements Runnable {
    AdController controller;

    String method;

    String url;

    String postData;

    int mode;

    OutputStream outputStream = null;

    private int responseCode;

    private boolean done = false;

    private Exception error;

    HttpConnection connection = null;

    public final int getResponseCode() throws Exception {
        // run the request on its own thread and wait until it has finished
        synchronized (this)
        {
            try
            {
                // The thread is started while this monitor is held, so run cannot reach its
                // synchronized notifyAll until wait has released the lock, and the wake-up cannot
                // be missed.
                new Thread(this).start();
                wait(0L);
            }
            catch (Exception ignored)
            {
            }
        }
        // An exception caught by run is rethrown to the caller unchanged; waking while done is
        // still false is reported as a TIMEOUT IOException.
        if (this.done)
        {
            if (this.error != null) {
                throw this.error;
            }
        }
        else {
            throw new IOException("TIMEOUT");
        }
        return this.responseCode;
    }

    public final void run()
    {
        try
        {
            controller.setTitle(AdTexts.sendingText);
            connection.setRequestMethod(method);
            StringBuffer buffer = new StringBuffer();
            // The url is encoded into the buffer and sent as the Url request header, not as the
            // connection's own target.
            AdController.encodeUrl(url, buffer);
            connection.setRequestProperty("Url", buffer.toString());
            connection.setRequestProperty("X-Hovr-User-Agent", "HovrBrowserV3.3");
            // When the application has a Device property, its value replaces the agent header set
            // just above.
            String device = AdController.getMidlet(controller).getAppProperty("Device");
            if (device != null) {
                connection.setRequestProperty("X-Hovr-User-Agent", device);
            }
            if (AdController.getContentTypeHack(controller) != null) {
                connection.setRequestProperty("Content-Type-Hack", AdController.getContentTypeHack(controller));
            }
            if (postData != null)
            {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                outputStream = connection.openOutputStream();
                outputStream.write(postData.getBytes());
            }
            responseCode = connection.getResponseCode();
        }
        catch (Exception e)
        {
            error = e;
        }
        // done is set under the same lock the caller waits on, and only after responseCode or
        // error has been stored, so the woken caller reads a finished result.
        synchronized (this)
        {
            try
            {
                done = true;
                notifyAll();
            }
            catch (Exception ignored) {}
        }
    }
}
