/*
 * Shows one row per robot with its name, department, hospital, tablet and robot battery, and a
 * status colored by its status code. Tapping an online row starts a chain of three server
 * requests: group members, then device details, then whether this account already controls the
 * robot elsewhere. The adapter passes itself as the presenter to each helper, and each success
 * callback starts the next request. Fields shared across those callbacks carry the state:
 * `selection` from the tap, `robotConnectionId` from the group reply, and the device fields from
 * the detail reply. The last callback opens the video or control screen, or shows a toast.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branovan.airfaceclient.BroswerActivity;
import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.StartActionActivity;
import com.branovan.airfaceclient.VideoActivity;
import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.bean.UserMode;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.helper.GetDeviceInfoHelper;
import com.branovan.airfaceclient.helper.GetGroupMessageHelper;
import com.branovan.airfaceclient.helper.GetIsExitHelper;
import com.branovan.airfaceclient.presenter.DeviceInfoPresenter;
import com.branovan.airfaceclient.presenter.GroupMessagePresenter;
import com.branovan.airfaceclient.presenter.IsExitPresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListSimpleAdapter extends BaseAdapter implements DeviceInfoPresenter, IsExitPresenter, GroupMessagePresenter {
    private static final String TAG = "ListSimpleAdapter";
    private Context mcontext;

    /**
     * Set in getGroupMessageSuccess from the first group member whose type is "robot", and sent to
     * both the video and the control screen.
     */
    private String robotConnectionId;//这个是connectionId,并非hardwareId
    /**
     * Filled from the detail reply and used for the isExit request; it is sent under both the
     * "F_Id" and "RobotAccountId" extras.
     */
    private String id; // F_Id
    /**
     * Comes from the constructor and is sent unchanged as the "mf_Id" extra.
     */
    private String mF_id;
    /**
     * This field through Department, plus HospitalId, hold the latest detail reply;
     * getIsExitSuccess reads them to pick the screen, so they describe the most recently answered
     * request.
     */
    private String status;
    private String isManual;
    private String f_name;
    private String HardwareId;
    private String RobotAccountId;
    private String Hospital;
    private String Department;
    private String mSconnectionId;
    private String mUserId;
    private String mtoken;
    /**
     * Position of the last tapped online row; getGroupMessageSuccess looks up `mrobotlist` at this
     * index when the reply arrives.
     */
    private int selection;

    /**
     * The constructor replaces this with the caller's own list reference, so getCount and getView
     * read whatever that list holds at the time.
     */
    private List<RobotAccountModel> mrobotlist = new ArrayList<>();
    /**
     * Re-read from the "accessToken" preference on each tap of an online row, then reused for the
     * device-info request.
     */
    private String accessToken;
    private GetDeviceInfoHelper deviceInfoHelper;
    private GetIsExitHelper isExitHelper;
    private GetGroupMessageHelper getGroupMessageHelper;
    private MyDialog myDialog;
    /**
     * Overwritten on every bind with that row's F_Account, so it only holds a meaningful value
     * during the switch that follows.
     */
    private String account_id;
    private String HospitalId;
    /**
     * True when the tapped robot's F_Account equals mUserId; a null account counts as false. Sent
     * to the control screen as "is_self".
     */
    private boolean is_self = true;

    public ListSimpleAdapter(Context context, List<RobotAccountModel> list, String mF_id,
                             String mtoken, String mSconnectionId, String mUserId) {
        mcontext = context;
        mrobotlist = list;
        this.mF_id = mF_id;
        this.mtoken = mtoken;
        this.mSconnectionId = mSconnectionId;
        this.mUserId = mUserId;
    }

    public int getCount() {
        return mrobotlist.size();
    }

    public Object getItem(int position) {
        return mrobotlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row, then refills every view. A recycled view keeps its old text,
     * colors and listeners, so each field is set again on every call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 普通Adapter加载布局的方法
        View view;
        LinearLayout ll_top;
        TextView tv_name;
        TextView tv_status;
        TextView tv_keshi;
        TextView tv_hospitalname;
        TextView tv_ipad_power;
        TextView tv_robot_power;
        RelativeLayout btn_connect;

        // A recycled row carries its ViewCache as the tag, which saves the findViewById lookups.
        if (convertView != null) {
            ViewCache viewCache = (ViewCache) convertView.getTag();
            ll_top = viewCache.ll_top;
            tv_name = viewCache.tv_name;
            tv_status = viewCache.tv_status;
            tv_keshi = viewCache.tv_keshi;
            tv_hospitalname = viewCache.tv_hospitalname;
            tv_ipad_power = viewCache.tv_ipad_power;
            tv_robot_power = viewCache.tv_robot_power;
            btn_connect = viewCache.btn_connect;
            view = convertView;
        } else {
            // attachToRoot is false because the ListView attaches the returned row itself.
            view = LayoutInflater.from(mcontext).inflate(R.layout.list_item, parent, false);

            ll_top = view.findViewById(R.id.ll_top);
            tv_name = view.findViewById(R.id.tv_name);
            tv_status = view.findViewById(R.id.tv_status);
            tv_keshi = view.findViewById(R.id.tv_keshi);
            tv_hospitalname = view.findViewById(R.id.tv_hospitalname);
            tv_ipad_power = view.findViewById(R.id.tv_ipad_power);
            tv_robot_power = view.findViewById(R.id.tv_robot_power);
            btn_connect = view.findViewById(R.id.btn_connect);

            final ViewCache viewCache = new ViewCache();
            viewCache.ll_top = ll_top;
            viewCache.tv_name = tv_name;
            viewCache.tv_status = tv_status;
            viewCache.tv_keshi = tv_keshi;
            viewCache.tv_hospitalname = tv_hospitalname;
            viewCache.tv_ipad_power = tv_ipad_power;
            viewCache.tv_robot_power = tv_robot_power;
            viewCache.btn_connect = btn_connect;
            view.setTag(viewCache);
        }

        account_id = mrobotlist.get(position).getF_Account();
        String F_status = mrobotlist.get(position).getF_Status();

        // Maps the status code to a label and colors: "0" offline, grey text; "1" free; "2" and
        // "3" both display as being operated; "4" in video; "5" charging. For "2", "3" and "4",
        // "(我)" is appended when the row's account equals mUserId. For example, "4" with a
        // matching account shows "视频中(我)".
        switch (F_status) {
            case "0": {//不在线
                tv_name.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_status.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_offline_color));
                tv_status.setText("离线");
            }
            break;
            case "1": {//空闲
                tv_name.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_status.setTextColor(mcontext.getColor(R.color.status_free_color));
                tv_status.setText("空闲");
            }
            break;
            case "2": {//操控中
                tv_name.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_status.setTextColor(mcontext.getColor(R.color.color_origen));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                if (account_id.equals(mUserId)) {
                    tv_status.setText("操控中(我)");
                } else {
                    tv_status.setText("操控中");
                }
            }
            break;
            case "3": {
                tv_name.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_online_text));

                tv_status.setTextColor(mcontext.getColor(R.color.color_origen));
                if (account_id.equals(mUserId)) {
                    tv_status.setText("操控中(我)");
                } else {
                    tv_status.setText("操控中");
                }
            }
            break;
            case "4": {//视频中
                tv_name.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_status.setTextColor(mcontext.getColor(R.color.color_origen));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_online_text));

                if (account_id.equals(mUserId)) {
                    tv_status.setText("视频中(我)");
                } else {
                    tv_status.setText("视频中");
                }
            }
            break;
            case "5": {//充电中
                tv_name.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_keshi.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_status.setTextColor(mcontext.getColor(R.color.status_busy_color));
                tv_hospitalname.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_ipad_power.setTextColor(mcontext.getColor(R.color.status_online_text));
                tv_robot_power.setTextColor(mcontext.getColor(R.color.status_online_text));

                tv_status.setText("充电中");
            }
            break;
        }


        // A new listener is set on each bind and captures this call's position. An offline row
        // only gets a toast. Any other row records is_self, posts the loading event, and requests
        // the robot's group.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "F_status = " + mrobotlist.get(position).getF_Status());
                mrobotlist.get(position).getF_IsManual();
                Log.i(TAG, "isManual = " + mrobotlist.get(position).getF_IsManual());

                if (mrobotlist.get(position).getF_Status().equals("0")) {
                    Toast.makeText(mcontext, "机器人不在线，请稍候重试！", Toast.LENGTH_SHORT).show();
                } else {
                    // The null check comes first, so a missing account gives is_self false rather
                    // than an exception.
                    if (mrobotlist.get(position).getF_Account() != null
                            && mrobotlist.get(position).getF_Account().equals(mUserId)) {
                        is_self = true;
                    } else {
                        is_self = false;
                    }
                    // This loading indicator is dismissed in getDeviceInfoSuccess and again in
                    // getIsExitSuccess.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_SHOW_LOADING);
                    EventBus.getDefault().post(messageEvent);

                    //GetGroupMessage
                    accessToken = SharedPreferenceUtil.getString(mcontext, "accessToken");
                    getGroupMessageHelper = new GetGroupMessageHelper(ListSimpleAdapter.this);
                    getGroupMessageHelper.getGroupMessage(mrobotlist.get(position).getF_Id(), accessToken);

                    // Set after the request is sent; the reply callback reads it to find the
                    // tapped robot.
                    selection = position;
                }
            }
        });

        tv_name.setText(mrobotlist.get(position).getF_Name());
        // The literal text "null" counts as missing. In that case the view is cleared of an
        // earlier row's text.
        if (mrobotlist.get(position).getDepName() != null && !mrobotlist.get(position).getDepName().equals("null")) {
            tv_keshi.setText(mrobotlist.get(position).getDepName());
        } else {
            tv_keshi.setText("");
        }

        tv_hospitalname.setText(mrobotlist.get(position).getHosName());
        // A null value or the literal text "null" displays as "--%"; otherwise the raw value gets
        // a percent sign, for example "85" becomes "85%".
        if (mrobotlist.get(position).getF_AppPower() == null || mrobotlist.get(position).getF_AppPower().equals("null")) {
            tv_ipad_power.setText("--%");
        } else {
            tv_ipad_power.setText(mrobotlist.get(position).getF_AppPower() + "%");
        }

        if (mrobotlist.get(position).getF_Power() == null || mrobotlist.get(position).getF_Power().equals("null")) {
            tv_robot_power.setText("--%");
        } else {
            tv_robot_power.setText(mrobotlist.get(position).getF_Power() + "%");
        }

        Log.d(TAG, "url = " + mrobotlist.get(position).getF_ConnectUrl());
        // With no usable connect URL (null, "null" or empty), the row uses the full background and
        // hides the button. Otherwise the button is shown, and its listener is set again each bind
        // so it opens BroswerActivity with this row's URL.
        if (mrobotlist.get(position).getF_ConnectUrl() == null || mrobotlist.get(position).getF_ConnectUrl().equals("null") || mrobotlist.get(position).getF_ConnectUrl().equals("")) {
            ll_top.setBackground(mcontext.getDrawable(R.drawable.bg_item_full));
            btn_connect.setVisibility(View.GONE);
        } else {
            ll_top.setBackground(mcontext.getDrawable(R.drawable.list_item_bg));
            btn_connect.setVisibility(View.VISIBLE);
            btn_connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //跳转到浏览器页面
                    Intent intent = new Intent(mcontext, BroswerActivity.class);
                    intent.putExtra("url", mrobotlist.get(position).getF_ConnectUrl());
                    mcontext.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Row holder stored as the item view's tag, so recycled rows skip the view lookups.
     */
    private final class ViewCache {
        public LinearLayout ll_top;
        public TextView tv_name;
        public TextView tv_status;
        public TextView tv_keshi;
        public TextView tv_hospitalname;
        public TextView tv_ipad_power;
        public TextView tv_robot_power;
        public RelativeLayout btn_connect;
    }

    @Override
    public void getGroupMessageSuccess(List<UserMode> modeList) { // 获取机器人connectionId
        Log.i(TAG, "modeList.size() = " + modeList.size());
        if (modeList.size() > 0) {
            String type;
            for (int i = 0; i < modeList.size(); i++) {
                type = modeList.get(i).getType();
                modeList.get(i).getDeviceId();
                if (type.equals("robot")) {
                    robotConnectionId = modeList.get(i).getConnectionId(); //机器人的connectionId——视频连接需要
                    Log.i(TAG, "robotConnectionId ============ " + robotConnectionId);
                    deviceInfoHelper = new GetDeviceInfoHelper(ListSimpleAdapter.this);
                    deviceInfoHelper.getDeviceInfo(mrobotlist.get(selection).getF_Id(), accessToken);
                    break;
                }
            }
        } else {
            Log.i(TAG, "机器人不在组中!");
        }

    }

    @Override
    public void getGroupMessageFail(String errorMsg) {
        Toast.makeText(mcontext, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDeviceInfoSuccess(RobotAccountModel model) {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_DISMISS_LOADING);
        EventBus.getDefault().post(messageEvent);

        //赋值
        id = model.getF_Id();
        status = model.getF_Status();
        isManual = model.getF_IsManual();
        HardwareId = model.getF_HardwareId();
        RobotAccountId = model.getF_Account();
        f_name = model.getF_Name();
        Hospital = model.getHosName();
        Department = model.getDepName();
        HospitalId = model.getF_HospitalId();

        Log.i(TAG, "Hospital = " + Hospital + " ,Department = " + Department);

        //判断机器人的最新状态
        switch (status) {
            case "0": {
                Toast.makeText(mcontext, mcontext.getString(R.string.msg_robot_offline), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // Reads the token again into a local variable that shadows the field.
                String accessToken = SharedPreferenceUtil.getString(mcontext, "accessToken");
                isExitHelper = new GetIsExitHelper(ListSimpleAdapter.this);
                isExitHelper.getIsExit(mSconnectionId, mUserId, id, accessToken);
                break;
            }
        }
    }

    @Override
    public void getDeviceInfoFail(String errorMsg) {
        Log.i(TAG, "getDeviceInfoFail : " + errorMsg);
    }

    @Override
    public void getIsExitSuccess(boolean isExit) { //获取机器人是否在被操控中状态，跳转到相应的activity
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_DISMISS_LOADING);
        EventBus.getDefault().post(messageEvent);

        Log.i(TAG, "isExit = " + isExit);
        if (!isExit) {
            Log.i(TAG, "isManual = " + isManual);
            if (isManual.equals("true") || isManual.equals("True")) {
                if (status.equals("4")) {//"视频中"
                    Intent intent = new Intent(mcontext, VideoActivity.class);
                    intent.putExtra("robotConnectionId", robotConnectionId);
                    intent.putExtra("F_Id", id);
                    intent.putExtra("mf_Id", mF_id);
                    intent.putExtra("HardwareId", HardwareId);
                    intent.putExtra("RobotAccountId", id);
                    intent.putExtra("Hospital", Hospital);
                    intent.putExtra("Department", Department);
                    intent.putExtra("token", mtoken);
                    mcontext.startActivity(intent);
                } else {//操控界面
                    // The control screen gets the fullest set of extras, including the session
                    // ids, robot_status and is_self captured at tap time.
                    Intent intent = new Intent(mcontext, StartActionActivity.class);
                    Log.i(TAG, "f_name = " + f_name + " ,HardwareId = " + HardwareId + " ,===  robotConnectionId = " + robotConnectionId + " ,HospitalId =" + HospitalId);

                    intent.putExtra("robotConnectionId", robotConnectionId);
                    intent.putExtra("mSconnectionId", mSconnectionId);
                    intent.putExtra("mUserId", mUserId);
                    intent.putExtra("F_Id", id);
                    intent.putExtra("mf_Id", mF_id);
                    intent.putExtra("F_name", f_name);
                    intent.putExtra("RobotAccountId", id);
                    intent.putExtra("HardwareId", HardwareId);
                    intent.putExtra("Department", Department);
                    intent.putExtra("HospitalId", HospitalId);
                    intent.putExtra("Hospital", Hospital);
                    intent.putExtra("robot_status", status);
                    intent.putExtra("token", mtoken);
                    intent.putExtra("is_self", is_self);

                    mcontext.startActivity(intent);
                }
            } else if (isManual.equals("false") || isManual.equals("False")) {
                Log.i(TAG, "status = " + status);
                if (status.equals("1") || status.equals("5") || status.equals("4")) {//"空闲 充电中 视频中"
                    Intent intent = new Intent(mcontext, VideoActivity.class);
                    intent.putExtra("robotConnectionId", robotConnectionId);
                    intent.putExtra("F_Id", id);
                    intent.putExtra("mf_Id", mF_id);
                    intent.putExtra("HardwareId", HardwareId);
                    intent.putExtra("RobotAccountId", id);
                    intent.putExtra("Hospital", Hospital);
                    intent.putExtra("Department", Department);
                    intent.putExtra("token", mtoken);
                    mcontext.startActivity(intent);
                } else if (status.equals("2") || status.equals("3")) { //操控中
                    //提示信息(操作中)
                    Toast.makeText(mcontext, mcontext.getString(R.string.msg_robot_woking), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(mcontext, "当前账号已于其他客户端对此机器人进行操作！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void getIsExitFail(String errorMsg) {
        Log.i(TAG, "getIsExitFail msg : " + errorMsg);
    }
}
