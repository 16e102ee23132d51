/*
 * Fetches one robot account's details by robot id and passes them to a DeviceInfoPresenter as a
 * RobotAccountModel. getDeviceInfo posts {"robotId": ...} with a Bearer header. stringCallback
 * reads the outer reply and lets its type choose the path. On "success" it parses msg a second
 * time as the account object and copies each F_ key that is present into a new model. On "fail" it
 * passes msg to getDeviceInfoFail, and transport errors are only logged.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.presenter.DeviceInfoPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetDeviceInfoHelper {
    private static final String TAG = "GetDeviceInfoHelper";
    private DeviceInfoPresenter mdeviceinfoPresenter;

    public GetDeviceInfoHelper(DeviceInfoPresenter presenter) {
        this.mdeviceinfoPresenter = presenter;
        HttpsUtil.setHttps();
    }

    /**
     * Returns before the reply arrives. If building the body throws a JSONException, it is printed
     * and nothing is sent.
     */
    public void getDeviceInfo(String robotId, String accessToken) {
        Log.i(TAG, "getDeviceInfo===========" + robotId);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("robotId", robotId);
            String json = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://api.example/api/robot/info")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // The presenter gets no call for transport errors.
            Log.d(TAG, "onError =  e :" + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                Log.d(TAG, "response = " + response);
                // The reply must parse to a JSON object for this cast to succeed.
                JSONObject jsonObjectmain = (JSONObject) new JSONTokener(response).nextValue();
                // A missing type, or a type other than "success" or "fail", leaves the presenter
                // uncalled.
                if (jsonObjectmain.has("type")) {
                    String type = jsonObjectmain.getString("type");
                    if (type.equals("success")) {
                        // "msg" holds the robot account as a nested JSON string
                        String msg = jsonObjectmain.getString("msg");
                        Log.i(TAG, "msg = " + msg);
                        // Second parse: a msg such as "{\"F_Id\":\"7\",\"F_Name\":\"R1\"}" becomes
                        // an object with keys F_Id and F_Name.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(msg).nextValue();
                        // Each key is copied only when it is present. An absent key leaves its
                        // setter uncalled on this fresh model, so a reply with only F_Id sets just
                        // that one field.
                        RobotAccountModel robotAccountModel = new RobotAccountModel();
                        if (jsonObject.has("F_Id")) {
                            robotAccountModel.setF_Id(jsonObject.getString("F_Id"));
                        }
                        if (jsonObject.has("F_HardwareId")) {
                            robotAccountModel.setF_HardwareId(jsonObject.getString("F_HardwareId"));
                        }
                        if (jsonObject.has("F_Account")) {
                            robotAccountModel.setF_Account(jsonObject.getString("F_Account"));
                        }
                        if (jsonObject.has("F_Name")) {
                            robotAccountModel.setF_Name(jsonObject.getString("F_Name"));
                        }
                        if (jsonObject.has("F_Status")) {
                            robotAccountModel.setF_Status(jsonObject.getString("F_Status"));
                        }
                        if (jsonObject.has("F_Memo")) {
                            robotAccountModel.setF_Memo(jsonObject.getString("F_Memo"));
                        }
                        if (jsonObject.has("F_HospitalId")) {
                            robotAccountModel.setF_HospitalId(jsonObject.getString("F_HospitalId"));
                        }
                        if (jsonObject.has("F_DepartmentId")) {
                            robotAccountModel.setF_DepartmentId(jsonObject.getString("F_DepartmentId"));
                        }
                        if (jsonObject.has("F_Power")) {
                            robotAccountModel.setF_Power(jsonObject.getString("F_Power"));
                        }
                        // Two keys map to differently named setters: F_Hospital goes to setHosName
                        // and F_Department to setDepName. These are separate from F_HospitalId and
                        // F_DepartmentId, which have their own setters above.
                        if (jsonObject.has("F_Hospital")) {
                            robotAccountModel.setHosName(jsonObject.getString("F_Hospital"));
                        }
                        if (jsonObject.has("F_Department")) {
                            robotAccountModel.setDepName(jsonObject.getString("F_Department"));
                        }
                        if (jsonObject.has("F_ItemName")) {
                            robotAccountModel.setF_ItemName(jsonObject.getString("F_ItemName"));
                        }
                        if (jsonObject.has("F_IsManual")) {
                            robotAccountModel.setF_IsManual(jsonObject.getString("F_IsManual"));
                        }
                        if (jsonObject.has("F_Server")) {
                            robotAccountModel.setF_Server(jsonObject.getString("F_Server"));
                        }
                        // The model is handed over only after every present key has been read; a
                        // JSONException on any read skips this call entirely.
                        mdeviceinfoPresenter.getDeviceInfoSuccess(robotAccountModel);
                    } else if (type.equals("fail")) {
                        // On "fail", msg is passed on as plain text and is not parsed as JSON.
                        String msg = jsonObjectmain.getString("msg");
                        mdeviceinfoPresenter.getDeviceInfoFail(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
