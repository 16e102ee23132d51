/*
 * Launch screen that decides where the app goes next. Each resume checks the network: offline
 * shows a blocking dialog whose button closes the screen, while online requests camera, storage
 * and audio permissions, and passing them posts message 100 for 1.5 s later. That message opens
 * LoginActivity when no account or password is saved in "user_info", or else auto-logs in with
 * them. getAccessTokenSuccess stores the token and runs UserLoginHelper, loginSuccess keeps the
 * response in logmsg and calls checkupdate, and the version callbacks either show an update dialog
 * or open HomeActivity with logmsg.
 */
package com.branovan.airfaceclient;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.branovan.airfaceclient.helper.AuthHelper;
import com.branovan.airfaceclient.helper.UpdateHelper;
import com.branovan.airfaceclient.helper.UserLoginHelper;
import com.branovan.airfaceclient.presenter.AccessTokenPresenter;
import com.branovan.airfaceclient.presenter.UpdatePresenter;
import com.branovan.airfaceclient.presenter.UserLoginPresenter;
import com.branovan.airfaceclient.utils.NetworkUtil;
import com.branovan.airfaceclient.utils.PackageUtil;
import com.branovan.airfaceclient.utils.PermissionsUtils;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;

/**
 * 闪屏界面
 */
public class SplashActivity extends BaseActivity implements UserLoginPresenter, UpdatePresenter,AccessTokenPresenter {

    private static final String TAG = "SplashActivity";
    private int versionNum = 0;
    private UpdateHelper updateHelper;
    private UserLoginHelper userLoginHelper;
    private SharedPreferences spf;
    private LoadDialog loadDialog;
    private String account;
    private String password;
    /**
     * dialog is the offline notice built in onCreate; myDialog is rebuilt for each update prompt.
     */
    private MyDialog dialog, myDialog;
    /**
     * Login response held between loginSuccess and the version callbacks, so every HomeActivity
     * launch can pass it as "loginMsg".
     */
    private String logmsg;

