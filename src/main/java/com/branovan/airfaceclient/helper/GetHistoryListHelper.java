/*
 * Fetches a page of robot operation history and turns it into HistoryRobotOperationEntity objects
 * for a HistoryListPresenter, each carrying its own list of Orders. getHistoryList posts the
 * filters. stringCallback parses the reply and calls getHistoryListSuccess, passing the isMore
 * flag fixed at construction, or getHistoryListFail. The entity list is a field that each
 * successful reply empties and refills. Malformed replies, replies without type and replies whose
 * type is neither "success" nor "fail" produce no presenter call.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.presenter.HistoryListPresenter;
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

public class GetHistoryListHelper {
    private static final String TAG = "GetHistoryListHelper";
    /**
     * Only passed back with each success, so one helper instance always reports the same value; a
     * caller needing the other value needs another instance.
     */
    private boolean isMore;
    private HistoryListPresenter mhistoryListPresenter;
    /**
     * The same list object is cleared, refilled and handed to the presenter on every success, so a
     * reference kept from an earlier reply changes with the next.
     */
    private List<HistoryRobotOperationEntity> mHistoryRobotOperationEntitieslist = new ArrayList<>();
    /**
     * Reassigned to a new list for each history entry and never cleared; its value only matters
     * inside the entry loop.
     */
    private List<Orders> list = new ArrayList<>();

    public GetHistoryListHelper(HistoryListPresenter historyListPresenter, boolean isMore) {
        this.mhistoryListPresenter = historyListPresenter;
        this.isMore = isMore;
        HttpsUtil.setHttps();
    }

    /**
     * count and skipCount go into the body as the caller's strings, not as numbers. token is sent
     * as a separate "token" header beside the bearer Authorization.
     */
    public void getHistoryList(String userId, String count, String monthDate, String searchArg, String skipCount, String token, String access_token, String status) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", "Bearer " + access_token);
        try {
            JSONObject object = new JSONObject();
            object.put("count", count);
            object.put("monthDate", monthDate);
            object.put("searchArg", searchArg);
            object.put("skipCount", skipCount);
            object.put("userId", userId);
            object.put("status", status);
            String json = object.toString();
            Log.i(TAG, "json = " + json);
            OkHttpUtils.postString()
                    .url("https://signal.robotcare.example/api/activities/history/list")
                    .content(json)
                    .headers(headerParams)
                    .addHeader("token", token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        // Network failures are logged and reach the presenter with the exception text.
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            Log.i(TAG, "onError = " + e.toString());
            mhistoryListPresenter.getHistoryListFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                // nextValue returns whatever JSON value the text holds; a reply that is not an
                // object throws ClassCastException and is dropped below.
                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    // msg is read before type is checked, so a reply with type but no msg throws
                    // and is dropped, even when type is "fail".
                    String msg = jsonObject.getString("msg");
                    if (type.equals("success")) {
                        // msg must parse as a JSON array. Anything else drops the reply like a
                        // malformed one.
                        JSONArray jsonArray = (JSONArray) new JSONTokener(msg).nextValue();
                        // Emptied only after msg has parsed as an array, so a reply rejected
                        // before this point leaves the previous entries in place.
                        if (mHistoryRobotOperationEntitieslist.size() > 0)
                            mHistoryRobotOperationEntitieslist.clear();

                        Log.i(TAG, "msgArray.size() = " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HistoryRobotOperationEntity entity = new HistoryRobotOperationEntity();
                            String entryJson = jsonArray.get(i).toString();
                            JSONObject jsonObject1 = (JSONObject) new JSONTokener(entryJson).nextValue();
                            // Every entry key here is required. One missing key throws
                            // JSONException and drops the whole reply, leaving the entries added
                            // so far in the list with no presenter call.
                            String Hospital = jsonObject1.getString("Hospital");
                            String Department = jsonObject1.getString("Department");
                            String RobotOperationStatue = jsonObject1.getString("RobotOperationStatue");
                            String RobotOperationId = jsonObject1.getString("RobotOperationId");
                            String OperationProcedureId = jsonObject1.getString("OperationProcedureId");
                            String Memo = jsonObject1.getString("Memo");
                            String RobotName = jsonObject1.getString("RobotName");
                            String StartTime = jsonObject1.getString("StartTime");
                            String EndTime = jsonObject1.getString("EndTime");
                            String F_CreatorTime = jsonObject1.getString("F_CreatorTime");
                            String F_InstructionList = jsonObject1.getString("InstructionList");

                            // InstructionList is itself JSON array text inside the entry, so it is
                            // parsed again; a value that is not an array throws
                            // ClassCastException.
                            JSONArray jsonInstructionList = (JSONArray) new JSONTokener(F_InstructionList).nextValue();
                            String F_Type1 = "";
                            String F_InstructionId1 = "";
                            String F_InstructionName1 = "";
                            int F_Sort1;
                            String F_Id1 = "";
                            String F_StartTime1 = "";
                            String F_EndTime1 = "";
                            // A fresh list for each entry keeps each entity's instructions
                            // separate; clearing and reusing one list would leave every entity
                            // pointing at the last entry's orders.
                            list = new ArrayList<>();
                            for (int j = 0; j < jsonInstructionList.length(); j++) {
                                String instructionJson = jsonInstructionList.get(j).toString();
                                JSONObject jsonObject2 = (JSONObject) new JSONTokener(instructionJson).nextValue();
                                Orders orders = new Orders();
                                // Reset for each instruction: one without F_Statue gets "".
                                String F_Statue1 = "";
                                // Apart from F_Statue, all instruction keys are required, so every
                                // variable is overwritten on each pass and no value carries over
                                // from the previous instruction.
                                F_Type1 = jsonObject2.getString("F_Type");
                                F_InstructionId1 = jsonObject2.getString("F_InstructionId");
                                F_InstructionName1 = jsonObject2.getString("F_InstructionName");
                                if (jsonObject2.has("F_Statue")) {
                                    F_Statue1 = jsonObject2.getString("F_Statue");
                                }
                                // F_Sort is read as an int; a value that can't be read as one
                                // throws and drops the reply.
                                F_Sort1 = jsonObject2.getInt("F_Sort");
                                F_Id1 = jsonObject2.getString("F_Id");
                                F_StartTime1 = jsonObject2.getString("F_StartTime");
                                F_EndTime1 = jsonObject2.getString("F_EndTime");

                                orders.setF_Type(F_Type1);
                                orders.setF_InstructionId(F_InstructionId1);
                                orders.setF_InstructionName(F_InstructionName1);
                                orders.setF_Statue(F_Statue1);
                                orders.setF_Sort(F_Sort1);
                                orders.setF_Id(F_Id1);
                                orders.setF_StartTime(F_StartTime1);
                                orders.setF_EndTime(F_EndTime1);
                                list.add(orders);
                            }

                            entity.setHospital(Hospital);
                            entity.setDepartment(Department);
                            entity.setRobotOperationStatue(RobotOperationStatue);
                            entity.setRobotOperationId(RobotOperationId);
                            entity.setOperationProcedureId(OperationProcedureId);
                            entity.setMemo(Memo);
                            entity.setRobotName(RobotName);
                            entity.setStartTime(StartTime);
                            entity.setEndTime(EndTime);
                            entity.setCreatorTime(F_CreatorTime);
                            entity.setInstructionList(list);
                            mHistoryRobotOperationEntitieslist.add(entity);
                        }
                        mhistoryListPresenter.getHistoryListSuccess(mHistoryRobotOperationEntitieslist, isMore);
                    } else if (type.equals("fail")) {
                        mhistoryListPresenter.getHistoryListFail(msg);
                    }
                }
            } catch (JSONException | ClassCastException e) {
                // Parse errors are only printed; the presenter hears nothing, unlike transport
                // errors in onError.
                e.printStackTrace();
            }
        }
    };
}
