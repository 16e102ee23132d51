/*
 * Asks the server to stop a robot operation procedure. stopOperationProcedure posts
 * operationProcedureId, status and userId with a bearer token and a token header. The shared
 * stringCallback calls stopOperationProcedureSuccess only when the reply's type is success. Any
 * other type, a missing type, a parse error or a network error is only logged or printed, so the
 * presenter hears nothing in those cases.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.StopOperationProcedurePresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class StopOperationProcedureHelper {
    private StopOperationProcedurePresenter stopOperationPresenter;
    private static final String TAG = "StopOperation";
    /**
     * One callback instance handles the replies to every stop request.
     */
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i(TAG, "onError = " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    // Nothing else in the reply, such as msg, is read.
                    if (type.equals("success")) {
                        // post
                        stopOperationPresenter.stopOperationProcedureSuccess();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * HttpsUtil.setHttps is called before any stop request can be sent.
     */
    public StopOperationProcedureHelper (StopOperationProcedurePresenter stopOperationPresenter) {
        this.stopOperationPresenter = stopOperationPresenter;
        HttpsUtil.setHttps();
    }

    /**
     * statue is sent under the key "status". token goes in the "token" header, while userId
     * goes in the body.
     */
    public void stopOperationProcedure(String userId, String OperationProcedureId, String statue, String token, String jwtToken) {
        // Logs the ids and the status, but not either token.
        Log.i(TAG, "userId = " + userId + ",OperationProcedureId = " + OperationProcedureId + ",statue = " + statue);
        String url = "https://signal.service.example/api/robot/activities/stop";
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + jwtToken);
        String strParams;
        try {
            JSONObject jsonObject = new JSONObject();
            // Body keys start lower-case, e.g.
            // {"operationProcedureId":"p1","status":"0","userId":"u1"}, unlike the capitalised
            // keys of the history request.
            jsonObject.put("operationProcedureId", OperationProcedureId);
            jsonObject.put("status", statue);
            jsonObject.put("userId", userId);
            strParams = jsonObject.toString();
            OkHttpUtils.postString()
                    .url(url)
                    .content(strParams)
                    .headers(header)
                    .addHeader("token", token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            // A failure while building the body is only printed, and then no request is sent.
            e.printStackTrace();
        }
    }
}
