/*
 * Asks the server for the latest Android client version and passes the parsed details to an
 * UpdatePresenter. getVersionInfo posts a fixed body with a Bearer header. stringCallback reads
 * the reply and calls getVersionSuccess when msg is exactly "成功", and getVersionFail otherwise.
 * Network errors and unparseable replies are only logged, so in those cases the presenter gets
 * neither call.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.UpdatePresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    private UpdatePresenter mupdatePresenter;

    public UpdateHelper(UpdatePresenter updatePresenter){
        this.mupdatePresenter = updatePresenter;
        // Runs HttpsUtil.setHttps() on each construction, so it comes before every request this
        // helper sends.
        HttpsUtil.setHttps();
    }

    public void getVersionInfo(String versionName,String accessToken){
        Map<String,String> headers = new HashMap<>();
        // The Authorization header is built from accessToken.
        headers.put("Authorization","Bearer "+accessToken);

        // The body holds only appType, giving {"appType":"android client"}.
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("appType","android client");
            String json = jsonObject.toString();
            Log.i(TAG,"json = "+json);
            OkHttpUtils.postString()
                    .url("https://signal.server.example/api/airface/v2/app/version")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        }catch (JSONException e){
            // A body-building error skips the request, and nothing reaches the presenter.
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            // Transport failures are only logged; the presenter is not called.
            Log.i(TAG,"e ========= "+e.toString());
            e.printStackTrace();
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response = "+response);
            try{
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("result")){
                    int result = jsonObject.getInt("result");
                }
                // msg starts empty, so a reply without msg falls through to getVersionFail instead
                // of throwing.
                String msg = "";
                if(jsonObject.has("msg")){
                    msg = jsonObject.getString("msg");
                }
                if(msg.equals("成功")){
                    // data must be present once msg is "成功". It is read as text and parsed again,
                    // so it may be a nested object or the JSON text of one. If data is missing,
                    // the JSONException means no presenter call at all.
                    String data = jsonObject.getString("data");
                    Log.d(TAG,"data = "+data);
                    JSONObject jsonObject1 = new JSONObject(data);
                    // Each field has a default that is used when its key is absent: an empty
                    // string, 0 for F_VersionNumber, and false for both booleans. For example,
                    // data {"F_VersionNumber":12} yields versionNumber 12, with every string empty
                    // and both flags false.
                    String f_id = "";
                    if(jsonObject1.has("F_Id")){
                        f_id = jsonObject1.getString("F_Id");
                    }
                    String f_apptype = "";
                    if(jsonObject1.has("F_AppType")){
                        f_apptype = jsonObject1.getString("F_AppType");
                    }
                    String f_versionCode = "";
                    if(jsonObject1.has("F_VersionCode")){
                        f_versionCode = jsonObject1.getString("F_VersionCode");
                    }
                    int f_versionNumber = 0;
                    if(jsonObject1.has("F_VersionNumber")){
                        f_versionNumber = jsonObject1.getInt("F_VersionNumber");
                    }
                    boolean f_status = false;
                    if(jsonObject1.has("F_Status")){
                        // getBoolean also accepts the strings "true" and "false" in any case. Any
                        // other value throws and ends the parse with no presenter call.
                        f_status = jsonObject1.getBoolean("F_Status");
                    }
                    boolean f_versionType = false;
                    if(jsonObject1.has("F_VersionType")){
                        f_versionType = jsonObject1.getBoolean("F_VersionType");
                    }
                    String f_fileUrl = "";
                    if(jsonObject1.has("F_FileUrl")){
                        f_fileUrl = jsonObject1.getString("F_FileUrl");
                    }
                    String f_updateTitle = "";
                    if(jsonObject1.has("F_UpdateTitle")){
                        f_updateTitle = jsonObject1.getString("F_UpdateTitle");
                    }
                    String f_updateMsg = "";
                    if(jsonObject1.has("F_UpdateMsg")){
                        f_updateMsg = jsonObject1.getString("F_UpdateMsg");
                    }
                    String f_memo = "";
                    if(jsonObject1.has("F_Memo")){
                        f_memo = jsonObject1.getString("F_Memo");
                    }
                    // The arguments are passed in this fixed order, so the presenter method's
                    // parameters must match it.
                    mupdatePresenter.getVersionSuccess(f_id,f_apptype,f_versionCode,f_versionNumber,f_status,f_versionType,f_fileUrl,f_updateTitle,f_updateMsg,f_memo);
                }else{
                    mupdatePresenter.getVersionFail("检查更新失败");
                }

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    };
}
