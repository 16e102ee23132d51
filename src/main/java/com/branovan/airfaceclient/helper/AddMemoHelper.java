/*
 * Posts a memo for a robot operation to the comments endpoint and reports the server's verdict to
 * an AddMemoPresenter. addMemo builds a JSON body and a Bearer header, then hands the request to
 * the shared stringCallback field. That callback turns the reply into either addMemoSuccess or
 * addMemoFail on the presenter given to the constructor.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.AddMemoPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMemoHelper {
    private static final String TAG = "AddMemoHelper";
    private AddMemoPresenter mAddMemoPresenter;

    public AddMemoHelper(AddMemoPresenter mAddMemoPresenter) {
        // HttpsUtil.setHttps() runs on every construction, before this instance can send anything.
        HttpsUtil.setHttps();
        this.mAddMemoPresenter = mAddMemoPresenter;
    }

    /**
     * Returns before the reply comes back; the result arrives later in stringCallback. If building
     * the body throws a JSONException, the exception is only printed, no request is sent, and the
     * presenter gets no call.
     */
    public void addMemo(String userId, String memo, String robotOperationId,String accessToken){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization","Bearer "+accessToken);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memo",memo);
            jsonObject.put("robotOperationId",robotOperationId);
            jsonObject.put("userId",userId);
            String json = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://api.example/api/activity/comments/add")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    com.zhy.http.okhttp.callback.StringCallback stringCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            // Transport failures reach the presenter as the exception's text, not as a server msg.
            mAddMemoPresenter.addMemoFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = "+response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both type and msg are required; if either is missing, getString throws, the
                // catch below prints it, and the presenter gets no call.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");

                // Any type other than exactly "success", for example "fail", is treated as failure
                // and forwards msg.
                if(type.equals("success")){
                    mAddMemoPresenter.addMemoSuccess(msg);
                }else{
                    mAddMemoPresenter.addMemoFail(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
