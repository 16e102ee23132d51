/*
 * Binds a numeric uid to a user in a named group through the room-member bind endpoint and reports
 * the server's numeric reply to a BindUidPresenter. bindUid serializes four fields into a JSON
 * body and sends it with a Bearer header. stringCallback maps a "success" type to bindUidSuccess
 * and any other type to bindUidFail, passing msg parsed as an integer in both cases.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.BindUidPresenter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUidHelper {
    private static final String TAG = "BindUidHelper";
    private BindUidPresenter mbindpresenter;

    public BindUidHelper(BindUidPresenter presenter){
        mbindpresenter = presenter;
    }


    /**
     * Body fields: groupName from channel_name, type, uid, and userId. accessToken is
     * the Bearer token.
     */
    public void bindUid(String accessToken,String channel_name,int uid,String userId,String type){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);

        try {
            JSONObject object = new JSONObject();
            object.put("groupName",channel_name);
            object.put("type",type);
            // uid goes into the body as a JSON number, not a string; the other three fields are
            // strings.
            object.put("uid",uid);
            object.put("userId",userId);
            String json = object.toString();
            Log.i(TAG,"json = "+ json);
            OkHttpUtils
                    .postString()
                    .url("https://api.example/api/signalr/room/member/bind/uid")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            // A JSONException here means no request was sent, and the presenter gets no call.
            e.printStackTrace();
        }
    }

    com.zhy.http.okhttp.callback.StringCallback stringCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            // Transport errors are only logged; neither presenter method is called.
            Log.i(TAG,"Exception e = "+e.toString());

        }

        @Override
        public void onResponse(String response, int id) {
            Log.d(TAG,"response = "+response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply with no "type" key is ignored without any presenter call.
                if(jsonObject.has("type")){
                    if(jsonObject.getString("type").equals("success")){
                        // For both outcomes "msg" must be a decimal integer string, e.g. "3" gives
                        // 3. A non-numeric msg, such as an error text, reports nothing.
                        mbindpresenter.bindUidSuccess(Integer.valueOf(jsonObject.getString("msg")));
                    }else{
                        mbindpresenter.bindUidFail(Integer.valueOf(jsonObject.getString("msg")));
                    }

                }
            } catch (JSONException | NumberFormatException e) {
                // Because NumberFormatException is caught as well, a non-numeric msg is printed
                // here instead of escaping the callback.
                e.printStackTrace();
            }
        }
    };
}
