/*
 * Shows the details of one robot operation and lets the user attach or edit a memo on it. onResume
 * takes the operation id from the launching intent, starts a GetRobotOperation request with the
 * stored access token, and shows a loading dialog that a Timer closes after ten seconds if no
 * reply arrives. The helpers answer through the RobotOperationPresenter and AddMemoPresenter
 * callbacks, and getRobotOperationSuccess fills the views and stops the timer. The memo button
 * sends robotOperationId, so it relies on onResume having run with the id extra present.
 */
package com.branovan.airfaceclient;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;
import com.branovan.airfaceclient.helper.AddMemoHelper;
import com.branovan.airfaceclient.helper.GetRobotOperation;
import com.branovan.airfaceclient.presenter.AddMemoPresenter;
import com.branovan.airfaceclient.presenter.RobotOperationPresenter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.LoadDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ActionInfoActivity extends BaseActivity implements View.OnClickListener, RobotOperationPresenter, AddMemoPresenter {
    private ImageView iV_back;

    private TextView tv_robotname, tv_department, tv_hosname, tv_where, tv_what, tv_starttime, tv_endtime, tv_instruct_status, tv_activity_status;
    private Button btn_memo;
    private EditText et_memo;
    /**
     * Values copied from the last fetched operation; robotOperationId is set only in onResume and
     * stays null if the intent carried no id.
     */
    private String robotname, department, hospital, where, action, starttime, endtime, memo, instauct_statue, activity_status, robotOperationId;
    private static final String TAG = "ActionInfoActivity";
    private GetRobotOperation getRobotOperation;
    private AddMemoHelper addMemoHelper;
    private LoadDialog loadDialog;
    /**
     * The one pending dismissal of the loading dialog; it is replaced on every resume and
     * cancelled once data arrives.
     */
    private TimerTask task;
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_info);
        initView();
    }

    private void initView() {
        tv_robotname = (TextView) findViewById(R.id.tv_robotname);
        tv_department = (TextView) findViewById(R.id.tv_depname);
        tv_hosname = (TextView) findViewById(R.id.tv_hosname);
        tv_where = (TextView) findViewById(R.id.tv_where);
        tv_what = (TextView) findViewById(R.id.tv_what);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        et_memo = (EditText) findViewById(R.id.et_memo);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_instruct_status = (TextView) findViewById(R.id.tv_instruct_status);
        tv_activity_status = (TextView) findViewById(R.id.tv_activity_status);
        iV_back = (ImageView) findViewById(R.id.iV_back);
        iV_back.setOnClickListener(this);
        btn_memo = (Button) findViewById(R.id.btn_memo);
        btn_memo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iV_back:
                finish();
                break;
            case R.id.btn_memo:
                // Only an exactly empty memo is rejected, so whitespace-only text is still sent. A
                // new helper is built on each click, and its reply comes back to addMemoSuccess or
                // addMemoFail.
                if(!"".equals(et_memo.getText().toString())){
                    String token = SharedPreferenceUtil.getString(this, "accessToken");
                    String userid = SharedPreferenceUtil.getString(this, "userId");
                    addMemoHelper = new AddMemoHelper(this);
                    addMemoHelper.addMemo(userid, et_memo.getText().toString(), robotOperationId, token);

                }else{
                    Toast.makeText(this, "备注信息不能为空！", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so returning to this screen fetches the
        // operation again and shows a fresh loading dialog.
        if(getIntent().getStringExtra("RobotOperationId") != null){
            robotOperationId = getIntent().getStringExtra("RobotOperationId");
            String token = SharedPreferenceUtil.getString(this, "accessToken");
            getRobotOperation = new GetRobotOperation(this);
            getRobotOperation.getRobotOperation(robotOperationId, token);
            loadDialog = new LoadDialog(this, R.style.MyDialog);
            loadDialog.setMessage("加载中，请稍候...");
            loadDialog.setBtn_cancel(false);
            loadDialog.show();
            // Cancelling the earlier timer keeps dismissals from piling up when the activity is
            // resumed several times.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    loadDialog.dismiss();
                }
            };
            // Fallback after 10000 ms: if no success callback has closed the dialog, this task
            // closes it from the timer's background thread.
            timer.schedule(task, 10000);
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending dismissal from running after the activity is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void getRobotOperationSuccess(HistoryRobotOperationEntity entity) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        // Setting timer to null lets onDestroy and the next onResume skip cancelling a timer that
        // is already cancelled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if(entity != null){
            robotname = entity.getRobotName();
            department = entity.getDepartment();
            hospital = entity.getHospital();
            where = "";
            // These are the defaults when no instruction matches: an empty location and an action
            // of two spaces.
            action = "  ";
            // Later entries overwrite earlier ones, so the last Location sets where and the last
            // Operation or RemoteVideo sets action. For example, Location "Ward 3" followed by
            // Operation "Deliver" gives where "Ward 3" and action "Deliver" plus two spaces. Any
            // other type is ignored.
            for(int i=0; i<entity.getInstructionList().size(); i++){
                if(entity.getInstructionList().get(i).getF_Type().equals("Location")){
                    where = entity.getInstructionList().get(i).getF_InstructionName();
                }else if(entity.getInstructionList().get(i).getF_Type().equals("Operation")){
                    action = entity.getInstructionList().get(i).getF_InstructionName() + "  ";
                }else if(entity.getInstructionList().get(i).getF_Type().equals("RemoteVideo")){
                    action = entity.getInstructionList().get(i).getF_InstructionName() + "  ";
                }
            }
            starttime = entity.getStartTime();
            endtime = entity.getEndTime();
            memo = entity.getMemo();
            instauct_statue = entity.getRobotOperationStatue();
            activity_status = entity.getPrompt_Message();
            // String.valueOf turns a null status into the text "null", which matches no case and
            // is skipped later. Codes -1 to 3 become display labels, and any other code is shown
            // as received.
            switch (String.valueOf(instauct_statue)){
                case "-1":
                    instauct_statue = "操作异常";
                    break;
                case "0":
                    instauct_statue = "待开始";
                    break;
                case "1":
                    instauct_statue = "操作中";
                    break;
                case "2":
                    instauct_statue = "已完成";
                    break;
                case "3":
                    instauct_statue = "已终止";
                    break;
            }

            tv_robotname.setText(robotname);
            Log.d(TAG, "department ============" + department);
            // A field that is null or the literal text "null" is not written, so its view keeps
            // whatever text it already had.
            if(department != null && !department.equals("null")){
                tv_department.setText(department);
            }
            tv_hosname.setText(hospital);
            tv_what.setText(action);
            tv_where.setText(where);
            if(starttime != null && !starttime.equals("null")){
                tv_starttime.setText(starttime);
            }
            if(endtime != null && !endtime.equals("null")){
                tv_endtime.setText(endtime);
            }
            // An existing memo fills the edit box and switches the button to its edit label;
            // otherwise the button shows the add label.
            if(memo != null && !memo.equals("null")){
                btn_memo.setText("修改备注");
                et_memo.setText(memo);
            }else{
                btn_memo.setText("添加备注");
            }
            if(instauct_statue != null && !instauct_statue.equals("null")){
                tv_instruct_status.setText(instauct_statue);
            }
            if(activity_status != null && !activity_status.equals("null")){
                tv_activity_status.setText(activity_status);
            }


        }
    }

    @Override
    public void getRobotOperationFail(String msg) {
        // Only logs; the loading dialog stays open until the ten-second timer closes it.
        Log.i(TAG, "getRobotOperationFail : " + msg);
    }

    @Override
    public void addMemoSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addMemoFail(String msg) {
        // Only logs, so the user sees no notice on screen when a memo fails to save.
        Log.i(TAG, "addMemoFail :" + msg);
    }
}
