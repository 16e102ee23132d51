/*
 * Sends a login request and reports the result to a UserLoginPresenter. userLogin posts the
 * account and password as JSON with a Bearer header. stringCallback maps the reply's type to
 * loginSuccess or loginfail, and transport errors also become loginfail. Some replies end with no
 * presenter call at all, as noted below.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.UserLoginPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginHelper {

    private static final String TAG = "UserLoginHelper";

    private UserLoginPresenter mUserLoginPresenter;

    public UserLoginHelper(UserLoginPresenter userLoginPresenter){

        // Runs HttpsUtil.setHttps() on each construction, ahead of any request from this instance.
        HttpsUtil.setHttps();

        this.mUserLoginPresenter = userLoginPresenter;
    }

    /**
     * 用户登录，json格式，content-type
     * 提交 POST 的 Json 数据
     * @param account
     * @param password
     */
    public void userLogin(String account,String password,String accessToken){

        // Only the account is logged; the password is not written to the log.
        Log.i(TAG,"account = "+account);

        try{

            Map<String,String> headers = new HashMap<>();
            headers.put("Authorization","Bearer "+accessToken);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account",account );
            jsonObject.put("password",password);
            String json = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://signal.server.example/web/UserInfo")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);

        }catch (JSONException e){
            // A body-building error only prints a stack trace, so the request is skipped and the
            // presenter gets no callback.
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i(TAG,"onError = "+e.toString());
            // Transport failures are passed on as loginfail, with "requestion error : " placed
            // before the exception text.
            mUserLoginPresenter.loginfail("requestion error : "+e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response = "+response);
            try{
                // The body is expected to be a JSON object. Any other value throws a JSONException.
                JSONObject jsonResponse = new JSONObject(response);
                // Only a reply with no type key gives the generic "unknow error !" failure.
                if(jsonResponse.has("type")){
                    String type = jsonResponse.getString("type");
                    // A success reply with msg passes msg to loginSuccess. A success reply without
                    // msg, or any type other than "success" or "fail", ends with no presenter
                    // call.
                    if(type.equals("success")){
                        if(jsonResponse.has("msg")){
                            String msg = jsonResponse.getString("msg");
                            //通知前端登录成功
                            mUserLoginPresenter.loginSuccess(msg);
                        }
                    }else if(type.equals("fail")){
                        // A fail reply without msg reports an empty string instead of throwing.
                        String msg = jsonResponse.has("msg") ? jsonResponse.getString("msg") : "";
                        mUserLoginPresenter.loginfail(msg);
                    }
                }else{
                    //其他错误
                    mUserLoginPresenter.loginfail("unknow error !");
                }
            }catch (JSONException e){
                // Malformed JSON is reported as a login failure with the exception text.
                e.printStackTrace();
                mUserLoginPresenter.loginfail(e.toString());
            }

        }
    };
}
