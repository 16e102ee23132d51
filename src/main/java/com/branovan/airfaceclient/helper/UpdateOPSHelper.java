/*
 * Reports a new status for an operation procedure to the server without telling anyone the
 * outcome. updateOPS posts the JSON body asynchronously, and stringCallback only logs the reply or
 * error, so callers cannot learn whether the update was accepted.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOPSHelper {

    private static final String TAG = "UpdateOPSHelper";

    public UpdateOPSHelper(){
        // Runs HttpsUtil.setHttps() on each construction, before this helper sends any request.
        HttpsUtil.setHttps();
    }

    /**
     * Both values are sent as JSON strings, and accessToken becomes the Bearer Authorization
     * header.
     */
    public void updateOPS(String operationProcedureId,String status ,String accessToken){
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization","Bearer "+accessToken);

        JSONObject jsonObject = new JSONObject();
        try{
            // This produces a body such as {"operationProcedureId":"42","status":"1"}. No token
            // header is added, unlike the task list request.
            jsonObject.put("operationProcedureId",operationProcedureId);
            jsonObject.put("status",status);
            String json = jsonObject.toString();
            OkHttpUtils.postString()
                    .url("https://signal.server.example/api/activities/update")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        }catch (JSONException e){
            // If the body cannot be built, the request is skipped and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Failures and responses are only written to the log.
     */
    StringCallback stringCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i(TAG,"onError : "+e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response = "+response);
        }
    };
}
