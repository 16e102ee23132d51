/*
 * Shows a device list under three tabs (indices 0, 1 and 2) and reloads it through
 * GetDeviceListHelper when a tab is tapped, the fragment resumes, the list is swiped down or
 * EventBus delivers code 1018. Each load clears the current list, opens a loading dialog and
 * starts a 10-second timer. The presenter callbacks getDeviceListSuccess and getDeviceListFail
 * close the dialog and stop the timer; if neither arrives, the timer's message reports a timeout.
 * onEvent receives EventBus events on the main thread and forwards connection and status codes to
 * the handler, which sets the signal icon and shows or closes a disconnect dialog.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.adapter.ListSimpleAdapter;
import com.branovan.airfaceclient.bean.RobotAccountModel;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.helper.GetDeviceListHelper;
import com.branovan.airfaceclient.presenter.GetDeviceListPresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备列表
 */
public class ListFragment extends Fragment implements View.OnClickListener, GetDeviceListPresenter {
    private static final String TAG = "ListFragment";
    private Context mcontext;
    /**
     * ll_no_network is the offline banner: network events show or hide it, and a connected signal
     * hides it.
     */
    LinearLayout ll_recently, ll_free, ll_all, ll_no_network; //最近,可用,全部
    TextView tv_recently, tv_free, tv_all, text_no_network;//最近,可用,全部
    ImageView iv_recently, iv_free, iv_all, iv_singalr;
    RelativeLayout ll_empty;
    SwipeRefreshLayout swiperefreshlayout;
    private ListSimpleAdapter listSimpleAdapter;
    private ListView rv_robot;
    /**
     * Read from the fragment arguments in onCreate. mtoken and userId go into every device-list
     * request, and mf_Id goes into every adapter.
     */
    private String mtoken, mf_Id, userId, userName;
    /**
     * Set from the message of a MSG_SIGNAL_CONNECTED event and passed to each new adapter. It
     * stays null until that event arrives, so adapters built earlier receive null.
     */
    private String sConnectionId;

    private List<RobotAccountModel> robotInfoList = new ArrayList<>();

    /**
     * The selected tab. It starts at 1, so the first onResume loads and highlights the middle tab.
     */
    private int list_index = 1;
    private SharedPreferences sharedPreferences;
    /**
     * The last status value delivered with MSG_RETURN_STATUS; it picks the signal icon.
     */
    private boolean status;

    /**
     * Together with timer, task and deviceListHelper, this belongs to the latest load only;
     * initdata replaces all four on every call.
     */
    private LoadDialog loadDialog;
    private Timer timer;
    private TimerTask task;
    private GetDeviceListHelper deviceListHelper;

