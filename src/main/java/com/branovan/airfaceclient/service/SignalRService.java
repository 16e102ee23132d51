/*
 * Keeps a SignalR hub connection over long polling for a bound client and relays messages between
 * that hub and the app's EventBus. Incoming "receiveMessage" payloads are parsed as nested JSON,
 * dispatched on their Type, and turned into MessageEvent posts or toasts. Outgoing requests arrive
 * as MessageEvent codes in onEvent and become hub invocations. Shared fields link the two
 * directions: join parameters (F_Id, mf_Id, isRejoin) stored before a join decide how JoinResult
 * replies are handled, and the group name and robot connection id learned from replies address
 * later sends. Binding supplies the user identity and starts the connection, and connection errors
 * queue a rebuild on the main-thread handler after five seconds.
 */
package com.branovan.airfaceclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.zsoft.signala.ConnectionState;
import com.zsoft.signala.hubs.HubConnection;
import com.zsoft.signala.hubs.HubInvokeCallback;
import com.zsoft.signala.hubs.HubOnDataCallback;
import com.zsoft.signala.hubs.IHubProxy;
import com.zsoft.signala.transport.StateBase;
import com.zsoft.signala.transport.longpolling.LongPollingTransport;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registered on EventBus from onCreate until onDestroy, so it also receives the MessageEvents it
 * posts itself, such as MSG_START_HANGON from hangon.
 */
public class SignalRService extends Service {

    private final static String TAG = "SignalRService";
    private HubConnection connection;
    /**
     * Set only by the state-change callback and read only when answering MSG_GET_STATUS.
     */
    private boolean connected = false;
    private boolean robotOn = false;
    /**
     * Only connectionId gets the "" initializer; userId and username stay null until onBind sees
     * non-empty extras. connectionId holds this client's own id from its JoinResult and is
     * forwarded in the start-video event.
     */
    private String userId, username, connectionId = "";
    /**
     * Sent as the fifth argument of every sendMessage call; it is set when a JoinResult names the
     * F_Id member and cleared on MSG_EXIT_GROUP, so sends made outside that window carry "".
     */
    private  String robotConnectionId="";
    private IHubProxy hubProxy;
    /**
     * timer backs the ten-second loading timeout and statusTimer the fifteen-second join timeout;
     * each is cancelled and replaced whenever it is re-armed, and both are cancelled in onDestroy.
     */
    private Timer timer, statusTimer;
    private TimerTask task;
    /**
     * Only isRejoin starts as ""; groupname, F_Id and mf_Id are null until MSG_JOIN_GROUP or a
     * JoinResult sets them, so sends made before that pass a null group name.
     */
    private String groupname, F_Id, mf_Id, isRejoin = "";
    /**
     * Stored from MSG_GET_ROBOT_STATUS and echoed back in the RobotStatus result bundle; it is 0
     * if no status request was made.
     */
    private int create_type;
    /**
     * Handed to every binder so that in-process clients can reach this service instance through
     * LocalBinder.
     */
    private IBinder mBinder = new LocalBinder();
    /**
     * Transport-level connection id published when connecting succeeds; this is separate from the
     * connectionId field, which comes from a JoinResult.
     */
    private String sConnectionId;


    @Override
    public void onCreate() {
        super.onCreate();

        // EventBus refuses to register a subscriber twice, so the check keeps a repeated onCreate
        // from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Returns the running service itself, so callers in the same process can call initSignalR,
     * startConnect or destroy directly.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null){
            // Each extra replaces the stored value only when it is present and non-empty, so a
            // bind without extras keeps the previous identity. Any non-null intent still rebuilds
            // the connection through initSignalR.
            if (intent.getStringExtra("userId") != null && !"".equals(intent.getStringExtra("userId"))){
                userId = intent.getStringExtra("userId");
                Log.i(TAG, "onBind   userId = " + userId);
            }
            if (intent.getStringExtra("username") != null && !"".equals(intent.getStringExtra("username"))){
                username = intent.getStringExtra("username");
            }
            initSignalR();
        }

