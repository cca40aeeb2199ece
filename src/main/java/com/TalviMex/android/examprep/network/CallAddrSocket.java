/*
 * Sends one socket.io event with a JSON payload from a background task. It then passes replies on
 * five named server events to an OnWebServiceResult listener, and tags each reply with the service
 * type that matches its event. The constructor opens the connection through sslSock before execute
 * is called, so doInBackground depends on mSocket having been created there. Replies arrive
 * asynchronously, possibly after doInBackground has returned, and each one overwrites the shared
 * result field. onPostExecute does nothing with the returned value.
 */
package com.TalviMex.android.examprep.network;

import android.os.AsyncTask;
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

public class CallAddrSocket extends AsyncTask<String, Void, String> {


    /**
     * Holds the last payload received on any registered event, and stays null until a reply
     * arrives.
     */
    private String result;
    /**
     * Only logged; each reply is reported with the fixed type of its own event, not with this
     * value.
     */
    CommonUtilities.SERVICE_TYPE Servicetype;
    OnWebServiceResult resultListener;
    /**
     * Set only by sslSock. The field starts null in every new object, so each instance opens its
     * own connection.
     */
    private Socket mSocket;

    /**
     * The event name and payload are emitted once, in doInBackground.
     */
    private final String event;
    private final JSONObject data;


    public CallAddrSocket(String _event, JSONObject _data, CommonUtilities.SERVICE_TYPE _Servicetype, OnWebServiceResult _resultListener) {

        event = _event;
        data=_data;
        Servicetype = _Servicetype;
        resultListener = _resultListener;

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "event=" + _event + " | data=" + _data + " | Servicetype=" + _Servicetype);

        // In the constructor mSocket is still unset, so this branch always runs sslSock.
        if (mSocket == null || (!mSocket.connected())) {
            sslSock();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000 * 5);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... params) {

        try {
            mSocket.emit(event, data);
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "connected=" + mSocket.connected());
            // on() returns the socket, so the five registrations chain. Each handler takes args[0]
            // as the payload and hands its string form to the listener.
            mSocket.on("CHLNG_FIRSTSCORE", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Assumes the server sends at least one argument; an event with none would
                    // throw inside the callback, outside this method's try block.
                    result = args[0].toString();
                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "result:CHLNG_FIRSTSCORE=" + result);
                    resultListener.getWebResponse(result,CommonUtilities.SERVICE_TYPE.CHLNG_FIRSTSCORE);
                }
            }).on("CHALLENGE_STATUS", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    result = args[0].toString();
                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket","result:CHALLENGE_STATUS=" + result);
                    resultListener.getWebResponse(result,CommonUtilities.SERVICE_TYPE.CHALLENGE_STATUS);
                }
            }).on("SCORE_INFO", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    result = args[0].toString();
                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket","result:SCORE_INFO=" + result);
                    resultListener.getWebResponse(result,CommonUtilities.SERVICE_TYPE.SCORE_INFO);
                }
            }).on("HEART_BEAT", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    result = args[0].toString();
                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket","result:HEART_BEAT=" + result);
                    resultListener.getWebResponse(result,CommonUtilities.SERVICE_TYPE.HEART_BEAT);
                }
            }).on("CHLNG_ALERT", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    result = args[0].toString();
                    CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "result:CHLNG_ALERT=" + result);
                    resultListener.getWebResponse(result,CommonUtilities.SERVICE_TYPE.CHLNG_ALERT);
                }
            });

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "error=" + e);
            e.printStackTrace();
        }
        // Returns whatever an earlier reply stored; on a fresh instance with no reply yet this is
        // null.
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }

    /**
     * Builds a TLS SSLContext, hands it to the socket.io options, then creates and connects the
     * socket. If the URI cannot be parsed, the exception is printed and mSocket stays null.
     */
    public void sslSock() {
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddrSocket", "inside sslSock");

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


        IO.Options opts = new IO.Options();
        opts.sslContext = sc;
        try {
            mSocket = IO.socket("https://realtime.example:4001", opts);
            // connect() starts the handshake without waiting for it to finish, so connected() can
            // still be false when the first emit runs.
            mSocket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

}
