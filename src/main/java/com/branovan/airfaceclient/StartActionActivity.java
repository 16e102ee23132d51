/*
 * Lets the user choose a destination and an operation for a robot and send them as a task. The
 * choice comes either from picker dialogs or from chips built out of earlier tasks, and is
 * confirmed in a dialog before sending. onResume reads the robot's identity from the launching
 * intent and requests the map and the task history. The map reply sizes the map view, requests the
 * operation list and starts polling the robot's position every three seconds, which moves a
 * rotated marker over the map. Sending is a chain of EventBus messages: confirming posts a
 * join-group request, the join reply triggers a robot-status request, and a good status plus a
 * device-info check lead to startAction, whose success opens InActionActivity. When the
 * robot_status extra is anything but "0", "1" or "5", the screen joins the group once the
 * operation list arrives and hands over to InActionActivity at once.
 */
package com.branovan.airfaceclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.branovan.airfaceclient.bean.ActivtyEntitys;
import com.branovan.airfaceclient.bean.LocationEntity;
import com.branovan.airfaceclient.bean.MapEntity;
import com.branovan.airfaceclient.bean.OperaModel;
import com.branovan.airfaceclient.bean.OperationInfo;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.bean.Position;
import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.fragment.WhereAndWhatFragment;
import com.branovan.airfaceclient.helper.CreateActionHelper;
import com.branovan.airfaceclient.helper.GetDeviceInfoHelper;
import com.branovan.airfaceclient.helper.GetIsExitHelper;
import com.branovan.airfaceclient.helper.GetOperationListHelper;
import com.branovan.airfaceclient.helper.GetRobotMapHelper;
import com.branovan.airfaceclient.helper.GetRobotPositionHelper;
import com.branovan.airfaceclient.helper.ImageHelper;
import com.branovan.airfaceclient.helper.TaskListHelper;
import com.branovan.airfaceclient.presenter.CreateActionPresenter;
import com.branovan.airfaceclient.presenter.DeviceInfoPresenter;
import com.branovan.airfaceclient.presenter.GetMapPresenter;
import com.branovan.airfaceclient.presenter.GetOperationListPreseter;
import com.branovan.airfaceclient.presenter.GetRobotPositionPresenter;
import com.branovan.airfaceclient.presenter.ImagePresneter;
import com.branovan.airfaceclient.presenter.IsExitPresenter;
import com.branovan.airfaceclient.presenter.TaskListPresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.utils.WidgetController;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface of each helper it creates with this, so every such helper
 * reports back into the matching success or fail method below.
 */
