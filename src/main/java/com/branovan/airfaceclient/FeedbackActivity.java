/*
 * Lets the user type feedback and submit it with the stored user id and access token through a
 * FeedBackHelper. The helper reports back through feedbackSuccess or feedbackFail. Only success
 * closes the screen.
 */
package com.branovan.airfaceclient;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.branovan.airfaceclient.helper.FeedBackHelper;
import com.branovan.airfaceclient.presenter.FeedBackPresenter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedBackPresenter {
    private ImageView iv_back;
    private Button btn_feedback;
    private EditText et_feedback;
    private FeedBackHelper feedBackHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        et_feedback = (EditText)findViewById(R.id.feedback_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_feedback:
                // Only exactly empty text is rejected. A fresh helper is created for each
                // submission, so repeated taps send repeated requests.
                if(!"".equals(et_feedback.getText().toString())){
                    String token = SharedPreferenceUtil.getString(this, "accessToken");
                    String userid = SharedPreferenceUtil.getString(this, "userId");
                    feedBackHelper = new FeedBackHelper(this);
                    feedBackHelper.feedback(userid, et_feedback.getText().toString(), token);
                }else{
                    Toast.makeText(this, getString(R.string.feedback_hint), Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void feedbackSuccess(String msg) {
        // A centered toast shows the returned message, then finish closes the screen.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
    }

    @Override
    public void feedbackFail(String msg) {
        // On failure the screen stays open with the typed text still in place, so the user can
        // submit again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
