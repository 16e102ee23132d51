/*
 * Asks the server whether a given user is present in a room and reports the answer to an
 * IsExitPresenter. getIsExit posts the connection id, user id and group name. stringCallback then
 * reads a boolean from the reply and calls getIsExitSuccess. It calls getIsExitFail for a
 * non-success type, and onError does the same for a transport error.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.IsExitPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class describe 判断人员是否存在
 */
public class GetIsExitHelper {
    private static final String TAG = "GetIsExitHelper";
    private IsExitPresenter mIsExitPresenter;

    public GetIsExitHelper(IsExitPresenter mIsExitPresenter) {
        this.mIsExitPresenter = mIsExitPresenter;
        HttpsUtil.setHttps();
    }

    public void getIsExit(String connectionId, String UserId, String GroupName, String access_token) {
        Map<String, String> headersParams = new HashMap<String, String>();
        // The bare access token is prefixed with "Bearer " here.
        headersParams.put("Authorization", "Bearer " + access_token);
        try {
            JSONObject object = new JSONObject();
            object.put("connectionId", connectionId);
            object.put("userId", UserId);
            object.put("groupName", GroupName);
            String json = object.toString();
            // The call returns at once; the answer arrives later in stringCallback.
            OkHttpUtils.postString()
                    .url("https://signal.robotcare.example/api/signalr/room/members/exist")
                    .content(json)
                    .headers(headersParams)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        // A transport failure reaches the presenter with the exception text.
        @Override
        public void onError(Call call, Exception e, int id) {
            mIsExitPresenter.getIsExitFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // type and msg are both required. A reply lacking either, or not JSON at all,
                // throws and ends in the catch below with no presenter call.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                if (type.equals("success")) {
                    // On success msg is JSON object text and its IsExits key is required. For
                    // example, msg {"IsExits":true} gives getIsExitSuccess(true), while a missing
                    // key throws and the presenter is not called.
                    JSONObject object = new JSONObject(msg);
                    boolean isExit = object.getBoolean("IsExits");
                    mIsExitPresenter.getIsExitSuccess(isExit);
                } else {
                    mIsExitPresenter.getIsExitFail(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
