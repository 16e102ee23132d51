/*
 * Looks up a room member by uid and passes that member's Uid and Type to a presenter.
 * getUserInfoHelper sends a GET with the uid in the URL path and a bearer access token.
 * stringCallback parses the reply and calls getUserInfoSuccess only when type is success; errors
 * and other replies are just logged.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.GetUserInfoPresenter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoHelper {
    private static final String TAG = "GetUserInfoHelper";

    private GetUserInfoPresenter presenter;
    public GetUserInfoHelper(GetUserInfoPresenter presenter){
        this.presenter = presenter;
    }
    public void getUserInfoHelper(String accessToken,int uid){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        try {
            OkHttpUtils
                    .get()
                    .url("https://signal.example/api/signalr/room/member/info/"+uid)
                    .headers(headers)
                    .build()
                    .execute(stringCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            Log.i(TAG,"Exception e = " + e.toString());
        }
        @Override
        public void onResponse(String response, int i) {
            Log.i(TAG,"response = " + response);
            try {
                // These defaults are sent when a key is absent: Uid 0 and Type null.
                int Uid = 0;
                String Type = null;
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("type")){
                    String type = jsonObject.getString("type");
                    if(type.equals("success")){
                        String msg = jsonObject.getString("msg");
                        JSONObject jsonObject1 = new JSONObject(msg);
                        if(jsonObject1.has("Uid")){
                            // Uid is read as text and converted, so "12" gives 12. Text that is
                            // not an integer throws NumberFormatException, which is outside the
                            // JSONException catch below.
                            Uid = Integer.valueOf(jsonObject1.getString("Uid"));
                        }
                        if(jsonObject1.has("Type")){
                            Type = jsonObject1.getString("Type");
                        }
                        presenter.getUserInfoSuccess(Uid,Type);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
