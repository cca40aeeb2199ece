/*
 * An Activity that opens a TLS socket.io connection and logs each "put_status" event. On every tap
 * of its empty layout it emits a "get_score" JSON request with fixed fields. onCreate creates the
 * socket through sslSock, attaches the listener and only then connects. onDestroy disconnects and
 * removes that same listener instance.
 */
package com.TalviMex.android.examprep.network;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MySocketDemo extends Activity {
    private OkHttpClient client;
    private Socket mSocket;
    /**
     * Kept in a final field because off() must receive the same instance that on() registered.
     */
    private final Emitter.Listener message = new MessageListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        setContentView(linearLayout);



        try {
            sslSock();

        } catch (Exception e) {
            Log.e("error", "=" + e);

            e.printStackTrace();
        }
        // The listener is attached before connect(), so no "put_status" event is missed during the
        // handshake.
        mSocket.on("put_status", message);
        mSocket.connect();

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs connected() so the output shows whether the handshake had finished before
                // the emit.
                Log.e("View", "emitFunc " + mSocket.connected());
                // A fresh payload is built on every tap.
                JSONObject js = new JSONObject();
                try {
                    js.put("chId", "2607525");
                    js.put("testid", "1803132gen");
                    js.put("userid", "4383746");
                    js.put("ttakenid", "20239564");
                    js.put("get", "status");
                    js.put("pf", "mobile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("View", "emitFunc json=" + js);
                mSocket.emit("get_score", js);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Disconnects first, then detaches the listener, before the Activity is torn down.
        mSocket.disconnect();
        mSocket.off("put_status", message);
        super.onDestroy();
    }

    /**
     * Unlike CallAddrSocket.sslSock, this only creates the socket; connecting is left to onCreate,
     * after the listener is attached.
     */
    public void sslSock() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // default trust managers validate the server certificate
            sc.init(null, null, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();
        hostnameVerifier = new DefaultHostnameVerifier();


        IO.Options opts = new IO.Options();
        // The context uses the platform default key and trust managers, because init received
        // nulls.
        opts.sslContext = sc;
        try {
            mSocket = IO.socket("https://realtime.example:4001", opts);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }


    class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession sslsession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify("https://realtime.example:9202", sslsession);
        }
    }

    class DemoListener implements Emitter.Listener {
        @Override
        public void call(final Object... args) {
            Log.e("Listener", "data val=" + args[0]);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.e("Listener", "demo=" + args[0]);
                }
            });
        }
    }

    /**
     * Logs args[0] on the callback thread, then posts a second log to the UI thread through
     * runOnUiThread. It expects at least one argument.
     */
    class MessageListener implements Emitter.Listener {
        @Override
        public void call(final Object... args) {
            Log.e("Listener", "message data val=" + args[0]);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("Listener", "message=" + args[0]);

                }
            });
        }
    }



}
