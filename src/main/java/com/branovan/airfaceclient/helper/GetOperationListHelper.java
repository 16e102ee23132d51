/*
 * Fetches the operation list for one hospital and hands it to a presenter as OperationInfo
 * objects. getOperationList posts the hospital id as JSON, with a bearer access token and a
 * separate token header. The reply reaches stringCallback, which reads the outer type and msg
 * fields, turns msg into a list and calls either getOperationListSuccess or getOperationListFail.
 * The helper keeps one list instance, which it refills and passes on every success.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.OperationInfo;
import com.branovan.airfaceclient.presenter.GetOperationListPreseter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetOperationListHelper {
    private static final String TAG = "GetOperationListHelper";
    /**
     * The presenter receives this same instance every time, so a later success clears and refills
     * a list it may still be holding.
     */
    private List<OperationInfo> operationInfosList = new ArrayList<OperationInfo>();

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Transport failures reach the presenter as the exception's text.
            mGetOperationListPreseter.getOperationListFail(e.toString());
        }

        @Override
        public void onResponse(String response, int i) {
            Log.i(TAG,"response = " + response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                // Both type and msg must be present. If either is missing, getString throws and
                // the catch below drops the reply without calling the presenter.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                // Only the exact string "success" takes this branch; any other type is reported
                // with msg as the failure text.
                if(type.equals("success")){

                    JSONTokener jsonTokener = new JSONTokener(msg);
                    // msg holds a JSON array encoded as a string. If it holds anything other than
                    // an array, the reply is dropped like a malformed one.
                    JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
                    if(operationInfosList.size()>0){
                        operationInfosList.clear();
                    }

                    // An empty array still produces a success call, with an empty list.
                    for(int k = 0;k<jsonArray.length();k++){
                        OperationInfo operationInfo = new OperationInfo();
                        JSONObject jsonobject = jsonArray.getJSONObject(k);
                        // Each key is optional. A missing key skips its setter and leaves that
                        // field as a new OperationInfo has it.
                        if(jsonobject.has("F_Id")){
                            operationInfo.setF_id(jsonobject.getString("F_Id"));
                        }
                        if(jsonobject.has("F_Name")){
                            operationInfo.setF_Name(jsonobject.getString("F_Name"));
                        }
                        if(jsonobject.has("F_Type")){
                            operationInfo.setF_Type(jsonobject.getString("F_Type"));
                        }
                        if(jsonobject.has("F_FileUrl")){
                            operationInfo.setF_FileUrl(jsonobject.getString("F_FileUrl"));
                        }
                        if(jsonobject.has("F_HospitalId")){
                            operationInfo.setF_HospitalId(jsonobject.getString("F_HospitalId"));
                        }
                        if(jsonobject.has("F_Memo")){
                            operationInfo.setF_Memo(jsonobject.getString("F_Memo"));
                        }
                        if(jsonobject.has("F_IsBreak")){
                            operationInfo.setF_IsBreak(jsonobject.getString("F_IsBreak"));
                        }

                        operationInfosList.add(operationInfo);
                    }

                    mGetOperationListPreseter.getOperationListSuccess(operationInfosList);

                }else{
                    /**服务器代码错误，信息提示*/
                    mGetOperationListPreseter.getOperationListFail(msg);
                }

            } catch (JSONException | ClassCastException e) {
                // Parse and cast failures only print the stack trace, so the presenter gets
                // neither callback for such a reply.
                e.printStackTrace();
            }
        }
    };

    private GetOperationListPreseter mGetOperationListPreseter;
    public GetOperationListHelper(GetOperationListPreseter getOperationListPresenter){
        // The constructor runs HttpsUtil's setup before this helper can send any request.
        HttpsUtil.setHttps();
        mGetOperationListPreseter = getOperationListPresenter;
    }

    public void getOperationList(String hospitalId,String token,String accessToken){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hospitalId", hospitalId);
            String jsonString = jsonObject.toString();
            // The call is asynchronous: the method returns at once, and the result arrives through
            // stringCallback.
            OkHttpUtils.postString()
                    .url("https://signal.example/api/hospital/operation/list")
                    .content(jsonString)
                    .headers(headers)
                    .addHeader("token", token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