    /**
     * myDialog0 is created on the first disconnect and reused afterwards, so repeated disconnects
     * show the same dialog instead of stacking new ones.
     */
    private MyDialog myDialog,myDialog0;
    /**
     * The timeout TimerTask runs on the Timer's own thread, so it only sends a message here; the
     * dialog and toast work then runs on this handler's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ClientConstant.MSG_RETURN_STATUS:
                    // Bundle.getBoolean returns false when the "status" key is missing, which
                    // selects the normal (not selected) icon.
                    status = msg.getData().getBoolean("status");
                    if (status)
                        iv_singalr.setBackgroundResource(R.drawable.ic_signal_selected_24dp);
                    else
                        iv_singalr.setBackgroundResource(R.drawable.ic_signalr_normal_24dp);
                    break;
                case ClientConstant.MSG_SIGNAL_CONNECTED:
                    ll_no_network.setVisibility(View.GONE);
                    iv_singalr.setBackgroundResource(R.drawable.ic_signal_selected_24dp);
                    // A connected signal also hides the offline banner and closes any disconnect
                    // dialog still on screen.
                    Log.i(TAG, "myDialog0 = " + myDialog0);
                    if (myDialog0 != null) {
                        myDialog0.dismiss();
                    }
                    break;
                case ClientConstant.MSG_SIGNAL_DISCONNECTED:
                    iv_singalr.setBackgroundResource(R.drawable.ic_signalr_normal_24dp);
                    // The title, message, single button and listener are set again on each
                    // disconnect before show().
                    if (myDialog0 == null) {
                        myDialog0 = new MyDialog(mcontext, R.style.MyDialog);
                    }
                    myDialog0.setTitle("提示");
                    myDialog0.setMessage("与服务器断开连接，请重启APP");
                    myDialog0.setOneButton(true);
                    myDialog0.setPositiveOnclicListener(mcontext.getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            if (myDialog0 != null && myDialog0.isShowing()) {
                                myDialog0.dismiss();
                            }
                        }
                    });
                    myDialog0.show();
                    break;
                case ClientConstant.MSG_LIST_NET_TIMEOUT:
                    // Repeats dismiss until isShowing reports false.
                    while (loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    Toast.makeText(mcontext, "网络超时！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The four values travel in the arguments Bundle under the keys that onCreate reads back.
     */
    public static ListFragment newInstance(String token, String mf_Id, String userId, String userName) {
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("mf_Id", mf_Id);
        args.putString("userId", userId);
        args.putString("userName", userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, toasts, colours, string lookups and preferences throughout the
        // fragment.
        mcontext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second registration of this instance from happening.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mtoken = getArguments().getString("token");
            mf_Id = getArguments().getString("mf_Id");
            userId = getArguments().getString("userId");
            userName = getArguments().getString("userName");
        }
        // The "user_info" preferences supply the accessToken that initdata sends with each
        // request.
        sharedPreferences = mcontext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whichever tab was last chosen each time the fragment resumes, e.g. it stays on
        // tab 2 after returning from another screen.
        showTab(list_index);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        text_no_network = view.findViewById(R.id.text_no_network);
        rv_robot = view.findViewById(R.id.rv_robot);
        ll_recently = view.findViewById(R.id.ll_recently);
        ll_free = view.findViewById(R.id.ll_free);
        ll_all = view.findViewById(R.id.ll_all);
        iv_singalr = view.findViewById(R.id.iv_signalr);
        ll_no_network = view.findViewById(R.id.no_network);
        swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout);
        //设置刷新时动画的颜色，可以设置4个
        swiperefreshlayout.setColorSchemeColors(getResources().getColor(R.color.status_free_color));
        // The spinner is stopped right after the load starts, so progress is shown by the loading
        // dialog rather than the swipe indicator.
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initdata(String.valueOf(list_index));
                swiperefreshlayout.setRefreshing(false);
            }
        });
        // Asks over EventBus for the status with code MSG_GET_STATUS; status events handled in
        // onEvent then set the signal icon.
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_GET_STATUS);
        EventBus.getDefault().post(messageEvent);

        ll_recently.setOnClickListener(this);
        ll_free.setOnClickListener(this);
        ll_all.setOnClickListener(this);
        tv_recently = view.findViewById(R.id.tv_recently);
        tv_free = view.findViewById(R.id.tv_free);
        tv_all = view.findViewById(R.id.tv_all);
        iv_recently = view.findViewById(R.id.iv_recently);
        iv_free = view.findViewById(R.id.iv_free);
        iv_all = view.findViewById(R.id.iv_all);
        ll_empty = view.findViewById(R.id.ll_empty);
        // The list starts hidden behind the empty placeholder until a load returns at least one
        // device.
        rv_robot.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * index is the tab number as text ("0", "1" or "2"). It is sent with userId, the argument
     * token and the stored accessToken, and the result comes back through the presenter callbacks
     * below.
     */
    private void initdata(String index) {
        if (robotInfoList != null) {
            robotInfoList.clear();
            // After a load this is the list the adapter shows, so the list view is told.
            if (listSimpleAdapter != null) listSimpleAdapter.notifyDataSetChanged();
        }
        // A load still pending gives way to this one: its dialog closes and its timer stops.
        if (loadDialog != null) loadDialog.dismiss();
        if (timer != null) timer.cancel();
        loadDialog = new LoadDialog(mcontext, R.style.MyDialog);
        loadDialog.setMessage(getString(R.string.loading_text));
        loadDialog.setBtn_cancel(false);
        loadDialog.show();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(ClientConstant.MSG_LIST_NET_TIMEOUT);
            }
        };
        // The load times out after 10 * 1000 ms = 10 s. If neither getDeviceListSuccess nor
        // getDeviceListFail (nor a next load or onDestroy) cancels the timer first, message 1016
        // closes the loading dialog and shows the timeout toast.
        timer.schedule(task, 10 * 1000);
        // An empty string is sent when no accessToken has been stored.
        String token = sharedPreferences.getString("accessToken", "");
        // A new helper is built for every load, with this fragment as its presenter.
        deviceListHelper = new GetDeviceListHelper(this);
        deviceListHelper.getDeviceList(userId, index, mtoken, token);
    }

    /**
     * Stores the tab, starts its load, then colours the chosen tab's text and shows its indicator
     * while resetting the other two. A value outside 0–2 matches no case, so nothing loads and
     * list_index stays unchanged.
     */
    private void showTab(int i) {
        switch (i) {
            case 0:
                list_index = 0;
                initdata("0");
                tv_recently.setTextColor(mcontext.getColor(R.color.tab_selected_color));
                iv_recently.setVisibility(View.VISIBLE);
                tv_free.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_free.setVisibility(View.GONE);
                tv_all.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_all.setVisibility(View.GONE);
                break;
            case 1:
                list_index = 1;
                initdata("1");
                tv_recently.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_recently.setVisibility(View.GONE);
                tv_free.setTextColor(mcontext.getColor(R.color.tab_selected_color));
                iv_free.setVisibility(View.VISIBLE);
                tv_all.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_all.setVisibility(View.GONE);
                break;

            case 2:
                list_index = 2;
                initdata("2");
                tv_recently.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_recently.setVisibility(View.GONE);
                tv_free.setTextColor(mcontext.getColor(R.color.tab_normal_color));
                iv_free.setVisibility(View.GONE);
                tv_all.setTextColor(mcontext.getColor(R.color.tab_selected_color));
                iv_all.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_recently:
                // Each tab is disabled for 1000 ms after a tap, so rapid repeated taps cannot
                // start a string of loads within that second.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
                showTab(0);
                break;
            case R.id.ll_free:
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
                showTab(1);
                break;
            case R.id.ll_all:
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 1000);
                showTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check makes unregistering harmless if registration did not happen.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // A load still pending leaves no dialog and no timer behind.
        if (timer != null) timer.cancel();
        if (loadDialog != null) loadDialog.dismiss();
    }

    @Override
    public void getDeviceListSuccess(List<RobotAccountModel> list){
        Log.i(TAG, "getDeviceListSuccess!! ");
        // This replaces the list reference with the callback's list. The clear() in initdata then
        // empties the list the current adapter holds, and notifies it.
        robotInfoList = list;
        while (loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // Clearing timer and task to null means a later fail callback or load finds no old timer
        // to cancel.
        if (timer != null) {
            timer.cancel();
            if (task != null) {
                task = null;
            }
            timer = null;
        }
        // With, say, 3 devices, the list is shown with a new adapter built from the current mf_Id,
        // token, sConnectionId and userId. With 0 devices, the list is hidden and the placeholder
        // is shown.
        if (robotInfoList.size() > 0){
            rv_robot.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.GONE);
            Log.i(TAG, "robotInfoList.size() = " + robotInfoList.size());
            listSimpleAdapter = new ListSimpleAdapter(mcontext, robotInfoList, mf_Id, mtoken, sConnectionId, userId);
            listSimpleAdapter.notifyDataSetChanged();
            rv_robot.setAdapter(listSimpleAdapter);
        } else {
            rv_robot.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getDeviceListFail(String errorMessage) {
        // The helper's error text is shown as a long toast.
        Toast.makeText(mcontext, errorMessage, Toast.LENGTH_LONG).show();
        loadDialog.dismiss();
        if (timer != null) {
            timer.cancel();
            // Dropping both references matches the success path, so the next initdata sees no old
            // timer.
            task = null;
            timer = null;
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, which is why the network cases can
     * change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent.getCode()) {
            case ClientConstant.MSG_SIGNAL_CONNECTED:
                Log.i(TAG,"MSG_SIGNAL_CONNECTED !!!");
                // The event's message text is kept as the connection id for adapters created from
                // then on.
                sConnectionId = messageEvent.getMessage();
                handler.sendEmptyMessage(ClientConstant.MSG_SIGNAL_CONNECTED);
                break;
            case ClientConstant.MSG_SIGNAL_DISCONNECTED:
                handler.sendEmptyMessage(ClientConstant.MSG_SIGNAL_DISCONNECTED);
                break;
            case ClientConstant.MSG_RETURN_STATUS: //解析设备状态信息
                Message msg = new Message();
                msg.what = ClientConstant.MSG_RETURN_STATUS;
                // The event's Bundle is forwarded unchanged; the handler reads its "status" key.
                msg.setData(messageEvent.getData());
                handler.sendMessage(msg);
                break;
            case ClientConstant.MSG_NETWORK_ON:
                ll_no_network.setVisibility(View.GONE);
                break;
            case ClientConstant.MSG_NETWORK_OFF:
                text_no_network.setText("网络连接不可用，请检查网络设置");
                ll_no_network.setVisibility(View.VISIBLE);
                break;
            // Reloads the current tab without changing which tab is selected.
            case 1018:
                showTab(list_index);
                break;
        }
    }

}
