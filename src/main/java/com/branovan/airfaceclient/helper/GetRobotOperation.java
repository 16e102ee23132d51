/*
 * Fetches one robot operation record by its id and hands it to a presenter as a
 * HistoryRobotOperationEntity. getRobotOperation posts the id with only a bearer access token
 * header. stringCallback checks the outer type, parses msg as a JSON object and copies its
 * optional fields. When InstructionList is present, it turns that list into Orders objects
 * attached to the entity. Parse failures here are reported through getRobotOperationFail as well,
 * so the presenter also hears about malformed replies.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.presenter.RobotOperationPresenter;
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

/******************************
 *
 * 获取 activity 信息
 *
* ********************/
public class GetRobotOperation {
    private static final String TAG = "GetRobotOperation";
    /**
     * The instruction list of the latest response; each entity keeps its own.
     */
    private List<Orders> orderslist = new ArrayList<Orders>();
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Transport failures reach the presenter as the exception's text.
            mRobotOperationPresenter.getRobotOperationFail(e.toString());
        }

        @Override
        public void onResponse(String response, int i) {
            try {
                Log.i(TAG,"response = "+response);
                JSONObject jsonObject = new JSONObject(response);
                // A missing type or msg throws, and the catch below reports that as a failure.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                if(type.equals("success")){
                    // A new entity is built for each reply, so an entity handed over earlier is
                    // not changed by later replies.
                    HistoryRobotOperationEntity historyRobotOperationEntity = new HistoryRobotOperationEntity();
                    // msg is a JSON object encoded as a string; if it is not an object, parsing
                    // throws and the failure is reported.
                    JSONObject jsonObject1 = new JSONObject(msg);
                    // Every field is optional; an absent key leaves that field as a new entity has
                    // it.
                    if(jsonObject1.has("Hospital")){
                        historyRobotOperationEntity.setHospital(jsonObject1.getString("Hospital"));
                    }
                    if(jsonObject1.has("Department")){
                        historyRobotOperationEntity.setDepartment(jsonObject1.getString("Department"));
                    }
                    if(jsonObject1.has("RobotName")){
                        historyRobotOperationEntity.setRobotName(jsonObject1.getString("RobotName"));
                    }
                    if(jsonObject1.has("Memo")){
                        historyRobotOperationEntity.setMemo(jsonObject1.getString("Memo"));
                    }
                    if(jsonObject1.has("StartTime")){
                        historyRobotOperationEntity.setStartTime(jsonObject1.getString("StartTime"));
                    }
                    if(jsonObject1.has("EndTime")){
                        historyRobotOperationEntity.setEndTime(jsonObject1.getString("EndTime"));
                    }
                    if(jsonObject1.has("RobotOperationStatue")){
                        historyRobotOperationEntity.setRobotOperationStatue(jsonObject1.getString("RobotOperationStatue"));
                    }
                    if(jsonObject1.has("RobotOperationId")){
                        historyRobotOperationEntity.setRobotOperationId(jsonObject1.getString("RobotOperationId"));
                    }
                    if(jsonObject1.has("OperationProcedureId")){
                        historyRobotOperationEntity.setOperationProcedureId(jsonObject1.getString("OperationProcedureId"));
                    }
                    if(jsonObject1.has("Prompt_Message")){
                        historyRobotOperationEntity.setPrompt_Message(jsonObject1.getString("Prompt_Message"));
                    }

                    /**Instruction list  需要遍历*/
                    if (jsonObject1.has("InstructionList")){
                        String instructionList = jsonObject1.getString("InstructionList");
                        // InstructionList is read as text and parsed again as an array; text that
                        // is not an array throws and is reported as a failure.
                        JSONArray jsonArray = new JSONArray(instructionList);
                        // A fresh list for each response, as an entity passed earlier keeps
                        // its own. Without InstructionList the entity gets no list.
                        orderslist = new ArrayList<Orders>();
                        for(int n = 0;n<jsonArray.length();n++){
                            // Each element must be an object, or the whole reply fails.
                            JSONObject jsonObject2 = jsonArray.getJSONObject(n);
                            Orders orders = new Orders();
                            if(jsonObject2.has("F_Type")){
                                orders.setF_Type(jsonObject2.getString("F_Type"));
                            }
                            if(jsonObject2.has("F_InstructionId")){
                                orders.setF_InstructionId(jsonObject2.getString("F_InstructionId"));
                            }
                            if(jsonObject2.has("F_InstructionName")){
                                orders.setF_InstructionName(jsonObject2.getString("F_InstructionName"));
                            }
                            if(jsonObject2.has("F_Status")){
                                // The server key F_Status is stored through setF_Statue.
                                orders.setF_Statue(jsonObject2.getString("F_Status"));
                            }
                            if(jsonObject2.has("F_Sort")){
                                // F_Sort is the only integer field, and a value getInt cannot read
                                // throws and fails the reply. The list keeps server order, so
                                // elements sent with F_Sort 2 and then 1 stay in that order, since
                                // nothing here sorts by it.
                                orders.setF_Sort(jsonObject2.getInt("F_Sort"));
                            }
                            if(jsonObject2.has("F_Id")){
                                orders.setF_Id(jsonObject2.getString("F_Id"));
                            }
                            if(jsonObject2.has("F_StartTime")){
                                orders.setF_StartTime(jsonObject2.getString("F_StartTime"));
                            }
                            if(jsonObject2.has("F_EndTime")){
                                orders.setF_EndTime(jsonObject2.getString("F_EndTime"));
                            }
                            orderslist.add(orders);
                        }
                        // The entity keeps a reference to this response's list.
                        historyRobotOperationEntity.setInstructionList(orderslist);
                    }
                    // The entity passed here has no instruction list when the reply lacks
                    // InstructionList.
                    mRobotOperationPresenter.getRobotOperationSuccess(historyRobotOperationEntity);
                }else{
                    mRobotOperationPresenter.getRobotOperationFail(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The parser's message becomes the failure text.
                mRobotOperationPresenter.getRobotOperationFail(e.toString());
            }
        }
    };
    private RobotOperationPresenter mRobotOperationPresenter;
    public GetRobotOperation(RobotOperationPresenter robotOperationPresenter){
        // The constructor runs HttpsUtil's setup before this helper can send any request.
        HttpsUtil.setHttps();
        mRobotOperationPresenter = robotOperationPresenter;
    }

    public void getRobotOperation(String robotOperationId, String accessToken){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("robotOperationId",robotOperationId);
            String jsonString = jsonObject.toString();
            // Only the bearer access token is sent, with no token header. The call returns at
            // once, and the reply comes to stringCallback.
            OkHttpUtils.postString()
                    .url("https://signal.example/api/activity/info")
                    .content(jsonString)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
