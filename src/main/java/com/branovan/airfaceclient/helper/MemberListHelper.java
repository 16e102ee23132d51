/*
 * Fetches the member list for a robot and turns the JSON reply into MemberInfo objects for a
 * MemberListPresenter. getMemberList posts {"robotId": ...} with a bearer token, and the shared
 * stringCallback handles the reply. It checks type, reads msg as an object holding a Member array,
 * rebuilds memberInfoList and passes it to getMemberListSuccess. A type other than success, a msg
 * without Member, or JSON that cannot be parsed goes to getMemberListFail. The constructor calls
 * HttpsUtil.setHttps before any request can be made.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.MemberInfo;
import com.branovan.airfaceclient.presenter.MemberListPresenter;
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

public class MemberListHelper {
    private static final String TAG = "MemberListHelper";

    /**
     * Reused across replies: each successful parse clears and refills this one list. The presenter
     * therefore always receives the same list object, and its contents change when the next reply
     * is parsed.
     */
    private List<MemberInfo> memberInfoList = new ArrayList<>();
    private MemberListPresenter memberListPresenter;

    /**
     * One callback instance serves every request made through this helper, and the request id is
     * ignored.
     */
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Network errors are only logged, so in this case the presenter gets neither a success
            // call nor a fail call.
            Log.d(TAG, "onError :  e = " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            // A body sent as a JSON string holding the object's text is parsed once more. A msg
            // sent as such a string, e.g. "msg":"{\"Member\":[]}", is parsed below like an inline
            // object.
            Log.d(TAG, "response = " + response);
            try {
                // A JSONException here or further down is printed and reported as a failure.
                Object value = new JSONTokener(response).nextValue();
                JSONObject json = new JSONObject(value instanceof String ? (String) value : response);
                // A body that parses but has no type key ends here without any presenter call.
                if (json.has("type")) {
                    String type = json.getString("type");
                    if (type.equals("success")){
                        // getString throws when msg is missing, which lands in the catch and is
                        // reported as a failure.
                        String msg = json.getString("msg");
                         Log.d(TAG, "msg = " + msg);
                        JSONObject jsonObject = new JSONObject(msg);
                        if (jsonObject.has("Member")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Member");
                            // Old members from a previous reply are dropped before the new array
                            // is read, so entries never accumulate across calls.
                            if (memberInfoList.size() > 0){
                                memberInfoList.clear();
                            }
                            // An empty Member array gives an empty list, and that is still
                            // reported as success.
                            for (int i=0; i<jsonArray.length(); i++){
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                MemberInfo memberInfo = new MemberInfo();

                                // Every key is optional, and a missing one leaves the MemberInfo
                                // default. A key with the wrong type, e.g. "Id":"abc", throws and
                                // turns the whole reply into a failure. A numeric string such as
                                // "Id":"12" is still read as 12.
                                if (jsonObject1.has("Id")) {
                                    memberInfo.setId(jsonObject1.getInt("Id"));
                                }
                                if (jsonObject1.has("Username")) {
                                    memberInfo.setUsername(jsonObject1.getString("Username"));
                                }
                                if (jsonObject1.has("UserId")) {
                                    memberInfo.setUserId(jsonObject1.getString("UserId"));
                                }
                                if (jsonObject1.has("ConnectionId")) {
                                    memberInfo.setConnectionId(jsonObject1.getString("ConnectionId"));
                                }
                                if (jsonObject1.has("InCall")) {
                                    memberInfo.setInCall(jsonObject1.getBoolean("InCall"));
                                }
                                if (jsonObject1.has("DeviceId")) {
                                    memberInfo.setDeviceId(jsonObject1.getString("DeviceId"));
                                }
                                if (jsonObject1.has("IsDevice")) {
                                    memberInfo.setIsDevice(jsonObject1.getBoolean("IsDevice"));
                                }
                                if (jsonObject1.has("Type")) {
                                    memberInfo.setType(jsonObject1.getString("Type"));
                                }
                                if (jsonObject1.has("Uid")) {
                                    memberInfo.setUid(jsonObject1.getString("Uid"));
                                }
                                if (jsonObject1.has("GroupName")) {
                                    memberInfo.setGroupName(jsonObject1.getString("GroupName"));
                                }
                                if (jsonObject1.has("LastModifiedTime")) {
                                    memberInfo.setLastModifiedTime(jsonObject1.getString("LastModifiedTime"));
                                }
                                if (jsonObject1.has("HospitalName")) {
                                    memberInfo.setHospitalName(jsonObject1.getString("HospitalName"));
                                }
                                memberInfoList.add(memberInfo);
                            }
                            memberListPresenter.getMemberListSuccess(memberInfoList);
                        } else {
                            memberListPresenter.getMemberListFail();
                        }
                    } else {
                        // get list fail
                        memberListPresenter.getMemberListFail();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                memberListPresenter.getMemberListFail();
            }

        }
    };


    /**
     * The presenter must be non-null, because every reply path except a network error calls into
     * it.
     */
    public MemberListHelper(MemberListPresenter memberListPresenter) {
        this.memberListPresenter = memberListPresenter;
        HttpsUtil.setHttps();
    }

    /**
     * Builds the body and sends it without waiting for the result, which arrives later in
     * stringCallback. If building the body throws a JSONException, the trace is printed and no
     * request is sent.
     */
    public void getMemberList(String jwtToken, String robotId) {
        String url = "https://signal.service.example/api/signalr/room/members/list";
        Map<String, String> headers = new HashMap<>();
        // The token is placed after "Bearer " as given, so a null token is sent as the text
        // "Bearer null".
        headers.put("Authorization", "Bearer " + jwtToken);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("robotId", robotId);
            String strParams = jsonObject.toString();

            OkHttpUtils.postString()
                    .url(url)
                    .content(strParams)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
