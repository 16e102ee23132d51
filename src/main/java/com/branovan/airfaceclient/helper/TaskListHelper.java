/*
 * Fetches a robot's task history from the server and turns the reply into a list of ActivtyEntitys
 * for a TaskListPresenter. getTaskList builds a JSON body and headers and posts them
 * asynchronously. stringCallback receives the reply, rebuilds entitysList from it and hands that
 * list to the presenter only when the reply's type is "success". Errors of every kind are only
 * logged, so the presenter hears nothing when a request or parse fails.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.ActivtyEntitys;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.presenter.TaskListPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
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

public class TaskListHelper {

    private static final String TAG = "TaskListHelper";

    private TaskListPresenter mTaskListPresenter;
    /**
     * This list is shared between calls. Each successful reply clears and refills the same list,
     * and that same instance goes to the presenter, so a list the presenter keeps will change when
     * a later reply arrives.
     */
    private List<ActivtyEntitys> entitysList  = new ArrayList<>();

    public TaskListHelper(TaskListPresenter taskListPresenter){
        this.mTaskListPresenter = taskListPresenter;
        // Runs HttpsUtil.setHttps() on every construction, before any request this helper sends.
        HttpsUtil.setHttps();
    }

    /**
     * count, skipCount and robotId go into the body as JSON strings, not numbers. accessToken
     * becomes the Bearer Authorization header, and token is sent as a separate "token" header.
     */
    public void getTaskList(String count, String skipCount, String robotId, String token,String accessToken ){
        Map<String,String> headers = new HashMap<>();
        //添加头
        headers.put("Authorization","Bearer "+accessToken);
        //添加参数json
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("count",count );
            jsonObject.put("skipCount",skipCount);
            jsonObject.put("robotId",robotId );
            String json = jsonObject.toString();
            PostStringBuilder postStringBuilder = OkHttpUtils
                    .postString()
                    .url("https://signal.server.example/api/activities/history/tasklist")
                    .content(json)
                    .headers(headers);
            //添加请求头
            postStringBuilder.addHeader("token",token);
            //添加类型
            postStringBuilder.mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        }catch (JSONException e){
            // If the body cannot be built, the request is never sent and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.i(TAG,"error : "+e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG,"response = "+response);
            try{
                JSONObject jsonObject = new JSONObject(response);
                // getString throws if type is missing, which ends in the catch below. Any value
                // other than "success" leaves both the list and the presenter untouched.
                if(jsonObject.getString("type").equals("success")){
                    String msg = jsonObject.getString("msg");
                    Log.i(TAG,"msg = "+msg);
                    // msg carries the task array as JSON text. For example, msg
                    // "[{\"InstructionList\":[{\"F_Sort\":2}]}]" gives one entity holding one
                    // Orders with sort 2.
                    JSONArray jsonArray = new JSONArray(msg);
                    // Clearing happens only after type and msg have parsed, so a reply that fails
                    // before this point keeps the previous list contents.
                    if(entitysList != null && entitysList.size()>0){
                        entitysList.clear();
                    }

                    for(int i = 0;i<jsonArray.length();i++){
                        ActivtyEntitys entitys = new ActivtyEntitys();
                        String taskJson = jsonArray.getString(i);
                        JSONObject jsonObject_1 = new JSONObject(taskJson);
                        // An entry without InstructionList still adds an entity, but its
                        // instruction list is left unset. No other task field is read from the
                        // entry.
                        if(jsonObject_1.has("InstructionList")){
                            String instructionListJson = jsonObject_1.getString("InstructionList");
                            JSONArray jsonArray_2 = new JSONArray(instructionListJson);
                            List<Orders> ordersList = new ArrayList<>();
                            for(int j=0;j<jsonArray_2.length();j++){
                                // Each element is turned back into text and parsed again, so it
                                // must be a JSON object or the JSON text of one. Anything else
                                // throws.
                                String instructionJson = jsonArray_2.get(j).toString();
                                JSONObject jsonObject_3 =  new JSONObject(instructionJson);
                                Orders orders = new Orders();
                                // Each key is copied only when present, so a missing key keeps
                                // whatever default Orders has.
                                if(jsonObject_3.has("F_Id")){
                                    orders.setF_Id(jsonObject_3.getString("F_Id"));
                                }
                                if(jsonObject_3.has("F_InstructionId")){
                                    orders.setF_InstructionId(jsonObject_3.getString("F_InstructionId"));
                                }
                                if(jsonObject_3.has("F_InstructionName")){
                                    orders.setF_InstructionName(jsonObject_3.getString("F_InstructionName"));
                                }
                                if(jsonObject_3.has("F_Type")){
                                    orders.setF_Type(jsonObject_3.getString("F_Type"));
                                }
                                if(jsonObject_3.has("F_Status")){
                                    orders.setF_Statue(jsonObject_3.getString("F_Status"));
                                }
                                if(jsonObject_3.has("F_Sort")){
                                    // getInt also accepts a numeric string such as "3". A
                                    // non-numeric value throws and aborts the whole parse.
                                    orders.setF_Sort(jsonObject_3.getInt("F_Sort"));
                                }
                                if(jsonObject_3.has("F_StartTime")){
                                    orders.setF_StartTime(jsonObject_3.getString("F_StartTime"));
                                }
                                if(jsonObject_3.has("F_EndTime")){
                                    orders.setF_EndTime(jsonObject_3.getString("F_EndTime"));
                                }
                                ordersList.add(orders);
                            }
                            entitys.setInstructionList(ordersList);
                        }
                        entitysList.add(entitys);
                    }
                    //通知前端成功获取到数据源列表
                    mTaskListPresenter.getTaskListSuccess(entitysList);
                }
            }catch (JSONException e){
                // An exception partway through leaves entitysList partly rebuilt and skips the
                // presenter call.
                e.printStackTrace();
            }
        }
    };
}
