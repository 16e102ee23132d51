package com.branovan.airfaceclient;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.Backend;
import standin.Host;

import static org.junit.Assert.assertTrue;

/** Runs the app's jobs on the Robolectric host against the backend stand-in, fresh data each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTest {

    @Before
    public void device() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void leave() {
        Host.close();
    }

    /** From the launcher: the Login screen, account and password typed, agreement ticked, btn_login tapped. */
    static void typeLogin(String account, String password, boolean agree) {
        Host.launch();
        assertTrue(Host.runUntil(() -> Host.top() instanceof LoginActivity, 5000));
        ((EditText) Host.find(R.id.et_account)).setText(account);
        ((EditText) Host.find(R.id.et_password)).setText(password);
        ((CheckBox) Host.find(R.id.cb_agreement)).setChecked(agree);
        Host.click(R.id.btn_login);
    }

    /** Signs in as the doctor of the stand-in's data and waits for Home with its device list. */
    static HomeActivity signIn() {
        typeLogin("doctor", "123456", true);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof HomeActivity
                && Host.find(R.id.rv_robot) != null && Host.find(R.id.rv_robot).isShown(), 10000));
        return (HomeActivity) Host.top();
    }

    /** The first TextView under v whose text is text. */
    static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Once the top screen shows the text, taps its row: the nearest clickable view, as on the device. */
    static void tapRow(String text) {
        assertTrue(Host.screen(), Host.runUntil(() -> withText(Host.top().getWindow().getDecorView(), text) != null, 10000));
        View v = withText(Host.top().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.run(100);
    }

    /** A line the tag logged starts with text: all a screen that only logs a failure shows of it. */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(text));
    }
}
