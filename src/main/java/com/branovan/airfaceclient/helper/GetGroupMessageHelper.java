/*
 * Asks the server for the members of one room and turns the reply into UserMode objects for a
 * GroupMessagePresenter. getGroupMessage posts the room id, and the reply lands in stringCallback.
 * There the text is unescaped and parsed, and then getGroupMessageSuccess or getGroupMessageFail
 * is called. Transport errors, non-success replies and JSON parse errors all reach the presenter's
 * fail method.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.UserMode;
import com.branovan.airfaceclient.presenter.GroupMessagePresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMessageHelper {
    private static final String TAG = "GetGroupMessageHelper";
    private GroupMessagePresenter mGroupMessagePresenter;
    /**
     * The same list object is cleared and refilled on each successful reply and handed to the
     * presenter, so a reference kept from an earlier reply changes with the next one.
     */
    private List<UserMode> muserModesList = new ArrayList<>();

    public GetGroupMessageHelper(GroupMessagePresenter groupMessagePresenter) {
        HttpsUtil.setHttps();
        this.mGroupMessagePresenter = groupMessagePresenter;
    }

    public void getGroupMessage(String group, String access_token) {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + access_token);
        try {
            JSONObject object = new JSONObject();
            // The caller's group value is sent under the robotId key.
            object.put("robotId", group);
            String json = object.toString();
            OkHttpUtils.postString()
                    .url("https://signal.robotcare.example/api/signalr/room/members/list")
                    .content(json)
                    .headers(headerParams)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        // A transport failure reaches the presenter with the exception text.
        @Override
        public void onError(Call call, Exception e, int id) {
            mGroupMessagePresenter.getGroupMessageFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {

            // Undoes Java escapes and then CSV quoting, so a body sent as a quoted string can be
            // parsed. For example, "{\"type\":\"success\"}" with its outer quotes becomes
            // {"type":"success"}: unescapeJava turns \" into " and unescapeCsv strips the
            // surrounding quotes.
            String json = StringEscapeUtils.unescapeCsv(StringEscapeUtils.unescapeJava(response));
            try {
                JSONObject jsonObject = new JSONObject(json);
                // type and msg are both required. If either is missing, JSONException is thrown
                // and reaches the presenter as a failure.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                Log.i(TAG, "type = " + type + " ,msg = " + msg);
                if (type.equals("success")) {
                    // msg itself holds a JSON object as text, so it is parsed a second time.
                    JSONObject jsonObject1 = new JSONObject(msg);
                    // Member stays "" when the reply has no Member key. new JSONArray("") then
                    // throws, and the failure is reported.
                    String Member = "";
                    if (jsonObject1.has("GroupName")) {
                        jsonObject1.getString("GroupName");
                    }
                    if (jsonObject1.has("Group")) {
                        jsonObject1.getString("Group");
                    }
                    if (jsonObject1.has("Member")) {
                        Member = jsonObject1.getString("Member");
                    }
                    UserMode userMode;
                    // The list is cleared before the members are parsed. If a member then fails to
                    // parse, the list keeps the members added so far while the presenter is told
                    // of the failure.
                    if (muserModesList.size() > 0)
                        muserModesList.clear();
                    JSONArray jsonArray = new JSONArray(Member);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        userMode = new UserMode();
                        // Each member is reparsed from its text; an element that is not an object
                        // throws, and the whole reply is reported as a failure.
                        String memberJson = jsonArray.get(i).toString();
                        JSONObject object = new JSONObject(memberJson);
                        // A missing key leaves the matching UserMode setter uncalled. IsDevice is
                        // read as a boolean, so a value that can't be read as one fails the whole
                        // reply.
                        if (object.has("Username")) {
                            userMode.setUsername(object.getString("Username"));
                        }
                        if (object.has("UserId")) {
                            userMode.setUserId(object.getString("UserId"));
                        }
                        if (object.has("ConnectionId")) {
                            userMode.setConnectionId(object.getString("ConnectionId"));
                        }
                        if (object.has("InCall")) {
                            userMode.setInCall(object.getString("InCall"));
                        }
                        if (object.has("DeviceId")) {
                            userMode.setDeviceId(object.getString("DeviceId"));
                        }
                        if (object.has("IsDevice")) {
                            userMode.setDevice(object.getBoolean("IsDevice"));
                        }
                        if (object.has("Type")) {
                            userMode.setType(object.getString("Type"));
                        }
                        if (object.has("GroupName")) {
                            userMode.setGroupName(object.getString("GroupName"));
                        }
                        muserModesList.add(userMode);

                    }
                    // Called even when Member is an empty array, giving the presenter an empty
                    // list.
                    mGroupMessagePresenter.getGroupMessageSuccess(muserModesList);

                } else {
                    mGroupMessagePresenter.getGroupMessageFail(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mGroupMessagePresenter.getGroupMessageFail(e.toString());
            }
        }
    };
}
