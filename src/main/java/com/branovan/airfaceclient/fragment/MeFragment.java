/*
 * Shows the signed-in user's name and account, with rows for feedback, about, update check and
 * logout, all handled in one onClick switch. Logout asks for confirmation, then passes the stored
 * access token and the user id to a UserLogoutHelper; logoutSuccess posts an EventBus stop event,
 * clears the user_info preferences and replaces the host activity with LoginActivity. The update
 * check sends the installed version name to an UpdateHelper, and getVersionSuccess compares it
 * part by part with the server's version to choose an update dialog or an up-to-date dialog. Both
 * flows share the single myDialog field, and both helpers are given this fragment, which
 * implements their presenter interfaces.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.branovan.airfaceclient.AboutActivity;
import com.branovan.airfaceclient.FeedbackActivity;
import com.branovan.airfaceclient.LoginActivity;
import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.helper.UpdateHelper;
import com.branovan.airfaceclient.helper.UserLogoutHelper;
import com.branovan.airfaceclient.presenter.UpdatePresenter;
import com.branovan.airfaceclient.presenter.UserLogoutPresenter;
import com.branovan.airfaceclient.utils.MessageEvent;
import com.branovan.airfaceclient.utils.PackageUtil;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.MyDialog;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends Fragment implements View.OnClickListener,UserLogoutPresenter,UpdatePresenter {

    private static final String TAG = "MeFragment";
    private Context mcontext;
    /**
     * These are filled from the fragment arguments in onCreate. accessToken is read again from
     * SharedPreferenceUtil on every logout or update click and is not kept from earlier.
     */
    private String muserId,musername,maccount,accessToken;
    private TextView tv_username,tv_account;
    private LinearLayout ll_feedback,ll_about,ll_update;
    private RelativeLayout ll_logout;
    private UserLogoutHelper userLogoutHelper;
    /**
     * spf and editor are set only in logoutSuccess, where they point at the user_info preference
     * file.
     */
    private SharedPreferences spf;
    private SharedPreferences.Editor editor;
    /**
     * One dialog slot is shared by the logout prompt and the version-check result, and each new
     * dialog overwrites it. The button listeners dismiss whatever the field holds at the moment
     * they fire.
     */
    private MyDialog myDialog;
    private UpdateHelper updateHelper;


    public MeFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads back the three keys written here. Because they travel in the arguments
     * Bundle, the values are restored when the system recreates the fragment through the empty
     * constructor.
     */
    public static  MeFragment newInstance(String userId,String username,String account){
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString("userId",userId);
        args.putString("username",username);
        args.putString("account",account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, and onCreateView then shows empty text for
        // the name and account.
        if (getArguments() != null){
            muserId = getArguments().getString("userId");
            musername = getArguments().getString("username");
            maccount = getArguments().getString("account");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so dialogs, toasts, intents, preference reads and the package-version lookup
        // outside the lifecycle methods have a context.
        mcontext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        tv_username = view.findViewById(R.id.tv_username);
        tv_username.setText(musername);
        tv_account = view.findViewById(R.id.tv_account);
        tv_account.setText(maccount);
        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_about = view.findViewById(R.id.ll_about);
        ll_update = view.findViewById(R.id.ll_update);
        ll_logout = view.findViewById(R.id.ll_logout);
        // Every row routes to the single onClick below, which tells them apart by view id.
        ll_feedback.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_logout:
                // Any earlier dialog in the slot is dismissed and dropped first, so repeated taps
                // leave only one prompt on screen.
                if (myDialog != null){
                    if (myDialog.isShowing()){
                        myDialog.dismiss();
                    }
                    myDialog = null;
                }
                myDialog = new MyDialog(mcontext,R.style.MyDialog);
                myDialog.setTitle("提示");
                myDialog.setMessage("确认要退出登陆吗？");
                myDialog.setPositiveOnclicListener("确定", new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        // The token is read when the user confirms, not when the prompt opened, so
                        // it holds the value stored at that moment.
                        accessToken = SharedPreferenceUtil.getString(mcontext,"accessToken");
                        // A new helper is created for each confirmation and given this fragment as
                        // its UserLogoutPresenter.
                        userLogoutHelper = new UserLogoutHelper(MeFragment.this);
                        userLogoutHelper.userLogout(muserId,accessToken);
                    }
                });
                myDialog.setNegativeOnclicListener("取消", new MyDialog.onNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        myDialog.dismiss();
                    }
                });
                // Outside taps do not close the prompt. It ends through its confirm or cancel
                // button.
                myDialog.setCanceledOnTouchOutside(false);
                myDialog.show();
                break;
            case R.id.ll_update:
                accessToken = SharedPreferenceUtil.getString(mcontext,"accessToken");
                updateHelper = new UpdateHelper(MeFragment.this);
                // The installed version name goes out with the token. This fragment, as the
                // helper's UpdatePresenter, receives the result.
                updateHelper.getVersionInfo(String.valueOf(PackageUtil.getVersionName(mcontext)),accessToken);
                break;
        }
    }

    @Override
    public void logoutSuccess() {
        // The user_info file is reached through the host activity, so the activity must still be
        // attached when this callback runs.
        spf = getActivity().getSharedPreferences("user_info",Context.MODE_PRIVATE);
        editor = spf.edit();

        stopSignalR();

        // The saved account, password, token and user go, so no later start signs in with them.
        editor.clear();
        // commit writes synchronously, so the cleared file is on disk before LoginActivity starts.
        // apply would return before the write finished.
        editor.commit();
        startActivity(new Intent(mcontext,LoginActivity.class));
        // Finishing the host activity stops Back from returning to this signed-in screen.
        getActivity().finish();
    }

    @Override
    public void logoutFail(String msg) {
        // The helper's message is shown as it is. The user stays signed in and nothing stored is
        // changed.
        Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
    }

    

    /**
     * Compares the installed and server versions part by part (major, then minor, then patch),
     * each parsed as an integer, and the first part that differs decides. For example, installed
     * 1.9.3 against server 1.10.0 has equal majors, then 9 < 10, so the update dialog shows; a
     * string comparison would have ranked "9" above "10". Installed 2.0.0 against server 1.9.9
     * stops at 2 > 1 and shows the up-to-date dialog. F_FileUrl is final so the button listeners
     * can capture it.
     */
    @Override
    public void getVersionSuccess(String id, String appType, String versionName, int versionCode, boolean status, boolean isForcedUpdate,
                                  final String F_FileUrl, String promptTitle, String updateMsg, String memo) {
        myDialog = new MyDialog(mcontext,R.style.MyDialog);
        // Both version names need at least three dot-separated numeric parts. The log lines below
        // read indices 0 to 2, and Integer.valueOf throws on anything that is not a number.
        String[] old_version = PackageUtil.getVersionName(getContext()).split("\\.");
        String[] newser_version = versionName.split("\\.");
        Log.d(TAG, "oldversion !!!!!!!!!     0 = "+Integer.valueOf(old_version[0])+" , 1 = "+Integer.valueOf(old_version[1])+" ,2 = "+Integer.valueOf(old_version[2]));
        Log.d(TAG, "newversion !!!!!!!!!     0 = "+Integer.valueOf(newser_version[0])+" , 1 = "+Integer.valueOf(newser_version[1])+" ,2 = "+Integer.valueOf(newser_version[2]));
        // A higher server major version means an update, whatever the minor and patch parts are.
        if (Integer.valueOf(old_version[0]) < Integer.valueOf(newser_version[0])){
            myDialog.setTitle("检查更新 v"+versionName);
            myDialog.setSeconrdTitle(promptTitle);
            myDialog.showSecondTitle(true);
            myDialog.setMessage(updateMsg);
            // The download address is opened with ACTION_VIEW, which leaves the choice of app to
            // the system. The dialog is dismissed first.
            myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                @Override
                public void onPositiveClick() {
                    myDialog.dismiss();
                    Uri uri = Uri.parse(F_FileUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            });
            // isForcedUpdate carries the record's F_VersionType: then only the update button is
            // offered and no cancel button is added.
            if (!isForcedUpdate){
                myDialog.setNegativeOnclicListener(mcontext.getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        myDialog.dismiss();
                    }
                });
            }else {
                myDialog.setOneButton(true);
            }
        }else if (Integer.valueOf(old_version[0]).equals(Integer.valueOf(newser_version[0]))){
            if (Integer.valueOf(old_version[1]) < Integer.valueOf(newser_version[1])){
                myDialog.setTitle("检查更新 v"+versionName);
                myDialog.setSeconrdTitle(promptTitle);
                myDialog.showSecondTitle(true);
                myDialog.setMessage(updateMsg);
                myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        Uri uri = Uri.parse(F_FileUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });
                if (!isForcedUpdate){
                    myDialog.setNegativeOnclicListener(mcontext.getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            myDialog.dismiss();
                        }
                    });
                }else {
                    myDialog.setOneButton(true);
                }
            }else if (Integer.valueOf(old_version[1]).equals(Integer.valueOf(newser_version[1]))){
                // With equal major and minor parts, only a strictly higher server patch number
                // offers an update. An equal patch falls through to the up-to-date branch.
                if (Integer.valueOf(old_version[2]) < Integer.valueOf(newser_version[2])){
                    myDialog.setTitle("检查更新 v"+versionName);
                    myDialog.setSeconrdTitle(promptTitle);
                    myDialog.showSecondTitle(true);
                    myDialog.setMessage(updateMsg);
                    myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            myDialog.dismiss();
                            Uri uri = Uri.parse(F_FileUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }
                    });
                    if (!isForcedUpdate){
                        myDialog.setNegativeOnclicListener(mcontext.getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                            @Override
                            public void onNegativeClick() {
                                myDialog.dismiss();
                            }
                        });
                    }else {
                        myDialog.setOneButton(true);
                    }
                }else {
                    // Also reached when the server's version matches the installed one exactly,
                    // for example 1.2.3 against 1.2.3.
                    myDialog.setTitle("检查更新"+versionName);
                    myDialog.setMessage("当前版本已是最新版本");
                    myDialog.setOneButton(true);
                    myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            myDialog.dismiss();
                        }
                    });
                }
            }else {
                // The installed minor part is higher than the server's, for example 1.4.0 against
                // 1.3.9.
                myDialog.setTitle("检查更新"+versionName);
                myDialog.setMessage("当前版本已是最新版本");
                myDialog.setOneButton(true);
                myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                    }
                });
            }
        }else {
            // The installed major part is higher than the server's, for example 3.0.0 against
            // 2.9.9.
            myDialog.setTitle("检查更新"+versionName);
            myDialog.setMessage("当前版本已是最新版本");
            myDialog.setOneButton(true);
            myDialog.setPositiveOnclicListener(getString(R.string.positive), new MyDialog.onPositiveClicListener() {
                @Override
                public void onPositiveClick() {
                    myDialog.dismiss();
                }
            });
        }
        // Every branch above has filled myDialog, so each successful response shows exactly one
        // dialog.
        myDialog.show();
    }

    @Override
    public void getVersionFail(String msg) {

    }

    /**
     * The stop is signalled as a MessageEvent carrying MSG_STOP_SIGNALR on the default EventBus.
     * This class holds no reference to whatever receives it.
     */
    private void stopSignalR(){
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(ClientConstant.MSG_STOP_SIGNALR);
        EventBus.getDefault().post(messageEvent);
    }

}
