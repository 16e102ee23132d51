/*
 * Creates an activity record for a robot and reports the server's msg to a CreateActionPresenter.
 * The record holds the robot's hardware, account, hospital, department, procedure, promoter and
 * operation list. CreateAction puts these fields into an inner JSON object, stores that object's
 * text inside an outer object, and posts it with both a Bearer header and a "token" header.
 * stringCallback then calls createActionSuccess or createActionFail depending on the reply's type.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.CreateActionPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateActionHelper {
    private static final String TAG = "CreateActionHelper";
    private CreateActionPresenter mCreateActionPresenter;

    public CreateActionHelper(CreateActionPresenter mCreateActionPresenter) {
        this.mCreateActionPresenter = mCreateActionPresenter;
        HttpsUtil.setHttps();
    }

    /**
     * operationList is stored as a plain string value. If it already holds JSON text, it is sent
     * as an escaped string, not as a nested array.
     */
    public void CreateAction(String promoter,String hardwareId, String robotAccountId, String hospital, String department,
                             String operationProcedureId, String operationList, String token,String accessToken) {

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization","Bearer "+accessToken);

        try {

            JSONObject allJSon = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            // The keys are sent with exactly these spellings; for example, promoter goes under
            // F_Promoter. Renaming a key changes the body the server receives.
            jsonObject.put("HardwareId", hardwareId);
            jsonObject.put("RobotAccountId", robotAccountId);
            jsonObject.put("Hospital", hospital);
            jsonObject.put("Department", department);
            jsonObject.put("OperationProcedureId", operationProcedureId);
            jsonObject.put("F_Promoter",promoter);
            jsonObject.put("OperationList", operationList);
            // Info receives the inner object's text, not the object itself, so the body is
            // double-encoded: for example {"Info":"{\"HardwareId\":\"h1\",...}"}.
            allJSon.put("Info",jsonObject.toString());
            // The log shows only the inner object; the bytes actually sent are allJSon, which
            // wraps it.
            Log.i(TAG,"json = "+jsonObject.toString());

            OkHttpUtils
                    .postString()
                    .url("https://api.example/api/activities/add")
                    .content(allJSon.toString())
                    .headers(headers)
                    .addHeader("token", token)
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
            // Transport failures are only logged; the presenter gets no call.
            Log.i(TAG, "e = " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // type and msg are both required; if either is missing, getString throws and the
                // presenter gets no call.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                if (type.equals("success")) {
                    mCreateActionPresenter.createActionSuccess(msg);
                } else {
                    mCreateActionPresenter.createActionFail(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
