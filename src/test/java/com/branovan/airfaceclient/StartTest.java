package com.branovan.airfaceclient;

import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Shadows;

import standin.Host;

import static org.junit.Assert.assertTrue;

public class StartTest extends JobTest {

    /** Sign in through the screen: Home shows the device list, SignalRService is bound and connected. */
    @Test
    public void signInShowsHomeConnected() {
        signIn();
        assertTrue(Host.screen().contains("查房一号"));
        ImageView signal = Host.find(R.id.iv_signalr);
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(signal.getBackground()).getCreatedFromResId()
                == R.drawable.ic_signal_selected_24dp, 5000));
    }
}
