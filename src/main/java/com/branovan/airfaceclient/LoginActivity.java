/*
 * Signs a user in. The login button checks the agreement box, the network and that both fields are
 * filled, then shows a loading dialog and asks AuthHelper for authorization with the typed account
 * and password. getAccessTokenSuccess saves the token and starts UserLoginHelper with the account
 * and password captured at click time, so those fields must be set before it runs. loginSuccess
 * saves the credentials to the "user_info" preferences, which onResume reads back into the inputs,
 * and opens HomeActivity with the raw response. The help link opens a dialer dialog and the
 * agreement link opens AgreementActivity.
 */
package com.branovan.airfaceclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branovan.airfaceclient.helper.AuthHelper;
import com.branovan.airfaceclient.helper.UserLoginHelper;
import com.branovan.airfaceclient.presenter.AccessTokenPresenter;
import com.branovan.airfaceclient.presenter.UserLoginPresenter;
import com.branovan.airfaceclient.utils.NetworkUtil;
import com.branovan.airfaceclient.view.LoadDialog;
import com.branovan.airfaceclient.view.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UserLoginPresenter,AccessTokenPresenter {

    private static final String TAG = "LoginActivity";

    private EditText et_account, et_password;
    private Button btn_login;
    private UserLoginHelper userLoginHelper;
    /**
     * account and password are captured when the login button is pressed and reused by
     * getAccessTokenSuccess; username and userid are filled from the login response in
     * loginSuccess.
     */
    private String account, password, username, userid;
    private ImageView iv_hide_pwd;
    private CheckBox checkBox;
    private TextView tv_help,tv_agreemant;
    private LoadDialog loadDialog;
    private MyDialog myDialog;
    /**
     * Editor for the "user_info" file opened in onCreate; SplashActivity reads and writes the same
     * file and keys.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences spf;
    /**
     * True while the password is masked; it starts masked, so the first eye-icon tap reveals it.
     */
    private boolean pwd_hide = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        spf = getSharedPreferences("user_info", MODE_PRIVATE);
        editor = spf.edit();
        initView();
    }

    private void initView() {
        tv_agreemant = findViewById(R.id.tv_agreement);
        tv_agreemant.setOnClickListener(this);
        iv_hide_pwd = (ImageView) findViewById(R.id.iv_hide_pwd);
        checkBox = (CheckBox) findViewById(R.id.cb_agreement);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_help = (TextView) findViewById(R.id.tv_help);
        btn_login.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);

        iv_hide_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示密码
                if (pwd_hide) {
                    // Reveal: swap the icon and show the text plainly, since
                    // HideReturnsTransformationMethod applies no masking.
                    iv_hide_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.login_btn_showpassword));
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwd_hide = false;
                }
                //隐藏密码
                else {
                    iv_hide_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.login_btn_hidepassword));
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwd_hide = true;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                account = et_account.getText().toString();
                password = et_password.getText().toString();
                // Checks run in a fixed order (agreement box, then network, then empty fields), so
                // only the first failing one is reported; e.g. an unchecked box with blank fields
                // shows the agreement toast, not the empty-field one.
                if (checkBox.isChecked()) {
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        // Only exact empty strings are rejected; whitespace-only input passes and
                        // is sent as typed.
                        if (!"".equals(account) && !"".equals(password)) {
                            // A new dialog for each attempt; the callbacks below dismiss this
                            // instance, so it has to exist before authorization reports back.
                            loadDialog = new LoadDialog(LoginActivity.this, R.style.MyDialog);
                            loadDialog.setMessage(getString(R.string.msg_login));
                            loadDialog.setBtn_cancel(false);
                            loadDialog.show();
                            Log.i(TAG, "account = " + account);
                            // Starts authorization; the dialog stays up until loginSuccess,
                            // loginfail or getAccessTokenFail dismisses it.
                            new AuthHelper(this).getAuthorize(account, password);
                        } else {
                            Toast.makeText(this, getString(R.string.account_password_empty), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "网络不可用，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "您需要阅读并同意户协议及隐私政策才能登录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_help:
                myDialog = new MyDialog(LoginActivity.this, R.style.MyDialog);
                myDialog.setTitle(getString(R.string.customer_service));
                myDialog.setMessage(getString(R.string.customer_service_msg));
                myDialog.setPositiveOnclicListener(getString(R.string.dial), new MyDialog.onPositiveClicListener() {
                    @Override
                    public void onPositiveClick() {
                        // ACTION_DIAL opens the dialer with the help number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.help_phone_number)));
                        startActivity(intent);
                        myDialog.dismiss();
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
            case R.id.tv_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including on return from AgreementActivity, and replaces what the
        // inputs hold with any saved non-empty values.
        if (!spf.getString("account", "").equals("")) {
            et_account.setText(spf.getString("account", ""));
        }
        if (!spf.getString("password", "").equals("")) {
            et_password.setText(spf.getString("password", ""));
        }
    }

    @Override
    public void loginSuccess(String msg) {
        loadDialog.dismiss();
        Log.i("LoginActivity", "msg =" + msg);
        // Saves what the inputs hold now rather than the captured fields; commit writes
        // synchronously, so the values are stored before finish.
        editor.putString("account", et_account.getText().toString());
        editor.putString("password", et_password.getText().toString());
        editor.commit();
        try {
            // The response is expected to be JSON with "username" and "Id"; if parsing fails, the
            // trace is printed and navigation still happens.
            JSONObject jsonObject = new JSONObject(msg);
            username = jsonObject.getString("username");
            userid = jsonObject.getString("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, HomeActivity.class);
        // HomeActivity gets the full raw response under "loginMsg", the same extra SplashActivity
        // sends.
        intent.putExtra("loginMsg", msg);
        startActivity(intent);
        // finish removes the login screen from the back stack, so pressing back in HomeActivity
        // doesn't return here.
        finish();
    }

    @Override
    public void loginfail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        loadDialog.dismiss();
    }

    @Override
    public void getAccessTokenSuccess(String accessToken) {
        Log.i(TAG,"accessToken received");
        // apply writes asynchronously; the login call below uses the token argument directly, not
        // the stored copy.
        editor.putString("accessToken",accessToken);
        editor.apply();
        userLoginHelper = new UserLoginHelper(this);
        userLoginHelper.userLogin(account, password,accessToken);
    }

    @Override
    public void getAccessTokenFail(String code) {
        // Guarded against a dialog that was never created or is already dismissed.
        if (loadDialog!=null&&loadDialog.isShowing()){
            loadDialog.dismiss();
        }
        // Only code "400" gives feedback, a wrong-credentials toast; other codes just close the
        // dialog.
        if (code.equals("400")){
            Toast.makeText(this,"账号或密码错误！",Toast.LENGTH_SHORT).show();
        }else if(code.equals(code)){

        }
    }
}
