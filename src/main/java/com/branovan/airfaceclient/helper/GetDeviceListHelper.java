/*
 * Fetches the user's robot list from the server and turns the reply into RobotAccountModel objects
 * for a GetDeviceListPresenter. getDeviceList builds a JSON body and posts it with the bearer and
 * token headers. The reply arrives in the shared stringCallback, which parses it and calls
 * getDeviceListSuccess or getDeviceListFail. HttpsUtil.setHttps() runs in the constructor, so it
 * has run before any request from this helper. One list field is emptied and refilled on each
 * successful reply, and that same list object is what the presenter receives.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.presenter.GetDeviceListPresenter;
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

public class GetDeviceListHelper {
    private static final String TAG = "GetDeviceListHelper";
    private GetDeviceListPresenter deviceListPresenter;
    /**
     * This list is reused across replies rather than replaced, so a reference the presenter keeps
     * from one reply is cleared and refilled by the next successful one.
     */
    private List<RobotAccountModel> mrobotAccountModelList = new ArrayList<>();

    public GetDeviceListHelper(GetDeviceListPresenter deviceListPresenter) {
        this.deviceListPresenter = deviceListPresenter;
        HttpsUtil.setHttps();
    }

    /**
     * accessToken goes out as a Bearer Authorization header and token as a separate "token"
     * header. The presenter hears back on a "success" reply and on any other reply with a "msg".
     */
    public void getDeviceList(String userId, String robotSort, String token, String accessToken) {
        Log.i(TAG, "getDeviceList");
        Map<String, String> headersParams = new HashMap<>();
        // The access token is prefixed with "Bearer " here, so callers pass the bare token.
        headersParams.put("Authorization", "Bearer " + accessToken);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("robotSort", robotSort);
            // These three filters always go out as empty strings; only robotSort and userId come
            // from the caller.
            jsonObject.put("robotStatus", "");
            jsonObject.put("lastUseDate", "");
            jsonObject.put("searchArg", "");
            jsonObject.put("userId", userId);
            String json = jsonObject.toString();
            Log.d(TAG, "json = " + json);
            // The call returns at once and the reply is delivered later to stringCallback, so
            // nothing about the result is known when getDeviceList returns.
            OkHttpUtils.postString()
                    .url("https://signal.robotcare.example/api/robot/list")
                    .content(json)
                    .headers(headersParams)
                    .addHeader("token", token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the helper and shared by every request it makes, so two overlapping successful
     * calls fill the same list.
     */
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A transport error is only logged; neither presenter method is called, so the caller
            // hears nothing for this request.
            Log.i(TAG, "e = " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply with any other type, or with no type, goes to getDeviceListFail with its
                // msg (none without a msg).
                if (jsonObject.has("type") && jsonObject.getString("type").equals("success")) {
                    // The list is emptied before parsing begins, so a success reply without msg
                    // still reaches the presenter as an empty list rather than the previous
                    // robots.
                    if (mrobotAccountModelList.size() > 0)
                        mrobotAccountModelList.clear();
                    if (jsonObject.has("msg")) {
                        String msg = jsonObject.getString("msg");
                        Log.i(TAG, "msg = " + msg);
                        // msg must parse as a JSON array. Anything else, including a JSON null,
                        // drops the reply like a malformed one.
                        JSONArray jsonArray = (JSONArray) new JSONTokener(msg).nextValue();
                        // Elements are processed in order, so the list keeps the server's
                        // ordering; an empty array yields an empty list for the presenter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Declared for each element, so a key it lacks reads as "", not as
                            // the value of the robot before it.
                            String f_Id = "";
                            String f_HardwareId = "";
                            String userAccount = "";
                            String f_Name = "";
                            String f_AppPower = "";
                            String f_Status = "";
                            String f_Memo = "";
                            String f_HospitalId = "";
                            String f_DepartmentId = "";
                            String f_Power = "";
                            String hosName = "";
                            String depName = "";
                            String f_ItemName = "";
                            String f_IsManual = "";
                            String f_server = "";
                            String f_ConnectUrl = "";
                            // Each element is turned back into text and reparsed. An element that
                            // is not an object, for example a bare number such as 5, makes the
                            // cast throw ClassCastException, which ends the loop and drops the
                            // reply.
                            String robotJson = jsonArray.get(i).toString();
                            JSONObject jsonObjectMap = (JSONObject) new JSONTokener(robotJson).nextValue();
                            // Every field is optional: a missing key leaves its variable at "",
                            // and the model is still built and added.
                            if (jsonObjectMap.has("F_Id")) {
                                f_Id = jsonObjectMap.getString("F_Id");
                            }
                            if (jsonObjectMap.has("F_HardwareId")) {
                                f_HardwareId = jsonObjectMap.getString("F_HardwareId");
                            }
                            if (jsonObjectMap.has("UserAccount")) {
                                userAccount = jsonObjectMap.getString("UserAccount");
                            }
                            if (jsonObjectMap.has("F_Name")) {
                                f_Name = jsonObjectMap.getString("F_Name");
                            }
                            if (jsonObjectMap.has("F_AppPower")) {
                                f_AppPower = jsonObjectMap.getString("F_AppPower");
                            }
                            if (jsonObjectMap.has("F_Status")) {
                                f_Status = jsonObjectMap.getString("F_Status");
                            }
                            if (jsonObjectMap.has("F_Memo")) {
                                f_Memo = jsonObjectMap.getString("F_Memo");
                            }
                            if (jsonObjectMap.has("F_HospitalId")) {
                                f_HospitalId = jsonObjectMap.getString("F_HospitalId");
                            }
                            if (jsonObjectMap.has("F_DepartmentId")) {
                                f_DepartmentId = jsonObjectMap.getString("F_DepartmentId");
                            }
                            if (jsonObjectMap.has("F_Power")) {
                                f_Power = jsonObjectMap.getString("F_Power");
                            }
                            if (jsonObjectMap.has("HosName")) {
                                hosName = jsonObjectMap.getString("HosName");
                            }
                            if (jsonObjectMap.has("DepName")) {
                                depName = jsonObjectMap.getString("DepName");
                            }
                            if (jsonObjectMap.has("F_ItemName")) {
                                f_ItemName = jsonObjectMap.getString("F_ItemName");
                            }

                            if (jsonObjectMap.has("F_IsManual")) {
                                f_IsManual = jsonObjectMap.getString("F_IsManual");
                            }
                            if (jsonObjectMap.has("F_Server")) {
                                f_server = jsonObjectMap.getString("F_Server");
                            }

                            if (jsonObjectMap.has("UserAccount")) {
                                jsonObjectMap.getString("UserAccount");
                            }


                            // Without an F_Setting key the connect URL stays "". An F_Setting of
                            // "" or the text "null" also gives "". Any other value must parse as a
                            // JSON object, and its ConnectingDevice becomes the URL:
                            // {"ConnectingDevice":"abc"} gives "abc" and {} gives "". Text that is
                            // not a JSON object throws and drops the whole reply.
                            if (jsonObjectMap.has("F_Setting")) {
                                String f_setting = jsonObjectMap.getString("F_Setting");
                                Log.d(TAG, "f_setting = " + f_setting);
                                if (f_server == null || f_setting.equals("") || f_setting.equals("null")) {
                                    f_ConnectUrl = "";
                                } else {
                                    JSONObject jsonObject1 = new JSONObject(f_setting);
                                    if (jsonObject1.has("ConnectingDevice")) {
                                        f_ConnectUrl = jsonObject1.getString("ConnectingDevice");
                                    } else {
                                        f_ConnectUrl = "";
                                    }
                                }
                            }
                            // The parsed values are copied into a new model for each element;
                            // UserAccount is stored through setF_Account.
                            RobotAccountModel entity = new RobotAccountModel();
                            entity.setF_Id(f_Id);
                            entity.setF_HardwareId(f_HardwareId);
                            entity.setF_Account(userAccount);
                            entity.setF_Name(f_Name);
                            entity.setF_AppPower(f_AppPower);
                            entity.setF_Status(f_Status);
                            entity.setF_Memo(f_Memo);
                            entity.setF_HospitalId(f_HospitalId);
                            entity.setF_DepartmentId(f_DepartmentId);
                            entity.setF_Power(f_Power);
                            entity.setHosName(hosName);
                            entity.setDepName(depName);
                            entity.setF_ItemName(f_ItemName);
                            entity.setF_IsManual(f_IsManual);
                            entity.setF_Server(f_server);
                            entity.setF_ConnectUrl(f_ConnectUrl);
                            mrobotAccountModelList.add(entity);
                        }
                    }
                    // Reached only when type is "success". If any element fails to parse, this
                    // call is skipped and the list keeps the robots added before the failing one.
                    deviceListPresenter.getDeviceListSuccess(mrobotAccountModelList);
                } else {
                    deviceListPresenter.getDeviceListFail(jsonObject.getString("msg"));
                }
            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
            }
        }
    };
}
