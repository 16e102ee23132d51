/*
 * Obtains tokens from the auth server in two steps. getAuthorize trades an account and password
 * for an access token using the password grant, and getAgoraToken trades that access token for a
 * channel token. Each request has its own callback. stringCallback parses the OAuth reply, stores
 * the token fields on the instance and passes access_token on; agoraTokenCallback passes token and
 * uid on. Both constructors call HttpsUtil.setHttps() before any request can be made.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.AccessTokenPresenter;
import com.branovan.airfaceclient.presenter.AgoraTokenPresenter;
import com.branovan.airfaceclient.utils.Base64Util;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor sets only one presenter. An instance built with an AccessTokenPresenter should
 * only call getAuthorize, and one built with an AgoraTokenPresenter only getAgoraToken. Otherwise
 * the matching callback would find its presenter null.
 */
public class AuthHelper {
    public static final String TAG = "AuthHelper";
    /**
     * These four fields are filled from the most recent token reply that contained access_token. A
     * field absent from that reply keeps its earlier value, and expires_in stays 0 until it is
     * first set.
     */
    private String refresh_token;
    private int expires_in;
    private String token_type;
    private String access_token;

    private AccessTokenPresenter maccessTokenPresenter;
    private AgoraTokenPresenter mAgoraTokenPresenter;

    public AuthHelper(AccessTokenPresenter presenter){
        maccessTokenPresenter = presenter;
        HttpsUtil.setHttps();
    }

    public AuthHelper(AgoraTokenPresenter agoraTokenPresenter){
        this.mAgoraTokenPresenter = agoraTokenPresenter;
        HttpsUtil.setHttps();
    }

    public void getAuthorize(String strAccount,String password){
        // Client credentials travel in an HTTP Basic header: the "id:secret" pair is
        // Base64-encoded and prefixed with "Basic ".
        String strBase64 = Base64Util.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET");
        String authtoken = "Basic "+strBase64;

        Map<String,String> headers = new HashMap<String, String>();
        headers.put("Authorization",authtoken);

        // Form-encoded POST with grant_type=password and scope=basic, plus the caller's username
        // and password; the reply goes to stringCallback.
        OkHttpUtils
                .post()
                .url("https://auth.example/oauth/v2/token")
                .addParams("grant_type","password")
                .addParams("username",strAccount)
                .addParams("password",password)
                .addParams("scope","basic")
                .headers(headers)
                .addHeader("contentType","application/x-www-form-urlencoded")
                .build()
                .execute(stringCallback);
    }

    /**
     * Asks for a channel token for account in channel_name, authorised by the Bearer token
     * accessToken. The result goes to agoraTokenCallback, not stringCallback.
     */
    public void getAgoraToken(String account,String channel_name,String accessToken){
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);

        OkHttpUtils
                .post()
                .url("https://auth.example/oauth/v2/agora/token")
                .addParams("userAccount", account)
                .addParams("channelName",channel_name)
                .headers(headers)
                .addHeader("contentType","application/x-www-form-urlencoded")
                .build()
                .execute(agoraTokenCallback);
    }


    com.zhy.http.okhttp.callback.StringCallback stringCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            Log.i(TAG,"e = "+e.toString());
            // the last three characters of the error text carry the HTTP status code
            String code = e.toString().substring(e.toString().length()-3);
            Log.i(TAG,"code = "+code);
            // Worked example: if the error text ends in "400", code is "400" and the presenter
            // receives just "400". For any other ending, the whole exception text is passed
            // instead.
            if(code.equals("400")){
                maccessTokenPresenter.getAccessTokenFail(code);
            }else{
                maccessTokenPresenter.getAccessTokenFail(e.toString());
            }
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response received");
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a reply carrying access_token counts as success. A body without it gives
                // the presenter no call, and so does text that is not JSON, whose exception is
                // only printed. The other three fields are optional.
                if(jsonObject.has("access_token") ){
                    access_token = jsonObject.getString("access_token");
                    if(jsonObject.has("refresh_token"))
                        refresh_token = jsonObject.getString("refresh_token");
                    if(jsonObject.has("expires_in"))
                        expires_in = jsonObject.getInt("expires_in");
                    if(jsonObject.has("token_type"))
                        token_type = jsonObject.getString("token_type");
                    maccessTokenPresenter.getAccessTokenSuccess(access_token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    com.zhy.http.okhttp.callback.StringCallback agoraTokenCallback = new com.zhy.http.okhttp.callback.StringCallback() {
        @Override
        public void onError(okhttp3.Call call, Exception e, int id) {
            // Failures of the channel-token request are only logged; mAgoraTokenPresenter gets no
            // call.
            Log.i(TAG,"e : "+e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response received");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                // Success needs "result" to be present and true. After that, token and uid must
                // both exist, with uid readable as an int; otherwise getString or getInt throws
                // and the presenter call is skipped.
                if(jsonObject.has("result") && jsonObject.getBoolean("result")){
                    String token = jsonObject.getString("token");
                    int uid = jsonObject.getInt("uid");
                    mAgoraTokenPresenter.getAgoraTokenSuccess(token,uid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
