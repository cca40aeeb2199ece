/*
 * Keeps one shared Socket.IO client socket for the whole app, built over TLS on demand by
 * connect() and then used by emit() and on(). connect() builds a new socket through sslSock() when
 * none exists or the current one is not connected. emit() and on() act only while the shared
 * socket reports connected, so connect() must run first. Incoming event payloads reach an
 * OnWebServiceResult callback as strings, tagged with the SERVICE_TYPE the caller gave.
 */
package com.TalviMex.android.examprep.network;

import android.os.Handler;

import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class SocketIOCommon {
    /**
     * Shared by every static method here; it is null until sslSock() first runs and is replaced by
     * a new socket on each rebuild.
     */
    public  static Socket mSocket;

    public static Socket connect() {
        try {
            // A connected socket is reused as is; otherwise a fresh one is built in its place
            // rather than reconnecting the old one.
            if (mSocket == null || !mSocket.connected()) {
                sslSock();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 5000);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "connected=" + mSocket.connected());
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "error=" + e);
            e.printStackTrace();
        }

        // The socket is returned whatever its connected state, so callers check connected()
        // themselves.
        return mSocket;
    }

    public static void emit(String event, JSONObject object) {
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "inside emit " + mSocket.connected());
        // Events emitted while disconnected are dropped here, not queued for later.
        if (mSocket.connected()) {
            mSocket.emit(event,  object);
        }
    }

    public static void on(final String event, final OnWebServiceResult result, final CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "inside emit " + mSocket.connected());
        // The listener is attached only if the socket is connected at this moment; a call made
        // before the connection is up registers nothing.
        if (mSocket.connected()) {
            mSocket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", " == " + event + ":" + type + " args[0]=" + args[0].toString());
                    // Only the first event argument is passed on, as its toString() text, so a
                    // JSON payload arrives as a string.
                    result.getWebResponse(args[0].toString(), type);
                }
            });
        }
    }
    private static void sslSock() {
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "inside sslSock");
        SSLContext mySSLContext = null;
        try {
            mySSLContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null key managers mean no client certificate is offered during the handshake.
        try {
            // default trust managers validate the server certificate
            mySSLContext.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        IO.Options opts = new IO.Options();
        // The Socket.IO client uses this TLS context for its secure transport.
        opts.sslContext = mySSLContext;
        try {
            // get socket
            mSocket = IO.socket("https://socket.examprep.example:4001",opts);

            // connect to socket
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }
}
