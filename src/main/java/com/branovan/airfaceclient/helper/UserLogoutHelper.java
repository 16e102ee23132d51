package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.UserLogoutPresenter;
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

/**
 * Posts a logout for userId and reports the outcome to UserLogoutPresenter.
 */
public class UserLogoutHelper {

    private static final String TAG = "UserLogoutHelper";

    private UserLogoutPresenter mUserLogoutPresenter;

    public UserLogoutHelper(UserLogoutPresenter userLogoutPresenter){
        HttpsUtil.setHttps();
        this.mUserLogoutPresenter = userLogoutPresenter;
    }

    /**
     * 用户登出，json格式，content-type
     * 提交 POST 的 Json 数据
     * @param userId
     */
    public void userLogout(String userId,String accessToken){

        Log.i(TAG,"userId = "+userId);
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization","Bearer "+accessToken);
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",userId);
            String json = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://signal.server.example/Web/CLogout")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure is reported with the exception text.
            mUserLogoutPresenter.logoutFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            // The reply is a JSON object, or the JSON text of one sent as a string, for example
            // "{\"type\":\"success\",\"msg\":\"ok\"}". A string is parsed once more; any other
            // value throws a JSONException.
            Log.i(TAG,"response = "+response);

            try{
                Object value = new JSONTokener(response).nextValue();
                JSONObject jsonResponse = new JSONObject(value instanceof String ? (String) value : response);
                // A response without type produces no callback.
                if(jsonResponse.has("type")){
                    String type = jsonResponse.getString("type");
                    if(type.equals("success")){
                        // msg must be present, or the JSONException reports a failure instead. Its
                        // value is not used.
                        jsonResponse.getString("msg");
                        //通知前端
                        mUserLogoutPresenter.logoutSuccess();
                    }else if(type.equals("fail")){
                        String msg = jsonResponse.has("msg") ? jsonResponse.getString("msg") : "";
                        mUserLogoutPresenter.logoutFail(msg);
                    }
                }
            }catch (JSONException e){
                // An unparseable reply, or a success without msg, is reported as a failure.
                e.printStackTrace();
                mUserLogoutPresenter.logoutFail(e.toString());
            }

        }
    };
}
