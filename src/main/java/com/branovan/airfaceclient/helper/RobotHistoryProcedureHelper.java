/*
 * Fetches a robot's activity history and builds a three-level tree from the reply. Each Objects
 * holds a list of ActivtyEntitys, and each of those holds an optional Active operation and a list
 * of Orders instructions. getRobotHistoryProcedure posts RobotAccountId and Count with a bearer
 * token plus a separate token header. The shared stringCallback parses the reply and passes
 * objectsList to getRobotHistoryProcedureSuccess. Only a success reply reaches the presenter:
 * network errors, parse errors and other types are just logged or printed. Every nested level is
 * read with getString and parsed again, so nested arrays and objects work whether they arrive
 * inline or as strings holding JSON.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.Active;
import com.branovan.airfaceclient.bean.ActivtyEntitys;
import com.branovan.airfaceclient.bean.Objects;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.presenter.RobotHistoryProcedurePresenter;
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

public class RobotHistoryProcedureHelper {
    public static final String TAG = "ProcedureHelper";
    private RobotHistoryProcedurePresenter robotHistoryProcedurePresenter;
    /**
     * Reused across replies and handed to the presenter by reference. Each success clears and
     * refills it.
     */
    private List<Objects> objectsList = new ArrayList<>();


    /**
     * One callback serves every request from this helper.
     */
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // Errors are only logged, and the presenter is not told.
            Log.i(TAG, "onError : " + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Here type is required: a reply without it throws a JSONException, which is only
                // printed.
                String type = jsonObject.getString("type");
                if (type.equals("success")) {
                    // On success msg is required and must hold a JSON array, e.g.
                    // "[{\"HardwareId\":\"h1\"}]".
                    String msg = jsonObject.getString("msg");
                    Log.i(TAG, "msg = " + msg);
                    JSONArray jsonArray = new JSONArray(msg);
                    // Clears the previous reply's entries before the new array is read.
                    if (objectsList != null && objectsList.size() > 0){
                        objectsList.clear();
                    }
                    // An exception anywhere in this loop abandons the rest of the reply. The
                    // presenter is not called, and objectsList keeps the entries added so far.
                    for (int i=0; i<jsonArray.length(); i++ ) {
                        Objects objects = new Objects();
                        String str = jsonArray.get(i).toString();
                        JSONObject jsonObject1 = new JSONObject(str);
                        if (jsonObject1.has("HardwareId")) {
                            objects.setHardwareId(jsonObject1.getString("HardwareId"));
                        }
                        if (jsonObject1.has("RobotAccountId")) {
                            objects.setRobotAccountId(jsonObject1.getString("RobotAccountId"));
                        }
                        if (jsonObject1.has("Hospital")) {
                            objects.setHospital(jsonObject1.getString("Hospital"));
                        }
                        if (jsonObject1.has("Department")) {
                            objects.setDepartment(jsonObject1.getString("Department"));
                        }
                        if (jsonObject1.has("OperationProcedureId")) {
                            objects.setOperationProcedureId(jsonObject1.getString("OperationProcedureId"));
                        }

                        // Without OperationList, the Objects keeps its default list. An empty
                        // array sets an empty list.
                        if (jsonObject1.has("OperationList")) {
                            // 创建一个activityentitysList
                            String activityentitysStr = jsonObject1.getString("OperationList");
                            List<ActivtyEntitys> activtyEntitysList = new ArrayList<>();
                            JSONArray jsonArray1 = new JSONArray(activityentitysStr);
                            Log.d(TAG, "OperationList.size() = " + jsonArray1.length() );
                            // Entries stay in the order the server sends them.
                            for (int k = 0; k < jsonArray1.length(); k++) {
                                ActivtyEntitys activtyEntitys = new ActivtyEntitys();
                                String string = jsonArray1.get(k).toString();
                                JSONObject jsonObject2 = new JSONObject(string);
                                // 循环读取activityentits 中对象
                                if (jsonObject2.has("Operation")) {
                                    // 循环传递Operation的json
                                    Active active = new Active();
                                    // Operation may be an inline object or a string holding one,
                                    // because getString returns the text in both cases.
                                    String operationJson = jsonObject2.getString("Operation");
                                    JSONObject jsonObject3 = new JSONObject(operationJson);
                                    if (jsonObject3.has("F_Memo")) {
                                        active.setF_Memo(jsonObject3.getString("F_Memo"));
                                    }
                                    if (jsonObject3.has("RobotOperationId")) {
                                        active.setRobotOperationId(jsonObject3.getString("RobotOperationId"));
                                    }
                                    if (jsonObject3.has("RobotOperationStatus")) {
                                        active.setRobotOperationStatue(jsonObject3.getString("RobotOperationStatus"));
                                    }
                                    if (jsonObject3.has("Sort")) {
                                        // Sort is read with getInt, so "3" works as 3, but a
                                        // non-numeric value throws and ends the whole parse.
                                        active.setSort(jsonObject3.getInt("Sort"));
                                    }
                                    if (jsonObject3.has("Prompt_Message")) {
                                        active.setPrompt_Message(jsonObject3.getString("Prompt_Message"));
                                    }
                                    // set Active to ActivityEntits
                                    activtyEntitys.setOperation(active);
                                }
                                // 读取InstructionList 中的每条指令加入List
                                if (jsonObject2.has("InstructionList")) {
                                    // Follows the same reparse pattern as OperationList. A missing
                                    // InstructionList leaves the entity's default list unset.
                                    String instructionListJson = jsonObject2.getString("InstructionList");
                                    List<Orders> ordersList = new ArrayList<>();
                                    JSONArray jsonArray3 = new JSONArray(instructionListJson);
                                    // Instructions stay in the order received. F_Sort is stored
                                    // but is not used to reorder them.
                                    for (int j = 0; j < jsonArray3.length(); j++) {
                                        Orders orders = new Orders();
                                        String string1 = jsonArray3.get(j).toString();
                                        JSONObject jsonObject4 = new JSONObject(string1);
                                        if (jsonObject4.has("F_Type")) {
                                            orders.setF_Type(jsonObject4.getString("F_Type"));
                                        }
                                        if (jsonObject4.has("F_InstructionId")) {
                                            orders.setF_InstructionId(jsonObject4.getString("F_InstructionId"));
                                        }
                                        if (jsonObject4.has("F_InstructionName")) {
                                            orders.setF_InstructionName(jsonObject4.getString("F_InstructionName"));
                                        }
                                        if (jsonObject4.has("F_Status")) {
                                            orders.setF_Statue(jsonObject4.getString("F_Status"));
                                        }
                                        if (jsonObject4.has("F_Sort")) {
                                            // A non-numeric F_Sort throws and abandons the whole
                                            // reply, just as Sort does.
                                            orders.setF_Sort(jsonObject4.getInt("F_Sort"));
                                        }
                                        if (jsonObject4.has("F_Id")) {
                                            orders.setF_Id(jsonObject4.getString("F_Id"));
                                        }
                                        if (jsonObject4.has("F_StartTime")) {
                                            orders.setF_StartTime(jsonObject4.getString("F_StartTime"));
                                        }
                                        if (jsonObject4.has("F_EndTime")) {
                                            orders.setF_EndTime(jsonObject4.getString("F_EndTime"));
                                        }
                                        if (jsonObject4.has("OperationType")) {
                                            orders.setOperationType(jsonObject4.getString("OperationType"));
                                        }
                                        ordersList.add(orders);
                                    }
                                    // 全部读取完成set instruction to activityentits
                                    activtyEntitys.setInstructionList(ordersList);
                                }
                                // add ActivityEntits to activtyEntitysList
                                activtyEntitysList.add(activtyEntitys);
                            }
                            // set operationactivityList
                            objects.setOperationList(activtyEntitysList);
                        }
                        // The Objects is added whether or not OperationList was present.
                        objectsList.add(objects);
                    }
                    // Success is reported even when msg is an empty array, giving an empty list.
                    robotHistoryProcedurePresenter.getRobotHistoryProcedureSuccess(objectsList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The presenter must be non-null before a success reply arrives. HttpsUtil.setHttps runs here,
     * before any request.
     */
    public RobotHistoryProcedureHelper(RobotHistoryProcedurePresenter robotHistoryProcedurePresenter) {
        this.robotHistoryProcedurePresenter = robotHistoryProcedurePresenter;
        HttpsUtil.setHttps();
    }

    /**
     * robotAccountId is sent as RobotAccountId. count is sent as a JSON string, e.g. "Count":"10", not
     * as a number.
     */
    public void getRobotHistoryProcedure(String robotAccountId, String count, String token, String jwtToken) {
        String url = "https://signal.service.example/api/activities/list";
        Map<String, String> header = new HashMap<>();
        // Two credentials travel together: jwtToken as the bearer Authorization header, and token
        // as a separate "token" header added on the builder below.
        header.put("Authorization", "Bearer " + jwtToken);
        String strParams;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RobotAccountId", robotAccountId);
            jsonObject.put("Count", count);
            strParams = jsonObject.toString();
            OkHttpUtils.postString()
                    .url(url)
                    .content(strParams)
                    .headers(header)
                    .addHeader("token", token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            // A failure while building the body is only printed, and then no request is sent.
            e.printStackTrace();
        }
    }
}
