/*
 * Gathers the timestamps for a clock-sync exchange. syncTime records the client's send time in
 * milliseconds as client_t1 and posts it. The callback reads client_t1, server_t2 and server_t3
 * back from the reply's msg object and passes all three to syncTimeSuccess. No offset is computed
 * here, and the time the reply arrives is not recorded.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.SyncTimePresenter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncTimeHelper {
    private static final String TAG = "SyncTimeHelper";
    private SyncTimePresenter presenter;

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i(TAG, "onError : " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject json = new JSONObject(response);
                // A reply without type, or with a type other than success, produces no presenter
                // call.
                if (json.has("type") ) {
                    String type = json.getString("type");
                    if (type.equals("success")) {
                        String msg = json.getString("msg");
                        JSONObject jsonObject = new JSONObject(msg);
                        // Each value stays 0 when its key is absent, so a missing timestamp looks
                        // the same as a zero one.
                        long client_t1 = 0;
                        long server_t2 = 0;
                        long server_t3 = 0;
                        if (jsonObject.has("client_t1")) {
                            // getLong also accepts a numeric string, e.g. "12345", while
                            // non-numeric text throws and is only printed.
                            client_t1 = jsonObject.getLong("client_t1");
                        }
                        if (jsonObject.has("server_t2")) {
                            server_t2 = jsonObject.getLong("server_t2");
                        }
                        if (jsonObject.has("server_t3")) {
                            server_t3 = jsonObject.getLong("server_t3");
                        }
                        // The values are passed in the order t1, t2, t3, as read from msg.
                        presenter.syncTimeSuccess(client_t1, server_t2, server_t3);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The constructor only stores the presenter. Unlike the other helpers, it does not call
     * HttpsUtil.setHttps.
     */
    public SyncTimeHelper(SyncTimePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * token is the bearer value in Authorization, and no separate token header is sent.
     */
    public void syncTime(String token) {
        String url = "https://signal.service.example/api/synctime";
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);

        try {
            long client_t1 = System.currentTimeMillis(); //The number of milliseconds of the client's initiating request time
            String strParmes = null;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_t1", client_t1);
            strParmes = jsonObject.toString();

            OkHttpUtils.postString()
                    .url(url)
                    .content(strParmes)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            // A failure while building the body is only printed, and then no request is sent.
            e.printStackTrace();
        }
    }

}
