package com.branovan.airfaceclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One news item, from the string extras NewsAdapter sends. The picture is the file the news list
 * already downloaded into the app's data directory; it is hidden when that file is missing.
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_img;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_main_body;
    private TextView tv_link;
    private String link_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_main_body = (TextView) findViewById(R.id.tv_main_body);
        tv_link = (TextView) findViewById(R.id.tv_link);
        iv_back.setOnClickListener(this);
        tv_link.setOnClickListener(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        String img_url = intent.getStringExtra("img_url");
        String main = intent.getStringExtra("main");
        link_url = intent.getStringExtra("link_url");

        tv_title.setText(title);
        tv_time.setText(time);
        // The body may be the text "null"; like the list, show it as empty.
        if (main != null && !main.equals("null")) {
            tv_main_body.setText(main);
        } else {
            tv_main_body.setText("");
        }

        File file = null;
        if (img_url != null && !"".equals(img_url)) {
            file = new File("/data/data/com.branovan.airfaceclient/" + img_url);
        }
        if (file != null && file.exists()) {
            iv_img.setVisibility(View.VISIBLE);
            Glide.with(this).load(file).into(iv_img);
        } else {
            iv_img.setVisibility(View.GONE);
        }

        if (link_url != null && !"".equals(link_url)) {
            tv_link.setVisibility(View.VISIBLE);
        } else {
            tv_link.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_link:
                Intent intent = new Intent(this, BroswerActivity.class);
                intent.putExtra("url", link_url);
                startActivity(intent);
                break;
        }
    }
}
