/*
 * Runs the account flows of the app on the Robolectric host against Backend's data, which JobTest
 * resets before each test. These flows are sign-in checks and failures, the automatic sign-in at
 * launch, update offers, the password eye, the agreement, customer service, the Me screen,
 * sign-out and leaving the app. Most tests first change Backend.data() or the shared preferences.
 * They then launch or sign in, and poll with Host.runUntil until the screen, toast or top activity
 * matches. The static helpers at the top build that setup, so each test only states what differs
 * from the seeded doctor.
 */
package com.branovan.airfaceclient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branovan.airfaceclient.view.LoadDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Host;
import standin.Hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTest {

    /** The stand-in's version record offers the given version, forced or not. */
    static void offerVersion(String version, boolean forced) {
        // Changes the version record in place. The app reads it at launch and from the Me screen's
        // update check. The forced flag decides whether the dialog offers a cancel button, so
        // launchOffersOptionalUpdate and launchForcedUpdate differ only in this flag.
        JSONObject v = Backend.data().getJSONObject("version");
        v.put("F_VersionCode", version);
        v.put("F_VersionType", forced);
        v.put("F_UpdateTitle", "AirFace " + version);
        v.put("F_UpdateMsg", "修复若干问题");
        v.put("F_FileUrl", "http://127.0.0.1:8080/airface-" + version + ".apk");
    }

    /** As an earlier sign-in left it: the doctor's account in "user_info", then the launcher icon. */
    static void launchSaved() {
        // commit writes before it returns, so the saved account and password are there when the
        // launcher screen starts and signs in by itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("account", "doctor").putString("password", "123456").commit();
        Host.launch();
    }

    static boolean dialogSays(String text) {
        // Needs an open dialog, but the text may come from any view in the screen dump, not only
        // from the dialog.
        return Host.dialog() != null && Host.screen().contains(text);
    }

    static void waitFor(String text) {
        // Host.screen() is the failure message, so a timeout after 10 seconds prints what was
        // showing.
        assertTrue(Host.screen(), Host.runUntil(() -> Host.screen().contains(text), 10000));
    }

    static void openMe() {
        signIn();
        Host.click(R.id.ll_me);
        // The display name appears only once the signed-in user's profile has loaded, so later
        // lookups on Me find filled views.
        waitFor("张医生");
    }

    /**
     * Unlike typeLogin, it neither launches nor sets the agreement box, so it acts on the current
     * Login screen and keeps the box as it is.
     */
    static void typeAndTap(String account, String password) {
        ((EditText) Host.find(R.id.et_account)).setText(account);
        ((EditText) Host.find(R.id.et_password)).setText(password);
        Host.click(R.id.btn_login);
    }

    @Test
    public void signInChecksShowTheirToasts() {
        // Each check is reached by passing the one before it. The agreement is left unticked
        // first, then ticked by a click, then the account is left empty, and then the network is
        // removed.
        typeLogin("doctor", "123456", false);
        assertEquals("您需要阅读并同意户协议及隐私政策才能登录", Host.toast());
        Host.click(R.id.cb_agreement);
        typeAndTap("", "123456");
        assertEquals("账号或密码不能为空", Host.toast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before any request. The last assertion shows that
        // no loading dialog was opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        typeAndTap("doctor", "123456");
        assertEquals("网络不可用，请检查网络后重试！", Host.toast());
        assertTrue(Host.top() instanceof LoginActivity);
        assertTrue(Host.dialog() == null);
    }

    @Test
    public void wrongPasswordSaysSo() {
        typeLogin("doctor", "654321", true);
        waitFor("[toast] 账号或密码错误！");
        assertTrue(Host.top() instanceof LoginActivity);
        assertTrue(Host.dialog() == null);
    }

    @Test
    public void loginFailShowsServerMessage() {
        ((JSONObject) Backend.data().getJSONArray("users").get(0)).put("F_EnabledMark", false);
        typeLogin("doctor", "123456", true);
        waitFor("[toast] 账号已停用");
        assertTrue(Host.top() instanceof LoginActivity);
    }

    /** The saved account is refused at launch: the Login screen, and back from it leaves the app. */
    @Test
    public void savedAccountRefusedAtLaunch() {
        ((JSONObject) Backend.data().getJSONArray("users").get(0)).put("F_EnabledMark", false);
        launchSaved();
        waitFor("[toast] 登陆失败,请重新登录！");
        assertTrue(Host.top() instanceof LoginActivity);
        // Login was the first screen reached after launch, so back from it must leave no activity
        // on top once 2 seconds have run.
        Host.top().onBackPressed();
        Host.run(2000);
        assertTrue(Host.screen(), Host.top() == null);
    }

    /** A plain-text reply to the sign-in is shown as a failure, not a crash; the dialog closes. */
    @Test
    public void loginPlainReplySaysSo() {
        // Replaces the sign-in route's body with text that is not JSON. The toast must contain
        // that text, and the dialog must close.
        Backend.answer("/web/UserInfo", 200, "系统维护中");
        typeLogin("doctor", "123456", true);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.toast() != null && Host.toast().contains("系统维护中"), 10000));
        assertTrue(Host.top() instanceof LoginActivity && Host.dialog() == null);
    }

    /** Saved account, same version on the server: Splash signs in by itself and goes straight to Home. */
    @Test
    public void signsInAtLaunch() {
        launchSaved();
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof HomeActivity, 10000));
        waitFor("查房一号");
        // ShadowDialog keeps dialogs that were shown even after they are dismissed. So this checks
        // that the loading dialog carried the sign-in message at some point, although Home is on
        // top by now.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog
                && "正在登录，请稍候...".equals(((TextView) d.findViewById(R.id.tv_message)).getText().toString())));
    }

    @Test
    public void showAndHidePassword() {
        typeLogin("doctor", "123456", false);
        EditText pwd = Host.find(R.id.et_password);
        ImageView eye = Host.find(R.id.iv_hide_pwd);
        Host.click(R.id.iv_hide_pwd);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // getCreatedFromResId tells which mipmap the eye was last set from. The screen dump holds
        // the typed password only while it is shown as plain text.
        assertEquals(R.mipmap.login_btn_showpassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertTrue(Host.screen().contains("123456"));
        Host.click(R.id.iv_hide_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.login_btn_hidepassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertFalse(Host.screen().contains("123456"));
    }

    @Test
    public void readAgreementAndComeBackToSignIn() {
        typeLogin("doctor", "123456", false);
        Host.click(R.id.tv_agreement);
        assertTrue(Host.top() instanceof AgreementActivity);
        Host.click(R.id.iv_back);
        assertTrue(Host.screen(), Host.top() instanceof LoginActivity);
        Host.click(R.id.cb_agreement);
        Host.click(R.id.btn_login); // the same screen, with what was typed
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof HomeActivity, 10000));
    }

    @Test
    public void callCustomerService() {
        typeLogin("doctor", "123456", false);
        Host.click(R.id.tv_help);
        assertTrue(dialogSays("联系客服") && dialogSays("是否拨打客服电话？"));
        Host.click(R.id.btn_positive);
        // Host.external() records intents that leave the app, and the dial intent is the first
        // one.
        Intent dial = Host.external().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertTrue(Host.dialog() == null);
    }

    /** A newer optional version at launch: title, text, download link and cancel, which goes on to Home. */
    @Test
    public void launchOffersOptionalUpdate() {
        offerVersion("1.1.0", false);
        launchSaved();
        assertTrue(Host.screen(), Host.runUntil(() -> dialogSays("软件更新 V1.1.0"), 10000));
        assertTrue(Host.screen().contains("AirFace 1.1.0") && Host.screen().contains("修复若干问题"));
        assertTrue(Host.find(R.id.btn_negative).isShown());
        Host.click(R.id.btn_negative);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof HomeActivity, 10000));
    }

    /** A forced update: one button, which opens the download link and leaves the user on the splash. */
    @Test
    public void launchForcedUpdate() {
        offerVersion("2.0.0", true);
        launchSaved();
        assertTrue(Host.screen(), Host.runUntil(() -> dialogSays("软件更新 V2.0.0"), 10000));
        // A forced update hides cancel. Its one button opens the file link, yet Splash stays on
        // top, so there is no way on to Home.
        assertFalse(Host.find(R.id.btn_negative).isShown());
        Host.click(R.id.btn_positive);
        Intent view = Host.external().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/airface-2.0.0.apk", view.getDataString());
        assertTrue(Host.top() instanceof SplashActivity);
    }

    /** Me shows who is signed in; its update check says newest, then offers a newer version. */
    @Test
    public void meShowsUserAndChecksUpdate() {
        openMe();
        assertEquals("张医生", Host.<TextView>find(R.id.tv_username).getText().toString());
        assertEquals("doctor", Host.<TextView>find(R.id.tv_account).getText().toString());
        Host.click(R.id.ll_update);
        // The seeded version equals the app's 1.0.0, so the first check reports newest. The offer
        // changed afterwards makes the second check find 1.0.1 in the same session.
        assertTrue(Host.screen(), Host.runUntil(() -> dialogSays("当前版本已是最新版本"), 10000));
        assertTrue(Host.screen().contains("检查更新1.0.0"));
        Host.click(R.id.btn_positive);
        offerVersion("1.0.1", false);
        Host.click(R.id.ll_update);
        assertTrue(Host.screen(), Host.runUntil(() -> dialogSays("检查更新 v1.0.1"), 10000));
        assertTrue(Host.screen().contains("修复若干问题") && Host.find(R.id.btn_negative).isShown());
        Host.click(R.id.btn_positive);
        assertEquals("http://127.0.0.1:8080/airface-1.0.1.apk", Host.external().get(0).getDataString());
    }

    @Test
    public void signOut() {
        openMe();
        // One client means the service has connected to the hub after sign-in.
        assertTrue(Host.runUntil(() -> Hub.clients() == 1, 5000));
        Hub.reset(); // the hub restarts and is down: the service queues a reconnect
        // Keeping the hub down makes the reconnect fail, so one is still pending when sign-out
        // runs.
        Hub.down = true;
        Host.run(1000);
        Host.click(R.id.ll_logout);
        assertTrue(dialogSays("确认要退出登陆吗？"));
        Host.click(R.id.btn_positive);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof LoginActivity, 10000));
        // Sign-out clears the saved password, so Login opens with an empty password field.
        assertEquals("", Host.<EditText>find(R.id.et_password).getText().toString());
        Hub.down = false;
        Host.run(10000);
        // With the hub up again and 10 seconds run, zero clients shows the pending reconnect was
        // dropped.
        assertEquals(0, Hub.clients()); // no reconnect after the service ended
    }

    /** Sign-out confirmed with an expired token: the reply's text is shown, the user stays signed in. */
    @Test
    public void signOutRefusedSaysWhy() {
        openMe();
        // The sign-out request now carries a token the backend rejects. The reply's text is
        // toasted, Home stays, and the hub link is kept.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("accessToken", "expired").commit();
        Host.click(R.id.ll_logout);
        Host.click(R.id.btn_positive);
        assertTrue(Host.screen(), Host.runUntil(() -> "token invalid".equals(Host.toast()), 10000));
        assertTrue(Host.top() instanceof HomeActivity && Hub.clients() == 1);
    }

    /** A plain-text reply to the sign-out is shown as a failure, not a crash. */
    @Test
    public void signOutPlainReplySaysSo() {
        openMe();
        Backend.answer("/Web/CLogout", 200, "系统维护中");
        Host.click(R.id.ll_logout);
        Host.click(R.id.btn_positive);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.toast() != null && Host.toast().contains("系统维护中"), 10000));
        assertTrue(Host.top() instanceof HomeActivity);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        HomeActivity home = signIn();
        // The first back only toasts and does not finish Home.
        home.onBackPressed();
        Host.run(0);
        assertTrue(Host.screen().contains("[toast] 再次点击退出程序"));
        assertFalse(home.isFinishing());
        Host.run(1000);
        // A second press one second later still ends the app, so no activity is left on top.
        home.onBackPressed();
        Host.run(0);
        assertTrue(Host.top() == null);
    }

    @Test
    public void about() {
        openMe();
        Host.click(R.id.ll_about);
        assertTrue(Host.top() instanceof AboutActivity);
        // The version shown here is the same one the update check treats as current.
        assertTrue(Host.screen().contains("AirFace") && Host.screen().contains("V1.0.0"));
        Host.click(R.id.iv_back);
        assertTrue(Host.top() instanceof HomeActivity);
    }

    @Test
    public void sendFeedback() {
        openMe();
        Host.click(R.id.ll_feedback);
        assertTrue(Host.top() instanceof FeedbackActivity);
        Host.click(R.id.btn_feedback);
        // An empty submit is refused locally with a toast and no request.
        assertEquals("请输入反馈内容", Host.toast());
        ((EditText) Host.find(R.id.feedback_content)).setText("视频有点卡");
        Host.click(R.id.btn_feedback);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof HomeActivity, 10000));
        assertTrue(Host.screen().contains("[toast] 感谢您的反馈"));
        // The submitted text is stored under the first user's feedback list, and that list is read
        // straight from Backend's data.
        JSONObject doctor = (JSONObject) Backend.data().getJSONArray("users").get(0);
        assertEquals("视频有点卡", doctor.getJSONArray("feedback").getJSONObject(0).getString("content"));
    }
}