public class StartActionActivity extends BaseActivity implements View.OnClickListener,GetMapPresenter,GetOperationListPreseter
                ,DeviceInfoPresenter, IsExitPresenter, CreateActionPresenter, GetRobotPositionPresenter, TaskListPresenter, ImagePresneter {



    private static final String TAG ="StartActionActivity";

    /**
     * Location names and their ids, filled side by side by getMapSuccess, so the same index in
     * both arrays refers to the same location.
     */
    private String where[];
    /**
     * Operation names and their ids, filled side by side by getOperationListSuccess in the same
     * way as the location arrays.
     */
    private String operation[];
    private String locationId[];
    private String operationId[];
    /**
     * The robot's display name from the F_name extra; it becomes the title and opens every
     * confirmation message.
     */
    private String f_name;
    private ImageView iv_back;
    private ImageView iv_map;
    private ImageView iv_mask;
    private TextView tv_location;
    private TextView tv_operation;
    private Button btn_ok;
    private LoadDialog loadDialog;
    private MyDialog myDialog;
    /**
     * Picker positions delivered by MSG_SET_LOCATION and MSG_SET_OPERATION, -1 until a pick
     * arrives. They count from one against the arrays, so a where_index of 3 selects
     * locationId[2].
     */
    private int where_index = -1;
    private int what_index = -1;
    private CheckBox cb_confirm;
    private String robotAccountId;
    private List<Orders> ordersList = new ArrayList<Orders>();
    private LinearLayout ll_videocall;
    private GetDeviceInfoHelper deviceInfoHelper;
    /**
     * Read from the is_self extra with true as default, and only passed on to InActionActivity.
     */
    private boolean is_self = true;
    private RelativeLayout rl_map;
    private String mSconnectionId;
    /**
     * Copy of the mf_Id extra, taken only when an F_Id extra is present as well; joinGroup posts
     * nothing unless this, F_Id and robotConnectionId are all non-null.
     */
    private String mf_Id0;
    private String mf_Id;
    /**
     * F_Id and f_Id both come from the F_Id extra: F_Id feeds joinGroup, while f_Id names the
     * group to leave and the device to query.
     */
    private String F_Id;
    private String f_container;
    private String hardwareId;
    private String hospital;
    private String department;
    private String robotOperationId;
    private GetIsExitHelper isExitHelper;
    private String mUserId;
    private String token;
    private String accessToken;
    private String hospitalId;
    private String map_url;
    private RobotAccountModel accountModel;
    private String robotConnectionId;
    private String whatId;
    private String whereId;
    /**
     * Drives position polling; getMapSuccess creates it and onPause cancels it.
     */
    private Timer timer;
    private String mapname;
    private String f_resolution;
    /**
     * Map scale from the map entity; getpoint divides world distances by it to get map-image
     * pixels.
     */
    private float Scaling;
    /**
     * Map origin in world coordinates, subtracted from the robot position in getpoint.
     */
    private float X;
    private float Y;
    private float Z;
    /**
     * Pixel size of the map image, parsed from a resolution string of the form width*height.
     */
    private float initWidth;
    private float initHeight;
    private GetOperationListHelper getOperationListHelper;
    /**
     * Marker position in view pixels, computed by getpoint and applied by the handler.
     */
    private float lx;
    private float ly;
    private WhereAndWhatFragment whereAndWhatFragment;
    private String robot_status;
    private String f_Id;
    private String userId;
    private TextView tv_title_name;
    private GetRobotMapHelper getRobotMapHelper;
    private FlexboxLayout flexboxLayout;
    /**
     * Displayed map size: the width is fixed at 992 and the height keeps the image's aspect ratio.
     */
    private float newh;
    private float neww;
    /**
     * View pixels per image pixel on each axis. Because the height keeps the aspect ratio, both
     * work out to neww/initWidth.
     */
    private float hbili;
    private float wbili;
    private LinearLayout ll_where;
    private LinearLayout ll_what;
    private List<ActivtyEntitys> mActivityEntitys = new ArrayList<ActivtyEntitys>();

    private List<ActivtyEntitys> activtylist = new ArrayList<ActivtyEntitys>();
    /**
     * One OperaModel per history chip, in chip order, so a chip's index picks its model.
     */
    private List<OperaModel> modelList = new ArrayList<OperaModel>();
    private OperaModel model;
    private Matrix matrix = new Matrix();
    /**
     * Marker rotation in degrees, derived from the robot heading in getRobotPositionSuccess.
     */
    float hudu;
    /**
     * Becomes true when a history chip is tapped, and makes startAction send his_locationId and
     * his_operationId instead of indexing the arrays. It is cleared after sending and when the
     * dialog is cancelled.
     */
    private boolean is_histask = false;
    /**
     * Ids that startAction sends while is_histask is set; a chip tap fills them, and so does each
     * picker result.
     */
    private String his_locationId;
    private String his_operationId;
    /**
     * Last robot position parsed from the position reply; z is the heading.
     */
    private float positionX;
    private float positionY;
    private float positionZ;
    private float lz;
    /**
     * The create_type echoed back in the status reply: 1 sends through startAction, 2 through
     * startNewOperation.
     */
    private int create_types;
    /**
     * Set when the status request times out, so a late MSG_TASK_JOINED no longer starts a status
     * request; joinGroup clears it for the next attempt.
     */
    private boolean jointimeout = false;


    /**
     * Registers for EventBus before anything can post to this screen; loading data is left to
     * onResume so it repeats on every return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_action);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d("tag", "onCreate()!");
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    /**
     * Looks up the views and wires the controls that work from the start. The where and what rows
     * get this activity as their listener later, in getMapSuccess and getOperationListSuccess,
     * once the arrays they open exist.
     */
    private void initView() {
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_operation = (TextView) findViewById(R.id.tv_operation);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        cb_confirm = (CheckBox) findViewById(R.id.cb_confirm);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        iv_mask = (ImageView) findViewById(R.id.iv_mask);
        ll_videocall = (LinearLayout) findViewById(R.id.ll_videocall);
        flexboxLayout = (FlexboxLayout) findViewById(R.id.flexbox);
        iv_map = (ImageView) findViewById(R.id.iv_map);
        tv_title_name = (TextView) findViewById(R.id.tv_name);
        ll_where = (LinearLayout) findViewById(R.id.ll_where);
        ll_what = (LinearLayout) findViewById(R.id.ll_what);
        iv_back.setOnClickListener(this);
        ll_videocall.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }


    /**
     * Builds one chip per earlier task and a matching OperaModel in modelList; tapping a chip
     * refills the form from that model and opens the confirmation dialog.
     */
    private void initData(final List<ActivtyEntitys> objectsList){
        Log.i(TAG, "objectsList.size() = "+objectsList.size());
        // Chip labels, one per task, holding the joined instruction names.
        String []locationAndOperation = new String[objectsList.size()];
        // Cleared so model indexes line up with the new chips; getTaskListSuccess removes the old
        // chip views before calling here.
        if(modelList!=null&&modelList.size()>0){
            modelList.clear();
        }
        for (int i = 0; i < objectsList.size(); i++) {
            TextView tv = new TextView(this);
            // Each chip is 200 pixels wide with side margins of 15 and top and bottom margins of
            // 10; long text is cut with an ellipsis on a single line.
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(200,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(15,10,15,10);
            tv.setSingleLine(true);//设置单行显示
            tv.setEllipsize(TextUtils.TruncateAt.END);//设置文字溢出用省略号代替
            tv.setGravity(Gravity.CENTER);//文字居中
            String all = "";
            OperaModel model = new OperaModel();
           // Joins the names of all non-Check instructions with commas. For example, Location "A",
           // Check, Operation "B" gives "A,B". When the first instruction is a Check, the
           // empty-string test keeps the next name from starting with a comma.
           for(int j =0;j<objectsList.get(i).getInstructionList().size();j++){
                if(!objectsList.get(i).getInstructionList().get(j).getF_Type().equals("Check")){
                    if(j==0){
                        all = objectsList.get(i).getInstructionList().get(j).getF_InstructionName();
                    }else {
                        if(!all.equals("")){
                            all = all+","+objectsList.get(i).getInstructionList().get(j).getF_InstructionName();
                        }else {
                            all = objectsList.get(i).getInstructionList().get(j).getF_InstructionName();
                        }
                    }
                }
                // Written on each pass, so the label ends up as the text after the last
                // instruction; a task with no instructions leaves it null.
                locationAndOperation[i] = all;

                // Fills the model by instruction type. A later instruction of the same type
                // overwrites an earlier one, and Check only sets the confirm flag.
                String type = objectsList.get(i).getInstructionList().get(j).getF_Type();
                if (type.equals("Location")){
                    String location = objectsList.get(i).getInstructionList().get(j).getF_InstructionName();
                    String locationId = objectsList.get(i).getInstructionList().get(j).getF_InstructionId();
                    model.setLocation(location);
                    model.setLocationId(locationId);
                }else if (type.equals("Operation")){
                    String operation = objectsList.get(i).getInstructionList().get(j).getF_InstructionName();
                    String operationId = objectsList.get(i).getInstructionList().get(j).getF_InstructionId();
                    model.setOperation(operation);
                    model.setOperationId(operationId);
                }else if (type.equals("Check")){
                    model.setCheck(true);
                }
            }
               modelList.add(model);
            tv.setText(locationAndOperation[i]);
               tv.setPadding(15,15,15,15);
            // Captured so each listener reads the model at its own chip's position.
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the form as filled from history so startAction sends the stored ids.
                    is_histask = true;
                    Log.i(TAG, "location = "+modelList.get(finalI).getLocation()+"operation = "+modelList.get(finalI).getOperation());
                       // An empty name and the literal text "null" both count as no location: the
                       // field is cleared and the id is emptied.
                       if (modelList.get(finalI).getLocation()!=null&&!modelList.get(finalI).getLocation().equals("")&&!modelList.get(finalI).getLocation().equals("null")){
                           tv_location.setText(modelList.get(finalI).getLocation());
                          his_locationId = modelList.get(finalI).getLocationId();
                       }else {
                           tv_location.setText("");
                           his_locationId = "";
                       }

                    // Same rule for the operation: a missing name clears the field and the stored
                    // id.
                    if (modelList.get(finalI).getOperation()!=null&&!modelList.get(finalI).getOperation().equals("")&&!modelList.get(finalI).getOperation().equals("null")){
                        tv_operation.setText(modelList.get(finalI).getOperation());
                        his_operationId = modelList.get(finalI).getOperationId();
                    }else {
                        tv_operation.setText("");
                        his_operationId = "";
                    }
                    // The checkbox mirrors whether the task had a Check step.
                    if (modelList.get(finalI).isCheck()){
                        cb_confirm.setChecked(true);
                    }else {
                        cb_confirm.setChecked(false);
                    }
                    showDialog(modelList.get(finalI));
                }
            });
        tv.setBackgroundResource(R.drawable.flexlayout_bg);
            tv.setLayoutParams(lp);
            flexboxLayout.addView(tv);
        }
    }

    /**
     * Builds the confirmation text from the current text fields and checkbox, in the same way
     * btn_ok does, and opens it through setMessage. The placeholder 请选择 and the empty string both
     * count as unselected. If neither field is set, the message stays empty and the dialog still
     * opens.
     */
    private void showDialog(OperaModel model) {

        myDialog = new MyDialog(this,R.style.MyDialog);
        myDialog.setTitle("提示");
        String message = "";
        // No location: the text speaks only of the operation, adding the patient-confirmation
        // wording when the box is ticked.
        if(tv_location.getText().equals("请选择") || tv_location.getText().equals("")){
            if(!tv_operation.getText().equals("请选择") && !tv_operation.getText().equals("")){
                if(cb_confirm.isChecked()){
                    message = f_name+"将执行以下操作："+"通过病人确认后进行"+tv_operation.getText().toString()+",确认执行该活动吗？";
                }else {
                    message = f_name+"将执行以下操作：进行"+tv_operation.getText().toString()+",确认执行该活动吗？";
                }
            }
        }else if(tv_operation.getText().equals("请选择") || tv_operation.getText().equals("")){
            message = f_name+"将执行以下操作：到达"+tv_location.getText().toString()+",确认执行该活动吗？";
        }else if(cb_confirm.isChecked()){
            message = f_name+"将执行以下操作："+"到达"+tv_location.getText().toString()+",通过病人确认后进行"+tv_operation.getText().toString()+",确认执行该活动吗？";
        }else {
            message = f_name+"将执行以下操作："+"到达"+tv_location.getText().toString()+",进行"+tv_operation.getText().toString()+",确认执行该活动吗？";
        }
        setMessage(message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back leaves the robot's group by posting MSG_EXIT_GROUP named by f_Id before
            // closing, the same as onBackPressed.
            case R.id.iv_back:
                MessageEvent backEvent = new MessageEvent();
                backEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
                Bundle backbundle = new Bundle();
                backbundle.putString("groupName", f_Id);
                backEvent.setData(backbundle);
                EventBus.getDefault().post(backEvent);
                finish();
                break;
            // Opens the picker with the location names; the choice comes back as MSG_SET_LOCATION
            // in onEvent.
            case R.id.ll_where:
                whereAndWhatFragment = WhereAndWhatFragment.newInstance(where);
                whereAndWhatFragment.show(getSupportFragmentManager(),"ll_where");
                break;
            // Opens the picker with the operation names; the choice comes back as
            // MSG_SET_OPERATION.
            case R.id.ll_what:
                Log.d(TAG, "ll_what ll_whatll_what ll_what");
                whereAndWhatFragment = WhereAndWhatFragment.newInstance(operation);
                whereAndWhatFragment.show(getSupportFragmentManager(),"ll_what");
                break;
            // Video call: shows a wait dialog that cannot be cancelled and requests device info
            // with this activity as listener. The reply therefore lands in getDeviceInfoSuccess,
            // which may open VideoActivity.
            case R.id.ll_videocall:
                loadDialog = new LoadDialog(StartActionActivity.this, R.style.MyDialog);
                loadDialog.setMessage("正在准备链接视频，请稍等。。。");
                loadDialog.setBtn_cancel(false);
                loadDialog.setCancelable(false);
                loadDialog.show();

                String token = SharedPreferenceUtil.getString(StartActionActivity.this, "accessToken");
                deviceInfoHelper = new GetDeviceInfoHelper(StartActionActivity.this);
                deviceInfoHelper.getDeviceInfo(f_Id, token);
                break;

                // Checks the form and opens the confirmation dialog; nothing is sent until its
                // confirm button is pressed.
                case R.id.btn_ok:

                    // With neither field chosen, a toast asks for both and nothing else happens.
                    if ((tv_location.getText().toString().equals("") || tv_location.getText().toString().equals("请选择")) &&
                            (tv_operation.getText().toString().equals("") || tv_operation.getText().toString().equals("请选择"))){
                        Toast.makeText(StartActionActivity.this,"请选择去哪儿，做什么！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (tv_location.getText().equals("请选择") || tv_location.getText().equals("")){

                        if (tv_operation.getText().equals("请选择") || tv_operation.getText().equals("")){
                            if (cb_confirm.isChecked()){
                                Toast.makeText(StartActionActivity.this,"请选择做什么",Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }else {
                            if (cb_confirm.isChecked()){
                                setMessage(f_name+"将执行以下操作："+"通过病人确认后进行"+tv_operation.getText().toString()+",确认执行该活动吗？");
                            }else {
                                setMessage(f_name+"将执行以下操作："+"进行"+tv_operation.getText().toString()+",确认执行该活动吗？");
                            }
                        }
                        return;
                    }else if (tv_operation.getText().equals("请选择") || tv_operation.getText().equals("")){
                        if (cb_confirm.isChecked()){
                            Toast.makeText(StartActionActivity.this,"请选择做什么",Toast.LENGTH_SHORT).show();
                        }else {
                            setMessage(f_name+"将执行以下操作："+"到达"+tv_location.getText().toString()+",确认执行该活动吗？");
                        }
                        return;
                    }

                    // Both chosen: the text names the place and then the operation, with patient
                    // confirmation when ticked.
                    if (cb_confirm.isChecked()){
                        setMessage(f_name+"将执行以下操作："+"到达"+tv_location.getText().toString()+",通过病人确认后进行"+tv_operation.getText().toString()+",确认执行该活动吗？");
                    }else {
                        setMessage(f_name+"将执行以下操作："+"到达"+tv_location.getText().toString()+",进行"+tv_operation.getText().toString()+",确认执行该活动吗？");
                    }

                break;
            default:
                break;
        }
    }



    /**
     * Starts the send chain. It clears the timeout flag, then asks whatever handles MSG_JOIN_GROUP
     * to join the robot's group with isRejoin set to "task". The reply MSG_TASK_JOINED leads on to
     * the status check. If any of the three ids is null, nothing is posted and no reply follows.
     */
    private void joinGroup(){
        jointimeout = false;
        Log.d(TAG, "joinGroup !!!!!   F_Id = "+F_Id+" ,mf_Id0 = "+mf_Id0+ " ,robotConnectionId = "+robotConnectionId);
        if(F_Id!=null&&mf_Id0!=null&&robotConnectionId!=null){
            MessageEvent event = new MessageEvent();
            event.setCode(ClientConstant.MSG_JOIN_GROUP);
            Bundle bundle = new Bundle();
            bundle.putString("F_Id",F_Id);
            bundle.putString("mf_Id",mf_Id0);
            bundle.putString("isRejoin","task");
            bundle.putString("robotConnectionId",robotConnectionId);
            event.setData(bundle);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Replaces any earlier confirmation with a new dialog. Confirm starts the send through
     * joinGroup and shows a "sending" dialog that cannot be cancelled; the status reply or the
     * timeout closes it. Cancel clears both fields and the history flag and leaves the checkbox as
     * it is.
     */
    private void setMessage(String message) {
        if (null != myDialog) {
            myDialog = null;
        }
        myDialog = new MyDialog(StartActionActivity.this, R.style.MyDialog);
        myDialog.setTitle("提示");
        myDialog.setMessage(message);
        myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
            @Override
            public void onPositiveClick() {
                Log.d(TAG, "setMessage!!!!!   OK !!!!");
                myDialog.dismiss();
                joinGroup();
                if (loadDialog != null) {
                    loadDialog = null;
                }
                loadDialog = new LoadDialog(StartActionActivity.this, R.style.MyDialog);
                loadDialog.setCancelable(false);
                loadDialog.setBtn_cancel(false);
                loadDialog.setMessage("正在发送消息。。。");
                loadDialog.show();

            }
        });
        myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
            @Override
            public void onNegativeClick() {

                myDialog.dismiss();
                tv_location.setText("");
                tv_operation.setText("");
                is_histask = false;
            }
        });
        myDialog.show();
    }

    /**
     * Posts a GetRobotStatus request as JSON with an empty Result. The create_type travels with it
     * and comes back in MSG_GET_ROBOT_STATUS_SUCCESS, where it chooses the send method; only type
     * 1 is requested in this class.
     */
    private void getrobotStatus(int type){

        try {
            JSONObject object = new JSONObject();
            object.put("Type","GetRobotStatus");
            object.put("Result","");
            String json = object.toString();
            MessageEvent event = new MessageEvent();
            event.setCode(ClientConstant.MSG_GET_ROBOT_STATUS);
            Bundle bundle = new Bundle();
            bundle.putString("json", json);
            bundle.putInt("create_type",type);
            event.setData(bundle);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the task's instruction JSON from the form and sends it through CreateActionHelper;
     * the reply comes to createActionSuccess or createActionFail. With a location, an operation
     * and the box ticked, the result is
     * [{"InstructionList":[{"Type":"Location",…,"Sort":"1"},{"Type":"Check",…,"Sort":"2"},{"Type":"Operation",…,"Sort":"3"}],"Sort":"1"}].
     */
    public void startAction(){
            JSONArray instruction = new JSONArray(); ;
        try {
            JSONArray jsonArray = new JSONArray();
            // Sort numbers follow the order of the steps. A location, when present, is first; a
            // Check comes directly before its Operation and is added only together with one; an
            // unticked box gives a plain Operation.
            if (tv_location.getText().toString().equals("")||tv_location.getText().toString().equals("请选择")) {//判断是否选择位置
                if (cb_confirm.isChecked()){//未选择位置
                    if (tv_operation.getText().toString().equals("")||tv_operation.getText().toString().equals("请选择")){//未选择操作

                    }else {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Check");
                        jsonObject2.put("InstructionId", "");
                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "1");
                        jsonArray.put(jsonObject2);

                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("Type", "Operation");
                        if (is_histask){
                            jsonObject3.put("InstructionId", his_operationId);
                        }else {
                            // Picker indexes count from one, so a what_index of 2 sends
                            // operationId[1].
                            jsonObject3.put("InstructionId", operationId[what_index-1]);
                        }

                        jsonObject3.put("InstructionName", tv_operation.getText().toString());
                        jsonObject3.put("Sort", "2");
                        jsonArray.put(jsonObject3);
                    }
                }else {//未选择位置
                    if (tv_operation.getText().toString().equals("")||tv_operation.getText().toString().equals("请选择")){//未选择操作

                    }else {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Operation");
                        if (is_histask){
                            jsonObject2.put("InstructionId", his_operationId);
                        }else {
                            jsonObject2.put("InstructionId", operationId[what_index-1]);
                        }
                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "1");
                        jsonArray.put(jsonObject2);
                    }
                }
            }else {//已选择位置
                // Location chosen: its instruction is always Sort 1, and the operation steps after
                // it are numbered from 2.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Type", "Location");
                if (is_histask){
                    jsonObject.put("InstructionId", his_locationId);
                }else {
                    jsonObject.put("InstructionId", locationId[where_index-1]);//位置id
                }
                jsonObject.put("InstructionName", tv_location.getText().toString());
                jsonObject.put("Sort", "1");
                jsonArray.put(jsonObject);
                if (cb_confirm.isChecked()){
                    if (tv_operation.getText().toString().equals("")||tv_operation.getText().toString().equals("请选择")){//未选择操作

                    }else {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Type", "Check");
                        jsonObject1.put("InstructionId", "");
                        jsonObject1.put("InstructionName", tv_operation.getText().toString());
                        jsonObject1.put("Sort", "2");
                        jsonArray.put(jsonObject1);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Operation");
                        if (is_histask){
                            jsonObject2.put("InstructionId", his_operationId);
                        }else {
                            jsonObject2.put("InstructionId", operationId[what_index-1]);//操作id
                        }

                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "3");
                        jsonArray.put(jsonObject2);
                    }
                }else {
                    if (tv_operation.getText().toString().equals("")||tv_operation.getText().toString().equals("请选择")){//未选择操作

                    }else{
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Type", "Operation");
                        if (is_histask){
                            jsonObject1.put("InstructionId", his_operationId);
                        }else {
                            jsonObject1.put("InstructionId", operationId[what_index-1]);//操作id
                        }

                        jsonObject1.put("InstructionName", tv_operation.getText().toString());
                        jsonObject1.put("Sort", "2");
                        jsonArray.put(jsonObject1);
                    }
                }
            }
            // The step list is wrapped in a single outer entry with its own Sort of 1.
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("InstructionList",jsonArray);
            jsonObject2.put("Sort","1");
            instruction.put(jsonObject2);
            Log.i(TAG, "operationList.toString() = " + instruction.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The access token is read again from preferences, while token is the one from the intent;
        // both go to the request.
        String storedAccessToken = SharedPreferenceUtil.getString(this, "accessToken");
        Log.d(TAG, "222222222   hospital = "+hospital+" , department = "+department);
        CreateActionHelper createActionHelper = new CreateActionHelper(this);
        createActionHelper.CreateAction(userId, hardwareId, robotAccountId,hospital, department,"", instruction.toString(), token, storedAccessToken);
        // Resets the history flag, so the next send uses the picker indexes unless a chip is
        // tapped again.
        is_histask = false;
    }

    /**
     * Reloads state on every resume. A string extra overwrites its field only when present and
     * non-empty, so an earlier value survives a missing extra. Then it requests the map and the
     * task history; the map reply restarts the position polling that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "onResume()!");
        // The confirm box starts unticked each time the screen comes back.
        cb_confirm.setChecked(false);
        if (getIntent().getStringExtra("mUserId") != null && !"".equals(getIntent().getStringExtra("mUserId"))) {
            mUserId = getIntent().getStringExtra("mUserId");
        }
        if (getIntent().getStringExtra("mSconnectionId") != null && !"".equals(getIntent().getStringExtra("mSconnectionId"))) {
            mSconnectionId = getIntent().getStringExtra("mSconnectionId");
        }
        if (getIntent().getStringExtra("robotConnectionId") != null && !"".equals(getIntent().getStringExtra("robotConnectionId"))) {
            robotConnectionId = getIntent().getStringExtra("robotConnectionId");

        }
        if (getIntent().getStringExtra("mf_Id") != null && !"".equals(getIntent().getStringExtra("mf_Id"))) {
            mf_Id = getIntent().getStringExtra("mf_Id");

        }
        if (getIntent().getStringExtra("F_Id") != null && !"".equals(getIntent().getStringExtra("F_Id"))) {
            f_Id = getIntent().getStringExtra("F_Id");
        }
        if (getIntent().getStringExtra("F_name") != null && !"".equals(getIntent().getStringExtra("F_name"))) {
            f_name = getIntent().getStringExtra("F_name");
        }
        if (getIntent().getStringExtra("HardwareId") != null && !"".equals(getIntent().getStringExtra("HardwareId"))) {
            hardwareId = getIntent().getStringExtra("HardwareId");
        }
        if (getIntent().getStringExtra("token") != null && !"".equals(getIntent().getStringExtra("token"))) {
            token = getIntent().getStringExtra("token");
        }
        if (getIntent().getStringExtra("HospitalId") != null && !"".equals(getIntent().getStringExtra("HospitalId"))) {
            hospitalId = getIntent().getStringExtra("HospitalId");
        }
        if (getIntent().getStringExtra("Hospital") != null && !"".equals(getIntent().getStringExtra("Hospital"))) {
            hospital = getIntent().getStringExtra("Hospital");
        }
        if (getIntent().getStringExtra("RobotAccountId") != null && !"".equals(getIntent().getStringExtra("RobotAccountId"))) {
            robotAccountId = getIntent().getStringExtra("RobotAccountId");
        }
        if (getIntent().getStringExtra("Department") != null && !"".equals(getIntent().getStringExtra("Department"))) {
            department = getIntent().getStringExtra("Department");
        }
        if (getIntent().getStringExtra("robot_status") != null && !"".equals(getIntent().getStringExtra("robot_status"))) {
            robot_status = getIntent().getStringExtra("robot_status");
        }
        // F_Id and mf_Id0 are taken together here, so joinGroup sees mf_Id0 only when F_Id is also
        // known.
        if (getIntent().getStringExtra("F_Id") != null && !"".equals(getIntent().getStringExtra("F_Id"))) {
           F_Id = getIntent().getStringExtra("F_Id");

            if (getIntent().getStringExtra("mf_Id") != null && !"".equals(getIntent().getStringExtra("mf_Id"))) {
                mf_Id0 = getIntent().getStringExtra("mf_Id");
                Log.i(TAG, "mf_Id0 = "+mf_Id0+" ,F_Id = "+F_Id+" ,robotConnectionId = "+robotConnectionId);
            }
        }
        is_self = getIntent().getBooleanExtra("is_self",true);
        userId = SharedPreferenceUtil.getString(StartActionActivity.this,"userId");
        tv_title_name.setText(f_name);
        accessToken = SharedPreferenceUtil.getString(StartActionActivity.this,"accessToken");
        getRobotMapHelper = new GetRobotMapHelper(StartActionActivity.this);
        // The map reply arrives in getMapSuccess or getMapFail, and getMapSuccess sets off the
        // rest of the loading.
        getRobotMapHelper.getRobotMap(hardwareId,token,accessToken);
        TaskListHelper taskListHelper = new TaskListHelper(this);
        // Requests the task history that getTaskListSuccess turns into chips.
        taskListHelper.getTaskList("6","0",robotAccountId,token,accessToken);
        Log.d(TAG, "hospital ====== "+hospital+" ,department ======= "+department);

    }

    /**
     * Stops position polling while the screen is hidden; after onResume, the map reply creates a
     * new timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer!=null){
            timer.cancel();
            timer = null;
         }
    }

    /**
     * Unregisters so the bus stops delivering events to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        Log.d("tag","onDestroy()!");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Receives the replies of the send chain and the picker results on the main thread, so views
     * can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent.getCode()){
            // Join reply: moves on to the status check, with create_type 1, unless the timeout
            // already ended this attempt.
            case ClientConstant.MSG_TASK_JOINED:
                Log.i(TAG,"MSG_TASK_JOINED !!!!!");
                if (!jointimeout){
                    getrobotStatus(1);
                }
                break;
            // Status reply: closes the wait dialog, then reads connectionStatus, isUrgent and
            // isManualCharging from the result JSON. A missing key or unreadable JSON leaves the
            // value empty, and an empty connectionStatus is treated as offline.
            case ClientConstant.MSG_GET_ROBOT_STATUS_SUCCESS:
                Log.d(TAG,"MSG_GET_ROBOT_STATUS_SUCCESS !!!!!!!!");
                if (loadDialog!=null){
                    if (loadDialog.isShowing()){
                        loadDialog.dismiss();
                    }
                    loadDialog = null;
                }
                create_types = messageEvent.getData().getInt("create_type");
                String result = messageEvent.getData().getString("result");
                JSONObject jsonObject = null;
                String connectionStatus = "";
                String isUrgent = "";
                String isManualCharging = "";
                if(result !=null && !result.equals("")){
                    try {
                        jsonObject = new JSONObject(result);
                        if(jsonObject.has("connectionStatus")){
                            connectionStatus = jsonObject.getString("connectionStatus");
                        }
                        if(jsonObject.has("isUrgent")){
                            isUrgent = jsonObject.getString("isUrgent");
                        }
                        if (jsonObject.has("isManualCharging")){
                            isManualCharging = jsonObject.getString("isManualCharging");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "connectionStatus = "+connectionStatus+" ,isUrgent = "+isUrgent+" ,isManualCharging = "+isManualCharging);
                // Only connectionStatus "1" goes on. An emergency stop, with isUrgent "true" or
                // "True", ends the attempt and leaves the group.
                if(connectionStatus.equals("1")){
                    if(isUrgent.equals("true") || isUrgent.equals("True")){
                        Toast.makeText(StartActionActivity.this,"急停按钮已按下",Toast.LENGTH_SHORT).show();
                        MessageEvent messageEvent1 = new MessageEvent();
                        messageEvent1.setCode(ClientConstant.MSG_EXIT_GROUP);
                        Bundle backbundle = new Bundle();
                        backbundle.putString("groupName", f_Id);
                        messageEvent1.setData(backbundle);
                        EventBus.getDefault().post(messageEvent1);
                    }else {
                        // Manual charging only shows a toast; the send still goes ahead.
                        if (isManualCharging.equals("true")||isManualCharging.equals("True")){
                            Toast.makeText(StartActionActivity.this,"正在切换到控制模式！",Toast.LENGTH_SHORT).show();
                        }
                        // This listener is separate from the activity's own getDeviceInfoSuccess,
                        // so a status check before sending never opens the video screen. Each send
                        // checks anew, also after the video-call button or a refused send.
                        {
                            deviceInfoHelper = new GetDeviceInfoHelper(new DeviceInfoPresenter() {
                                @Override
                                public void getDeviceInfoSuccess(final RobotAccountModel accountModel) {
                                    String status = accountModel.getF_Status();
                                    // Status 1 or 5 lets the send go ahead; 2 or 3 and 4 only show
                                    // why it cannot; any other value does nothing.
                                    if (status.equals("1")||status.equals("5")) {
                                            if (create_types ==1){
                                                startAction();
                                            }else if (create_types == 2){
                                                startNewOperation(model);
                                            }
                                    } else if (status.equals("2")||status.equals("3")) {
                                        Toast.makeText(StartActionActivity.this, "机器人正在操控中，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    } else if (status.equals("4")) {
                                        Toast.makeText(StartActionActivity.this, "机器人正在视频中，请稍后重试！", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void getDeviceInfoFail(String msg) {

                                }
                            });
                            deviceInfoHelper.getDeviceInfo(f_Id, accessToken);
                        }
                    }
                }else {
                    Toast.makeText(StartActionActivity.this,"机器人已离线，请稍后重试！",Toast.LENGTH_SHORT).show();
                }
                break;
            // Timeout: closes both dialogs and sets jointimeout, so a late join reply is ignored;
            // the user has to confirm again.
            case ClientConstant.MSG_GET_ROBOT_STATUS_TIMEOUT:
                if (myDialog != null) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
                if (loadDialog != null) {
                    if (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    loadDialog = null;
                }
                jointimeout = true;
                Toast.makeText(StartActionActivity.this, "发送任务超时，请稍后重试！", Toast.LENGTH_SHORT).show();
                break;
            // Picker result for the operation. The stored index is used minus one in startAction.
            // The history id follows the pick, so a chip left selected does not send its own id.
            case ClientConstant.MSG_SET_OPERATION:
                what_index = messageEvent.getData().getInt("what_index");
                his_operationId = what_index > 0 ? operationId[what_index-1] : "";
                tv_operation.setText(messageEvent.getData().getString("operation"));
                break;
            // Location pick, handled like the operation pick: an index of 0 or below leaves
            // his_locationId empty.
            case ClientConstant.MSG_SET_LOCATION:
                where_index = messageEvent.getData().getInt("where_index");
                his_locationId = where_index > 0 ? locationId[where_index-1] : "";
                tv_location.setText(messageEvent.getData().getString("location"));
                break;

            default:
                break;
        }
    }

    /**
     * System back closes the screen through super, then leaves the group just as the back icon
     * does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MessageEvent backEvent = new MessageEvent();
        backEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
        Bundle backbundle = new Bundle();
        backbundle.putString("groupName", f_Id);
        backEvent.setData(backbundle);
        EventBus.getDefault().post(backEvent);
    }

    /**
     * Sets up the map and tracking. It chooses the image URL, sizes the map view, stores origin
     * and scale for getpoint, requests the operation list, fills the location arrays and starts
     * polling the position.
     */
    @Override
    public void getMapSuccess(MapEntity mapEntity,List<LocationEntity> objectsList) {
        if (mapEntity != null) {
            Log.i(TAG, "getF_MapFileUrl = "+mapEntity.getF_MapFileUrl());
            // The file URL is preferred; an empty value or the literal "null" falls back to the
            // map URL.
            if (mapEntity.getF_MapFileUrl()!=null&&!mapEntity.getF_MapFileUrl().equals("")&&!mapEntity.getF_MapFileUrl().equals("null")){
                map_url = mapEntity.getF_MapFileUrl();
            }else {
                map_url = mapEntity.getF_MapUrl();
            }
            f_container = mapEntity.getF_Containerl();
            Log.i(TAG, "map_url = "+map_url);
            if (map_url != null && !"".equals(map_url) && !"null".equals(map_url)) {
                // The image is fetched only for robot_status 0, 1 or 5; for other values
                // getOperationListSuccess moves on to InActionActivity.
                if (robot_status.equals("0")||robot_status.equals("1")||robot_status.equals("5")){
                    ImageHelper imageHelper = new ImageHelper(this);
                    imageHelper.getImage(accessToken, f_container, map_url);
                }
            }
            Scaling = Float.parseFloat(mapEntity.getF_Scaling());
            f_resolution = mapEntity.getF_Resolution();
            Log.i(TAG, "f_resolution = "+f_resolution);
            // A resolution of "1984*1000" gives width 1984 and height 1000; without a "*", both
            // keep their previous values.
            if (f_resolution.contains("*")){
                initWidth = Float.parseFloat(f_resolution.split("\\*")[0]);
                initHeight = Float.parseFloat(f_resolution.split("\\*")[1]);
            }
            // With 1984 by 1000 the view becomes 992 by 500, and both ratios are 0.5, so one image
            // pixel maps to half a view pixel.
            neww = 992;
            newh = neww / (initWidth / initHeight);
            wbili = neww/initWidth;
            hbili = newh/initHeight;
            Log.d(TAG, "wbili = "+wbili+" ,hbili = "+hbili);
            // rl_map's params are cast to LinearLayout.LayoutParams, so it has to sit in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rl_map.getLayoutParams();
            layoutParams.width = (int) neww;
            layoutParams.height = (int)newh;
            rl_map.setLayoutParams(layoutParams);
            X = (float) mapEntity.getF_oX();
            Y = (float) mapEntity.getF_oY();
            Z = (float) mapEntity.getF_oZ();
            Log.i(TAG, "X = "+X+" , Y = "+Y+" , Z"+Z);
            Log.i(TAG, "hospitalId = "+hospitalId);
            // The operation list is requested only after a map arrives, using the hospital id from
            // the intent.
            getOperationListHelper = new GetOperationListHelper(this);
            getOperationListHelper.getOperationList(hospitalId, token, accessToken);
        }
        // Fills the location arrays and only then makes the where row open the picker.
        if (objectsList!=null){
            where = new String[objectsList.size()];
            locationId = new String[objectsList.size()];
            for (int i = 0; i < objectsList.size(); i++) {
                where[i] = objectsList.get(i).getF_Name();
                locationId[i] = objectsList.get(i).getF_Id();
            }
            ll_where.setOnClickListener(this);

        }
        // A new Timer is made on each map reply. Its task runs on the timer's own thread at once
        // and then every 3000 ms, and each run creates a helper whose reply comes to
        // getRobotPositionSuccess.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                GetRobotPositionHelper getRobotPositionHelper = new GetRobotPositionHelper(StartActionActivity.this);
                getRobotPositionHelper.getRobotPosition(token,accessToken,hardwareId);
            }
        };
        timer.schedule(timerTask,0,3000);
    }

    /**
     * Shows the error; without a map no polling starts and the operation list is not requested.
     */
    @Override
    public void getMapFail(String msg) {
        Toast.makeText(StartActionActivity.this,msg,Toast.LENGTH_SHORT).show();
        Log.i(TAG, "getMapFail = "+msg);
    }

    /**
     * Fills the operation arrays and enables the operation picker. If robot_status is not 0, 1 or
     * 5, it joins the group, passes everything gathered so far to InActionActivity and closes this
     * screen, so no task is picked here.
     */
    @Override
    public void getOperationListSuccess(List<OperationInfo> objectsList) {
        if (objectsList!=null){
            operation = new String[objectsList.size()];
            operationId = new String[objectsList.size()];
            for (int i = 0; i < objectsList.size(); i++) {
                operation[i] = objectsList.get(i).getF_Name();
                operationId[i] = objectsList.get(i).getF_id();
            }
            ll_what.setOnClickListener(this);
        }
        if (robot_status.equals("0")||robot_status.equals("1")||robot_status.equals("5")){

        }else {
            joinGroup();
            Intent intent = new Intent(StartActionActivity.this, InActionActivity.class);
            intent.putExtra("f_name", f_name);
            intent.putExtra("robotAccountId", robotAccountId);//机器人id
            intent.putExtra("token", token);
            intent.putExtra("hospital", hospital);
            intent.putExtra("f_container", f_container);
            Log.d("tag", "hospitalId === " + hospitalId);
            intent.putExtra("hospitalId", hospitalId);
            intent.putExtra("robotConnectionId",robotConnectionId);
            intent.putExtra("mUserId", mUserId);
            intent.putExtra("department", department);
            intent.putExtra("f_Id", f_Id);
            intent.putExtra("mf_Id", mf_Id);
            intent.putExtra("mSconnectionId",mSconnectionId);
            intent.putExtra("hardwareId",hardwareId);
            intent.putExtra("where",where);
            intent.putExtra("locationId",locationId);
            intent.putExtra("operation",operation);
            intent.putExtra("operationId",operationId);
            intent.putExtra("map_url",map_url);
            intent.putExtra("mapname",mapname);
            intent.putExtra("f_resolution",f_resolution);
            intent.putExtra("Scaling",Scaling);
            intent.putExtra("X",X);
            intent.putExtra("Y",Y);
            intent.putExtra("Z",Z);
            intent.putExtra("is_self",is_self);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void getOperationListFail(String msg) {
        Log.i(TAG, "getOperationListFail = "+msg);
    }

    /**
     * Reply to the video-call button, since the send chain uses its own listener. Status 0 shows
     * offline; 1, 5 or 4 opens VideoActivity with joingroup false and fromtask true and closes
     * this screen; 2 or 3 says the robot is busy. Any other value only closes the wait dialog.
     */
    @Override
    public void getDeviceInfoSuccess(RobotAccountModel accountModel) {
        accountModel.getF_Id();
        String status = accountModel.getF_Status();
        accountModel.getF_IsManual();
        accountModel.getF_HardwareId();
        accountModel.getF_Account();
        this.accountModel = accountModel;
        Log.i(TAG, "status = "+status);


        if (status.equals("0")) {
            switch (status) {
                case "0":
                    Toast.makeText(StartActionActivity.this, getString(R.string.msg_robot_offline),Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            if (loadDialog != null) {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                loadDialog = null;
            }
        } else {//跳转到视频聊天类
            if (loadDialog != null) {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                loadDialog = null;
            }
            if ((status.equals("1")||status.equals("5")||status.equals("4"))) {
                Intent intent1 = new Intent(this, VideoActivity.class);
                intent1.putExtra("F_Id", f_Id);
                intent1.putExtra("mf_Id",mf_Id);
                intent1.putExtra("HardwareId", hardwareId);
                intent1.putExtra("robotConnectionId", robotConnectionId);
                intent1.putExtra("RobotAccountId", robotAccountId);
                intent1.putExtra("Hospital", hospital);
                intent1.putExtra("Department", department);
                intent1.putExtra("token", token);
                intent1.putExtra("joingroup", false);
                intent1.putExtra("fromtask", true);
                startActivity(intent1);
                finish();
            } else if (status.equals("2") || status.equals("3") ) {
                Toast.makeText(StartActionActivity.this, getString(R.string.msg_robot_woking),Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Closes the wait dialog of the video-call button and shows the error.
     */
    @Override
    public void getDeviceInfoFail(String msg) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        Toast.makeText(StartActionActivity.this, msg,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void getIsExitSuccess(boolean isExit) {
        Log.i(TAG, "isExit = "+isExit);
    }

    @Override
    public void getIsExitFail(String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Task created: passes all robot, map and list data to InActionActivity, closes this screen,
     * then posts MSG_SEND_OPERATIONID with {"Type":"task","Result":id}. The post after finish()
     * still runs, because finish only schedules the close.
     */
    @Override
    public void createActionSuccess(String robotOperationId) {
        try {
            this.robotOperationId = robotOperationId;
            Intent intent = new Intent(StartActionActivity.this, InActionActivity.class);
            intent.putExtra("f_name", f_name);
            intent.putExtra("robotAccountId", robotAccountId);//机器人id
            intent.putExtra("robotOperationId", this.robotOperationId);//操作指令id
            intent.putExtra("robotConnectionId", robotConnectionId);
            intent.putExtra("f_container", f_container);
            intent.putExtra("token", token);
            intent.putExtra("hospital", hospital);
            intent.putExtra("hospitalId", hospitalId);
            intent.putExtra("mUserId", mUserId);
            intent.putExtra("department", department);
            intent.putExtra("mf_Id",mf_Id);
            intent.putExtra("f_Id", f_Id);
            intent.putExtra("mSconnectionId", mSconnectionId);
            intent.putExtra("hardwareId", hardwareId);
            intent.putExtra("map_url", map_url);
            intent.putExtra("f_resolution", f_resolution);
            intent.putExtra("Scaling", Scaling);
            intent.putExtra("X", X);
            intent.putExtra("Y", Y);
            intent.putExtra("Z", Z);
            Log.d(TAG, "mapname ============ " + mapname);
            intent.putExtra("mapname", mapname);
            intent.putExtra("locationId",locationId);
            intent.putExtra("OperationProcedureId",robotOperationId);
            intent.putExtra("where",where);
            intent.putExtra("operationId",operationId);
            intent.putExtra("operation",operation);
            // Closes the confirmation so it does not outlive the activity being finished.
            if (myDialog != null) {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                myDialog = null;
            }
            startActivity(intent);
            finish();
            JSONObject object = new JSONObject();
            object.put("Type","task");
            object.put("Result",robotOperationId);
            String json = object.toString();
            MessageEvent event = new MessageEvent();
            event.setCode(ClientConstant.MSG_SEND_OPERATIONID);
            Bundle bundle = new Bundle();
            bundle.putString("json", json);
            bundle.putString("token",token);
            bundle.putString("robotAccountId",robotAccountId);
            event.setData(bundle);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs; the sending dialog was already closed by the status reply.
     */
    @Override
    public void createActionFail(String msg) {
        Log.i(TAG, "createActionFail : "+msg);
    }

    /**
     * Parses the position strings. Z is a heading in radians and becomes degrees, then is negated
     * because image rows grow downward, which reverses the sense of rotation on screen; a Z of
     * 1.5708 gives about -90.
     */
    @Override
    public void getRobotPositionSuccess(Position position) {
        positionX = Float.parseFloat(position.getF_X());
        positionY = Float.parseFloat(position.getF_Y());
        positionZ = Float.parseFloat(position.getF_Z());
        hudu = -(positionZ*180/3.141593f);
        Log.d(TAG, "hudu = "+hudu);

        // May run off the main thread; getpoint leaves the drawing to the handler.
        getpoint();
    }

    /**
     * Converts the world position to view pixels: subtract the origin, divide by Scaling to get
     * image pixels, multiply by the ratio. y counts back from initHeight because image rows grow
     * downward. With origin (-10,-10), Scaling 0.05, position (-5,-5), height 1000 and ratio 0.5:
     * lx = 5/0.05*0.5-10 = 40 and ly = (1000-100)*0.5-10 = 440. The final 10 moves the marker up
     * and left.
     */
    public void getpoint(){
        lx = (positionX-X)/Scaling*wbili-10;
        ly = (initHeight + (Y-positionY)/Scaling)*hbili-10;
        Log.d(TAG, "getpoint()!!!!!!!!!!!       lx = "+lx+" ,ly = "+ly);
       // Only the message code is sent; the handler reads lx, ly and hudu as they are when it
       // runs.
       handler.sendEmptyMessage(999);
    }

    /**
     * Created while the activity is built, so it runs on the main thread and may touch views; code
     * 999 redraws the position marker.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==999){
                // The icon is decoded afresh each time, so each rotation starts from the upright
                // image and angles never add up.
                Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_blue_position);
                Bitmap bitmap = rotateBitmap(bitmap1,hudu);
                iv_mask.setImageBitmap(bitmap);
                WidgetController.setLayout(iv_mask,(int)lx,(int)ly);
            }
        }
    };



    /**
     * Builds the same instruction JSON as startAction, but takes the ids from the given OperaModel
     * instead of the picker arrays or history fields; the names still come from the text fields.
     * The status reply leads here when it carries create_type 2.
     */
    private void startNewOperation(OperaModel model) {

        JSONArray instruction = new JSONArray(); ;
        try {
            JSONArray jsonArray = new JSONArray();
            if (tv_location.getText().toString().equals("")||tv_location.getText().toString().equals("请选择")) {//判断是否选择位置
                if (cb_confirm.isChecked()){//未选择位置
                    if (tv_operation.getText().toString().equals("请选择")||tv_operation.getText().toString().equals("")){//未选择操作

                    }else {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Check");
                        jsonObject2.put("InstructionId", "");
                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "1");
                        jsonArray.put(jsonObject2);

                        JSONObject jsonObject3 = new JSONObject();
                        jsonObject3.put("Type", "Operation");
                        jsonObject3.put("InstructionId", model.getOperationId());
                        jsonObject3.put("InstructionName", tv_operation.getText().toString());
                        jsonObject3.put("Sort", "2");
                        jsonArray.put(jsonObject3);
                    }
                }else {//未选择位置
                    if (tv_operation.getText().toString().equals("请选择")||tv_operation.getText().toString().equals("")){//未选择操作

                    }else {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Operation");
                        jsonObject2.put("InstructionId", model.getOperationId());
                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "1");
                        jsonArray.put(jsonObject2);
                    }
                }
            }else {//已选择位置
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Type", "Location");
                jsonObject.put("InstructionId", model.getLocationId());//位置id
                jsonObject.put("InstructionName", tv_location.getText().toString());
                jsonObject.put("Sort", "1");
                jsonArray.put(jsonObject);
                if (cb_confirm.isChecked()){
                    if (tv_operation.getText().toString().equals("请选择")||tv_operation.getText().toString().equals("")){//未选择操作

                    }else {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Type", "Check");
                        jsonObject1.put("InstructionId", "");
                        jsonObject1.put("InstructionName", tv_operation.getText().toString());
                        jsonObject1.put("Sort", "2");
                        jsonArray.put(jsonObject1);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("Type", "Operation");
                        jsonObject2.put("InstructionId", model.getOperationId());//操作id
                        jsonObject2.put("InstructionName", tv_operation.getText().toString());
                        jsonObject2.put("Sort", "3");
                        jsonArray.put(jsonObject2);
                    }
                }else {
                    if (tv_operation.getText().toString().equals("请选择")||tv_operation.getText().toString().equals("")){//未选择操作

                    }else{
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("Type", "Operation");
                        jsonObject1.put("InstructionId", model.getOperationId());//操作id
                        jsonObject1.put("InstructionName", tv_operation.getText().toString());
                        jsonObject1.put("Sort", "2");
                        jsonArray.put(jsonObject1);
                    }
                }
            }
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("InstructionList",jsonArray);
            jsonObject2.put("Sort","1");
            instruction.put(jsonObject2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send matches startAction's; the reply likewise goes to createActionSuccess or
        // createActionFail.
        String storedAccessToken = SharedPreferenceUtil.getString(this, "accessToken");
        Log.d(TAG, "hospital = "+hospital+" , department = "+department);
        CreateActionHelper createActionHelper = new CreateActionHelper(this);
        createActionHelper.CreateAction(userId, hardwareId, robotAccountId,hospital, department,"", instruction.toString(), token, storedAccessToken);

    }

    /**
     * Old chips are always removed, so an empty or null history leaves the row empty; otherwise
     * initData rebuilds it.
     */
    @Override
    public void getTaskListSuccess(List<ActivtyEntitys> objectsList) {
        flexboxLayout.removeAllViews();
        if(objectsList!=null && objectsList.size()>0){

            initData(objectsList);
        }

    }


    /**
     * Reads and decodes the stream inside runOnUiThread, so the whole read happens on the main
     * thread; any exception is only printed and the map keeps its previous image.
     */
    @Override
    public void getImageSuccess(final InputStream is) {
        Log.i(TAG, "getImageSuccess !!!!!");
        //转换成Bitmap
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = readStream(is);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    iv_map.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Keeps the file name for InActionActivity and, on the main thread, has Glide load that file
     * from the app's data directory into the map view.
     */
    @Override
    public void getImageSuccess1(final String name) {
        Log.i(TAG, "name = "+name);
        mapname = name;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext())
                        .load("/data/data/com.branovan.airfaceclient/"+name)
                        .into(iv_map);
            }
        });
    }

    /**
     * Copies the stream into memory 1024 bytes at a time until read returns -1, then closes both
     * streams; 2500 bytes take reads of 1024, 1024 and 452.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * Returns a rotated, filtered copy, or null for a null source; for angles that are not
     * multiples of 90 the copy is larger than the source so the corners fit.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }
}
