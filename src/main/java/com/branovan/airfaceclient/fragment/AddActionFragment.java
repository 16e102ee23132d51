/*
 * A bottom-anchored dialog where the user picks a location and an operation from arrays passed to
 * newInstance, then sends the choice out as a MSG_CREATE_NEWOPERATION event on the default
 * EventBus. Tapping either row opens a WhereAndWhatFragment listing the matching array. onEvent
 * receives MSG_SET_LOCATION and MSG_SET_OPERATION events carrying a one-based index, stores it and
 * shows the chosen entry. The OK button compares each row's text with its placeholder string to
 * decide which choices to include. Registration in onCreate and removal in onDestroy limit
 * listening to the fragment's lifetime.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddActionFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "AddActionFragment";
    private TextView tv_what, tv_where, tv_cancel;
    private LinearLayout ll_what, ll_where;
    private CheckBox cb_confirm;
    private Button btn_ok;
    /**
     * Parallel to mlocationId: where[i] is the label shown and sent for the id at mlocationId[i].
     */
    private String[] where;
    /**
     * Parallel to moperationId in the same way, index for index.
     */
    private String[] moperation;
    private String[] mlocationId;
    private String[] moperationId;
    private Context mcontext;
    private WhereAndWhatFragment whereAndWhatFragment;
    /**
     * -1 until a pick arrives; onEvent stores a one-based index, with 0 meaning the pick was
     * cleared, so array access subtracts one.
     */
    private int where_index = -1;
    private int what_index = -1;

    public AddActionFragment() {
        // Required empty public constructor
    }

    /**
     * The arrays go into the arguments Bundle, which Android restores when it re-creates the
     * fragment; onCreate reads them back from there.
     */
    public static AddActionFragment newInstance(String[] where,String[] locationId,
                                                String[] operation,String[] operationId) {
        AddActionFragment fragment = new AddActionFragment();
        Bundle args = new Bundle();
        args.putStringArray("where", where);
        args.putStringArray("locationId", locationId);
        args.putStringArray("operation", operation);
        args.putStringArray("operationId", operationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);      //注册
        }
        if (getArguments() != null) {
            where = getArguments().getStringArray("where");
            mlocationId = getArguments().getStringArray("locationId");
            moperation = getArguments().getStringArray("operation");
            moperationId = getArguments().getStringArray("operationId");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists only by onStart, so the full-width, content-height layout is
        // applied here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title must be dropped before content is added to the window; the gravity puts the
        // sheet at the bottom.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(wmlp);
        View view = inflater.inflate(R.layout.fragment_add_action, container, false);
        tv_what = view.findViewById(R.id.tv_what);
        tv_where = view.findViewById(R.id.tv_where);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        ll_where = view.findViewById(R.id.ll_where);
        ll_what = view.findViewById(R.id.ll_what);
        cb_confirm = view.findViewById(R.id.cb_confirm);
        btn_ok = view.findViewById(R.id.btn_ok);
        tv_cancel.setOnClickListener(this);
        ll_where.setOnClickListener(this);
        ll_what.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.ll_where:
                Log.i(TAG,"where = "+where.length);
                whereAndWhatFragment = WhereAndWhatFragment.newInstance(where);
                whereAndWhatFragment.show(getFragmentManager(),"ll_where");
                break;
            case R.id.ll_what:
                Log.i(TAG,"where = "+moperation.length);
                whereAndWhatFragment = WhereAndWhatFragment.newInstance(moperation);
                whereAndWhatFragment.show(getFragmentManager(),"ll_what");
                break;
            case R.id.btn_ok:
                Log.d(TAG, "btn_ok !!!!!!!!!!");
                // A row still showing its placeholder string means nothing was picked there; with
                // both untouched a toast asks for both choices.
                if (tv_what.getText().toString().equals(getString(R.string.what)) &&
                        tv_where.getText().toString().equals(getString(R.string.where))) {
                    Toast.makeText(mcontext, "请选择去哪儿，做什么", Toast.LENGTH_SHORT).show();
                } else if (cb_confirm.isChecked() && tv_what.getText().toString().equals(getString(R.string.what))) {
                    Toast.makeText(mcontext, "请选择做什么", Toast.LENGTH_SHORT).show();
                } else {
                    MessageEvent event = new MessageEvent();
                    event.setCode(ClientConstant.MSG_CREATE_NEWOPERATION);
                    Bundle bundle = new Bundle();
                    // Each row's pair is added only if that row was picked, so a receiver may get
                    // the confirm flag with one pair, the other or both.
                    bundle.putBoolean("confirm", cb_confirm.isChecked());
                    if (!tv_where.getText().toString().equals(mcontext.getString(R.string.where))) {
                        // where_index is one-based: index 3 reads where[2] and mlocationId[2].
                        bundle.putString("locationId", mlocationId[where_index-1]);
                        bundle.putString("location", where[where_index-1]);
                    }

                    if (!tv_what.getText().toString().equals(mcontext.getString(R.string.what))) {
                        bundle.putString("operationId", moperationId[what_index-1]);
                        bundle.putString("operation", moperation[what_index-1]);
                    }

                    event.setData(bundle);
                    EventBus.getDefault().post(event);
                    // Both indexes go back to -1 so a stale pick does not carry into the next use.
                    where_index = -1;
                    what_index = -1;
                    dismiss();
                }


                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * MAIN delivery means the setText calls below run on the UI thread whatever thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.getCode()) {
            case ClientConstant.MSG_SET_OPERATION:
                Bundle bundle = event.getData();
                what_index = bundle.getInt("what_index");
                Log.d(TAG, "what_index = " + what_index);
                // Index 0 shows a prompt in place of an entry; any other value n shows
                // moperation[n-1].
                if (what_index == 0) {
                    tv_what.setText("请选择做什么");
                } else {
                    tv_what.setText(moperation[what_index-1]);
                }


                break;
            case ClientConstant.MSG_SET_LOCATION:
                Bundle data = event.getData();
                where_index = data.getInt("where_index");
                Log.d(TAG, "where_index = " + where_index);
                // Same rule as the operation branch: 0 shows a prompt, n shows where[n-1].
                if (where_index == 0) {
                    tv_where.setText("请选择去哪儿");
                } else {
                    tv_where.setText(this.where[where_index-1]);
                }

                break;

            default:
                break;

        }
    }


}
