/*
 * Requests a robot's current x, y and z and passes them to a presenter as a Position.
 * getRobotPosition sends the hardware id as the form parameter hardwardId, with a bearer access
 * token and a token header. stringCallback flattens the reply text before parsing it and calls
 * getRobotPositionSuccess only for a success reply. Errors, failure replies and parse problems are
 * only logged.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.Position;
import com.branovan.airfaceclient.presenter.GetRobotPositionPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 *
 *
 * 仅仅获取机器人的坐标--x,y,z
 *
 * ************************************/
public class GetRobotPositionHelper {
    public static final String TAG = "GetRobotPositionHelper";
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            Log.i(TAG,"onError : "+e.toString());
        }

        @Override
        public void onResponse(String response, int i) {

            // Removing every quote and backslash turns the escaped msg string into a nested
            // unquoted object, which the lenient org.json parser still reads. Values therefore
            // cannot carry quotes or backslashes of their own.
            response = response.replace("\"","");
            response = response.replace("\\","");
            Log.i(TAG,"response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("type")){
                    String type = jsonObject.getString("type");
                    String msg = jsonObject.getString("msg");
                    Log.i(TAG,"msg ="+msg);

                    if(type.equals("success")){
                        // msg now comes back as the nested object's text and is parsed again here.
                        JSONObject msgJsonObject = new JSONObject(msg);
                        Position position = new Position();
                        // All three coordinates are required; a missing one throws, and no
                        // position is passed on.
                        position.setF_X(msgJsonObject.getString("F_X"));
                        position.setF_Y(msgJsonObject.getString("F_Y"));
                        position.setF_Z(msgJsonObject.getString("F_Z"));
                        Log.i(TAG,"x = " + position.getF_X()+" ,y = " + position.getF_Y()+" ,z = " + position.getF_Z());
                        presenter.getRobotPositionSuccess(position);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private GetRobotPositionPresenter presenter;

    public GetRobotPositionHelper(GetRobotPositionPresenter presenter){
        this.presenter = presenter;
        HttpsUtil.setHttps();
    }

    public void getRobotPosition(String token,String accessToken,String hardwareId){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hardwardId",hardwareId);
            Log.i(TAG,"json = "+ jsonObject.toString());
            OkHttpUtils.post()
                    .url("https://signal.example/api/robot/position/info")
                    .addParams("hardwardId",hardwareId)
                    .headers(headers)
                    .addHeader("token",token)
                    .addHeader("contentType", "application/x-www-form-urlencoded")
                    .build()
                    .execute(stringCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
