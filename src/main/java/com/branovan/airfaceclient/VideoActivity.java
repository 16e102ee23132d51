/*
 * Runs one remote video session: the screen joins a messaging group, waits for a start event,
 * fetches a channel token, binds its uid and then joins a live RTC channel as a broadcaster. Each
 * remote uid the engine reports is looked up by role. Members of type robot, mini, user,
 * androidShare or share go into list, whose first entry fills the main view while the rest become
 * clickable thumbnails. A tingzhen member is audio only and stays muted outside auscultation mode.
 * Rocker, height, angle and handheld commands are posted on EventBus as MessageEvents carrying
 * JSON strings. Timers limit the join to 10 seconds, refresh a clock offset each minute and repeat
 * direction commands while the rocker is held.
 */
package com.branovan.airfaceclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.branovan.airfaceclient.bean.LiveUserInfo;
import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.bean.UserMode;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.helper.AuthHelper;
import com.branovan.airfaceclient.helper.BindUidHelper;
import com.branovan.airfaceclient.helper.CreateActionHelper;
import com.branovan.airfaceclient.helper.GetDeviceInfoHelper;
import com.branovan.airfaceclient.helper.GetGroupMessageHelper;
import com.branovan.airfaceclient.helper.GetUserInfoHelper;
import com.branovan.airfaceclient.helper.SyncTimeHelper;
import com.branovan.airfaceclient.helper.UpdateOPSHelper;
import com.branovan.airfaceclient.presenter.AgoraTokenPresenter;
import com.branovan.airfaceclient.presenter.BindUidPresenter;
import com.branovan.airfaceclient.presenter.CreateActionPresenter;
import com.branovan.airfaceclient.presenter.DeviceInfoPresenter;
import com.branovan.airfaceclient.presenter.GetUserInfoPresenter;
import com.branovan.airfaceclient.presenter.GroupMessagePresenter;
import com.branovan.airfaceclient.presenter.SyncTimePresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.utils.WidgetController;
import com.branovan.airfaceclient.view.AuscaltationDialog;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;
import com.branovan.airfaceclient.view.RockerView;
import com.branovan.airfaceclient.view.VerticalSeekBar;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements View.OnClickListener, GroupMessagePresenter, DeviceInfoPresenter, View.OnTouchListener, CreateActionPresenter, AgoraTokenPresenter, BindUidPresenter, GetUserInfoPresenter, SyncTimePresenter {

    private static final String TAG = "VideoActivity";
    private ImageButton btn_mini, btn_mute, btn_mic_mute, btn_camera, btn_disconnect, btn_auscaltation;
    private Button btn_mode;
    private FlexboxLayout flexboxLayout;
    private FrameLayout fl_main, fl_01;
    private LinearLayout ll_mini, ll_camera, ll_mute, ll_mic_mute, ll_tingzhen, ll_angle;
    private FrameLayout ll_fangxiang;
    private RockerView rockerView;
    private RelativeLayout ll_height;
    private ImageButton btn_up, btn_down;
    private ImageView iv_sign_main, iv_sign_me;
    private VerticalSeekBar verticalSeekBar;
    private RtcEngine mRtcEngine;
    /**
     * muid is this client's own channel uid as text, set in onJoinChannelSuccess and sent in the
     * hangOnMini request. minideviceId and miniConnectionId are filled during the handheld hang-on
     * and reused by closemini. The intent-backed ids stay null when their extra is missing or
     * empty.
     */
    private String userId, deviceId, miniConnectionId, minideviceId, muid, miniuid, miniaccount, HardwareId, RobotAccountId, Hospital, Department, token,roomId;
    /**
     * is_action selects which control panel btn_mode shows. isMute tracks the local microphone and
     * isSilence tracks all remote audio. isMini is true while a handheld member is in the session.
     */
    private boolean is_action = false, isMute = false, isMini = false, isSilence = false;
    private UpdateOPSHelper updateOPSHelper;
    private GetGroupMessageHelper getGroupMessageHelper;
    private GetDeviceInfoHelper getDeviceInfoHelper;
    /**
     * GMType tells getGroupMessageSuccess which request it is answering: "checkFirst" for the one
     * sent on join, and anything else for a handheld lookup. mf_Id0 is the mf_Id extra from the
     * intent, which is replayed on rejoin. mf_Id comes from the MSG_INFO event.
     */
    private String GMType, listMessage, operationProcedureId, F_Id, mf_Id, mf_Id0, connectionId, groupName, grouplist, robotConnectionId;
    /**
     * joingroup and fromtask come from intent extras and default to false. inchannel follows the
     * engine's join and leave callbacks. ismini is only read in closemini, where it decides
     * whether the main view is rebuilt.
     */
    private boolean inchannel = false, ismini = true, islocal = true, joingroup = true, fromtask = false;
    /**
     * X and Y hold the last shaped rocker position, with X in [-0.3, 0.5] and Y in [-0.7, 0.7].
     * The direction timer thread reads them every 200 ms.
     */
    private float X = 0, Y = 0;
    /**
     * uId is whichever uid updateFL last placed in the main view. miniUid and tingzhenUid are the
     * latest uids reported for those roles. All three default to 0 until set.
     */
    private int miniUid, uId, tingzhenUid;
    /**
     * Holds the uids of the video members in display order. Index 0 is drawn in fl_main and every
     * later index becomes a thumbnail in flexboxLayout.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Thumbnail size in dp. setWH sets it from the member count, and updateFL converts it to
     * pixels with dip2px.
     */
    private float width = 200f, height = 120f;
    private LoadDialog loadDialog, loadDialog1;
    private MyDialog myDialog, connectionLostDialog;
    private AuscaltationDialog auscaltationDialog;
    /**
     * Entries here are only ever removed in the shown code, in onUserOffline.
     */
    private List<LiveUserInfo> userList = new ArrayList<>();
    /**
     * Set when a tingzhen member is found in newUserList. It stays set until MSG_TINGZHEN_OUT
     * clears it, so later presses of the stethoscope button open the dialog without needing a
     * fresh match.
     */
    private boolean is_AUSC = false;
    /**
     * The group roster rebuilt from each MSG_GRUPTLIST event as uid and role string pairs. The
     * auscultation mute rules walk it, matching the role "tingzhen" against all the other roles.
     */
    private List<LiveUserInfo> newUserList = new ArrayList<>();
    /**
     * timer is the single 10 s join timeout. syncTimeTimer repeats the clock sync. directionTimer
     * is recreated on each rocker press. timer1 is only cancelled in the shown code.
     */
    private Timer timer, timer1, syncTimeTimer, directionTimer;
    private TimerTask task, task1, syncTimeTask, directionTask;
    /**
     * shareId starts at -1 so that no real uid matches it until getUserInfoSuccess sees an
     * androidShare member. signalrId is read from preferences in initView.
     */
    private int shareId = -1, signalrId;
    private CreateActionHelper createActionHelper;
    private String agoraToken;
    /**
     * The uid returned with the channel token. MSG_GRUPTLIST compares it with the first "user"
     * entry to grant control.
     */
    int mUid;
    private UserInfo userinfo;
    /**
     * inTingzhen is true while the auscultation dialog is open. It flips every mute rule so that
     * only the tingzhen member is heard.
     */
    private boolean has_permission = false, is_androidshared = false,androidshare_on = false,inTingzhen = false;
    private SharedPreferences spf;
    /**
     * Server clock minus phone clock in milliseconds, estimated by syncTimeSuccess. Only the
     * rocker direction timestamps add it. The height and angle timestamps use the raw phone time.
     */
    private long offset = 0;


    /**
     * Timer threads and EventBus events send message codes here so that the toasts, dialogs and
     * exit all run on the thread that created the handler, which is the activity's construction
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // video connection timed out
                case ClientConstant.MSG_CONNECTED_TIMEOUT:

                    Toast.makeText(VideoActivity.this, "\u89c6\u9891\u8fde\u63a5\u8d85\u65f6,\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                    // Reached only when the 10 s join timer fires before MSG_START_VIDEO,
                    // MSG_JOIN_FAIL or MSG_ROBOT_OFFLINE cancels it. exitvideo finishes the screen
                    // and reports the procedure.
                    exitvideo();

                    break;

                // handheld (mini) connection timed out
                case ClientConstant.MSG_MINI_CONNECTED_TIMEOUT:
                    Toast.makeText(VideoActivity.this, "\u624b\u6301\u7aef\u8fde\u63a5\u8d85\u65f6!", Toast.LENGTH_SHORT).show();
                    // Called without a null check. loadDialog1 must already exist whenever this
                    // message code is sent.
                    loadDialog1.dismiss();

                    break;

                // signal connection restored
                case ClientConstant.MSG_SIGNAL_CONNECTED:

                    Log.i(TAG, "MSG_SIGNAL_CONNECTED!!!!!!!!   connectionLostDialog = " + connectionLostDialog.toString());
                    if (connectionLostDialog != null) {
                        if (connectionLostDialog.isShowing()) {
                            connectionLostDialog.dismiss();
                        }
                    }

                    // On reconnect the same MSG_JOIN_GROUP is posted as in onCreate, with the
                    // intent's F_Id and mf_Id, but isRejoin is "true" instead of "" so the
                    // receiver can tell a rejoin from the first join.
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_JOIN_GROUP);
                    Bundle bundle = new Bundle();
                    bundle.putString("F_Id", F_Id);
                    bundle.putString("mf_Id", mf_Id0);
                    bundle.putString("isRejoin", "true");
                    bundle.putString("robotConnectionId", robotConnectionId);
                    messageEvent.setData(bundle);
                    EventBus.getDefault().post(messageEvent);

                    break;

                // signal connection lost
                case ClientConstant.MSG_SIGNAL_DISCONNECTED:
                    // Stops the repeating direction commands when the link drops. Otherwise the
                    // timer would keep posting moves while no connection exists, even if the
                    // finger is still on the rocker.
                    if (directionTimer != null) {
                        directionTimer.cancel();
                        directionTimer = null;
                    }

                    // connectionLostDialog is created in onCreate before anything can post here.
                    connectionLostDialog.setTitle("\u63d0\u793a");
                    connectionLostDialog.setMessage("\u4e0e\u670d\u52a1\u5668\u8fde\u63a5\u65ad\u5f00\uff0c\u8bf7\u91cd\u542fAPP\uff01");
                    // Confirming leaves the video through exitvideo. Cancelling only closes the
                    // dialog and keeps the session running.
                    connectionLostDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            exitvideo();
                            connectionLostDialog.dismiss();
                        }
                    });

                    connectionLostDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            connectionLostDialog.dismiss();
                        }
                    });
                    connectionLostDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Engine callbacks drive the session. A successful join reports the uid and starts the action
     * record. Decoded remote streams trigger a role lookup, and offline events shrink the layout.
     */
    private IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i(TAG, "onJoinChannelSuccess uid = " + uid + ",list.size() = "+list.size());
            if (loadDialog != null) {
                loadDialog.dismiss();
            }
            // inchannel is only logged in onDestroy. Leaving the channel there happens whatever
            // its value.
            inchannel = true;
            muid = String.valueOf(uid);

            // Posts the engine-assigned uid together with the phone's current time, without the
            // sync offset.
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setCode(ClientConstant.MSG_SEND_UID);
            Bundle bundle = new Bundle();
            bundle.putString("uid", muid);
            bundle.putString("timestamp",String.valueOf(System.currentTimeMillis()));
            messageEvent.setData(bundle);
            EventBus.getDefault().post(messageEvent);

            // The action payload is an array with one object, whose InstructionList holds a single
            // RemoteVideo instruction with Sort 1 and an empty InstructionId. If put throws, the
            // partly built array is still sent.
            JSONArray result_array = new JSONArray();
            JSONArray instructionList = new JSONArray();
            JSONObject instruction = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                instruction.put("Type", "RemoteVideo");
                instruction.put("InstructionId", "");
                instruction.put("InstructionName", "\u89c6\u9891");
                instruction.put("Sort", 1);
                instructionList.put(instruction);
                jsonObject.put("InstructionList", instructionList);
                result_array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String accessToken = SharedPreferenceUtil.getString(VideoActivity.this, "accessToken");
            // deviceId is whatever MSG_INFO last delivered, and is still null if that event has
            // not arrived. GMType is set to "checkFirst" right after the request is sent, and
            // getGroupMessageSuccess reads it when the answer arrives.
            new GetGroupMessageHelper(VideoActivity.this).getGroupMessage(deviceId, accessToken);
            GMType = "checkFirst";

            // The id returned by createActionSuccess becomes operationProcedureId, which exitvideo
            // later reports with status "2". Until that answer arrives, exitvideo reports null.
            createActionHelper = new CreateActionHelper(VideoActivity.this);
            createActionHelper.CreateAction(userId, HardwareId, RobotAccountId, Hospital, Department, "", result_array.toString(),
                    token, accessToken);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            // Runs after leaveChannel, for example from onDestroy. Nothing else reacts to it.
            inchannel = false;
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.i(TAG, "onUserJoined !!!   uid = " + uid);


        }


        @Override
        public void onUserOffline(final int uid, int reason) {
            Log.i(TAG, "onUserOffline  uid = " + uid);

            // The list and view changes are run through runOnUiThread so they happen on the main
            // thread together with the rest of the layout code.
            VideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the role flags lets the handheld button start a new hang-on and
                    // lets the handheld flow run again after a screen share ends.
                    if (uid == miniUid) {
                        isMini = false;
                    }
                    if (uid == shareId) {
                        is_androidshared = false;

                    }
                    // Every entry whose uid string matches is removed from the member lists and
                    // from the video list, so none of the three still names the departed uid
                    // afterwards.
                    for (int i = 0; i < userList.size(); i++) {
                        if (String.valueOf(uid).equals(userList.get(i).getUid())) {
                            userList.remove(i);
                        }
                    }
                    for (int i = 0; i < newUserList.size(); i++) {
                        if (String.valueOf(uid).equals(newUserList.get(i).getUid())) {
                            newUserList.remove(i);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) == uid) {
                            list.remove(i);
                        }
                    }
                    // setWH must run before updateFL because updateFL sizes each thumbnail from
                    // the width and height fields. For example, going from 3 members to 2 changes
                    // the thumbnails from 160x100 dp to 180x110 dp.
                    setWH(list);
                    updateFL(list);

                    // Once no video member remains, the session has nothing to show, so the screen
                    // exits and reports the procedure. The code after this line still runs in the
                    // same pass.
                    if (list.size() < 1) {
                        exitvideo();
                    }

                    if (uid == miniUid) {
                        btn_mini.setBackground(getDrawable(R.mipmap.btn_mini_normal));
                    }
                    // If the stethoscope leaves during auscultation, the dialog is closed and the
                    // mode is dropped. The loop below then applies the normal rule: tingzhen
                    // muted, everyone else audible.
                    if(uid == tingzhenUid && inTingzhen){
                        if(auscaltationDialog != null){
                            if(auscaltationDialog.isShowing()){
                                auscaltationDialog.dismiss();
                            }
                            auscaltationDialog = null;
                        }
                        inTingzhen = false;
                    }

                    // Reapplies the mute rule from the current inTingzhen to every roster uid.
                    // Uids stored as null, "null" or "" are skipped. Any other value must parse as
                    // an integer, or Integer.valueOf throws.
                    for (int i = 0; i < newUserList.size(); i++) {
                        String muid = newUserList.get(i).getUid();
                        Log.d(TAG,"role = = = = "+newUserList.get(i).getRole()+"uid = "+muid+" , inTingzhen"+inTingzhen);
                        if(newUserList.get(i).getRole().equals("tingzhen")){
                            if(newUserList.get(i).getUid() != null && !muid.equals("null") && !muid.equals("")){
                                mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()),true);
                            }
                        }else {
                            if(newUserList.get(i).getUid() != null && !muid.equals("null") && !muid.equals("")){
                                mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()),false);
                            }
                        }
                    }
                }
            });
        }


        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

            Log.i(TAG, "onFirstRemoteVideoDecoded  uid = " + uid);

            // Both first-frame callbacks ask the server for this uid's role, and
            // getUserInfoSuccess decides from that role whether the uid gets a video tile.
            new GetUserInfoHelper(VideoActivity.this).getUserInfoHelper(spf.getString("accessToken", ""), uid);
        }

        @Override
        public void onFirstRemoteAudioDecoded(int uid, int elapsed) {
            Log.i(TAG, "onFirstRemoteAudioDecoded  uid = " + uid);

            // A member with both audio and video triggers this lookup a second time.
            // getUserInfoSuccess removes the duplicate uid that results.
            new GetUserInfoHelper(VideoActivity.this).getUserInfoHelper(spf.getString("accessToken", ""), uid);
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the main view reacts to video muting. Thumbnails keep showing their
                    // last state.
                    onRemoteUserVideoMuted(uid, muted);
                }
            });
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        }


    };

    /**
     * Adds one remote renderer to a thumbnail frame. The SurfaceView is tagged with the uid, bound
     * to that uid in the engine, and set to the low stream so that small tiles use less bandwidth.
     */
    private void setupRemoteVideo2(int uid, FrameLayout frameLayout) {
        Log.i(TAG, "setupRemoteVideo2 !!");

        // updateFL always passes a fresh frame, so this guard only stops a frame that already
        // holds two children, a surface and the signal icon, from getting a second surface.
        if (frameLayout.getChildCount() >= 2) {
            return;
        }
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        surface.setTag(uid);

        frameLayout.addView(surface);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        // A shared screen is fitted whole inside the frame. Camera feeds fill the frame and are
        // cropped at the edges.
        if (uid == shareId) {
            mRtcEngine.setRemoteRenderMode(uid, VideoCanvas.RENDER_MODE_FIT);
        } else {
            mRtcEngine.setRemoteRenderMode(uid, VideoCanvas.RENDER_MODE_HIDDEN);
        }
        mRtcEngine.setRemoteVideoStreamType(uid, io.agora.rtc.Constants.VIDEO_STREAM_LOW);
    }

    /**
     * Rebuilds the whole layout from the given uid order, normally the list field itself. The
     * first uid is rendered in fl_main at high quality. Each later uid gets a new thumbnail frame
     * with a signal icon and a click handler that swaps it into first place and rebuilds again.
     */
    private void updateFL(List<Integer> list) {

        flexboxLayout.removeAllViews();
        for (int i = 0; i < flexboxLayout.getChildCount(); i++) {
            flexboxLayout.removeViewAt(i);
        }
        for (int i = 0; i < list.size(); i++) {
            Log.i(TAG, "list(" + i + ")= " + String.valueOf(list.get(i)));
        }

        // An empty list leaves both fl_main and the thumbnails untouched, except that
        // flexboxLayout has already been emptied above.
        for (int j = 0; j < list.size(); j++) {
            if (j == 0) {
                fl_main.removeAllViews();
                // fl_main is cleared first because setupRemoteVideo returns early if the frame
                // already has a child.
                uId = list.get(j);
                setupRemoteVideo(list.get(j));

                // Dual stream mode lets each sender offer two streams. The main view asks for the
                // high one and the thumbnails ask for the low one.
                mRtcEngine.setRemoteVideoStreamType(list.get(j), io.agora.rtc.Constants.VIDEO_STREAM_HIGH);
            } else {
                FrameLayout sFl = new FrameLayout(this);
                ImageView imageView = new ImageView(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                layoutParams.setMargins(20, 0, 0, 20);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_2));

                Log.d(TAG,"width = "+width+" ,height = "+height);
                // width and height must already be set by setWH for the current count. With 4
                // members, for example, each thumbnail is dip2px of 140 by 90 dp.
                FlexboxLayout.LayoutParams layoutParams1 = new FlexboxLayout.LayoutParams(WidgetController.dip2px(this, width), WidgetController.dip2px(this, height));

                layoutParams1.setMargins(8, 8, 8, 8);
                sFl.setLayoutParams(layoutParams1);
                sFl.setPadding(8, 8, 8, 8);
                sFl.setBackgroundResource(R.drawable.bg_video);

                // The index is captured when the frame is built. The click swaps that index with 0
                // in the same list instance and then calls updateFL, which builds fresh listeners
                // for the new order. For example, [7, 12, 15] with a click on 15's thumbnail
                // becomes [15, 12, 7].
                final int finalJ = j;
                sFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Bring the clicked thumbnail to the main view
                        Collections.swap(list, finalJ, 0);
                        for (int i = 0; i < list.size(); i++) {
                            Log.i(TAG, "list.get(" + i + ") = " + String.valueOf(list.get(i)));
                        }
                        updateFL(list);

                    }
                });

                setupRemoteVideo2(list.get(j), sFl);
                sFl.addView(imageView);
                flexboxLayout.addView(sFl);
                // The thumbnails are stacked in a column.
                flexboxLayout.setFlexDirection(FlexDirection.COLUMN);
            }
        }

    }

    /**
     * Shows one of five signal icons. Levels 1 to 4 pick their own icon, and 0, 5, 6 and 8 share
     * ic_signal_0. Any other value, such as 7 or a negative number, leaves the current image in
     * place.
     */
    public void setSign(ImageView imageView, int level) {

        switch (level) {
            case 1:
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_1));
                break;
            case 2:
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_2));
                break;
            case 3:
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_3));
                break;
            case 4:
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_4));
                break;
            case 0:
            case 5:
            case 6:
            case 8:
                imageView.setImageDrawable(getDrawable(R.mipmap.ic_signal_0));
                break;
        }


    }

    /**
     * Passed to Window.setFlags in onCreate as both the flag value and the mask.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in a fixed order. EventBus registration and connectionLostDialog come first
        // so that events and handler messages find them. initView creates spf before the sync
        // timer reads it. The engine is created before any callback can use it.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);

        setContentView(R.layout.activity_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The isRegistered check avoids registering twice. onDestroy unregisters using the same
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        connectionLostDialog = new MyDialog(VideoActivity.this, R.style.MyDialog);

        initView();

        initAgoraEngine();

        // cn is read before the 500 ms sleep, so the pause does not affect which activity is
        // compared. The loading dialog is only shown when this activity is the top of the task.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (cn.getClassName().equals("com.branovan.airfaceclient.VideoActivity")) {

            loadDialog = new LoadDialog(VideoActivity.this, R.style.MyDialog);
            loadDialog.setMessage(getString(R.string.connecting_video));
            loadDialog.setBtn_cancel(false);
            loadDialog.show();
        }

        // Give up if the video does not start within 10 seconds
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(ClientConstant.MSG_CONNECTED_TIMEOUT);
            }
        };
        // This single 10 s timeout is cancelled by events 1007, 989 and 1002, and when the screen
        // closes. Otherwise it fires message 988 and the video is closed.
        timer.schedule(task, 10 * 1000);

        // Both flags default to false when the extra is missing. robotConnectionId stays null
        // unless a non-empty extra is supplied.
        joingroup = getIntent().getBooleanExtra("joingroup", false);
        fromtask = getIntent().getBooleanExtra("fromtask", false);
        if (getIntent().getStringExtra("robotConnectionId") != null && !"".equals(getIntent().getStringExtra("robotConnectionId"))) {
            robotConnectionId = getIntent().getStringExtra("robotConnectionId");
        }
        Log.i(TAG, "joingroup = ====" + joingroup);
        // Without joingroup the screen asks to join the group itself, and only when both F_Id and
        // mf_Id are present and non-empty. With joingroup it posts MSG_HANG_ON instead, and F_Id
        // and mf_Id0 stay null.
        if (!joingroup) {

            if (getIntent().getStringExtra("F_Id") != null && !"".equals(getIntent().getStringExtra("F_Id"))) {
                F_Id = getIntent().getStringExtra("F_Id");
                if (getIntent().getStringExtra("mf_Id") != null && !"".equals(getIntent().getStringExtra("mf_Id"))) {
                    mf_Id0 = getIntent().getStringExtra("mf_Id");

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_JOIN_GROUP);
                    Bundle bundle = new Bundle();
                    bundle.putString("F_Id", F_Id);
                    bundle.putString("mf_Id", mf_Id0);
                    bundle.putString("isRejoin", "");
                    bundle.putString("robotConnectionId", robotConnectionId);
                    messageEvent.setData(bundle);
                    EventBus.getDefault().post(messageEvent);
                }
            }
        } else {
            MessageEvent msgeEvent = new MessageEvent();
            msgeEvent.setCode(ClientConstant.MSG_HANG_ON);
            EventBus.getDefault().post(msgeEvent);
        }


        // Each value is copied only when the extra is non-empty, so missing ones stay null and are
        // passed that way to CreateAction on join.
        if (getIntent().getStringExtra("HardwareId") != null && !"".equals(getIntent().getStringExtra("HardwareId"))) {
            HardwareId = getIntent().getStringExtra("HardwareId");
        }
        if (getIntent().getStringExtra("RobotAccountId") != null && !"".equals(getIntent().getStringExtra("RobotAccountId"))) {
            RobotAccountId = getIntent().getStringExtra("RobotAccountId");
        }
        if (getIntent().getStringExtra("Hospital") != null && !"".equals(getIntent().getStringExtra("Hospital"))) {
            Hospital = getIntent().getStringExtra("Hospital");
        }
        if (getIntent().getStringExtra("Department") != null && !"".equals(getIntent().getStringExtra("Department"))) {
            Department = getIntent().getStringExtra("Department");
        }
        if (getIntent().getStringExtra("token") != null && !"".equals(getIntent().getStringExtra("token"))) {
            token = getIntent().getStringExtra("token");
        }
        userId = SharedPreferenceUtil.getString(this, "userId");


        // Sync the clock with the server every minute
        if (syncTimeTimer != null) {
            syncTimeTimer.cancel();
            syncTimeTimer = null;
        }
        syncTimeTimer = new Timer();
        if (syncTimeTask == null) {
            syncTimeTask = new TimerTask() {
                @Override
                public void run() {
                    new SyncTimeHelper(VideoActivity.this).syncTime(spf.getString("accessToken", ""));
                }
            };
        }
        // The first sync runs at once, then every 60 s on the timer's thread, until onDestroy
        // cancels it. Each sync is answered through syncTimeSuccess.
        syncTimeTimer.schedule(syncTimeTask, 0, 60000);

    }


    /**
     * Looks up all views and wires their listeners. It also loads spf, which the sync timer and
     * the user-info lookups read, so it must run before them.
     */
    private void initView() {
        flexboxLayout = findViewById(R.id.fl_remotevideo);
        fl_main = findViewById(R.id.fl_main);
        fl_01 = findViewById(R.id.fl_01);
        iv_sign_main = findViewById(R.id.sign_main);
        setSign(iv_sign_main, 3);
        iv_sign_me = findViewById(R.id.sign_me);
        setSign(iv_sign_me, 3);
        iv_sign_me.bringToFront();
        fl_01.setOnClickListener(this);
        ll_tingzhen = findViewById(R.id.ll_tingzhen);
        ll_fangxiang = findViewById(R.id.ll_fangxiang);


        btn_mini = findViewById(R.id.btn_mini);
        btn_camera = findViewById(R.id.btn_camera);
        btn_mute = findViewById(R.id.btn_mute);
        btn_mic_mute = findViewById(R.id.btn_mic_mute);
        btn_disconnect = findViewById(R.id.btn_disconnect);
        btn_auscaltation = findViewById(R.id.btn_tingzhen);
        rockerView = findViewById(R.id.fangxiang);
        rockerView.setOnTouchListener(this);
        // The rocker's x and y are swapped into Y and X and scaled so that 142 units map to 1.
        // Each axis is clamped to [-1, 1] and then negated. For example, x = 71 and y = -142 give
        // X = -1 and Y = 0.5, which become X = 1 and Y = -0.5 after negation.
        rockerView.setRockerChangeListener(new RockerView.RockerChangeListener() {
            @Override
            public void report(float x, float y) {
                // Scale the rocker offset to [-1, 1]
                X = y * (1f / 142f);
                Y = x * (1f / 142f);
                if (X > 1.0) {
                    X = 1f;
                }
                if (X < -1.0) {
                    X = -1f;
                }
                if (Y > 1.0) {
                    Y = 1f;
                }
                if (Y < -1.0) {
                    Y = -1f;
                }

                X = -X;
                Y = -Y;

                // Y is capped at 0.7 of full scale. X is scaled by 0.5 forward and by 0.3
                // backward, so X falls in [-0.3, 0.5]. Continuing the example, Y = -0.35 and X =
                // 0.5.
                Y = Y * 0.7f;
                if (X >= 0) {
                    X = X * 0.5f;
                } else {
                    X = X * 0.3f;

                }
                // Y is damped more as X grows: by 0.6 when |X| is in (0.4, 0.5] and by 0.3 when it
                // is in (0.2, 0.4). |X| equal to exactly 0.2 or 0.4 matches no band and is left as
                // is. In the example, X = 0.5 gives Y = -0.21.
                if (Math.abs(X) > 0.4f && Math.abs(X) <= 0.5f) {
                    Y = Y * 0.6f;
                }
                if (Math.abs(X) > 0.2f && Math.abs(X) < 0.4f) {
                    Y = Y * 0.3f;
                }
                if (Math.abs(X) < 0.2f) {
                    Y = Y * 1f;
                }

                // When X is negative, Y is negated. For example, x = 71 and y = 71 give X = -0.15
                // and Y = -0.35 before this step and Y = 0.35 after it.
                if (X < 0.0) {
                    Y = -Y;
                }
                // A dead zone. Any |X| below 0.1 is set to 0, and the negation just applied to Y
                // is undone so that Y keeps its sign from before. For example, y = 14.2 gives X =
                // -0.03, which becomes 0.
                if (Math.abs(X) < 0.1f) {
                    if (X < 0.0) {
                        Y = -Y;
                    }
                    X = 0.0f;
                }
            }
        });
        ll_height = findViewById(R.id.ll_height);
        btn_up = findViewById(R.id.btn_up);
        btn_down = findViewById(R.id.btn_down);
        btn_up.setOnTouchListener(this);
        btn_down.setOnTouchListener(this);
        btn_mode = findViewById(R.id.btn_mode);
        btn_mode.setOnClickListener(this);
        ll_mini = findViewById(R.id.ll_mini);
        ll_camera = findViewById(R.id.ll_camera);
        ll_mute = findViewById(R.id.ll_mute);
        ll_mic_mute = findViewById(R.id.ll_mic_mute);
        ll_angle = findViewById(R.id.ll_angle);
        verticalSeekBar = findViewById(R.id.progress);

        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar verticalSeekBar, int progress, boolean fromUser) {
                // The bar is split into bands of 9 steps sent as "5" to "9": 0–8 gives "5", 9–17
                // gives "6", 18–26 gives "7", 27–35 gives "8", and 36 or more gives "9". Progress
                // 20, for example, sends "7". A command is posted on every change, even within the
                // same band.
                if (progress >= 0 && progress < 9) {
                    headAngle("5");
                } else if (progress >= 9 && progress < 18) {
                    headAngle("6");
                } else if (progress >= 18 && progress < 27) {
                    headAngle("7");
                } else if (progress >= 27 && progress < 36) {
                    headAngle("8");
                } else if (progress >= 36) {
                    headAngle("9");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btn_mini.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_mute.setOnClickListener(this);
        btn_mic_mute.setOnClickListener(this);
        btn_disconnect.setOnClickListener(this);
        btn_auscaltation.setOnClickListener(this);

        // Read as "user_info" in private mode. The accessToken stored here is the one the sync and
        // user-info requests send.
        spf = getSharedPreferences("user_info",
                Activity.MODE_PRIVATE);

        signalrId = spf.getInt("signalrId", 0);
    }

    @Override
    protected void onResume() {


        super.onResume();
    }

    /**
     * Any open confirmation or connection-lost dialog is dismissed when the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (connectionLostDialog != null) {
            if (connectionLostDialog.isShowing()) {
                connectionLostDialog.dismiss();
            }
        }
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
        }

    }

    /**
     * Dispatches on the clicked view's id. Each case toggles one feature or opens one dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mini:

                long now = System.currentTimeMillis();
                // Presses less than 1500 ms after the last accepted one are ignored. The button is
                // also disabled for 1000 ms after each accepted press.
                if(now - last_mini_click > 1500){
                    last_mini_click = now;
                    btn_mini.setEnabled(false);
                    Log.i(TAG,"isMini = "+isMini);
                    // Starting the handheld view first fetches the group, and
                    // getGroupMessageSuccess continues from there. GMType is no longer
                    // "checkFirst" at that point, so the answer takes the handheld-lookup branch.
                    // During a screen share only a toast is shown.
                    if(!isMini){
                        if(is_androidshared){
                            Toast.makeText(this,"\u8bf7\u5148\u9000\u51fa\u5171\u4eab\u5c4f\u5e55\u540e\u518d\u8fdb\u884c\u624b\u6301\u7aef\u89c6\u9891\uff01",Toast.LENGTH_SHORT).show();
                        }else {
                            String accessToken = SharedPreferenceUtil.getString(VideoActivity.this, "accessToken");
                            getGroupMessageHelper = new GetGroupMessageHelper(VideoActivity.this);
                            getGroupMessageHelper.getGroupMessage(deviceId, accessToken);
                        }

                    }else {
                        closemini();
                    }

                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            btn_mini.setEnabled(true);
                        }
                    }, 1000);
                }

                break;
            case R.id.btn_camera:
                mRtcEngine.switchCamera();

                break;
            case R.id.btn_tingzhen:

                // Presses while auscultation is already on do nothing. The dialog's own button is
                // the only way out.
                if(!inTingzhen){
                    for (int i = 0; i < newUserList.size(); i++) {
                        Log.i(TAG, "newUserList.type  = " + newUserList.get(i).getRole());
                        if (newUserList.get(i).getRole().equals("tingzhen")) {

                            // The scan stops at the first tingzhen entry. If none is found and
                            // is_AUSC is still false, a toast is shown instead of the dialog.
                            is_AUSC = true;
                            Log.i(TAG, "tingzhen uid = " + newUserList.get(i).getUid());
                            break;
                        }
                    }
                    Log.i(TAG, "is_AUSC = " + is_AUSC);
                    if (is_AUSC) {
                        auscaltationDialog = new AuscaltationDialog(VideoActivity.this, R.style.MyDialog);
                        // Closing the dialog restores normal hearing: tingzhen muted and every
                        // other roster uid audible. It then clears inTingzhen.
                        auscaltationDialog.setCancelButton("\u7ed3\u675f", new LoadDialog.onCancelClickListener() {
                            @Override
                            public void OnCancelClick() {

                                // Leaving auscultation: mute the stethoscope, unmute everyone else
                                for (int i = 0; i < newUserList.size(); i++) {
                                    String muid = newUserList.get(i).getUid();
                                    Log.d(TAG,"role = = = = "+newUserList.get(i).getRole()+"uid = "+muid);
                                    if(newUserList.get(i).getRole().equals("tingzhen")){
                                        if(newUserList.get(i).getUid()!= null && !muid.equals("null") && !muid.equals("")){
                                            mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()), true);
                                        }
                                    }else {
                                        if(newUserList.get(i).getUid()!= null && !muid.equals("null") && !muid.equals("")){
                                            mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()), false);
                                        }
                                    }
                                }

                                inTingzhen = false;
                                auscaltationDialog.dismiss();
                            }
                        });
                        // The dialog opens before the mutes are applied. For a roster of robot 7
                        // and tingzhen 20, uid 20 is unmuted and uid 7 is muted, so only the
                        // stethoscope is heard.
                        auscaltationDialog.show();
                        // Entering auscultation: only the stethoscope stays audible
                        for (int i = 0; i < newUserList.size(); i++) {
                            String muid = newUserList.get(i).getUid();
                            // Uids stored as "null" or empty are skipped, as in the other loops.
                            if(newUserList.get(i).getRole().equals("tingzhen")){
                                if(newUserList.get(i).getUid()!= null && !muid.equals("null") && !muid.equals("")){
                                    mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()), false);
                                }
                            }else {
                                if(newUserList.get(i).getUid()!= null && !muid.equals("null") && !muid.equals("")){
                                    mRtcEngine.muteRemoteAudioStream(Integer.valueOf(newUserList.get(i).getUid()), true);
                                }
                            }

                        }
                        inTingzhen = true;
                    } else {
                        Toast.makeText(VideoActivity.this, "\u8fdc\u7a0b\u542c\u8bca\u5668\u4e0d\u5728\u7ebf\uff01", Toast.LENGTH_SHORT).show();

                    }
                }

                break;
            case R.id.btn_mute:
                // Toggles all remote audio at once. This is independent of the per-uid mutes of
                // the auscultation rules.
                if (!isSilence) {
                    mRtcEngine.muteAllRemoteAudioStreams(true);
                    btn_mute.setBackground(getDrawable(R.mipmap.btn_voice_selected));
                    isSilence = true;
                } else {
                    mRtcEngine.muteAllRemoteAudioStreams(false);
                    btn_mute.setBackground(getDrawable(R.mipmap.btn_voice_normal));
                    isSilence = false;
                }

                break;
            case R.id.btn_mic_mute:
                onLocalAudioMuteClicked();

                break;
            case R.id.btn_disconnect:
                // A new confirmation dialog is created on every press. Confirming calls exitvideo.
                myDialog = new MyDialog(VideoActivity.this, R.style.MyDialog);
                myDialog.setTitle("\u63d0\u793a");
                myDialog.setMessage(getString(R.string.confirm_disconnect));
                myDialog.showSecondTitle(false);
                myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        Log.i(TAG, "isMini = " + isMini);

                        exitvideo();

                    }
                });
                myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();


                break;
            case R.id.btn_mode:
                // Switching to control mode shows the direction, angle and height panels and hides
                // the tingzhen, handheld, camera and audio buttons. Switching back reverses this.
                // The label is set to the action_mode string in one direction and to the
                // video_mode string in the other.
                if (is_action) {
                    btn_mode.setText(getString(R.string.action_mode));
                    ll_fangxiang.setVisibility(View.GONE);
                    ll_angle.setVisibility(View.GONE);
                    ll_height.setVisibility(View.GONE);
                    ll_tingzhen.setVisibility(View.VISIBLE);
                    ll_mini.setVisibility(View.VISIBLE);
                    ll_camera.setVisibility(View.VISIBLE);
                    ll_mute.setVisibility(View.VISIBLE);
                    ll_mic_mute.setVisibility(View.VISIBLE);
                    is_action = false;

                } else {
                    btn_mode.setText(getString(R.string.video_mode));
                    ll_fangxiang.setVisibility(View.VISIBLE);
                    ll_angle.setVisibility(View.VISIBLE);
                    ll_height.setVisibility(View.VISIBLE);
                    ll_tingzhen.setVisibility(View.GONE);
                    ll_mini.setVisibility(View.GONE);
                    ll_camera.setVisibility(View.GONE);
                    ll_mute.setVisibility(View.GONE);
                    ll_mic_mute.setVisibility(View.GONE);
                    is_action = true;

                }
                break;
        }
    }

    /**
     * Posts MSG_CLOSE_MINI with a ClosedMini payload plus the device and connection ids saved
     * during the hang-on, and marks the handheld as gone without waiting for its uid to leave.
     */
    private void closemini() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "ClosedMini");
            jsonObject.put("Result", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_CLOSE_MINI);
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonObject.toString());
        bundle.putString("deviceId", minideviceId);
        bundle.putString("miniConnectionId", miniConnectionId);
        messageEvent.setData(bundle);
        EventBus.getDefault().post(messageEvent);

        isMini = false;

        // Only when ismini is false is the main view rebuilt for uId, after fl_main is cleared so
        // that setupRemoteVideo does not return early. ismini then goes back to true.
        if (!ismini) {
            fl_main.removeAllViews();
            setupRemoteVideo(uId);
            ismini = true;
        }
    }

    /**
     * Time of the last accepted handheld-button press, in phone milliseconds. 0 lets the first
     * press through.
     */
    private long last_mini_click = 0;
    private void exitvideo() {
        // finish() does not stop this method. The procedure update below is still sent, with
        // status "2" and whatever operationProcedureId holds, which is null if CreateAction has
        // not yet answered.
        finish();

        String accessToken = SharedPreferenceUtil.getString(this, "accessToken");
        updateOPSHelper = new UpdateOPSHelper();
        updateOPSHelper.updateOPS(operationProcedureId, "2", accessToken);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "inchannel = " + inchannel);

        // Teardown cancels the timers, then leaves the channel and destroys the engine. It posts
        // MSG_EXIT_GROUP only when a group name was received, and unregisters from EventBus last.
        list.clear();
        // The 10 s join timeout and the clock sync must not outlive the screen.
        if (timer != null) {
            timer.cancel();
        }
        syncTimeTimer.cancel();
        // The engine field is set to null afterwards, so nothing in this class may use the engine
        // once the screen is destroyed.
        mRtcEngine.leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;

        Log.i(TAG, "groupName = " + groupName + " ,fromtask = " + fromtask);

        if (groupName != null) {
            MessageEvent msgeEvent = new MessageEvent();
            msgeEvent.setCode(ClientConstant.MSG_EXIT_GROUP);
            Bundle bundle = new Bundle();
            bundle.putString("groupName", groupName);
            msgeEvent.setData(bundle);
            EventBus.getDefault().post(msgeEvent);
        }
        // Unregistering last means the MSG_EXIT_GROUP just posted is not delivered back to this
        // screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Receives bus events on the main thread. These cover the session start and failures, group
     * and roster updates, handheld and stethoscope changes, image offers and forced sign-outs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

        switch (event.getCode()) {
            case ClientConstant.MSG_EXIT_FAIL:
                Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
                break;

            // video ended
            case ClientConstant.MSG_JOIN_FAIL:

                // The 1 s sleep blocks the main thread before the dialog is dismissed, the join
                // timeout is cancelled and the screen finishes. Unlike exitvideo, no procedure
                // update is sent on this path.
                try {
                    Thread.sleep(1000);
                    if (loadDialog != null) {
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    }
                    if (timer != null) {
                        timer.cancel();
                        if (task != null) {
                            task = null;
                        }
                        timer = null;
                    }
                    finish();

                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                break;

            case ClientConstant.MSG_MAIN_CLOSE:
                exitvideo();
                break;

            // timed out
            case ClientConstant.MSG_ROBOT_OFFLINE:
                // The join timeout is cancelled so that it cannot fire a second exit after this
                // one.
                if (timer != null) {
                    timer.cancel();
                    if (task != null) {
                        task = null;
                    }
                    timer = null;
                }
                exitvideo();
                break;

            case ClientConstant.MSG_START_VIDEO:
                Log.i(TAG, "MSG_START_VIDEO !!!!!!!");
                // Starts the join chain. The event supplies connectionId and roomId, and roomId is
                // later used as the channel name. The timeout is cancelled here, and
                // getAgoraTokenSuccess continues with the token.
                connectionId = event.getData().getString("connectionId");
                roomId = event.getData().getString("roomId");

                if (timer != null) {
                    if (task != null) {
                        task = null;
                    }
                    timer.cancel();
                    timer = null;
                }
                AuthHelper authHelper = new AuthHelper(VideoActivity.this);
                String accessToken = SharedPreferenceUtil.getString(this, "accessToken");
                authHelper.getAgoraToken(SharedPreferenceUtil.getString(this, "account"), roomId, accessToken);

                break;
            case ClientConstant.MSG_SIGNAL_DISCONNECTED:
            case ClientConstant.MSG_SIGNAL_CONNECTED:
                // Signal changes are forwarded to the handler, which shows or clears the
                // connection-lost dialog and rejoins the group.
                handler.sendEmptyMessage(event.getCode());
                break;

            case ClientConstant.MSG_LIST_MESSAGE:
                listMessage = event.getMessage();
                Log.i(TAG, "listMessage = " + listMessage);

                break;

            case ClientConstant.MSG_INFO:
                Log.d(TAG, "MSG_INFO === ");
                // groupName is needed by bindUid and by the exit event in onDestroy. deviceId is
                // needed by the group requests, and mf_Id by the hangOnMini payload. Each stays
                // null until this event arrives.
                groupName = event.getData().getString("groupName");

                deviceId = event.getData().getString("deviceId");
                mf_Id = event.getData().getString("mf_Id");
                break;

            case ClientConstant.MSG_EXIT_SUCCESS:
                Log.i(TAG, "MSG_EXIT_SUCCESS!!!! ");
                finish();
                break;

            case ClientConstant.MSG_SHOW_IMAGE:
                Log.i(TAG, "MSG_SHOW_IMAGE!!!!!!!!!!!!!!!!");
                String container = event.getData().getString("container");
                String blobName = event.getData().getString("blobName");
                String accesstoken = SharedPreferenceUtil.getString(this, "accessToken");
                // Any dialog already held in myDialog is dismissed and replaced, so only one of
                // these prompts is shown at a time.
                if (myDialog != null) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    myDialog = null;
                }
                myDialog = new MyDialog(VideoActivity.this, R.style.MyDialog);

                myDialog.setTitle("\u63d0\u793a");

                myDialog.setMessage("\u60a8\u6709\u4e00\u5f20\u5f85\u67e5\u770b\u7684\u56fe\u7247\uff0c\u662f\u5426\u8981\u67e5\u770b\uff1f");
                myDialog.setPositiveOnclicListener("\u67e5\u770b", new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        // Confirming opens ImageActivity with the container name, blob name and
                        // access token taken from this event.
                        Intent intent = new Intent(VideoActivity.this, ImageActivity.class);
                        intent.putExtra("containerName", container);
                        intent.putExtra("blobName", blobName);
                        intent.putExtra("accesstoken", accesstoken);
                        startActivity(intent);
                    }
                });

                myDialog.setNegativeOnclicListener("\u53d6\u6d88", new MyDialog.onNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        myDialog.dismiss();

                    }
                });
                myDialog.show();

                break;

            // account signed in on another device
            case ClientConstant.MSG_VIDEO_INIT:
                if (myDialog != null) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    myDialog = null;
                }
                myDialog = new MyDialog(VideoActivity.this, R.style.MyDialog);

                myDialog.setTitle("\u63d0\u793a");

                myDialog.setMessage("\u60a8\u7684\u8d26\u53f7\u4e8e\u5176\u5b83\u8bbe\u5907\u767b\u5f55\uff0c\u5982\u679c\u8fd9\u4e0d\u662f\u4f60\u7684\u64cd\u4f5c\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5e76\u4fee\u6539\u8d26\u6237\u5bc6\u7801");
                // A single-button dialog that cannot be cancelled. The only way out is to confirm,
                // which finishes the screen without a procedure update.
                myDialog.setOneButton(true);
                myDialog.setCancelable(false);
                myDialog.setPositiveOnclicListener("\u786e\u5b9a", new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        finish();
                    }
                });
                myDialog.show();

                break;


            // handheld (mini) video started
            case ClientConstant.MSG_GET_MINIUID:

                // Confirms that the handheld joined. It records the uid, marks the button as
                // selected, cancels timer1 if present and hides loadDialog1.
                miniUid = event.getData().getInt("miniuid");
                Log.i(TAG, "miniUid = " + miniUid);

                btn_mini.setBackground(getDrawable(R.mipmap.btn_mini_selected));

                isMini = true;
                if (timer1 != null) {
                    timer1.cancel();
                    if (task1 != null) {
                        task1 = null;
                    }
                    timer1 = null;
                }
                if (loadDialog1 != null) {
                    loadDialog1.dismiss();
                }

                break;

            // group member list
            case ClientConstant.MSG_GRUPTLIST:
                // The message is a JSON array of member objects. For example,
                // [{"Uid":"7","Type":"robot"},{"Uid":"12","Type":"user"},{"Uid":"15","Type":"user"}]
                // with mUid 12 grants control, while mUid 15 does not, because only entry 12 is
                // checked.
                grouplist = event.getMessage();
                Log.i(TAG, "grouplist = "+grouplist);
                has_permission = false;
                if (newUserList.size() > 0) {
                    newUserList.clear();
                }
                try {
                    JSONArray members = new JSONArray(grouplist);

                    // Only the first "user" in the group may control the robot
                    for (int i = 0; i < members.length(); i++) {
                        String uid = "";
                        String type = "";
                        String message = members.get(i).toString();
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.has("Uid")) {
                            uid = jsonObject.getString("Uid");
                        }
                        if (jsonObject.has("Type")) {
                            type = jsonObject.getString("Type");
                        }
                        Log.i(TAG, " MSG_GRUPTLIST     uid = " + uid + " ,type = " + type);
                        // The first "user" entry ends the scan. has_permission is true only if its
                        // Uid equals mUid, which getAgoraTokenSuccess sets.
                        if (type.equals("user")) {
                            if (uid.equals(String.valueOf(mUid))) {
                                has_permission = true;
                            } else {
                                has_permission = false;
                            }
                            break;
                        }
                    }


                    // The roster is rebuilt in full from the array. Fields missing from an entry
                    // are not set on its LiveUserInfo. A JSON error partway through leaves a
                    // partial roster and skips the visibility update.
                    for (int i = 0; i < members.length(); i++) {
                        LiveUserInfo liveUserInfo = new LiveUserInfo();
                        String message = members.get(i).toString();
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.has("Uid")) {
                            String uid = jsonObject.getString("Uid");
                            liveUserInfo.setUid(uid);
                        }
                        if (jsonObject.has("Type")) {
                            String role = jsonObject.getString("Type");
                            liveUserInfo.setRole(role);
                        }
                        newUserList.add(liveUserInfo);
                    }
                    for (int i = 0; i < newUserList.size(); i++) {
                        Log.i(TAG, "new user(" + i + ") = uid : " + newUserList.get(i).getUid() + ", role : " + newUserList.get(i).getRole());
                        // When more than one mini entry exists, miniuid ends up holding the last
                        // one.
                        if (newUserList.get(i).getRole().equals("mini")) {
                            miniuid = newUserList.get(i).getUid();
                            Log.i(TAG, "miniuid = " + miniuid);
                        }
                    }

                    // Only the controlling user sees the mode button and the handheld panel. If
                    // control mode is already open, the handheld panel stays hidden because that
                    // mode hides it.
                    if(has_permission){
                        btn_mode.setVisibility(View.VISIBLE);
                        if(!is_action){
                            ll_mini.setVisibility(View.VISIBLE);
                        }
                    }else {
                        btn_mode.setVisibility(View.INVISIBLE);
                        ll_mini.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ClientConstant.MSG_TINGZHEN_OUT:
                // Clearing this makes the next stethoscope press rescan the roster before opening
                // the dialog.
                is_AUSC = false;
                break;

            case ClientConstant.MSG_ANDROID_SHARE_ON:
                // Only set here. No code in this class reads it.
                androidshare_on = true;
                break;

        }
    }

    private void initAgoraEngine() {
        try {
            // If create throws, the exception is only printed and mRtcEngine stays null, even
            // though later calls use it directly. The engine writes its log to the given file with
            // the given size limit.
            mRtcEngine = RtcEngine.create(getBaseContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            mRtcEngine.setLogFile("/sdcard/agoralog.log");
            mRtcEngine.setLogFileSize(1024);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs right after joinChannel. It turns on the speaker, video, audio and dual streams and
     * sets a fixed-landscape 1280x720 encoder at 15 fps with standard bitrate.
     */
    private void setupVideoProfile() {
        mRtcEngine.setEnableSpeakerphone(true);
        mRtcEngine.enableVideo();
        mRtcEngine.enableAudio();
        // Dual stream mode lets receivers pick a low or high stream, which updateFL and
        // setupRemoteVideo2 request.
        mRtcEngine.enableDualStreamMode(true);
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE));
    }

    private void joinChannel(String token, int uid) {

        // Live broadcasting with the broadcaster role is set before joining, so this client both
        // publishes and receives.
        mRtcEngine.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);

        Log.i(TAG, "roomId = " + roomId+"uid = "+uid);

        mRtcEngine.joinChannel(token, roomId, "AirFace channel", uid); // if you do not specify the uid, we will generate the uid for you

        // The video profile and the local preview are set up after the join call. The join result
        // arrives later through onJoinChannelSuccess.
        setupVideoProfile();
        setupLocalVideo();
    }

    private void setupLocalVideo() {
        Log.i(TAG, "setupLocalVideo!!!");
        // Create a SurfaceView object
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        // The preview surface is drawn above the other surfaces so that it stays visible over the
        // main remote video.
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        // Add to the local container
        fl_01.addView(surface);
        // Setup local video to render your local camera preview
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, 3, 0));
    }

    private void setupRemoteVideo(int uid) {

        Log.i(TAG, "setupRemoteVideo " + uid);

        // Returns early if fl_main already holds a view. Callers clear fl_main before calling when
        // they want a new main video.
        if (fl_main.getChildCount() >= 1) {

            return;

        }
        SurfaceView surface = RtcEngine.CreateRendererView(this);
        surface.setTag(uid);

        fl_main.addView(surface);

        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, 3, uid));
        // The same render rule as for thumbnails: a shared screen is fitted whole and cameras are
        // cropped to fill. The stream quality is set separately by updateFL.
        if (uid == shareId) {
            mRtcEngine.setRemoteRenderMode(uid, VideoCanvas.RENDER_MODE_FIT);
        } else {
            mRtcEngine.setRemoteRenderMode(uid, VideoCanvas.RENDER_MODE_HIDDEN);
        }

    }

    private void onRemoteUserVideoMuted(int uid, boolean muted) {
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_main);
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        Object tag = surface == null ? null : surface.getTag();
        // Acts only when the main surface is tagged with this uid. Muting another member, or any
        // thumbnail, changes nothing here.
        if (tag != null && (Integer) tag == uid) {
            surface.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Flips isMute and its icon, then applies the new value. The engine state therefore always
     * follows the flag after each click.
     */
    public void onLocalAudioMuteClicked() {
        if (isMute) {
            btn_mic_mute.setBackground(getDrawable(R.mipmap.btn_mic_normal));
            isMute = false;
        } else {
            btn_mic_mute.setBackground(getDrawable(R.mipmap.btn_mic_selected));
            isMute = true;
        }
        mRtcEngine.muteLocalAudioStream(isMute);
    }

    @Override
    public void getGroupMessageSuccess(List<UserMode> list) {
        Log.i(TAG, "getGroupMessageSuccess ============ ");
        // The answer to the join-time request only counts "user" members, and only when there are
        // more than two entries. It logs the count and resets GMType so that later answers take
        // the handheld branch.
        if (GMType.equals("checkFirst")) {
            if (list.size() > 2) {
                int usercout = 0;
                for (int i = 0; i < list.size(); i++) {
                    String type = list.get(i).getType();
                    if (type.equals("user")) {
                        usercout++;

                    }
                }
                Log.i(TAG, "userCount = " + usercout);

            }

            GMType = "";
        } else {
            boolean isContained = false;
            for (int i = 0; i < list.size(); i++) {
                String type = list.get(i).getType();
                Log.i(TAG, "type = " + type);
                // miniConnectionId is overwritten for each entry until a "mini" is found. After
                // the loop it holds the mini's connection id, or the last entry's if there is no
                // mini.
                miniConnectionId = list.get(i).getConnectionId();
                if (type.equals("mini")) {
                    isContained = true;
                    String deviceId = list.get(i).getDeviceId();

                    Log.i(TAG, "mini deviceId = " + deviceId);
                    String accessToken = SharedPreferenceUtil.getString(VideoActivity.this, "accessToken");

                    getDeviceInfoHelper = new GetDeviceInfoHelper(this);
                    getDeviceInfoHelper.getDeviceInfo(deviceId, accessToken);
                    break;
                }
            }
            Log.i(TAG, "miniOn = " + isContained);
            // With no handheld in the group, a toast is shown and any pending handheld timer and
            // loading dialog are stopped.
            if (!isContained) {
                Log.i(TAG, "00000000000000");
                Toast.makeText(VideoActivity.this, getString(R.string.msg_mini_offline), Toast.LENGTH_SHORT).show();

                if (timer1 != null) {
                    timer1.cancel();
                    if (task1 != null) {
                        task1 = null;
                    }
                }
                if (loadDialog1 != null) {
                    if (loadDialog1.isShowing()) {
                        loadDialog1.dismiss();
                    }
                }
            }

        }
    }

    @Override
    public void getGroupMessageFail(String message) {
        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDeviceInfoSuccess(RobotAccountModel model) {
        Log.i(TAG, "device status = " + model.getF_Status());
        int status = -1;
        // F_Status strings are first mapped to local codes: "1" to 1, "4" to 2, "0" to 0, "3" to
        // 3, and anything else to -1. Only codes 0, 1 and 2 lead to any action.
        switch (model.getF_Status()) {

            case "1":
                status = 1;
                break;
            case "4":
                status = 2;
                break;
            case "0":
                status = 0;
                break;
            case "3":
                status = 3;
                break;
        }
        // Code 0 only shows the offline toast. Codes 1 and 2 both send the hang-on request. Code 3
        // and unknown values do nothing.
        switch (status) {

            case 0:
                Toast.makeText(VideoActivity.this, getString(R.string.msg_mini_offline), Toast.LENGTH_SHORT).show();

                break;
            case 1:
            case 2:
                // Ask the handheld device to join the video
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Type", "hangOnMini");
                    JSONObject result = new JSONObject();
                    // The payload nests a JSON string carrying mf_Id, the type "KZ", the room and
                    // this client's own uid, so the handheld can join the same channel.
                    result.put("ConnectionId", mf_Id);
                    result.put("Type", "KZ");
                    result.put("RoomId", roomId);
                    result.put("Uid", muid);
                    jsonObject.put("Result", result.toString());

                    // Saved for closemini, which addresses the close request to this device.
                    minideviceId = model.getF_Id();

                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_HANGON_MINI);
                    Bundle bundle = new Bundle();
                    bundle.putString("json", jsonObject.toString());
                    bundle.putString("deviceId", minideviceId);
                    bundle.putString("miniConnectionId", miniConnectionId);
                    messageEvent.setData(bundle);
                    EventBus.getDefault().post(messageEvent);

                    // The layout is redrawn with the current list. The handheld's tile only
                    // appears once its stream triggers getUserInfoSuccess.
                    updateFL(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void getDeviceInfoFail(String message) {
        Toast.makeText(VideoActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends a height command: "Up", "Down" or "Stop" wrapped as a Vertical operation with the
     * phone's millisecond timestamp. The inner object is stored as a string inside the outer one.
     */
    private void headHeight(String tag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "operation");
            JSONObject result = new JSONObject();
            result.put("Type", "Vertical");
            String timestamp = String.valueOf(System.currentTimeMillis());
            result.put("TimeStamp", timestamp);

            result.put("Result", tag);

            result.put("RobotType", "");

            jsonObject.put("Result", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_HEAD_HEIGHT);
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonObject.toString());
        messageEvent.setData(bundle);
        EventBus.getDefault().post(messageEvent);
    }


    /**
     * Sends a head-angle command with one of the band values "5" to "9" from the seek bar, in the
     * same nested string form as the height command.
     */
    private void headAngle(String tag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", "operation");
            JSONObject result = new JSONObject();
            result.put("Type", "Angle");
            String timestamp = String.valueOf(System.currentTimeMillis());
            result.put("TimeStamp", timestamp);

            result.put("Result", tag);

            result.put("RobotType", "");

            jsonObject.put("Result", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_HEAD_ANGLE);
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonObject.toString());
        messageEvent.setData(bundle);
        EventBus.getDefault().post(messageEvent);
    }


    /**
     * Press-and-hold handling for the height buttons and the rocker. A press starts a motion and a
     * release or cancel stops it. The method returns false so each view still handles the touch
     * itself, which the rocker needs in order to report positions.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (v.getId()) {
            case R.id.btn_up:

                // Holding a button sends a single "Up" or "Down". Lifting or cancelling sends
                // "Stop", so an interrupted gesture still stops the motion.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "UP -----  down");
                    headHeight("Up");


                } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.i(TAG, "UP -----  up");
                    headHeight("Stop");


                }
                break;
            case R.id.btn_down:
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "Down -----  down");
                    headHeight("Down");


                } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    Log.i(TAG, "Down -----  up");
                    headHeight("Stop");


                }
                break;
            case R.id.fangxiang:
                // On ACTION_DOWN a fresh Timer sends the current X/Y every 200 ms, starting at
                // once, until ACTION_UP or ACTION_CANCEL cancels it.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // While the rocker is held, send the direction every 200 ms
                    directionTimer = new Timer();
                    directionTask = new TimerTask() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Each tick sends the current X and Y as strings, with e and
                                // TimeStamp both set to the phone time plus the sync offset. For
                                // example, with offset 350 and phone time 1000000, both fields are
                                // 1000350.
                                String timestamp = String.valueOf(System.currentTimeMillis() + offset);
                                jsonObject.put("Type", "operation");
                                JSONObject result = new JSONObject();
                                result.put("Type", "MiniDirection");
                                result.put("TimeStamp", timestamp);

                                JSONObject json = new JSONObject();
                                json.put("e", timestamp);
                                json.put("x", String.valueOf(X));
                                json.put("y", String.valueOf(Y));
                                result.put("Result", json.toString());
                                result.put("RobotType", "");
                                jsonObject.put("Result", result.toString());

                                String msg = jsonObject.toString();

                                MessageEvent messageEvent = new MessageEvent();
                                messageEvent.setCode(ClientConstant.MSG_MOVE);
                                Bundle bundle = new Bundle();
                                bundle.putString("json", msg);
                                messageEvent.setData(bundle);
                                EventBus.getDefault().post(messageEvent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The first send happens at once, and later ones every 200 ms on the timer's
                    // own thread, reading X and Y as they are at that moment.
                    directionTimer.schedule(directionTask, 0, 200);
                } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    // On release, an explicit zero vector is sent before the timer is cancelled,
                    // so the last command received is always a stop, even between ticks.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        String timestamp = String.valueOf(System.currentTimeMillis()+offset);
                        jsonObject.put("Type", "operation");
                        JSONObject result = new JSONObject();
                        result.put("Type", "MiniDirection");
                        result.put("TimeStamp", timestamp);

                        JSONObject json = new JSONObject();
                        json.put("e", timestamp);
                        json.put("x", String.valueOf(0.0f));
                        json.put("y", String.valueOf(0.0f));
                        result.put("Result", json.toString());
                        result.put("RobotType", "");
                        jsonObject.put("Result", result.toString());

                        String msg = jsonObject.toString();

                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setCode(ClientConstant.MSG_MOVE);
                        Bundle bundle = new Bundle();
                        bundle.putString("json", msg);
                        messageEvent.setData(bundle);
                        EventBus.getDefault().post(messageEvent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (directionTimer != null) {
                        directionTimer.cancel();
                    }

                }
                break;
        }


        return false;
    }


    /**
     * Maps the member count to a thumbnail size in dp, shrinking as the count grows: 1 gives
     * 200x120, 5 gives 120x80 and 9 gives 50x20. Counts of 0 or above 9 keep the previous size.
     */
    private void setWH(List<Integer> list) {
        switch (list.size()) {
            case 1:
                width = 200f;
                height = 120f;

                break;
            case 2:
                width = 180f;
                height = 110f;
                break;

            case 3:
                width = 160f;
                height = 100;
                break;
            case 4:
                width = 140f;
                height = 90;
                break;
            case 5:
                width = 120f;
                height = 80;
                break;
            case 6:
                width = 100f;
                height = 70;
                break;
            case 7:
                width = 80f;
                height = 60;
                break;

            case 8:
                width = 60f;
                height = 25;
                break;
            case 9:
                width = 50f;
                height = 20;
                break;
        }
    }

    // Swallow the back key
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of the back key are consumed, so the screen can only be
        // left through the disconnect dialog or an event that ends the session.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void createActionSuccess(String Id) {
        // The action id is kept for exitvideo, which reports the procedure's end with it.
        operationProcedureId = Id;

    }

    @Override
    public void createActionFail(String message) {

        // Failure is only logged. operationProcedureId stays null, and that null is what exitvideo
        // later reports.
        Log.i(TAG, "createActionFail = " + message);

    }

    @Override
    public void getAgoraTokenSuccess(String token, int uid) {
        Log.i(TAG, "getAgoraTokenSuccess!!!!");
        // The returned uid becomes the identity for the whole session. It is bound to the group,
        // used to join the channel and checked for control rights in MSG_GRUPTLIST.
        mUid = uid;
        agoraToken = token;

        // Posts the token success with the user id, the group name, an empty hospital id and the
        // uid. groupName is whatever MSG_INFO has delivered by now.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userId);
            jsonObject.put("groupname", groupName);
            jsonObject.put("hospitalId", "");
            jsonObject.put("uid", uid);
            String message = jsonObject.toString();
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setCode(ClientConstant.MSG_GET_TOKEN_SUCCESS);
            Bundle bundle = new Bundle();
            bundle.putString("json", message);
            messageEvent.setData(bundle);
            EventBus.getDefault().post(messageEvent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "mUid = " + mUid);
        String accessToken = SharedPreferenceUtil.getString(this, "accessToken");
        // The uid is bound to the group with the role "user" before joining. bindUidSuccess then
        // joins with the uid the server returns.
        new BindUidHelper(this).bindUid(accessToken, groupName, mUid, userId, "user");

    }

    @Override
    public void bindUidSuccess(int uid) {
        Log.i(TAG, "bindUidSuccess uid = " + uid);
        // agoraToken is the token saved in getAgoraTokenSuccess. The uid returned by the bind is
        // passed to the join.
        joinChannel(agoraToken, uid);
    }

    /**
     * Sorts a newly decoded remote uid by its role. Handheld and shared-screen uids set their
     * flags. Video roles get a tile, and every uid gets the mute that fits the current
     * auscultation state.
     */
    @Override
    public void getUserInfoSuccess(int uid, String type) {
        if (type.equals("mini")) {
            miniUid = uid;
            isMini = true;
        }
        if (type.equals("androidShare")) {
            shareId = uid;
            is_androidshared = true;
        }


        // tingzhen and any unlisted role are not added to list, so they never get a video tile.
        if (type.equals("robot") || type.equals("mini") || type.equals("user")
                || type.equals("androidShare") || type.equals("share")) {

            list.add(uid);
        }
        Log.d(TAG, "getUserInfoSuccess  !!!!!!   uid = " + uid + " ,type = " + type);
        Log.d(TAG, "inTingzhen  ===== "+inTingzhen);
        // Outside auscultation the tingzhen uid is muted and every other uid is heard. Inside it
        // the rule is reversed, the same as when the dialog opens.
        if(type.equals("tingzhen")){
            tingzhenUid = uid;
            if(!inTingzhen){
                mRtcEngine.muteRemoteAudioStream(uid, true);
            }else {
                mRtcEngine.muteRemoteAudioStream(uid, false);
            }
        }else {
            if(!inTingzhen){
                mRtcEngine.muteRemoteAudioStream(uid, false);
            }else {
                mRtcEngine.muteRemoteAudioStream(uid, true);
            }
        }

        // Drop duplicate uids
        Set<Integer> set = new HashSet<>(this.list);
        this.list.clear();
        this.list.addAll(set);
        // The HashSet removes the duplicate adds from the audio and video callbacks, but the new
        // order follows the set's iteration order rather than arrival. That order decides which
        // uid updateFL puts in the main view.
        setWH(list);
        updateFL(list);
    }

    @Override
    public void bindUidFail(int code) {

    }


    @Override
    public void syncTimeSuccess(long start, long server, long end) {
        // Both legs are measured in milliseconds against the current phone time. For example,
        // start 1000, server 1600, end 2100 and now 2000 give legs of 600 and 100, so offset = 700
        // / 2 = 350.
        long server_to_phone = server - start;
        long phone_to_server = end - (System.currentTimeMillis());
        // Integer division truncates toward zero. The new offset replaces the old one for every
        // later direction timestamp.
        offset = (server_to_phone + phone_to_server) / 2;
        Log.i(TAG, "offset = " + offset);
    }


}
