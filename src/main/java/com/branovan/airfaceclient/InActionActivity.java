/*
 * Runs the screen for a robot's task in progress. It shows the site map at a fixed 992 px width
 * with a rotated marker for the robot, and lists the current procedure's steps with a
 * swipe-to-delete menu. It also offers buttons to stop the task, add a step or start a video call.
 * onResume pulls identifiers, tokens, map calibration and choice arrays from the launching intent,
 * then starts a 3-second position poll and loads the procedure history. Each helper is built with
 * this activity as its presenter, so server replies come back through the callback methods here.
 * EventBus messages drive dialogs, marker colour, history reloads and new-step requests. The
 * preference key "robotOperationId" in "user_info" holds the active procedure id; delete, stop and
 * add only act when it is non-empty.
 */
package com.branovan.airfaceclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.branovan.airfaceclient.adapter.ActivityAdapter;
import com.branovan.airfaceclient.bean.ActivtyEntitys;
import com.branovan.airfaceclient.bean.Objects;
import com.branovan.airfaceclient.bean.Position;
import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.fragment.AddActionFragment;
import com.branovan.airfaceclient.helper.AddrobotOperationHelper;
import com.branovan.airfaceclient.helper.DeleteOperationHelper;
import com.branovan.airfaceclient.helper.GetDeviceInfoHelper;
import com.branovan.airfaceclient.helper.GetIsExitHelper;
import com.branovan.airfaceclient.helper.GetRobotPositionHelper;
import com.branovan.airfaceclient.helper.ImageHelper;
import com.branovan.airfaceclient.helper.RobotHistoryProcedureHelper;
import com.branovan.airfaceclient.helper.StopOperationProcedureHelper;
import com.branovan.airfaceclient.presenter.AddRobotOperationPresenter;
import com.branovan.airfaceclient.presenter.CreateActionPresenter;
import com.branovan.airfaceclient.presenter.DeleteOperationPresenter;
import com.branovan.airfaceclient.presenter.DeviceInfoPresenter;
import com.branovan.airfaceclient.presenter.GetRobotPositionPresenter;
import com.branovan.airfaceclient.presenter.ImagePresneter;
import com.branovan.airfaceclient.presenter.IsExitPresenter;
import com.branovan.airfaceclient.presenter.RobotHistoryProcedurePresenter;
import com.branovan.airfaceclient.presenter.StopOperationProcedurePresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.utils.WidgetController;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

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