    /**
     * Handed to PermissionsUtils together with permissionsResult on each online resume.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        spf = getSharedPreferences("user_info", MODE_PRIVATE);

        // Built once here and shown from onResume only when the network is unavailable.
        dialog = new MyDialog(SplashActivity.this, R.style.MyDialog);
        dialog.setTitle("提示");
        dialog.setMessage("网络不可用，请检查网络并重启APP！");
        dialog.setOneButton(true);
        // Not cancelable, so back or an outside tap can't dismiss it; its single button dismisses
        // it and finishes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveOnclicListener("确定", new MyDialog.onPositiveClicListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "NetworkUtil.isNetworkOnline() =====" + NetworkUtil.isNetworkAvailable(this));
        // Runs on every resume, so the network check and the permission request repeat each time
        // the screen returns to the foreground.
        if(NetworkUtil.isNetworkAvailable(this)){
            PermissionsUtils.getInstance().chekPermissions(this, permissions,permissionsResult  );
        }else{
            if (dialog != null) {
                dialog.show();
            }
        }

    }

    private void checkupdate() {
        Log.i(TAG, "checkupdate!!!");
        // Reads the "accessToken" value through SharedPreferenceUtil (getAccessTokenSuccess below
        // stores a token under that key) and sends it with the installed version name.
        String accessToken = SharedPreferenceUtil.getString(this, "accessToken");
        updateHelper = new UpdateHelper(this);
        updateHelper.getVersionInfo(String.valueOf(PackageUtil.getVersionName(this)),accessToken);
    }

    //延时1.5s后用已保存的账号自动登陆，没有则跳转登陆界面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 is the only message posted, by goToLogin.
            if (msg.what == 100) {
                // If either value is missing, the user goes to manual login; e.g. a saved account
                // with an empty password still opens LoginActivity.
                if (spf.getString("account", "").equals("") || spf.getString("password", "").equals("")) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Copied into fields because getAccessTokenSuccess reads them when it starts
                    // the user login.
                    account = spf.getString("account", "");
                    password = spf.getString("password", "");
                    loadDialog = new LoadDialog(SplashActivity.this, R.style.MyDialog);
                    loadDialog.setMessage(getString(R.string.msg_login));
                    // Cancel abandons auto-login by dismissing and finishing the splash, without
                    // opening LoginActivity.
                    loadDialog.setCancelButton(getString(R.string.negative), new LoadDialog.onCancelClickListener() {
                        @Override
                        public void OnCancelClick() {
                            loadDialog.dismiss();
                            finish();
                        }
                    });
                    loadDialog.show();

                    new AuthHelper(SplashActivity.this).getAuthorize(account, password);
                }
            }
        }
    };
    //默认跳转登陆界面
    private void goToLogin() {
        // The 1500 ms delay keeps the splash visible for 1.5 s before the handler acts on message
        // 100.
        handler.sendEmptyMessageDelayed(100, 1500);
    }

    /**
     * Granting leads to the delayed login step; a refusal only logs, which leaves the splash on
     * screen.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            Log.i(TAG, "passPermissons!!!!!");
            goToLogin();
        }

        @Override
        public void forbitPermissons() {
            Log.i(TAG, "forbitPermissons!!!!!");
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionsUtils can evaluate the grant results of its own request.
        PermissionsUtils.getInstance().onRequestPermissionsResult(SplashActivity.this, requestCode, permissions, grantResults);
    }

    @Override
    public void loginSuccess(String msg) {
        try {
            // Waits 200 ms on the calling thread before closing the loading dialog; if the sleep
            // is interrupted the dismissal is skipped, but the rest still runs.
            Thread.sleep(200);
            if (loadDialog!=null){
                loadDialog.dismiss();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logmsg=msg;
        Log.i(TAG, "msg = " + msg);
        // The version check comes only after a successful login, so logmsg is set before any
        // HomeActivity launch below.
        checkupdate();
    }

    @Override
    public void loginfail(String msg) {
        // When the saved credentials fail, the app falls back to LoginActivity, whose onResume
        // prefills the same saved values.
        loadDialog.dismiss();
        Toast.makeText(SplashActivity.this, "登陆失败,请重新登录！", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    @Override
    public void getVersionSuccess(String F_Id, String F_AppType, String F_Version, int F_VersionNumber,
                                  boolean F_Status, boolean isForcedUpdate, String F_FileUrl,
                                  String secondTitle, String F_VersionRemark, String F_Memo) {

        // Versions are split on dots and compared as integers part by part: major, then minor,
        // then patch, moving on only when the earlier parts are equal. Both strings need at least
        // three numeric parts, since indexes 0 to 2 are read. E.g. installed 1.2.3 against latest
        // 1.3.0: majors are equal and minor 2 < 3, so the update dialog shows; installed 2.0.0
        // against 1.9.9 goes straight to HomeActivity.
        String[] installed = PackageUtil.getVersionName(this).split("\\.");
        String[] latest = F_Version.split("\\.");
        Log.d(TAG, "oldversion !!!!!!!!!     0 = " + Integer.valueOf(installed[0]) + " , 1 = " + Integer.valueOf(installed[1]) + " ,2 = " + Integer.valueOf(installed[2]));
        Log.d(TAG, "newversion !!!!!!!!!     0 = " + Integer.valueOf(latest[0]) + " , 1 = " + Integer.valueOf(latest[1]) + " ,2 = " + Integer.valueOf(latest[2]));

        // Major behind the latest: show the update prompt.
        if (Integer.valueOf(installed[0]) < Integer.valueOf(latest[0])) {
            myDialog = new MyDialog(SplashActivity.this, R.style.MyDialog);
            myDialog.setTitle("软件更新 V" + F_Version);
            myDialog.setSeconrdTitle(secondTitle);
            myDialog.showSecondTitle(true);
            myDialog.setMessage(F_VersionRemark);
            // Opens the download URL in a viewer but does not finish the splash.
            myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                @Override
                public void onPositiveClick() {
                    myDialog.dismiss();
                    Uri uri = Uri.parse(F_FileUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            // For an optional update, the negative button skips it and continues to HomeActivity
            // with logmsg. For a forced one, no negative listener is set and setOneButton(true) is
            // used, so this dialog offers no way on to HomeActivity.
            if (isForcedUpdate != true) {
                myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                    @Override
                    public void onNegativeClick() {
                        myDialog.dismiss();
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        intent.putExtra("loginMsg", logmsg);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                myDialog.setOneButton(true);
            }
            myDialog.show();
        } else if (Integer.valueOf(installed[0]).equals(Integer.valueOf(latest[0]))) {
            Log.d(TAG, "1111111111111");
            // Same major: compare the minor part, with the same dialog rules.
            if (Integer.valueOf(installed[1]) < Integer.valueOf(latest[1])) {
                myDialog = new MyDialog(SplashActivity.this, R.style.MyDialog);
                myDialog.setTitle("软件更新 V" + F_Version);
                myDialog.setSeconrdTitle(secondTitle);
                myDialog.showSecondTitle(true);
                myDialog.setMessage(F_VersionRemark);
                myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        myDialog.dismiss();
                        Uri uri = Uri.parse(F_FileUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                if (isForcedUpdate != true) {
                    myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                        @Override
                        public void onNegativeClick() {
                            myDialog.dismiss();
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            intent.putExtra("loginMsg", logmsg);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    myDialog.setOneButton(true);
                }
                myDialog.show();
            } else if (Integer.valueOf(installed[1]).equals(Integer.valueOf(latest[1]))) {
                // Same major and minor: compare the patch part.
                if (Integer.valueOf(installed[2]) < Integer.valueOf(latest[2])) {
                    myDialog = new MyDialog(SplashActivity.this, R.style.MyDialog);
                    myDialog.setTitle("软件更新 V" + F_Version);
                    myDialog.setSeconrdTitle(secondTitle);
                    myDialog.showSecondTitle(true);
                    myDialog.setMessage(F_VersionRemark);
                    myDialog.setPositiveOnclicListener("前往更新", new MyDialog.onPositiveClicListener() {
                        @Override
                        public void onPositiveClick() {
                            myDialog.dismiss();
                            Uri uri = Uri.parse(F_FileUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    if (isForcedUpdate != true) {
                        myDialog.setNegativeOnclicListener(getString(R.string.negative), new MyDialog.onNegativeClickListener() {
                            @Override
                            public void onNegativeClick() {
                                myDialog.dismiss();
                                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                intent.putExtra("loginMsg", logmsg);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        myDialog.setOneButton(true);
                    }
                    myDialog.show();
                } else {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    intent.putExtra("loginMsg", logmsg);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                intent.putExtra("loginMsg", logmsg);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            intent.putExtra("loginMsg", logmsg);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void getVersionFail(String code) {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        intent.putExtra("loginMsg", logmsg);
        startActivity(intent);
        finish();
    }

    @Override
    public void getAccessTokenSuccess(String accessToken) {
        // Stored in the same "user_info" file LoginActivity writes to; apply is asynchronous, so
        // the login call below receives the token directly.
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("accessToken",accessToken);
        editor.apply();
        // Uses the account and password copied from preferences in the handler.
        userLoginHelper = new UserLoginHelper(this);
        userLoginHelper.userLogin(account, password,accessToken);
    }

    @Override
    public void getAccessTokenFail(String code) {

    }

}
