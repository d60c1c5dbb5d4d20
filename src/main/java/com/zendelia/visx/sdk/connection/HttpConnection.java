/*
 * Makes one GET or POST request through a shared ConnectionManager queue and reports progress as
 * numbered messages to a Handler, which by default runs on the main looper. enqueue stores the
 * request in fields and adds this to the manager's pending list, starting the next request while
 * fewer than ten are running. run sends 0, executes the call with HttpClient, then sends 2 with
 * the body on success, or 1 or 3 with the exception. Last, run removes itself from running and
 * starts the next pending request. When enabled, the listener gets non-POST bodies directly.
 */
package com.zendelia.visx.sdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * A wrapper to perform high level web communication.
 */
public class HttpConnection implements Runnable {

    public static final String TAG = HttpConnection.class.getSimpleName();

    public final Handler handler;

    public interface ConfigResponseListener {
        public void onResponseReceivedListener(String response);
    }

    public enum HttpMethod {
        GET, POST
    }

    public String url;

    public String data;

    public HttpMethod method;

    /**
     * Direct delivery to listener and failure code 3 both need this flag set and a non-null
     * listener.
     */
    public boolean listenerEnabled = false;

    public ConfigResponseListener listener;

    public HttpConnection() {
        this(new Handler(Looper.getMainLooper()));
    }

    public HttpConnection(Handler handler) {
        this.handler = handler;
    }

    /**
     * The request lives in fields until run reads them, so a second enqueue on the same object
     * replaces what run will send.
     */
    public void enqueue(HttpMethod method, String urlToConnect, String dataBodyForConnection) {
        this.method = method;
        this.url = urlToConnect;
        this.data = dataBodyForConnection;

        // The shared manager is created on first use, here or in run, whichever comes first.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        ConnectionManager manager = ConnectionManager.instance;
        manager.pending.add(this);
        // start right away while fewer than 10 connections are running
        if (manager.running.size() < 10) {
            manager.startNext();
        }

        Log.i(TAG, "create() with method: " + method.name() + " url: " + url + " data: " + data);
    }

    @Override
    public void run() {

        // 0: connection started
        handler.sendMessage(Message.obtain(handler, 0));

        // Each run builds its own client. POST requests also send a JSON content type, an
        // accept-any header and a token header.
        HttpClient client = new HttpClient();
        client.setRequestProperty("http.protocol.handle-redirects", "true");
        client.timeout = 25000;

        if (method == HttpMethod.POST) {
            client.setRequestProperty("Content-Type", "application/json");
            client.setRequestProperty("Accept", "*/*");
            client.setRequestProperty("token", "YOUR_API_TOKEN");
        }

        try {
            HttpClient.Response response = client.execute(method, url, data);
            handleResponse(response);
        }
        catch (Exception e) {
            if (listenerEnabled && listener != null) {
                // 3: failed while a listener waits for the response
                handler.sendMessage(Message.obtain(handler, 3, e));
            }
            else {
                // 1: failed
                handler.sendMessage(Message.obtain(handler, 1, e));
            }
        }

        // This runs after success and after failure alike, so a failed request still frees its
        // running slot and lets the next pending one start.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        ConnectionManager manager = ConnectionManager.instance;
        manager.running.remove(this);
        manager.startNext();
    }

    /**
     * Handle the {@link HttpClient.Response} of a request; responses of POST requests are ignored.
     *
     * @param response the response to get handled
     */
    public final void handleResponse(HttpClient.Response response) {
        // The check uses the method string carried by the response, not the enum. For POST no
        // message 2 is sent and the listener is not called.
        if (!response.method.equals("POST")) {
            Bundle b = new Bundle();
            b.putString("contenttype_key", response.contentType);
            // 2: finished with a response body
            Message msg = Message.obtain(handler, 2, response.body);
            // The status code and content type travel in the Bundle under these keys; the body is
            // the message object.
            b.putInt("statuscode_key", response.statusCode);
            msg.setData(b);

            // The listener gets the body before message 2 is sent, on the thread that executes
            // run.
            if (listenerEnabled && listener != null) {
                listener.onResponseReceivedListener(response.body);
            }

            handler.sendMessage(msg);
        }

    }

}
