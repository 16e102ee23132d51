package com.branovan.airfaceclient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens. It adds nothing: each screen registers on EventBus and
 * implements its presenters itself.
 */
public class BaseActivity extends AppCompatActivity {
}