public class InActionActivity extends BaseActivity implements View.OnClickListener, DeviceInfoPresenter,
        GetRobotPositionPresenter, StopOperationProcedurePresenter, RobotHistoryProcedurePresenter,
        CreateActionPresenter, IsExitPresenter, AddRobotOperationPresenter, DeleteOperationPresenter, ImagePresneter {
    private static final String TAG = "InActionActivity";
    private ImageView iv_map;
    private LinearLayout ll_add_action;
    private RelativeLayout rl_map;
    private LinearLayout ll_stop_action;
    private LinearLayout ll_video_call;
    /**
     * Reloaded from preferences on every onResume; when empty, the back button, back key and
     * dialog "end" buttons stay on this screen instead of returning home.
     */
    private String loginMsg;
    private AddActionFragment addActionFragment;
    /**
     * The "user_info" preferences, assigned at the end of onCreate; every read and write of
     * "robotOperationId" and "operationProcedureId" here goes through it.
     */
    private SharedPreferences spf;

    /**
     * Device info saved from the video-call reply so getIsExitSuccess can read its status once the
     * exists check answers.
     */
    private RobotAccountModel accountModel;

    private String token;
    private String accessToken;

    private String mf_Id;
    private String f_Id;

    private String mUserId;
    private String mSconnectionId;

    private String f_name;
    private String f_resolution;
    private String f_container;

    private String robotConnectionId;
    private String robotOperationId;
    private String robotAccountId;
    private String operationProcedureId;
    private String hospital;
    private String hospitalId;
    private String department;
    private String hardwareId;
    private MyDialog myDialog;
    private LoadDialog loadDialog;
    private GetDeviceInfoHelper deviceInfoHelper;
    /**
     * Set only by the video-call button; it makes the next getDeviceInfoSuccess take the
     * exists-check path, and is cleared there or on failure.
     */
    private boolean videoCall;

    /**
     * Robot marker drawn over the map; its bitmap is replaced and its position reset on every
     * position update and move-state event.
     */
    private ImageView iv_mask;

    private Matrix matrix = new Matrix();

    /**
     * Passed to ImageHelper with the container name to fetch the map; can come from the intent in
     * both onCreate and onResume.
     */
    private String map_url;
    private String mapname;

    private TextView tv_robotname;

    private TimerTask positionTimerTask;
    /**
     * A fresh Timer is made on each onResume and cancelled in onPause, so polling only runs while
     * the screen is in the foreground.
     */
    private Timer timer;

    /**
     * Displayed map size: width is fixed at 992 and height follows the map's aspect ratio.
     */
    private float neww, newh;

    /**
     * Map size in source pixels, parsed from the "W*H" resolution extra; stays 0 if none has
     * arrived.
     */
    private float initWidth, initHeight;

    /**
     * Display-to-source scale factors, neww / initWidth and newh / initHeight; they come out equal
     * because newh keeps the aspect ratio.
     */
    private float wbili, hbili;

    /**
     * Latest robot pose from the position reply: X and Y in map world units, Z a heading in
     * radians.
     */
    private float positionX, positionY, positionZ;

    // 初始坐标系原点坐标
    private float X;
    private float Y;
    private float Z;
    // 坐标系单位标定
    private float Scaling;

    /**
     * Marker top-left in display pixels, kept so move-state events can redraw the marker without a
     * new position reply.
     */
    private float lx, ly, lz;

    private ImageView iv_back;

    //当前任务序号
    int sort = 1;
    /**
     * Whether the step list is at its tall 360 dp height rather than 160 dp; toggled by tapping
     * the task count.
     */
    private boolean is_large = false;
    private SwipeRecyclerView rv_procedure;
    /**
     * Steps of the first procedure in the last history reply; the swipe menu's adapter position
     * indexes into it for deletion.
     */
    private List<ActivtyEntitys> mEntityList = new ArrayList<>();
    private ActivityAdapter activityAdapter;
    private RelativeLayout rl_count;
    private LinearLayout ll_task;
    private TextView tv_count;

    /**
     * Set once a stop succeeds and sent along in the stop event's bundle.
     */
    boolean my_stop = false;

    /**
     * Sort value of the last step in the last history reply, set only when that list is non-empty.
     */
    int lastoperationSort;
    private boolean is_self = true;

    /**
     * Parallel choice arrays from the intent, handed unchanged to the add-step dialog; each is
     * replaced only when its extra is present.
     */
    private String[] locationId;

    private String[] where;
    private String[] operationId;

    private String[] operation;
    /**
     * Number of steps in the latest history reply; shown in the count label, and above 2 it makes
     * the label tappable.
     */
    private int count = 0;

    /**
     * Highest step sort seen in any history reply so far; it is only raised, never reset, and a
     * new step takes maxSort + 1.
     */
    private int maxSort = 0;

    /**
     * Chooses the orange marker (moving) or the blue one (stopped); set by move events and read on
     * each position redraw.
     */
    private boolean isMoving = false;

    /**
     * Keeps the screen on, registers for events and wires the views; the intent's data fields are
     * read later in onResume, apart from the map URL and name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_action);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        initView();

        // Only a non-null, non-empty extra overwrites the field, so an earlier value survives a
        // missing extra.
        if (getIntent().getStringExtra("map_url") != null && !"".equals(getIntent().getStringExtra("map_url"))) {
            map_url = getIntent().getStringExtra("map_url");
        }

        if (getIntent().getStringExtra("mapname") != null && !"".equals(getIntent().getStringExtra("mapname"))) {
            mapname = getIntent().getStringExtra("mapname");
        }

        Log.i(TAG, "map_url = " + map_url);

        // Assigned after initView, which is fine because the listeners that read spf only run on
        // later user clicks.
        spf = InActionActivity.this.getSharedPreferences("user_info", MODE_PRIVATE);
    }


    /**
     * Finds the views, attaches the right-side delete menu to the step list and sets click
     * listeners; the count label gets its listener later, once history shows more than two steps.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);

        rv_procedure = findViewById(R.id.rv_procedure);

        tv_count = findViewById(R.id.text);

        ll_task = findViewById(R.id.ll_task);
        // Raises the task panel above its sibling views in drawing order so the map and marker do
        // not cover it.
        ll_task.bringToFront();

        rl_count = findViewById(R.id.rl_count);

        /**
         * 创建菜单：
         */
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            // Every row gets a single right-swipe item, 280 px wide and full row height, labelled
            // delete.
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // 各种文字和图标属性设置。
                SwipeMenuItem deleteItem = new SwipeMenuItem(InActionActivity.this).
                        setBackgroundColor(getResources().getColor(R.color.logout_btn__text_color)).
                        setHeight(ViewGroup.LayoutParams.MATCH_PARENT).
                        setWidth(280).
                        setText("删除").
                        setTextColor(getResources().getColor(R.color.color_white));
                swipeRightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
            }
        };

        /**
         * 监听点击响应。
         */
        OnItemMenuClickListener onItemMenuClickListener = new OnItemMenuClickListener() {
            // Closes the menu first, then asks the server to delete that row's operation; on
            // success deleteOperationSuccess reloads the list.
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                int direction = menuBridge.getDirection();// 获取菜单在哪侧。
                int position = menuBridge.getPosition();// 获取菜单的位置。

                // Deletion is allowed only while an active procedure id is stored; with an empty
                // id the swipe just closes.
                if (!spf.getString("robotOperationId", "").equals("")) {
                    // 操作此Item。
                    Log.i(TAG, "adapterPosition = " + adapterPosition);
                    DeleteOperationHelper operationHelper = new DeleteOperationHelper(InActionActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // adapterPosition is used directly as an index into mEntityList, which the
                        // adapter was built from, so the two must stay in step.
                        jsonObject.put("robotOperationId", mEntityList.get(adapterPosition).getOperation().getRobotOperationId());

                        String json = jsonObject.toString();
                        operationHelper.deleteOperation(token, accessToken, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 设置监听器。
        rv_procedure.setSwipeMenuCreator(swipeMenuCreator);
        rv_procedure.setOnItemMenuClickListener(onItemMenuClickListener);

        ll_stop_action = findViewById(R.id.ll_stop_action);
        ll_video_call = findViewById(R.id.ll_video_call);
        ll_add_action = findViewById(R.id.ll_add_action);

        rl_map = findViewById(R.id.rl_map);

        iv_map = findViewById(R.id.iv_map);
        iv_mask = findViewById(R.id.iv_mask);

        tv_robotname = findViewById(R.id.tv_robotname);

        // The count label (R.id.text) is absent here; getRobotHistoryProcedureSuccess adds its
        // listener when more than two steps exist.
        iv_back.setOnClickListener(this);

        ll_stop_action.setOnClickListener(this);
        ll_video_call.setOnClickListener(this);
        ll_add_action.setOnClickListener(this);
    }

    /**
     * Dispatches the clicks for back, count label, stop, add step and video call; each branch that
     * talks to the server first checks the stored procedure id or shows a waiting dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Returning home needs the login message, which HomeActivity receives as an extra;
                // with an empty message the click does nothing.
                if (!loginMsg.equals("")) {
                    Intent intent = new Intent(InActionActivity.this, HomeActivity.class);
                    intent.putExtra("loginMsg", loginMsg);

                    startActivity(intent);

                    // Tells the subscriber that handles MSG_EXIT_GROUP to leave the group named by
                    // this robot's f_Id before the screen closes.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
                    Bundle bundle = new Bundle();
                    bundle.putString("groupName", f_Id);
                    messageEvent.setData(bundle);
                    EventBus.getDefault().post(messageEvent);

                    finish();
                }
                break;

            // Toggles the step list between 160 dp and 360 dp and swaps the arrow icon to match;
            // is_large records which height is current.
            case R.id.text:
                if (!is_large) {
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) rv_procedure.getLayoutParams();
                    lp1.height = WidgetController.dip2px(InActionActivity.this, 360);
                    rv_procedure.setLayoutParams(lp1);

                    Drawable top1 = getDrawable(R.mipmap.btn_more2);
                    //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
                    tv_count.setCompoundDrawables(null, null, top1, null);

                    is_large = true;
                } else {
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) rv_procedure.getLayoutParams();
                    lp1.height = WidgetController.dip2px(InActionActivity.this, 160);
                    rv_procedure.setLayoutParams(lp1);

                    Drawable top1 = getDrawable(R.mipmap.btn_more);
                    //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                    top1.setBounds(0, 0, top1.getMinimumWidth(), top1.getMinimumHeight());
                    tv_count.setCompoundDrawables(null, null, top1, null);

                    is_large = false;
                }

                break;
            // Asks for confirmation before stopping; the positive button sends the user id and
            // stored procedure id with the literal "3" to the stop endpoint.
            case R.id.ll_stop_action:
                Log.i(TAG, "  ll_stop_action !!!!!!!!   robotOperationId = " + spf.getString("robotOperationId", ""));

                if (!spf.getString("robotOperationId", "").equals("")) {

                    myDialog = new MyDialog(InActionActivity.this, R.style.MyDialog);
                    myDialog.setTitle(getString(R.string.stop_action));

                    myDialog.setMessage(getString(R.string.stop_task_msg));

                    myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            myDialog.dismiss();

                            String userId = SharedPreferenceUtil.getString(InActionActivity.this, "userId");
                            StopOperationProcedureHelper stopOperationProcedureHelper = new StopOperationProcedureHelper(InActionActivity.this);
                            // The procedure id is read again from preferences at confirm time, so
                            // it reflects any history reload that happened while the dialog was
                            // open.
                            stopOperationProcedureHelper.stopOperationProcedure(userId, spf.getString("robotOperationId", ""), "3", token, accessToken);

                        }
                    });

                    myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }
                break;

            // Opens the add-step dialog with the location and operation choice arrays; its result
            // returns as MSG_CREATE_NEWOPERATION.
            case R.id.ll_add_action:

                Log.i(TAG, "  ll_add_action  robotOperationId = " + spf.getString("robotOperationId", ""));

                if (!spf.getString("robotOperationId", "").equals("")) {

                    Log.i(TAG, where + " , " + locationId + " , " + operation + " , " + operationId);

                    // Any of the four arrays can still be null if the intent never carried it;
                    // they are passed on as they are.
                    addActionFragment = AddActionFragment.newInstance(where, locationId, operation, operationId);
                    addActionFragment.show(getSupportFragmentManager(), "add_action");
                }
                break;

            case R.id.ll_video_call:
                // The device-info reply goes on to the exists check, whose answer opens the call.
                loadDialog = new LoadDialog(InActionActivity.this, R.style.MyDialog);
                loadDialog.setMessage("正在准备链接视频，请稍等。。。");
                loadDialog.setBtn_cancel(false);
                loadDialog.setCancelable(false);
                loadDialog.show();

                // The flag must be set before the request so that getDeviceInfoSuccess takes the
                // video path rather than the status-navigation path.
                videoCall = true;
                deviceInfoHelper = new GetDeviceInfoHelper(InActionActivity.this);
                deviceInfoHelper.getDeviceInfo(f_Id, accessToken);
                break;

            default:
                break;
        }

    }

    /**
     * Refreshes every field from the intent on each resume, keeping old values for missing extras.
     * It then sizes the map, reads the calibration and starts the poll. It finishes by requesting
     * the procedure history.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loginMsg = spf.getString("loginMsg", "");

        if (getIntent().getStringExtra("robotAccountId") != null && !"".equals(getIntent().getStringExtra("robotAccountId"))) {
            robotAccountId = getIntent().getStringExtra("robotAccountId");
        }

        if (getIntent().getStringExtra("mUserId") != null && !"".equals(getIntent().getStringExtra("mUserId"))) {
            mUserId = getIntent().getStringExtra("mUserId");
        }
        if (getIntent().getStringExtra("f_name") != null && !"".equals(getIntent().getStringExtra("f_name"))) {
            f_name = getIntent().getStringExtra("f_name");
        }
        if (getIntent().getStringExtra("f_container") != null && !"".equals(getIntent().getStringExtra("f_container"))) {
            f_container = getIntent().getStringExtra("f_container");
        }

        if (getIntent().getStringExtra("robotConnectionId") != null && !"".equals(getIntent().getStringExtra("robotConnectionId"))) {
            robotConnectionId = getIntent().getStringExtra("robotConnectionId");
        }

        if (getIntent().getStringExtra("mf_Id") != null && !"".equals(getIntent().getStringExtra("mf_Id"))) {
            mf_Id = getIntent().getStringExtra("mf_Id");
        }

        if (getIntent().getStringExtra("token") != null && !"".equals(getIntent().getStringExtra("token"))) {
            token = getIntent().getStringExtra("token");
        }
        if (getIntent().getStringExtra("f_Id") != null && !"".equals(getIntent().getStringExtra("f_Id"))) {
            f_Id = getIntent().getStringExtra("f_Id");
        }
        if (getIntent().getStringExtra("mSconnectionId") != null && !"".equals(getIntent().getStringExtra("mSconnectionId"))) {
            mSconnectionId = getIntent().getStringExtra("mSconnectionId");
        }

        // The procedure id is also persisted, because the delete, stop and add actions read it
        // back from preferences rather than from the field.
        if (getIntent().getStringExtra("robotOperationId") != null && !"".equals(getIntent().getStringExtra("robotOperationId"))) {
            robotOperationId = getIntent().getStringExtra("robotOperationId");

            SharedPreferences.Editor editor = spf.edit();
            editor.putString("robotOperationId", robotOperationId);
            editor.commit();
        }
        if (getIntent().getStringExtra("hospital") != null && !"".equals(getIntent().getStringExtra("hospital"))) {
            hospital = getIntent().getStringExtra("hospital");
        }
        if (getIntent().getStringExtra("hospitalId") != null && !"".equals(getIntent().getStringExtra("hospitalId"))) {
            hospitalId = getIntent().getStringExtra("hospitalId");
        }
        if (getIntent().getStringExtra("department") != null && !"".equals(getIntent().getStringExtra("department"))) {
            department = getIntent().getStringExtra("department");
        }
        if (getIntent().getStringExtra("OperationProcedureId") != null && !"".equals(getIntent().getStringExtra("OperationProcedureId"))) {
            operationProcedureId = getIntent().getStringExtra("OperationProcedureId");

            SharedPreferences.Editor editor = spf.edit();
            editor.putString("operationProcedureId", operationProcedureId);
            editor.commit();
        }
        if (getIntent().getStringExtra("map_url") != null && !"".equals(getIntent().getStringExtra("map_url"))) {
            map_url = getIntent().getStringExtra("map_url");
        }

        if (getIntent().getStringExtra("hardwareId") != null && !"".equals(getIntent().getStringExtra("hardwareId"))) {
            hardwareId = getIntent().getStringExtra("hardwareId");
        }
        Log.i(TAG, "resolution = " + getIntent().getStringExtra("f_resolution"));
        if (getIntent().getStringExtra("f_resolution") != null && !"".equals(getIntent().getStringExtra("f_resolution"))) {
            f_resolution = getIntent().getStringExtra("f_resolution");
        }

        // Array extras are taken whenever non-null, even if empty.
        if (getIntent().getStringArrayExtra("locationId") != null) {
            locationId = getIntent().getStringArrayExtra("locationId");
        }
        if (getIntent().getStringArrayExtra("operationId") != null) {
            operationId = getIntent().getStringArrayExtra("operationId");
        }
        if (getIntent().getStringArrayExtra("where") != null) {
            where = getIntent().getStringArrayExtra("where");
        }
        if (getIntent().getStringArrayExtra("operation") != null) {
            operation = getIntent().getStringArrayExtra("operation");
        }

        // The access token comes from shared preferences, while token comes from the intent; both
        // go to most server calls.
        accessToken = SharedPreferenceUtil.getString(this, "accessToken");

        // The map image is requested only when a container name exists; the result arrives in
        // getImageSuccess1.
        if (!(f_container == null) && !(f_container.equals("")))
            new ImageHelper(this).getImage(accessToken, f_container, map_url);

        // 分辨率格式为 宽*高
        if (f_resolution != null && f_resolution.contains("*")) {
            // Resolution must be "width*height" with numeric parts; e.g. "1984*1000" gives
            // initWidth 1984 and initHeight 1000. A non-numeric part makes parseFloat throw.
            initWidth = Float.parseFloat(f_resolution.split("\\*")[0]);
            initHeight = Float.parseFloat(f_resolution.split("\\*")[1]);
        }

        // Example: 1984*1000 gives newh = 992 / 1.984 = 500 and both ratios 0.5. With no
        // resolution both sizes stay 0, and the ratios and height come out non-finite.
        neww = 992;
        newh = (neww / (initWidth / initHeight));
        wbili = neww / initWidth;
        hbili = newh / initHeight;

        Log.d(TAG, "wbili = " + wbili + " ,hbili = " + hbili);

        // The map container is resized to the computed display size so the marker's pixel offsets
        // line up with the image.
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rl_map.getLayoutParams();// 获取当前控件的布局对象
        lp2.width = (int) neww;// 设置当前控件宽
        lp2.height = (int) newh;// 设置当前控件高
        rl_map.setLayoutParams(lp2);// 将设置好的布局参数应用到控件中

        // Defaults to true when the extra is absent.
        is_self = getIntent().getBooleanExtra("is_self", true);

        // Map origin and units-per-pixel scaling for converting robot coordinates to map pixels;
        // each defaults to -1 when the extra is missing.
        Scaling = getIntent().getFloatExtra("Scaling", -1);
        X = getIntent().getFloatExtra("X", -1);
        Y = getIntent().getFloatExtra("Y", -1);
        Z = getIntent().getFloatExtra("Z", -1);

        tv_robotname.setText(f_name);


        Log.i(TAG, "mapname = " + mapname + "hospitalId = " + hospitalId);


        // The task runs on the Timer's own thread with no initial delay and repeats every 3000 ms;
        // each run builds a new helper and requests the pose by hardware id.
        timer = new Timer();
        // 每3秒获取一次机器人位置
        positionTimerTask = new TimerTask() {
            @Override
            public void run() {
                GetRobotPositionHelper getRobotPositionHelper = new GetRobotPositionHelper(InActionActivity.this);
                getRobotPositionHelper.getRobotPosition(token, accessToken, hardwareId);
            }
        };
        timer.schedule(positionTimerTask, 0, 3 * 1000);

        // Loads the robot's procedure history with the literal "1"; the reply fills the step list
        // and sets the stored procedure id.
        new RobotHistoryProcedureHelper(this).getRobotHistoryProcedure(robotAccountId, "1", token, accessToken);
    }

    /**
     * Runs the superclass back handling, then the same go-home and leave-group steps as the back
     * button, but only when the login message is non-empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (!loginMsg.equals("")) {
            Intent intent = new Intent(InActionActivity.this, HomeActivity.class);
            intent.putExtra("loginMsg", loginMsg);

            startActivity(intent);

            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
            Bundle bundle = new Bundle();
            bundle.putString("groupName", f_Id);
            messageEvent.setData(bundle);
            EventBus.getDefault().post(messageEvent);

            finish();
        }
    }

    /**
     * Cancelling stops the position poll; a cancelled Timer cannot be reused, which is why
     * onResume makes a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Unregisters before the superclass teardown so no event reaches this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Handles app-wide messages on the main thread: task state, moves, failures, new-step requests
     * and navigation. Several branches still wrap view work in runOnUiThread, which then runs it
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getCode()) {
            // A video task exists, so the add-step button is hidden.
            case ClientConstant.MSG_HAS_VIDEO_TASK:
                ll_add_action.setVisibility(View.GONE);
                break;

            case ClientConstant.MSG_END_TASK:
                Log.i(TAG, "TaskEnd!!!!!!!!!! ");

                // If a dialog is already showing, nothing happens and the stored procedure id is
                // kept.
                if (myDialog != null && myDialog.isShowing()) {
                } else {
                    myDialog = new MyDialog(InActionActivity.this, R.style.MyDialog);
                    myDialog.setTitle("提示");

                    myDialog.setMessage("机器人已完成当前所有任务。");

                    myDialog.setPositiveOnclicListener("结束", new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            myDialog.dismiss();

                            if (!loginMsg.equals("")) {
                                Intent intent = new Intent(InActionActivity.this, HomeActivity.class);
                                intent.putExtra("loginMsg", loginMsg);

                                startActivity(intent);

                                finish();
                            }
                        }
                    });

                    myDialog.setNegativeOnclicListener("发起新任务", new MyDialog.onNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            myDialog.dismiss();

                            Log.d(TAG, "robotConnectionId = " + robotConnectionId);

                            String accessToken = SharedPreferenceUtil.getString(InActionActivity.this, "accessToken");

                            deviceInfoHelper = new GetDeviceInfoHelper(InActionActivity.this);
                            deviceInfoHelper.getDeviceInfo(f_Id, accessToken);
                        }
                    });
                    myDialog.show();

                    // Clearing the stored id disables delete, stop and add until a later history
                    // reload or intent stores a new one.
                    SharedPreferences.Editor editor4 = spf.edit();
                    editor4.putString("robotOperationId", "");
                    editor4.commit();
                }

                break;

            // The server's instructions changed, so the history and step list are reloaded.
            case ClientConstant.MSG_UPDATE_INSTRUCTION:
                Log.d(TAG, "");
                new RobotHistoryProcedureHelper(this).getRobotHistoryProcedure(robotAccountId, "1", token, accessToken);
                break;

            // Goes home and leaves the group unconditionally, without the login-message check the
            // other home paths use.
            case ClientConstant.MSG_FINISH:
                Log.i(TAG, "MSG_FINISH===============================");

                Intent intent = new Intent(InActionActivity.this, HomeActivity.class);
                intent.putExtra("loginMsg", loginMsg);

                startActivity(intent);

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
                Bundle bundle1 = new Bundle();
                bundle1.putString("groupName", f_Id);
                messageEvent.setData(bundle1);
                EventBus.getDefault().post(messageEvent);

                finish();
                break;

            case ClientConstant.MSG_SHOW_VIDEO_DIALOG:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any existing dialog is dismissed and dropped first, so only the arrival
                        // dialog remains.
                        if (myDialog != null) {
                            if (myDialog.isShowing()) {
                                myDialog.dismiss();
                            }

                            myDialog = null;
                        }


                        myDialog = new MyDialog(InActionActivity.this, R.style.MyDialog);
                        myDialog.setTitle("提示");
                        myDialog.setMessage("已到达指定位置，请确认是否进行视频会诊");

                        myDialog.setPositiveOnclicListener("开始会诊", new MyDialog.onPositiveClicListener() {
                            @Override
                            public void onPositiveClick() {
                                myDialog.dismiss();

                                Intent intent = new Intent(InActionActivity.this, VideoActivity.class);

                                intent.putExtra("F_Id", f_Id);
                                intent.putExtra("mf_Id", mf_Id);
                                intent.putExtra("HardwareId", hardwareId);
                                intent.putExtra("robotConnectionId", robotConnectionId);
                                intent.putExtra("RobotAccountId", robotAccountId);
                                intent.putExtra("Hospital", hospital);
                                intent.putExtra("Department", department);

                                intent.putExtra("token", token);
                                // From this path the video screen joins the group with joingroup
                                // true and fromtask false, the reverse of the video-button path.
                                intent.putExtra("joingroup", true);
                                intent.putExtra("fromtask", false);

                                startActivity(intent);

                                finish();
                            }
                        });

                        myDialog.setNegativeOnclicListener("取消", new MyDialog.onNegativeClickListener() {
                            @Override
                            public void onNegativeClick() {
                                myDialog.dismiss();
                                // Declining the consultation closes this screen with no further
                                // navigation.
                                InActionActivity.this.finish();
                            }
                        });

                        myDialog.showSecondTitle(false);
                        myDialog.show();
                    }
                });
                break;

            // Requests device info with videoCall unset, so the reply goes to the status check
            // that may open StartActionActivity.
            case ClientConstant.MSG_NEW_TASK:
                Log.i(TAG, "MSG_NEW_TASK===============================");
                String accessToken1 = SharedPreferenceUtil.getString(InActionActivity.this, "accessToken");
                deviceInfoHelper = new GetDeviceInfoHelper(this);
                deviceInfoHelper.getDeviceInfo(f_Id, accessToken1);

                break;

            // Redraws the marker in blue at the last position and heading without waiting for the
            // next poll.
            case ClientConstant.MSG_STOP_MOVE:
                isMoving = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_blue_position);
                        Bitmap bitmap1 = rotateBitmap(bitmap, hudu);
                        iv_mask.setImageBitmap(bitmap1);
                        WidgetController.setLayout(iv_mask, (int) lx, (int) ly);
                    }
                });

                break;

            // Same redraw as the stop case, but with the orange icon while moving.
            case ClientConstant.MSG_START_MOVE:
                isMoving = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_oringe_position);
                        Bitmap bitmap1 = rotateBitmap(bitmap, hudu);
                        iv_mask.setImageBitmap(bitmap1);
                        WidgetController.setLayout(iv_mask, (int) lx, (int) ly);
                    }
                });

                break;

            // Charge-dock and unreachable failures share showdialog, giving the user the choice to
            // end or start a new task.
            case ClientConstant.MSG_EXC_CHARGE:
                showdialog("未检测到充电桩，请检查充电桩位置并确认周围是否有遮挡物!");

                break;

            case ClientConstant.MSG_UNREACHABLE:
                Log.i(TAG, "MSG_UNREACHABLE===============================");
                showdialog("机器人无法到达该位置，请检查后重试！");

                break;

            // Builds the add-step request from the dialog's bundle: the stored procedure id, an
            // instruction list, the next sort number, the user and the site.
            case ClientConstant.MSG_CREATE_NEWOPERATION:
                try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("operationProcedureId", spf.getString("robotOperationId", ""));
                        JSONArray result = new JSONArray();
                        // The new step goes after the highest known sort; e.g. maxSort 3 gives
                        // sort 4, and 0 with no history gives 1.
                        sort = maxSort+1;

                        // With confirmation the per-step order is Location 1, Check 2, Operation
                        // 3, even though Check is put into the array first.
                        if (event.getData().getBoolean("confirm")){
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("Type", "Check");
                            jsonObject2.put("InstructionId", "");
                            jsonObject2.put("InstructionName", "是否确认");
                            // The Check entry's empty InstructionId marks it as having no
                            // server-side instruction record.
                            jsonObject2.put("Sort", "2");
                            result.put(jsonObject2);

                            // A missing location or operation id skips that entry, so the list may
                            // hold only the Check step.
                            if (event.getData().getString("locationId") != null) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("Type", "Location");
                                jsonObject1.put("InstructionId", event.getData().getString("locationId"));
                                jsonObject1.put("InstructionName", event.getData().getString("location"));
                                jsonObject1.put("Sort", "1");
                                result.put(jsonObject1);
                            }

                            if (event.getData().getString("operationId") != null) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("Type", "Operation");
                                jsonObject1.put("InstructionId", event.getData().getString("operationId"));
                                jsonObject1.put("InstructionName", event.getData().getString("operation"));
                                jsonObject1.put("Sort", "3");
                                result.put(jsonObject1);
                            }

                        }else {
                            // Without confirmation only Location (order 1) and Operation (order 2)
                            // are added, each only if its id is present.
                            if (event.getData().getString("locationId") != null) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("Type", "Location");
                                jsonObject1.put("InstructionId", event.getData().getString("locationId"));
                                jsonObject1.put("InstructionName", event.getData().getString("location"));
                                jsonObject1.put("Sort", "1");
                                result.put(jsonObject1);
                            }

                            if (event.getData().getString("operationId") != null) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("Type", "Operation");
                                jsonObject1.put("InstructionId", event.getData().getString("operationId"));
                                jsonObject1.put("InstructionName", event.getData().getString("operation"));
                                jsonObject1.put("Sort", "2");
                                result.put(jsonObject1);
                            }
                        }

                        // On success addRobotOperationSuccess reloads the history, which refreshes
                        // the list and maxSort.
                        jsonObject.put("instructionList", result);
                        jsonObject.put("sort", String.valueOf(sort));
                        jsonObject.put("userId", SharedPreferenceUtil.getString(InActionActivity.this, "userId"));

                        Log.i(TAG, "hospital = "+hospital+" ,department = "+department+" ,sort = "+sort);

                        jsonObject.put("hospital", hospital);
                        jsonObject.put("department", department);

                        String json = jsonObject.toString();
                        Log.i(TAG, "json = "+json);


                        new AddrobotOperationHelper(InActionActivity.this)
                                .addRobotOperation(token, accessToken, json);

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /**
     * Shows an end-or-new-task dialog with the given message, used for failures and after a stop.
     */
    private void showdialog(String message) {
        // A dialog still showing is closed before the new one takes the field.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }


        myDialog = new MyDialog(InActionActivity.this, R.style.MyDialog);
        myDialog.setTitle("提示");

        myDialog.setMessage(message);

        // Ending goes home and leaves the group, but only when the login message is non-empty;
        // otherwise the dialog just closes.
        myDialog.setPositiveOnclicListener("结束", new MyDialog.onPositiveClicListener() {
            @Override
            public void onPositiveClick() {
                myDialog.dismiss();

                if (!loginMsg.equals("")) {
                    Intent intent = new Intent(InActionActivity.this, HomeActivity.class);
                    intent.putExtra("loginMsg", loginMsg);

                    startActivity(intent);

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("groupName", f_Id);
                    messageEvent.setData(bundle2);
                    EventBus.getDefault().post(messageEvent);

                    finish();
                }
            }
        });

        // A new task starts from a fresh device-info request with the stored access token, leading
        // to the status check in getDeviceInfoSuccess.
        myDialog.setNegativeOnclicListener("发起新任务", new MyDialog.onNegativeClickListener() {
            @Override
            public void onNegativeClick() {
                myDialog.dismiss();

                String accessToken = SharedPreferenceUtil.getString(InActionActivity.this, "accessToken");
                deviceInfoHelper = new GetDeviceInfoHelper(InActionActivity.this);
                deviceInfoHelper.getDeviceInfo(f_Id, accessToken);

            }
        });

        myDialog.show();
    }

    /**
     * Parses the pose strings to floats, so a non-numeric value makes parseFloat throw and skips
     * the redraw.
     */
    @Override
    public void getRobotPositionSuccess(Position data) {
        positionX = Float.parseFloat(data.getF_X());
        positionY = Float.parseFloat(data.getF_Y());
        positionZ = Float.parseFloat(data.getF_Z());

        // Converts the heading from radians to degrees and negates it for the rotation; e.g. Z =
        // 1.5708 gives about -90.
        hudu = -(positionZ * 180 / 3.141593f);

        getpoint();
    }

    /**
     * Marker rotation in degrees from the last pose; the move-state handlers reuse it when they
     * redraw.
     */
    float hudu;

    /**
     * Maps the world pose to display pixels using the origin, the scaling and the display ratios,
     * then redraws the marker.
     */
    public void getpoint() {
        // 30 / 3 is integer division, giving 10 px of offset. Example: X 0, Scaling 0.05,
        // positionX 5, ratio 0.5 gives 5 / 0.05 = 100, then 50, then lx 40.
        lx = (((positionX - X) / Scaling) * wbili) - 30 / 3;
        // The Y axis is flipped against the image rows. Example: initHeight 1000, Y 0, positionY
        // 10, Scaling 0.05 gives 1000 - 200 = 800, then 400, then ly 390.
        ly = ((initHeight + ((Y - positionY) / Scaling)) * hbili) - 30 / 3;

        Log.d(TAG, "lx ======" + lx + " , ly ====== " + ly);

        // View updates are posted to the main thread with runOnUiThread, so they work on whatever
        // thread the reply arrives.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap1;
                // The icon is chosen from the last move event, so the colour stays consistent
                // across polls.
                if (isMoving){
                    bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_oringe_position);
                }else {
                    bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_blue_position);
                }

                Bitmap bitmap = rotateBitmap(bitmap1, hudu);

                iv_mask.setImageBitmap(bitmap);
                WidgetController.setLayout(iv_mask, (int) lx, (int) ly);
            }
        });
    }

    /**
     * Receives device info for both the video button and the new-task paths; videoCall decides
     * which path runs.
     */
    @Override
    public void getDeviceInfoSuccess(RobotAccountModel data) {

        // This local shadows the field: the reply's id goes to the exists check, while the intent
        // below uses the field through this.f_Id.
        String f_Id = data.getF_Id();
        String status = data.getF_Status();
        // A reply to the video-call button goes on to the exists check instead.
        if (videoCall) {
            videoCall = false;
            accountModel = data;
            new GetIsExitHelper(this).getIsExit(mSconnectionId, mUserId, f_Id, accessToken);
            return;
        }

        Log.i(TAG, "status = " + status);

        // Only status "1" or "5" leads to the start screen; any other status leaves this screen as
        // it is.
        if (status.equals("1") || status.equals("5")) {
            Intent intent2 = new Intent(InActionActivity.this, StartActionActivity.class);

            intent2.putExtra("robotConnectionId", robotConnectionId);
            intent2.putExtra("mSconnectionId", mSconnectionId);
            intent2.putExtra("mUserId", mUserId);
            // The field f_Id is sent as both F_Id and RobotAccountId, not robotAccountId.
            intent2.putExtra("F_Id", this.f_Id);
            intent2.putExtra("mf_Id", mf_Id);
            intent2.putExtra("F_name", f_name);
            intent2.putExtra("RobotAccountId", this.f_Id);
            intent2.putExtra("HardwareId", hardwareId);

            intent2.putExtra("Department", department);
            intent2.putExtra("Hospital", hospital);

            Log.d(TAG, "hospitalId = " + hospitalId);
            intent2.putExtra("HospitalId", hospitalId);
            intent2.putExtra("token", token);

            intent2.putExtra("is_self", true);
            intent2.putExtra("robot_status", status);

            startActivity(intent2);
            finish();
        }
    }

    /**
     * Resets the video flag so the next reply is not taken for a video request, closes the waiting
     * dialog and shows the error text.
     */
    @Override
    public void getDeviceInfoFail(String msg) {
        videoCall = false;
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        Toast.makeText(InActionActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the stop as user-initiated, tells other subscribers through
     * MSG_STOP_OPERATION_PROCEDURE, then offers the end-or-new-task dialog.
     */
    @Override
    public void stopOperationProcedureSuccess() {
        Log.i(TAG, "stopOperationProcedureSuccess !!!!!!!");

        my_stop = true;
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_STOP_OPERATION_PROCEDURE);
        Bundle bundle = new Bundle();
        bundle.putBoolean("my_stop", my_stop);
        messageEvent.setData(bundle);
        EventBus.getDefault().post(messageEvent);

        showdialog("任务已被终止！");
    }

    /**
     * Uses only the first procedure in the reply. It stores its id, step count, highest and last
     * sort, and rebuilds the list. An empty reply leaves everything unchanged.
     */
    @Override
    public void getRobotHistoryProcedureSuccess(List<Objects> data) {
        // The stored procedure id is overwritten by the newest history, which re-enables actions
        // after MSG_END_TASK cleared it.
        if (data.size() > 0) {
            count = data.get(0).getOperationList().size();
            robotOperationId = data.get(0).getOperationProcedureId();
            SharedPreferences.Editor editor = spf.edit();
            editor.putString("robotOperationId", robotOperationId);
            editor.commit();

            for (int i = 0; i < data.get(0).getOperationList().size(); i++) {
                // Compares against the kept maxSort rather than a fresh 0, so the result is never
                // lower than before this reply.
                if (data.get(0).getOperationList().get(i).getOperation().getSort() > maxSort) {
                    maxSort = data.get(0).getOperationList().get(i).getOperation().getSort();
                }
            }
            Log.i(TAG, "count = " + count + " , maxSort = " + maxSort);

            // Read from the list's last element, so it reflects list order rather than the largest
            // sort.
            if (count > 0) lastoperationSort = data.get(0).getOperationList().get(data.get(0).getOperationList().size() - 1).getOperation().getSort();

            // The field is replaced before the UI runnable runs, and the delete handler later
            // indexes this same list.
            mEntityList = data.get(0).getOperationList();

            // A new layout manager and adapter are set on every reload instead of notifying the
            // old adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 布局管理器。
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(InActionActivity.this);
                    // 设置布局管理器。
                    activityAdapter = new ActivityAdapter(InActionActivity.this, mEntityList);
                    rv_procedure.setLayoutManager(mLayoutManager);
                    rv_procedure.setAdapter(activityAdapter);

                    tv_count.setText("共" + String.valueOf(count) + "个任务");

                    // Once attached, the tap listener is not removed, even if a later reload has
                    // two steps or fewer.
                    if (count > 2) {
                        tv_count.setOnClickListener(InActionActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Stores the new operation id and posts it as a JSON {"Type":"task","Result":id} with the
     * token and account id, for a subscriber to send on.
     */
    @Override
    public void createActionSuccess(String data) {
        robotOperationId = data;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "task");
            jsonObject.put("Result", data);
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setCode(ClientConstant.MSG_SEND_OPERATIONID);
            Bundle bundle1 = new Bundle();
            bundle1.putString("json", jsonObject.toString());
            bundle1.putString("token", token);
            bundle1.putString("robotAccountId", robotAccountId);
            messageEvent.setData(bundle1);
            EventBus.getDefault().post(messageEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createActionFail(String msg) {
        Log.i(TAG, "createActionFail : " + msg);
    }

    /**
     * The reply data is not read; a history reload brings the new step into the list and into
     * maxSort.
     */
    @Override
    public void addRobotOperationSuccess(String data) {
        new RobotHistoryProcedureHelper(this).getRobotHistoryProcedure(robotAccountId, "1", token, accessToken);
    }


    /**
     * Refreshes the list so adapter positions match the server again, then confirms with a toast.
     */
    @Override
    public void deleteOperationSuccess() {
        new RobotHistoryProcedureHelper(this).getRobotHistoryProcedure(robotAccountId, "1", token, accessToken);

        Toast.makeText(InActionActivity.this, "删除活动成功", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void getIsExitSuccess(boolean isExit) {
        // isExit false: status "1" opens the video screen with joingroup false and fromtask
        // true, "2" or "3" shows a toast, and any other status only closes the loading dialog.
        // isExit true: the dialog closes and the toast shows.
        if (!isExit) {

            // accountModel was saved in getDeviceInfoSuccess just before the exists check, so it
            // is set whenever this reply follows the video button.
            String status = accountModel.getF_Status();
            if (status.equals("1")) {

                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }

                Intent intent = new Intent(InActionActivity.this, VideoActivity.class);

                intent.putExtra("F_Id", f_Id);
                intent.putExtra("mf_Id", mf_Id);
                intent.putExtra("HardwareId", hardwareId);
                intent.putExtra("robotConnectionId", robotConnectionId);
                intent.putExtra("RobotAccountId", robotAccountId);
                intent.putExtra("Hospital", hospital);
                intent.putExtra("Department", department);

                intent.putExtra("token", token);
                intent.putExtra("joingroup", false);
                intent.putExtra("fromtask", true);

                startActivity(intent);

            } else if (status.equals("2") || status.equals("3")) {
                Toast.makeText(InActionActivity.this, getString(R.string.msg_robot_woking), Toast.LENGTH_SHORT).show();
            }

            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        } else {
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            Toast.makeText(InActionActivity.this, getString(R.string.msg_robot_woking), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getIsExitFail(String msg) {

    }

    /**
     * Returns null for a null bitmap; otherwise a new bitmap rotated by alpha degrees with
     * filtering. Its size encloses the rotated image, so 90° swaps width and height.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(alpha);

        // 围绕原地进行旋转
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    @Override
    public void getImageSuccess(InputStream inputStream) {

    }

    /**
     * Loads the saved map file into the map view on the main thread; the path is appended to the
     * app's data directory.
     */
    @Override
    public void getImageSuccess1(String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext()).load("/data/data/com.branovan.airfaceclient/"+path).into(iv_map);
            }
        });

    }
}
