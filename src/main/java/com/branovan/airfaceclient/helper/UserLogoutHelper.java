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
    public void userLogout(String userId,String token_header){

        Log.i(TAG,"userId = "+userId);
        Map<String,String> headers = new HashMap<>();
        String token = "Bearer "+token_header;
        headers.put("Authorization",token );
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
            // Every double quote and backslash is stripped before parsing. For example,
            // "{\"type\":\"success\",\"msg\":\"ok\"}" becomes {type:success,msg:ok}, which the
            // lenient org.json tokener still reads as an object. Any msg text containing quotes or
            // backslashes reaches the presenter altered.
            String responseStr = response.replace("\"","");
            String real_response = responseStr.replace("\\","");
            Log.i(TAG,"response = "+real_response);

            try{
                JSONObject jsonResponse = (JSONObject) new JSONTokener(real_response).nextValue();
                // A response without type produces no callback.
                if(jsonResponse.has("type")){
                    String type = jsonResponse.getString("type");
                    if(type.equals("success")){
                        // msg must be present, or the JSONException skips logoutSuccess. Its value
                        // is not used.
                        jsonResponse.getString("msg");
                        //通知前端
                        mUserLogoutPresenter.logoutSuccess();
                    }else if(type.equals("fail")){
                        String msg = jsonResponse.getString("msg");
                        if(jsonResponse.has("msg")){
                            mUserLogoutPresenter.logoutFail(msg);
                        }
                    }
                }
            }catch (JSONException e){
                // Unparseable responses are only logged, and neither presenter callback fires.
                e.printStackTrace();
            }

        }
    };
}
