/*
 * Sends a caller-built JSON body describing a robot operation to the activity-add endpoint and
 * tells an AddRobotOperationPresenter when the server accepts it. addRobotOperation attaches a
 * Bearer Authorization header from the access token and a separate "token" header. stringCallback
 * reads the reply, and only the success path reaches the presenter; errors are logged and other
 * replies are dropped.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.AddRobotOperationPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class AddrobotOperationHelper {
    public static final String TAG = "AddrobotOperationHelper";
    private AddRobotOperationPresenter mpresenter;

    public AddrobotOperationHelper(AddRobotOperationPresenter presenter) {
        this.mpresenter = presenter;
        HttpsUtil.setHttps();
    }

    /**
     * json is sent as given, with no checks; token goes in its own "token" header, while
     * accessToken forms the Authorization header.
     */
    public void addRobotOperation(String token, String accessToken, String json) {
        Log.i(TAG, "json = " + json);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);

        OkHttpUtils
                .postString()
                .url("https://api.example/api/robot/activities/activity/add")
                .content(json)
                .headers(headers)
                .addHeader("token", token)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(stringCallback);

    }

    com.zhy.http.okhttp.callback.StringCallback stringCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            // Network errors are only logged; the presenter gets no callback for them.
            Log.e(TAG,"onError e :"+e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without "type", or with a type other than "success", ends here with no
                // presenter call. A success reply that lacks msg makes getString throw, and the
                // catch below handles it.
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    if (type.equals("success")) {
                        String msg = jsonObject.getString("msg");
                        mpresenter.addRobotOperationSuccess(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
