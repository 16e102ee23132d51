package com.branovan.airfaceclient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * User agreement and privacy policy; leaving it returns to the login screen below.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
