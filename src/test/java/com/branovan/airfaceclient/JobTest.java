package com.branovan.airfaceclient;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
}
