/*
 * Deletes an operation by posting a caller-supplied JSON body to the activity-delete endpoint, and
 * tells a DeleteOperationPresenter when the server reports success. deleteOperation sets a Bearer
 * header from access_token and a separate "token" header. stringCallback looks only at the reply's
 * type and never reads msg.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.DeleteOperationPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOperationHelper {
    public static final String TAG = "DeleteOperationHelper";
    private DeleteOperationPresenter mPresenter;

    public DeleteOperationHelper(DeleteOperationPresenter presenter){
        HttpsUtil.setHttps();
        this.mPresenter = presenter;
    }

    /**
     * json is forwarded unchanged; building the body and choosing its fields is up to the caller.
     */
    public void deleteOperation(String token,String access_token,String json){
        Map<String,String> headers = new HashMap<String, String>();
        headers.put("Authorization" , "Bearer " + access_token);

        OkHttpUtils
                .postString()
                .url("https://api.example/api/activities/activity/del")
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

        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response = "+response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply whose type is "success" triggers the presenter. A missing type, any
                // other type, or unparsable JSON leaves the presenter uncalled.
                if(jsonObject.has("type")){
                    if(jsonObject.getString("type").equals("success")){
                        mPresenter.deleteOperationSuccess();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
