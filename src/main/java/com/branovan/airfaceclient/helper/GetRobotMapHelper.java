/*
 * Loads one robot's map and its saved locations in a single request and hands both to a presenter.
 * getRobotMap posts the hardware id with a bearer access token and a token header. stringCallback
 * unpacks the reply in layers: the outer msg is JSON text holding a map object and a locationLists
 * array, and each is read as text and parsed again. The map becomes a MapEntity and each location
 * a LocationEntity in a list the helper reuses; the pair goes to getMapSuccess. Server failure
 * replies and transport errors go to getMapFail.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.LocationEntity;
import com.branovan.airfaceclient.bean.MapEntity;
import com.branovan.airfaceclient.presenter.GetMapPresenter;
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

public class GetRobotMapHelper {
    private static final String TAG = "GetRobotMapHelper";
    /**
     * Every getMapSuccess call receives this same instance, and the next success clears and
     * refills it.
     */
    private List<LocationEntity> locationList = new ArrayList<LocationEntity>();
    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // Transport failures reach the presenter as the exception's text.
            mGetMapPresenter.getMapFail(e.toString());
        }

        @Override
        public void onResponse(String response, int i) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                Log.i(TAG,"msg  = "+ msg);
                // Only the exact string "success" takes this branch; anything else is reported
                // with msg as the failure text.
                if(type.equals("success")){
                    // This object is created before the map key is checked, so a reply without map
                    // still passes a blank MapEntity to the presenter.
                    MapEntity map = new MapEntity();
                    JSONObject jsonObject2 = new JSONObject(msg);
                    if(jsonObject2.has("map")){
                          String jsonMap = jsonObject2.getString("map");
                          // The map value is read as text and parsed again, so it must hold a JSON
                          // object; anything else throws and the whole reply is dropped.
                          JSONObject jsonObject3 = new JSONObject(jsonMap);
                          if(jsonObject3.has("F_Code")){
                              map.setF_Code(jsonObject3.getString("F_Code"));
                          }
                          if(jsonObject3.has("F_Name")){
                              map.setF_Name(jsonObject3.getString("F_Name"));
                          }
                          if(jsonObject3.has("F_HospitalId")){
                              map.setF_HospitalId(jsonObject3.getString("F_HospitalId"));
                          }
                          if(jsonObject3.has("F_Type")){
                              map.setF_Type(jsonObject3.getString("F_Type"));
                          }
                          if(jsonObject3.has("F_Floor")){
                              map.setF_Floor(jsonObject3.getString("F_Floor"));
                          }
                          if(jsonObject3.has("F_DepartmentId")){
                              map.setF_DepartmentId(jsonObject3.getString("F_DepartmentId"));
                          }
                          if(jsonObject3.has("F_MapUrl")){
                              map.setF_MapUrl(jsonObject3.getString("F_MapUrl"));
                          }
                          if(jsonObject3.has("F_MapFileUrl")){
                              map.setF_MapFileUrl(jsonObject3.getString("F_MapFileUrl"));
                          }
                          if(jsonObject3.has("F_Memo")){
                              map.setF_Memo(jsonObject3.getString("F_Memo"));
                          }
                          // The origin coordinates are read with getDouble. A value that is not
                          // numeric throws and drops the whole reply, not just this field.
                          if(jsonObject3.has("F_oX")){
                              map.setF_oX(jsonObject3.getDouble("F_oX"));
                          }
                          if(jsonObject3.has("F_oY")){
                              map.setF_oY(jsonObject3.getDouble("F_oY"));
                          }
                          if(jsonObject3.has("F_oZ")){
                              map.setF_oZ(jsonObject3.getDouble("F_oZ"));
                          }
                          if(jsonObject3.has("F_Resolution")){
                              // Unlike the origin, resolution and scaling are read as strings, so
                              // no numeric check happens here.
                              map.setF_Resolution(jsonObject3.getString("F_Resolution"));
                          }
                          if(jsonObject3.has("F_Scaling")){
                              map.setF_Scaling(jsonObject3.getString("F_Scaling"));
                          }
                          if(jsonObject3.has("F_Container")){
                              map.setF_Containerl(jsonObject3.getString("F_Container"));
                          }
                    }
                    // The list is cleared on every success, so a reply without locationLists
                    // passes no locations of an earlier reply.
                    if(locationList.size()>0){
                        locationList.clear();
                    }
                    if(jsonObject2.has("locationLists")){

                         String locationlist = jsonObject2.getString("locationLists");
                         JSONTokener jsonTokener = new JSONTokener(locationlist);
                         // Same pattern as the map: the text is re-parsed, and a result that is
                         // not an array drops the reply like a malformed one.
                         JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
                         for(int k = 0;k<jsonArray.length();k++){
                             LocationEntity locationEntity = new LocationEntity();

                             // Each element must be a JSON object, or getJSONObject throws and the
                             // reply is dropped. Keys inside the element are optional and skipped
                             // when absent.
                             JSONObject jsonObject3 = jsonArray.getJSONObject(k);
                             if(jsonObject3.has("F_Id")){
                                 locationEntity.setF_Id(jsonObject3.getString("F_Id"));
                             }
                             if(jsonObject3.has("F_MapId")){
                                 locationEntity.setF_MapId(jsonObject3.getString("F_MapId"));
                             }
                             if(jsonObject3.has("F_Name")){
                                 locationEntity.setF_Name(jsonObject3.getString("F_Name"));
                             }
                             // Coordinates go through getDouble: a numeric 3 is stored as 3.0, and
                             // non-numeric text throws.
                             if(jsonObject3.has("F_X")){
                                 locationEntity.setF_X(jsonObject3.getDouble("F_X"));
                             }
                             if(jsonObject3.has("F_Y")){
                                 locationEntity.setF_Y(jsonObject3.getDouble("F_Y"));
                             }
                             if(jsonObject3.has("F_Z")){
                                 locationEntity.setF_Z(jsonObject3.getDouble("F_Z"));
                             }
                             if(jsonObject3.has("F_Memo")){
                                 locationEntity.setF_Memo(jsonObject3.getString("F_Memo"));
                             }
                             locationList.add(locationEntity);
                         }
                    }
                    // The presenter is called once per successful reply, and only after both parts
                    // have parsed, so a parse error in either part means no call at all.
                    mGetMapPresenter.getMapSuccess(map,locationList);
                }else{

                    mGetMapPresenter.getMapFail(msg);
                }
            } catch (JSONException | ClassCastException e) {
                // Parse and cast failures only print the stack trace; neither presenter method
                // runs for such a reply.
                e.printStackTrace();
            }
        }
    };

    private GetMapPresenter mGetMapPresenter;
    public GetRobotMapHelper(GetMapPresenter getMapPresenter){
        // The constructor runs HttpsUtil's setup before this helper can send any request.
        HttpsUtil.setHttps();
        mGetMapPresenter = getMapPresenter;
    }

    /***************************同时获取locaion  map 的信息******************************************************/
    public void getRobotMap(String hardwareId,String token,String accessToken){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer "+accessToken);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hardwareId",hardwareId);
            String jsonString = jsonObject.toString();
            // The call is asynchronous: it returns at once, and the reply comes to stringCallback.
            OkHttpUtils.postString()
                    .url("https://signal.example/api/robot/map/info")
                    .content(jsonString)
                    .headers(headers)
                    .addHeader("token",token)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
