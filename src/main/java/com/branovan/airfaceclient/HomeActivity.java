/*
 * Shows the main screen, where a bottom bar with four tabs swaps fragments in one container, and
 * passes the logged-in user's session to those fragments. onCreate reads the "loginMsg" intent
 * extra for the user name and Id and binds SignalRService with them. onResume reads the same extra
 * in more detail (token, account, F_Id, signalr id), saves it to the "user_info" preferences and
 * then builds the fragments, so the fragment arguments depend on that parsing running first. Tab
 * clicks replace the container's content, recolor the bar and record the choice in fragment_index.
 * Main-thread EventBus events show or dismiss a loading dialog that a 10-second timer also closes,
 * and a back press exits only when repeated within two seconds.
 */
package com.branovan.airfaceclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.fragment.DiscoverFragment;
import com.branovan.airfaceclient.fragment.HistoryFragment;
import com.branovan.airfaceclient.fragment.ListFragment;
import com.branovan.airfaceclient.fragment.MeFragment;
import com.branovan.airfaceclient.service.SignalRService;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";
    private ImageView iv_airface, iv_history, iv_discover, iv_me;
    private TextView tv_airface, tv_history, tv_discover, tv_me;
    private LinearLayout ll_airface, ll_history, ll_discover, ll_me;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Key of the selected tab: "airface", "history", "discover" or "me". onClick writes it and
     * initFragment reads it, and it starts on the first tab.
     */
    private String fragment_index = "airface";
    private ListFragment list_fragment;
    private HistoryFragment history_fragment;
    private DiscoverFragment discover_fragment;
    private MeFragment me_fragment;

    /**
     * True for the two seconds after a first back press; mRunnable clears it.
     */
    private boolean doubleBackToExitPressedOnce;
    private Handler mHandler = new Handler();
    /**
     * Set by the connection callbacks so that onDestroy unbinds only a connection that is bound.
     */
    private boolean mbound = false;

    private MyDialog myDialog0;
    private LoadDialog loadDialog;

    private SharedPreferences spf;
    private SharedPreferences.Editor editor;
    /**
     * The fields below are filled from the login JSON in onResume. account, mF_id and signalrId
     * keep their earlier values when the user object lacks the matching key.
     */
    private String loginMsg;
    private String user;
    private String account;
    private String username;
    private String userId;
    private String token;
    private String mF_id;
    /**
     * One timer per shown loading dialog. It is replaced on each show-loading event and cancelled
     * and cleared on dismiss-loading.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Stays null until the service connects.
     */
    private SignalRService mService;
    /**
     * Stays 0 when the user object has no F_SignalrId, and that 0 is still written to preferences.
     */
    private int signalrId;
    // Resets the double-back-to-exit flag after the timeout
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    /**
     * The cast to LocalBinder only works when the bound service runs in this process and returns
     * that binder type.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mbound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mbound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // EventBus throws if one subscriber registers twice, so registration is skipped when it
        // already holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A null or empty extra skips parsing, so the service is not bound and username and userId
        // stay null.
        if (getIntent().getStringExtra("loginMsg") != null && !"".equals(getIntent().getStringExtra("loginMsg"))) {
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("loginMsg"));
                username = jsonObject.getString("username");
                // getString throws JSONException for a missing key, so bindService is skipped
                // unless both "username" and "Id" are present.
                userId = jsonObject.getString("Id");
                bindService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        myDialog0 = new MyDialog(HomeActivity.this, R.style.MyDialog);

        // Only wires the tab bar here; the fragments are built in onResume once the session fields
        // are parsed.
        initView();
    }

    /**
     * Passes the user's identity to the service as extras. BIND_AUTO_CREATE starts the service if
     * needed, and the binder arrives later, asynchronously, in mConnection.
     */
    private void bindService(){
        Intent intent_s=new Intent(this, SignalRService.class);
        intent_s.putExtra("username",username);
        intent_s.putExtra("userId",userId);
        bindService(intent_s, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Finds the icon, label and row of each tab; clicks on all four rows go to onClick.
     */
    private void initView() {
        iv_airface = findViewById(R.id.iv_airface);
        iv_history = findViewById(R.id.iv_history);
        iv_discover = findViewById(R.id.iv_discover);
        iv_me = findViewById(R.id.iv_me);
        tv_airface = findViewById(R.id.tv_airface);
        tv_history = findViewById(R.id.tv_history);
        tv_discover = findViewById(R.id.tv_discover);
        tv_me = findViewById(R.id.tv_me);
        ll_airface = findViewById(R.id.ll_airface);
        ll_history = findViewById(R.id.ll_history);
        ll_discover = findViewById(R.id.ll_discover);
        ll_me = findViewById(R.id.ll_me);

        ll_airface.setOnClickListener(this);
        ll_history.setOnClickListener(this);
        ll_discover.setOnClickListener(this);
        ll_me.setOnClickListener(this);
    }

    /**
     * Creates new instances of all four fragments from the current session fields and adds them
     * under fixed tags to R.id.container in one transaction.
     */
    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The arguments come from fields set in onResume, so they are null when the login JSON was
        // missing or failed to parse.
        list_fragment = ListFragment.newInstance(token, mF_id, userId, username);
        history_fragment = HistoryFragment.newInstance(token);
        discover_fragment = new DiscoverFragment();
        me_fragment = MeFragment.newInstance(userId, username, account);

        transaction.add(R.id.container, list_fragment, "listfragment");
        transaction.add(R.id.container, history_fragment, "historyfragment");
        transaction.add(R.id.container, discover_fragment, "discoverfragment");
        transaction.add(R.id.container, me_fragment, "mefragment");

        transaction.commit();

        // Picks the fragment that matches fragment_index; the four cases match the values onClick
        // stores.
        switch (fragment_index) {
            case "airface":
                transaction.replace(R.id.container, list_fragment, "listfragment");
                break;
            case "history":
                transaction.replace(R.id.container, history_fragment, "historyfragment");
                break;
            case "discover":
                transaction.replace(R.id.container, discover_fragment, "discoverfragment");
                break;
            case "me":
                transaction.replace(R.id.container, me_fragment, "mefragment");
                break;
        }
    }

    /**
     * Each click starts its own transaction and shows the tapped tab's fragment, creating it only
     * if absent. It sets the selected icon and theme color on that tab and the normal look on the
     * other three, then commits once at the end.
     */
    @Override
    public void onClick(View v) {
        // fragmentManager is assigned in initFragment, which onResume runs before any tab can be
        // tapped.
        transaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.ll_airface:
                // Reusing the existing instance keeps that fragment's state across tab switches.
                if (list_fragment == null) {
                    list_fragment = ListFragment.newInstance(token, mF_id, userId, username);
                }
                transaction.replace(R.id.container, list_fragment, "listfragment");

                iv_airface.setImageDrawable(getDrawable(R.mipmap.tabbar_airface_selected));
                tv_airface.setTextColor(getColor(R.color.theme_color));
                iv_history.setImageDrawable(getDrawable(R.mipmap.tabbar_history_normal));
                tv_history.setTextColor(getColor(R.color.text_normal));
                iv_discover.setImageDrawable(getDrawable(R.mipmap.tabbar_discover_normal));
                tv_discover.setTextColor(getColor(R.color.text_normal));
                iv_me.setImageDrawable(getDrawable(R.mipmap.tabbar_me_normal));
                tv_me.setTextColor(getColor(R.color.text_normal));

                fragment_index = "airface";
                break;
            case R.id.ll_history:
                Log.i(TAG, "history_fragment = " + history_fragment);
                if (history_fragment == null) {
                    history_fragment = HistoryFragment.newInstance(token);
                }
                transaction.replace(R.id.container, history_fragment, "historyfragment");

                iv_airface.setImageDrawable(getDrawable(R.mipmap.tabbar_airface_normal));
                tv_airface.setTextColor(getColor(R.color.text_normal));
                iv_history.setImageDrawable(getDrawable(R.mipmap.tabbar_history_selected));
                tv_history.setTextColor(getColor(R.color.theme_color));
                iv_discover.setImageDrawable(getDrawable(R.mipmap.tabbar_discover_normal));
                tv_discover.setTextColor(getColor(R.color.text_normal));
                iv_me.setImageDrawable(getDrawable(R.mipmap.tabbar_me_normal));
                tv_me.setTextColor(getColor(R.color.text_normal));

                fragment_index = "history";
                break;
            case R.id.ll_discover:
                if (discover_fragment == null) {
                    discover_fragment = new DiscoverFragment();
                }
                transaction.replace(R.id.container, discover_fragment, "discoverfragment");

                iv_airface.setImageDrawable(getDrawable(R.mipmap.tabbar_airface_normal));
                tv_airface.setTextColor(getColor(R.color.text_normal));
                iv_history.setImageDrawable(getDrawable(R.mipmap.tabbar_history_normal));
                tv_history.setTextColor(getColor(R.color.text_normal));
                iv_discover.setImageDrawable(getDrawable(R.mipmap.tabbar_discover_selected));
                tv_discover.setTextColor(getColor(R.color.theme_color));
                iv_me.setImageDrawable(getDrawable(R.mipmap.tabbar_me_normal));
                tv_me.setTextColor(getColor(R.color.text_normal));

                fragment_index = "discover";
                break;
            case R.id.ll_me:
                if (me_fragment == null) {
                    me_fragment = MeFragment.newInstance(userId, username, account);
                }
                transaction.replace(R.id.container, me_fragment, "mefragment");

                iv_airface.setImageDrawable(getDrawable(R.mipmap.tabbar_airface_normal));
                tv_airface.setTextColor(getColor(R.color.text_normal));
                iv_history.setImageDrawable(getDrawable(R.mipmap.tabbar_history_normal));
                tv_history.setTextColor(getColor(R.color.text_normal));
                iv_discover.setImageDrawable(getDrawable(R.mipmap.tabbar_discover_normal));
                tv_discover.setTextColor(getColor(R.color.text_normal));
                iv_me.setImageDrawable(getDrawable(R.mipmap.tabbar_me_selected));
                tv_me.setTextColor(getColor(R.color.theme_color));

                fragment_index = "me";
                break;
        }
        transaction.commit();
    }

    /**
     * Runs on every resume and re-reads the same intent extra, so preferences are rewritten and
     * the fragments rebuilt each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().getStringExtra("loginMsg") != null && !"".equals(getIntent().getStringExtra("loginMsg"))) {
            loginMsg = getIntent().getStringExtra("loginMsg");

            try {
                // nextValue returns the top-level JSON value, which is cast to an object.
                JSONObject jsonobject = (JSONObject) new JSONTokener(loginMsg).nextValue();
                username = jsonobject.getString("username");
                userId = jsonobject.getString("Id");
                user = jsonobject.getString("user");
                // The "cookie" value is kept as the token that ListFragment and HistoryFragment
                // receive.
                token = jsonobject.getString("cookie");

                // "user" holds JSON text inside a string, so it is tokenized a second time.
                JSONObject jsonobjectuser = (JSONObject) new JSONTokener(user).nextValue();
                // The has() checks make these three keys optional. The four top-level keys are
                // required: a missing one throws and skips the save below.
                if (jsonobjectuser.has("F_Account")) {
                    account = jsonobjectuser.getString("F_Account");
                }
                if (jsonobjectuser.has("F_Id")) {
                    mF_id = jsonobjectuser.getString("F_Id");
                }
                if (jsonobjectuser.has("F_SignalrId")) {
                    signalrId = jsonobjectuser.getInt("F_SignalrId");
                }

                spf = getSharedPreferences("user_info", MODE_PRIVATE);
                editor = spf.edit();
                editor.putString("loginMsg", loginMsg);
                editor.putString("username", username);
                editor.putString("userId", userId);
                editor.putInt("signalrId", signalrId);
                // commit writes synchronously, so the values are on disk before the fragments are
                // built.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Called even when parsing failed, in which case the fragments get whatever the session
        // fields hold.
        initFragment();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause !!!!!");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
        // check on mbound.
        if (mbound){
            unbindService(mConnection);
            mbound = false;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops a pending reset so it cannot run after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Presses at 0 s and 1.5 s exit. With presses at 0 s and 2.5 s, the reset has already run, so
     * the second press only shows the toast again and opens a new window.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
        mHandler.postDelayed(mRunnable, 2000);
    }

    // 1002: show toast, 995: dismiss dialog, 996: show connecting dialog, 997: dismiss loading
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        // The MAIN thread mode delivers events on the UI thread whatever thread posted them, so
        // toasts and dialogs can be shown here directly.
        switch (messageEvent.getCode()) {
            case ClientConstant.MSG_JOIN_FAIL:
                Toast.makeText(HomeActivity.this, messageEvent.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            case ClientConstant.MSG_DISMISS_LOADING:
                Log.i(TAG, "MSG_DISMISS_LOADING!!!!!!");
                // Cancelling the timer stops the pending 10-second task from firing after the
                // dialog was already closed.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    task = null;
                }
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                break;
            case ClientConstant.MSG_SHOW_LOADING:
                // Dismisses any earlier dialog before replacing it, so that only one loading
                // dialog is on screen.
                if (loadDialog != null) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
                loadDialog = new LoadDialog(HomeActivity.this, R.style.MyDialog);
                loadDialog.setMessage("正在建立连接，请稍等...");
                loadDialog.setBtn_cancel(false);
                loadDialog.show();

                // Closes the dialog after 10000 ms (10 s) if no 997 arrives first; an earlier
                // dialog's timer is cancelled so it cannot close this one.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        loadDialog.dismiss();
                    }
                };
                timer.schedule(task, 10000);
                break;
            case ClientConstant.MSG_HONGON_FAIL:
                loadDialog.dismiss();
                break;
        }
    }
}