        return mBinder;
    }

    public void initSignalR() {
        // Tearing down first stops any previous connection and drops a queued reconnect, so
        // repeated binds or reconnects never leave two live connections. It also clears hubProxy
        // before startConnect recreates it.
        destroy();
        connection = new HubConnection("https://signal.example/signalr/", this,
                new LongPollingTransport()) {
            // Any transport error schedules a full rebuild five seconds later instead of retrying
            // the same connection object.
            @Override
            public void OnError(Exception e) {
                Log.i(TAG, "exception :" + e.toString());
                reConnect(RE_CONNECT_SIGNALR);
            }

            @Override
            public void OnMessage(String s) {
            }

            @Override
            public void OnStateChanged(StateBase oldState,
                                       StateBase newState) {
                Log.i(TAG, "oldState = " + oldState.getState() + " , newState = " + newState.getState());


                // Only transitions out of Connecting change connected. Reaching Connected publishes
                // the new connection id with code 993.
                if (oldState.getState() == ConnectionState.Connecting &&
                        newState.getState() == ConnectionState.Connected) {
                    // Reads through the enclosing service, because this callback belongs to the
                    // anonymous HubConnection subclass.
                    sConnectionId = SignalRService.this.connection.getConnectionId();
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_SIGNAL_CONNECTED);
                    messageEvent.setMessage(sConnectionId);
                    EventBus.getDefault().post(messageEvent);
                    connected = true;
                }
                if (oldState.getState() == ConnectionState.Connecting &&
                        newState.getState() == ConnectionState.Disconnected) {
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(ClientConstant.MSG_SIGNAL_DISCONNECTED);
                    EventBus.getDefault().post(messageEvent);
                    connected = false;
                    // A connect attempt that ends in Disconnected also queues a rebuild; together
                    // with OnError, this keeps retrying every five seconds while the server is
                    // unreachable.
                    reConnect(RE_CONNECT_SIGNALR);
                }
            }
        };

        // The connection object must exist before startConnect runs, because startConnect creates
        // the hub proxy from it.
        startConnect();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before teardown stops new MessageEvents from reaching onEvent while the
        // connection is being stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The connection, a queued reconnect and the timers end with the service.
        destroy();
        if (timer != null) {
            timer.cancel();
        }
        if (statusTimer != null) {
            statusTimer.cancel();
        }
    }

    /**
     * Expects connection to be non-null. The receive handler is attached to the proxy before Start
     * is called, so it is in place when the connection comes up.
     */
    public void startConnect() {

        Log.i(TAG, "startConnect !!!");


        try {
            // If CreateHubProxy throws, hubProxy stays null, because destroy cleared it. In that
            // case no receive handler is attached, but Start still runs.
            hubProxy = connection.CreateHubProxy("webRtcHub");

        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }


        if (hubProxy != null) {
            hubProxy.On("receiveMessage", new HubOnDataCallback() {

                // A field of the callback object rather than a local, so each incoming message
                // overwrites it.
                String type;

                @Override
                public void OnReceived(JSONArray jsonArray) {

                    try {

                        // Only the first hub argument is read. It is re-tokenized from its string
                        // form and must be an object with string "type" and "msg" fields. A
                        // missing field throws JSONException, which the catch at the end logs,
                        // dropping that message.
                        JSONObject responseObj = (JSONObject) new JSONTokener(jsonArray.get(0).toString()).nextValue();
                        type = responseObj.getString("type");
                        String msg = responseObj.getString("msg");
                        // Defaults to "" when the outer object has no userId, so the InitVideo
                        // comparison below fails instead of throwing.
                        String payloadUserId = responseObj.has("userId") ? responseObj.getString("userId") : "";

                        Log.i(TAG, "RECEIVE_MESSAGE   msg = " + msg);


                        // msg is itself a JSON string, so it is parsed a second time. For example,
                        // {"type":"success","msg":"{\"Type\":\"miniUID\",\"Result\":42}"} reaches
                        // the miniUID case and posts miniuid 42.
                        if (type.equals("success")) {
                            JSONObject jsonObject = (JSONObject) new JSONTokener(msg).nextValue();
                            String Type = jsonObject.getString("Type");
                            Log.i(TAG, "Type = " + Type);
                            switch (Type) {
                                case "RobotStatus":
                                    // A status reply ends the fifteen-second join timeout armed by
                                    // MSG_JOIN_GROUP. Nulling the field lets the next join see
                                    // that no timer is pending.
                                    if (statusTimer != null) {
                                        statusTimer.cancel();
                                        statusTimer = null;
                                    }

                                    String Result = jsonObject.has("Result") ? jsonObject.getString("Result") : "";

                                    MessageEvent messageEvent = new MessageEvent();
                                    messageEvent.setCode(ClientConstant.MSG_GET_ROBOT_STATUS_SUCCESS);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("create_type", create_type);
                                    bundle.putString("result", Result);
                                    messageEvent.setData(bundle);
                                    EventBus.getDefault().post(messageEvent);
                                    break;

                                case "miniUID":

                                    // getInt throws JSONException on a non-numeric Result, which
                                    // drops the message; with no Result at all, nothing is posted.
                                    if (jsonObject.has("Result")) {
                                        MessageEvent miniMessageEvent = new MessageEvent();
                                        miniMessageEvent.setCode(ClientConstant.MSG_GET_MINIUID);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putInt("miniuid", jsonObject.getInt("Result"));
                                        miniMessageEvent.setData(bundle2);
                                        EventBus.getDefault().post(miniMessageEvent);
                                    }
                                    break;

                                case "InitVideo":
                                    Log.i(TAG, "userid0 = " + payloadUserId + " ,userId = "+userId);
                                    // Only the client whose userId matches the payload starts
                                    // video. While userId is still null, the comparison is false.
                                    if (payloadUserId.equals(userId)) {
                                        MessageEvent messageEvent3 = new MessageEvent();
                                        messageEvent3.setCode(ClientConstant.MSG_VIDEO_INIT);
                                        EventBus.getDefault().post(messageEvent3);
                                    }
                                    break;
                                case "Video":
                                    String Result0 = jsonObject.has("Result") ? jsonObject.getString("Result") : "";
                                    // Any Result other than "MainClose", including a missing one
                                    // (read as ""), is ignored.
                                    if (Result0.equals("MainClose")) {
                                        MessageEvent closeVideo = new MessageEvent();
                                        closeVideo.setCode(ClientConstant.MSG_MAIN_CLOSE);
                                        EventBus.getDefault().post(closeVideo);
                                    }
                                    break;
                                case "JoinResult":
                                    Log.i(TAG, "JoinResult ==========  isRejoin = " + isRejoin);
                                    Log.i(TAG, "responseObj.tostring() = " + responseObj.toString());
                                    // JoinResult reads userId, connectionId and groupName from the
                                    // outer object, not from msg. A missing userId or connectionId
                                    // throws and drops the message.
                                    String joinedUserId = responseObj.getString("userId");
                                    // This local shadows the connectionId field, so the field is
                                    // written below through SignalRService.this.
                                    String connectionId = responseObj.getString("connectionId");
                                    Log.d(TAG, "connectionId = " + connectionId);
                                    // The joiner whose id equals the room id F_Id supplies the
                                    // connection id that sendMessage appends. A null F_Id never
                                    // matches.
                                    if (joinedUserId.equals(F_Id)) {
                                       robotConnectionId=connectionId;
                                    }
                                    // isRejoin comes from the last MSG_JOIN_GROUP. With "task",
                                    // this client's own join posts task-joined. With "", any join
                                    // carrying groupName updates groupname, but only this client's
                                    // own join stores its connectionId and calls hangon. Any other
                                    // value only updates robotConnectionId.
                                    if (isRejoin.equals("task") && joinedUserId.equals(userId)) {
                                        groupname = responseObj.getString("groupName");
                                        MessageEvent taskmessageEvent = new MessageEvent();
                                        taskmessageEvent.setCode(ClientConstant.MSG_TASK_JOINED);
                                        EventBus.getDefault().post(taskmessageEvent);
                                    }
                                    if (isRejoin.equals("") && responseObj.has("groupName")) {
                                        groupname = responseObj.getString("groupName");
                                        if (joinedUserId.equals(userId)) {
                                            SignalRService.this.connectionId = connectionId;
                                            hangon();
                                        }
                                    }
                                    // In task mode, every joiner's reply that carries groupName
                                    // overwrites groupname, including replies for other users.
                                    if (isRejoin.equals("task") && responseObj.has("groupName")) {
                                        groupname = responseObj.getString("groupName");
                                    }
                                    break;

                                case "GroupList":
                                    // Reset before scanning so that the flag reflects only this
                                    // list; a GroupList without Result leaves it false and reports
                                    // the robot as offline.
                                    robotOn = false;
                                    if (jsonObject.has("Result")) {
                                        String groupList = jsonObject.getString("Result");
                                        MessageEvent messageEvent1 = new MessageEvent();
                                        messageEvent1.setCode(ClientConstant.MSG_GRUPTLIST);
                                        messageEvent1.setMessage(groupList);
                                        EventBus.getDefault().post(messageEvent1);

                                        // The raw list text is posted first and then parsed again
                                        // as an array. A Result that is not a JSON array throws
                                        // after the list event has already gone out.
                                        JSONArray members = new JSONArray(groupList);

                                        if (members != null && members.length() > 0) {
                                            for (int i = 0; i < members.length(); i++) {
                                                JSONObject member = new JSONObject(members.get(i).toString());
                                                String memberType = "";
                                                if (member.has("Type")) {
                                                    memberType = member.getString("Type");
                                                }
                                                String connectionId0 = "";
                                                if (member.has("connectionId")) {
                                                    connectionId0 = member.getString("connectionId");
                                                }
                                                // robotOn tells whether this list holds a robot.
                                                if (memberType.equals("robot")) {
                                                    robotOn = true;

                                                }

                                                // One event is posted per androidShare member, so a
                                                // list with two such members posts it twice.
                                                if (memberType.equals("androidShare")) {
                                                    MessageEvent messageEvent2 = new MessageEvent();
                                                    messageEvent2.setCode(ClientConstant.MSG_ANDROID_SHARE_ON);
                                                    EventBus.getDefault().post(messageEvent2);
                                                }
                                            }
                                        }
                                    }

                                    // The robot is reported offline whenever no member has Type
                                    // "robot", including an empty list.
                                    if (!robotOn) {
                                        Toast.makeText(SignalRService.this, "机器人不在线,请稍后再试！", Toast.LENGTH_SHORT).show();
                                        MessageEvent messageEvent1 = new MessageEvent();
                                        messageEvent1.setCode(ClientConstant.MSG_ROBOT_OFFLINE);
                                        EventBus.getDefault().post(messageEvent1);
                                    }

                                    break;

                                case "Tips":
                                    if (jsonObject.has("Result")) {
                                        String Result1 = jsonObject.getString("Result");
                                        Log.i(TAG, "Tips   Result = " + Result1);
                                        // Results not listed here are ignored. Some only show a
                                        // toast, while the task-ending ones leave the group before
                                        // posting their events.
                                        switch (Result1) {
                                            case "ManualCharging":
                                                Toast.makeText(SignalRService.this, getString(R.string.msg_manual_charging), Toast.LENGTH_SHORT).show();
                                                break;
                                            case "UrgentStop":
                                                Toast.makeText(SignalRService.this, getString(R.string.emergency_stop), Toast.LENGTH_SHORT).show();
                                                break;
                                            case "Bebusy":
                                                Toast.makeText(SignalRService.this, "机器人忙碌中", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "InVideo":
                                                Toast.makeText(SignalRService.this, "正在视频中", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "BluetoothDisconnect":
                                                Toast.makeText(SignalRService.this, "机器人已经断开连接", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "Crash":
                                                Toast.makeText(SignalRService.this, "周围有障碍物", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "UpdateInstructionStatue":
                                                Log.i(TAG, "************************************");
                                                MessageEvent messageEvent0 = new MessageEvent();
                                                messageEvent0.setCode(ClientConstant.MSG_UPDATE_INSTRUCTION);
                                                EventBus.getDefault().post(messageEvent0);
                                                break;

                                            case "TaskEnd": //执行任务结束
                                                Log.i(TAG, "groupname = " + groupname);

                                                // Uses the groupname stored from the latest
                                                // JoinResult. The update-instruction event is posted
                                                // before the end-task event.
                                                exitGroup(groupname);
                                                MessageEvent messageEvent01 = new MessageEvent();
                                                messageEvent01.setCode(ClientConstant.MSG_UPDATE_INSTRUCTION);
                                                EventBus.getDefault().post(messageEvent01);
                                                MessageEvent messageEvent02 = new MessageEvent();
                                                messageEvent02.setCode(ClientConstant.MSG_END_TASK);
                                                EventBus.getDefault().post(messageEvent02);
                                                break;

                                            case "UnableAchieve":  //无法完成
                                                // Leaves the group before posting, so subscribers
                                                // handling the event see the exit request already
                                                // sent.
                                                exitGroup(groupname);
                                                Log.i(TAG, "UnableAchieve !!!!!!!!!!!!");
                                                MessageEvent messageEvent4 = new MessageEvent();
                                                messageEvent4.setCode(ClientConstant.MSG_UNREACHABLE);
                                                EventBus.getDefault().post(messageEvent4);

                                                break;
                                            case "FileCannotPlayed":
                                                exitGroup(groupname);
                                                Log.i(TAG, "FileCannotPlayed !!!!!!!!!!!!");
                                                MessageEvent messageEvent5 = new MessageEvent();
                                                messageEvent5.setCode(ClientConstant.MSG_FILE_CANT_PLAY);
                                                EventBus.getDefault().post(messageEvent5);

                                                break;

                                            case "zhoangzhirenwu":
                                                exitGroup(groupname);
                                                // my_stop is the flag from the latest
                                                // MSG_STOP_OPERATION_PROCEDURE. When it is true, the
                                                // stop is treated as requested here and only
                                                // refreshes instructions; otherwise task termination
                                                // is posted. It is not reset afterwards.
                                                if (!my_stop) {

                                                    Log.i(TAG, "zhoangzhirenwu !!!!!!!!!!!!");
                                                    MessageEvent messageEvent6 = new MessageEvent();
                                                    messageEvent6.setCode(ClientConstant.MSG_TASK_TERM);
                                                    EventBus.getDefault().post(messageEvent6);
                                                } else {
                                                    MessageEvent messageEvent6 = new MessageEvent();
                                                    messageEvent6.setCode(ClientConstant.MSG_UPDATE_INSTRUCTION);
                                                    EventBus.getDefault().post(messageEvent6);
                                                }

                                                break;

                                            case "ChangeCharging":
                                                Log.i(TAG, "ChangeCharging !!!!!!");
                                                Toast.makeText(SignalRService.this, "正在切换控制模式，请稍后...", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "ControlCharging":
                                                Log.i(TAG, "ControlCharging !!!!!!");
                                                Toast.makeText(SignalRService.this, "已切换成功，请开始控制你的机器人", Toast.LENGTH_SHORT).show();
                                                break;
                                            case "exc_charge":
                                                MessageEvent messageEvent3 = new MessageEvent();
                                                messageEvent3.setCode(ClientConstant.MSG_EXC_CHARGE);
                                                EventBus.getDefault().post(messageEvent3);
                                                break;
                                        }
                                    }
                                    break;
                                case "ExitGroup":
                                    // Exit success is posted only when the outer userId is this
                                    // client's own. A separate Result text check on msg can post
                                    // the second event for the same message.
                                    if (responseObj.has("userId")) {
                                        if (responseObj.getString("userId").equals(userId)) {
                                            MessageEvent messageEvent6 = new MessageEvent();
                                            messageEvent6.setCode(ClientConstant.MSG_EXIT_SUCCESS);
                                            EventBus.getDefault().post(messageEvent6);
                                        }
                                    }
                                    if (jsonObject.has("Result") && jsonObject.getString("Result").equals("远程听诊已离开")) {
                                        MessageEvent messageEvent7 = new MessageEvent();
                                        messageEvent7.setCode(ClientConstant.MSG_TINGZHEN_OUT);
                                        EventBus.getDefault().post(messageEvent7);
                                    }
                                    break;
                                case "showImage":
                                    String container = "";
                                    String blobName = "";
                                    if (jsonObject.has("Result")) {
                                        // Result holds another JSON string with container and
                                        // blobName. Either key may be missing, and the event is
                                        // posted with "" in its place, even when Result is absent.
                                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Result"));
                                        container = jsonObject2.has("container") ? jsonObject2.getString("container") : "";
                                        blobName = jsonObject2.has("blobName") ? jsonObject2.getString("blobName") : "";
                                    }
                                    MessageEvent imgMessageEvent = new MessageEvent();
                                    imgMessageEvent.setCode(ClientConstant.MSG_SHOW_IMAGE);
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("container", container);
                                    bundle2.putString("blobName", blobName);
                                    imgMessageEvent.setData(bundle2);
                                    EventBus.getDefault().post(imgMessageEvent);
                                    break;
                            }

                        } else if (type.equals("fail")) {
                            // Failure messages also carry msg as a JSON object string. A msg
                            // without Type falls through without posting anything.
                            JSONObject jsonObject = new JSONObject(msg);
                            if (jsonObject.has("Type")) {
                                String Type = jsonObject.getString("Type");
                                switch (Type) {
                                    // Both failure types post the same join-failure event with the
                                    // server's Result text.
                                    case "OtherTryJoin":   //其他用户正在加入群聊
                                    case "JoinResult":    //用户加群异常
                                        if (jsonObject.has("Result")) {
                                            String othertryjoin = jsonObject.getString("Result");
                                            MessageEvent messageEvent8 = new MessageEvent();
                                            messageEvent8.setCode(ClientConstant.MSG_JOIN_FAIL);
                                            messageEvent8.setMessage(othertryjoin);
                                            EventBus.getDefault().post(messageEvent8);
                                        }
                                        break;
                                    case "ExitGroup":  //群结束
                                        if (jsonObject.has("Result")) {
                                            String exitGroup = jsonObject.getString("Result");
                                            MessageEvent messageEvent10 = new MessageEvent();
                                            messageEvent10.setCode(ClientConstant.MSG_EXIT_FAIL);
                                            messageEvent10.setMessage(exitGroup);
                                            EventBus.getDefault().post(messageEvent10);
                                        }

                                        break;
                                }
                            }

                            if (jsonObject.has("Result")) {
                                String othertryjoin = jsonObject.getString("Result");
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
        // Start is called even when the proxy could not be created.
        connection.Start();
    }


    /**
     * Bound to the main looper, so a reconnect triggered from a transport callback thread runs
     * initSignalR on the main thread.
     */
    private final int RE_CONNECT_SIGNALR = 4001;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RE_CONNECT_SIGNALR:
                    // initSignalR calls destroy, which removes any other queued reconnects. For
                    // example, two errors within five seconds queue two messages; the first
                    // rebuilds the connection and removes the second.
                    initSignalR();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts the group and room details first, then MSG_START_HANGON. Because this service is
     * itself a subscriber, onEvent handles the second event by sending hang-on and posting
     * start-video with the stored connectionId.
     */
    private void hangon() {
        MessageEvent messageEvent10 = new MessageEvent();
        messageEvent10.setCode(ClientConstant.MSG_INFO);
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupname);
        bundle.putString("deviceId", F_Id);
        bundle.putString("mf_Id", mf_Id);
        messageEvent10.setData(bundle);
        EventBus.getDefault().post(messageEvent10);

        MessageEvent messageEvent07 = new MessageEvent();
        messageEvent07.setCode(ClientConstant.MSG_START_HANGON);
        EventBus.getDefault().post(messageEvent07);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the transport but keeps the connection object; only destroy clears it and the
        // proxy.
        if (connection != null) {
            connection.Stop();
        }
        return super.onUnbind(intent);
    }

    String uid = "";

    /**
     * The hub arguments are positional: user id, user name, room id, then the literal role "user".
     * The callbacks ignore the outcome, which instead arrives as a JoinResult through
     * receiveMessage.
     */
    private void joinGroup(String F_Id) {

        JSONArray array = new JSONArray();
        array.put(userId);
        array.put(username);
        array.put(F_Id);
        array.put("user");
        hubProxy.Invoke("join", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {

            }

            @Override
            public void OnError(Exception e) {

            }
        });
    }


    /**
     * Binds the given uid for this user in the current group; the third position is always sent as
     * "".
     */
    private void bindUid(String uid) {
        JSONArray array = new JSONArray();
        array.put(userId);
        array.put(groupname);
        array.put("");
        array.put(uid);
        array.put("user");

        hubProxy.Invoke("userBindAgoraUid", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {
            }

            @Override
            public void OnError(Exception e) {

            }
        });

    }

    /**
     * Takes the group name as a parameter. Tips replies pass the stored groupname, while
     * MSG_EXIT_GROUP passes the name carried by its event.
     */
    private void exitGroup(String groupName) {
        JSONArray array = new JSONArray();
        array.put(userId);
        array.put(groupName);

        hubProxy.Invoke("exit", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {
            }

            @Override
            public void OnError(Exception e) {

            }
        });

    }


    String role = "";

    /**
     * Result is the inner object serialized to a string, so the payload is double-encoded; for
     * user u1 it is {"Type":"hangOn","Result":"{\"duan\":\"Main\",\"userId\":\"u1\"}"}.
     */
    private void sendHongOn() {
        Log.i(TAG, "sendHongOn!!!!!");
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("Type", "hangOn");
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("duan", "Main");
            jsonObject2.put("userId", userId);
            jsonObject1.put("Result", jsonObject2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(groupname, groupname, jsonObject1.toString(), userId);
    }


    /**
     * Sends five positional arguments, with the robot connection id learned from JoinResult
     * appended last. Errors are only logged, so a failed send is not reported back to the
     * requester.
     */
    private void sendMessage(String groupname, String groupname1, String msg, String userId1) {
        JSONArray array = new JSONArray();
        array.put(groupname);
        array.put(groupname1);
        array.put(msg);
        array.put(userId1);
        array.put(robotConnectionId);

        Log.i(TAG, "array = " + array);

        hubProxy.Invoke("sendMessage", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {
                Log.i(TAG, "b = " + b + " , s = " + s);
            }

            @Override
            public void OnError(Exception e) {
                Log.i(TAG, "e = " + e);
            }
        });
    }

    /**
     * Calls the hub's "sendMessageAll" with three arguments and no robot connection id.
     */
    private void sendGroupMessage(String groupname, String msg, String userId1) {
        JSONArray array = new JSONArray();
        array.put(groupname);
        array.put(msg);
        array.put(userId1);

        Log.i(TAG, "array = " + array.toString());

        hubProxy.Invoke("sendMessageAll", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {
                Log.i(TAG, "b = " + b + " , s = " + s);
            }

            @Override
            public void OnError(Exception e) {
                Log.i(TAG, "e = " + e);
            }
        });
    }


    private String token, robotAccountId;
    boolean my_stop = false;

    /**
     * Uses the same "sendMessage" hub method as sendMessage, but puts msg_type in the fifth
     * position instead of the robot connection id.
     */
    private void sendMessageToMini(String groupname, String groupname1, String msg, String userId1, String msg_type) {
        JSONArray array = new JSONArray();
        array.put(groupname);
        array.put(groupname1);
        array.put(msg);
        array.put(userId1);
        array.put(msg_type);
        hubProxy.Invoke("sendMessage", array, new HubInvokeCallback() {
            @Override
            public void OnResult(boolean b, String s) {
                Log.i(TAG, "b = " + b + " , s = " + s);
            }

            @Override
            public void OnError(Exception e) {
                Log.i(TAG, "e = " + e);
            }
        });
    }

    /**
     * Delivered on the main thread whatever thread posted the event. Each case reads its inputs
     * from the event's data bundle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {

        switch (messageEvent.getCode()) {

            case ClientConstant.MSG_JOIN_GROUP://主控加群
                Log.d(TAG, "MSG_JOIN_GROUP！！");
                // The join parameters are stored before the join is sent, because the JoinResult
                // handler compares replies against F_Id and isRejoin.
                F_Id = messageEvent.getData().getString("F_Id");
                mf_Id = messageEvent.getData().getString("mf_Id");
                isRejoin = messageEvent.getData().getString("isRejoin");
                joinGroup(F_Id);
                // Arms a one-shot 15000 ms timeout that posts 971; a RobotStatus reply cancels it,
                // and so does a later 1001 that arms its own.
                if (statusTimer != null) {
                    statusTimer.cancel();
                }
                statusTimer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setCode(ClientConstant.MSG_GET_ROBOT_STATUS_TIMEOUT);
                        EventBus.getDefault().post(messageEvent);
                    }
                };
                // TimerTask runs on the Timer's own thread, so the timeout event is posted from
                // there.
                statusTimer.schedule(task, 15000); // 15秒后执行任务
                break;

            case ClientConstant.MSG_BIND_UID:
                // Uses the current groupname, so it depends on a JoinResult having set it.
                bindUid(messageEvent.getData().getString("uid"));
                break;

            case ClientConstant.MSG_EXIT_GROUP: //离开群聊

                Log.i(TAG, "MSG_EXIT_GROUP !!!!!");
                String groupName = messageEvent.getData().getString("groupName");
                // Cleared before leaving, so later sends stop addressing the old robot connection.
                robotConnectionId="";
                exitGroup(groupName);
                break;

            case ClientConstant.MSG_GET_TOKEN_SUCCESS:
                // Forwards a JSON payload built by the poster to the current group; the group name
                // is passed as both the first and second argument.
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);
                break;

            case ClientConstant.MSG_CLOSE_VIDEO:
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);
                break;
            case ClientConstant.MSG_CLOSE_SELF: // group name taken from the event
                // Sends to the group named in the event rather than the stored groupname.
                sendMessage(messageEvent.getData().getString("groupname"), messageEvent.getData().getString("groupname"), messageEvent.getData().getString("json"), userId);
                break;

            case ClientConstant.MSG_HANGON_MINI:
            case ClientConstant.MSG_CLOSE_MINI:
                // Both codes broadcast through sendMessageAll instead of the robot-addressed send.
                sendGroupMessage(groupname, messageEvent.getData().getString("json"), userId);
                break;

            case ClientConstant.MSG_SEND_UID:
                Log.i(TAG, "MSG_SEND_UID !!!");
                String sendUid = messageEvent.getData().getString("uid");
                String timestamp = messageEvent.getData().getString("timestamp");
                // Like sendHongOn, the inner object is serialized into Result, so the UID payload
                // is double-encoded.
                JSONObject uidObject = new JSONObject();
                try {
                    uidObject.put("Type", "MainUID");
                    JSONObject uidResult = new JSONObject();
                    uidResult.put("Type", "MainUID");
                    uidResult.put("TimeStamp", timestamp);
                    uidResult.put("Result", sendUid);
                    uidResult.put("RobotType", "");
                    uidObject.put("Result", uidResult.toString());
                    sendMessage(groupname, groupname, uidObject.toString(), userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ClientConstant.MSG_HEAD_ANGLE:
                // token and robotAccountId are recorded from each control event before its
                // prebuilt JSON is forwarded to the group.
                token = messageEvent.getData().getString("token");
                robotAccountId = messageEvent.getData().getString("robotAccountId");
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);
                break;

            case ClientConstant.MSG_MOVE:
                token = messageEvent.getData().getString("token");
                robotAccountId = messageEvent.getData().getString("robotAccountId");
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);

                break;

            case ClientConstant.MSG_SEND_OPERATIONID:
                token = messageEvent.getData().getString("token");
                robotAccountId = messageEvent.getData().getString("robotAccountId");
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);

                break;
            case ClientConstant.MSG_HEAD_HEIGHT:
                token = messageEvent.getData().getString("token");
                robotAccountId = messageEvent.getData().getString("robotAccountId");
                Log.i(TAG,groupname+"  "+ groupname+"  "+ messageEvent.getData().getString("json")+"  "+ userId);
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);
                break;

            case ClientConstant.MSG_GET_ROBOT_STATUS:
                // Remembered so that the matching RobotStatus reply can report which request type
                // it answers.
                create_type = messageEvent.getData().getInt("create_type");
                sendMessage(groupname, groupname, messageEvent.getData().getString("json"), userId);
                break;
            case ClientConstant.MSG_START_HANGON:
                // Sends hang-on and asks for video to start, using this client's own connection id
                // and F_Id as the room.
                sendHongOn();
                MessageEvent messageEvent0 = new MessageEvent();
                messageEvent0.setCode(ClientConstant.MSG_START_VIDEO);
                Bundle bundle = new Bundle();
                bundle.putString("connectionId", connectionId);
                bundle.putString("roomId", F_Id);
                messageEvent0.setData(bundle);
                EventBus.getDefault().post(messageEvent0);
                break;

            case ClientConstant.MSG_HANG_ON:
                hangon();
                break;

            case ClientConstant.MSG_GET_STATUS:
                MessageEvent messageEvent6 = new MessageEvent();
                messageEvent6.setCode(ClientConstant.MSG_RETURN_STATUS);
                Bundle bundle0 = new Bundle();
                // Reports the connected flag as last set by the state-change callback, not a live
                // query of the connection.
                bundle0.putBoolean("status", connected);
                messageEvent6.setData(bundle0);
                EventBus.getDefault().post(messageEvent6);
                break;

            case ClientConstant.MSG_SHOW_LOADING:
                // Re-arms the ten-second hang-on failure timeout. Only another MSG_SHOW_LOADING or
                // onDestroy cancels it here, so unless a later MSG_SHOW_LOADING replaces it, the
                // failure event fires after ten seconds even if the hang-on succeeds.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                this.task = new TimerTask() {
                    @Override
                    public void run() {
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setCode(ClientConstant.MSG_HONGON_FAIL);
                        EventBus.getDefault().post(messageEvent);
                    }
                };
                timer.schedule(this.task, 10000); // 10秒后执行任务
                break;
            case ClientConstant.MSG_STOP_SIGNALR:
                // Stops the transport but keeps the connection and proxy objects.
                connection.Stop();
                break;

            case ClientConstant.MSG_STOP_OPERATION_PROCEDURE:
                // The flag is stored before the StopTask message goes out, so a later
                // zhoangzhirenwu tip can tell whether this stop request came from here.
                my_stop = messageEvent.getData().getBoolean("my_stop");
                Log.i(TAG, "my_stop = " + my_stop);
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("Type", "StopTask");
                    jsonObject2.put("Result", "终止任务");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMessage(groupname, groupname, jsonObject2.toString(), userId);
                break;

        }

    }


    /**
     * Can be called repeatedly: the null check skips the stop when no connection exists, and
     * pending reconnect messages are removed either way.
     */
    public void destroy() {
        if (connection != null) {
            connection.Stop();
            connection = null;
            hubProxy = null;
        }

        if (handler.hasMessages(RE_CONNECT_SIGNALR)) {
            handler.removeMessages(RE_CONNECT_SIGNALR);
        }

    }

    /**
     * Only RE_CONNECT_SIGNALR is recognized, and any other code does nothing. The rebuild is
     * delayed by 5000 ms on the main-looper handler.
     */
    private void reConnect(int what) {
        switch (what) {
            case RE_CONNECT_SIGNALR:
                handler.sendEmptyMessageDelayed(RE_CONNECT_SIGNALR, 5000);
                break;

        }

    }


}
