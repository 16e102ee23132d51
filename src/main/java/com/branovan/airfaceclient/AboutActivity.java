package com.branovan.airfaceclient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovan.airfaceclient.utils.PackageUtil;

/**
 * "About" screen: app name and installed version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
        iv_back.setOnClickListener(this);
        tv_app_name.setText(getString(R.string.app_name));
        tv_version.setText("V" + PackageUtil.getVersionName(this));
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
