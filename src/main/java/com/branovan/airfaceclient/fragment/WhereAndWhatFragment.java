/*
 * Shows a dialog with no title, pinned to the bottom of the screen at full width, that lists the
 * string options given to newInstance in a RecyclerView. The tag used when the dialog is shown
 * selects its mode. "ll_where" gives the choose_where title and adapter mode 0, and any other tag
 * gives the choose_what title and mode 1. The adapter also receives this fragment. The cancel
 * button posts an EventBus MessageEvent, whose code also depends on the tag, and then dismisses
 * the dialog.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.adapter.WhereAndWhatAdApter;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class WhereAndWhatFragment extends DialogFragment {

    private Context mcontext;
    /**
     * Options shown in the list. The field is null when the fragment was created without
     * arguments.
     */
    private String[] moptions;
    private RecyclerView recyclerView;
    private WhereAndWhatAdApter whereAndWhatAdApter;
    private TextView tv_cancel,tv_title;

    public WhereAndWhatFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the options under the key "date", which onCreate reads back. Any other key would
     * leave moptions null.
     */
    public static WhereAndWhatFragment newInstance(String[] options) {
        WhereAndWhatFragment fragment = new WhereAndWhatFragment();
        Bundle args = new Bundle();
        args.putStringArray("date",options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment applies it when it builds its
        // dialog, and that happens after this point.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
        if (getArguments() != null){
            moptions = getArguments().getStringArray("date");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied here, once the dialog's window exists: full width, with the height
        // of its content. Taps outside the dialog do not dismiss it.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Title removal is requested before the content view is inflated and attached, as window
        // features must be. The layout params then pin the window to the bottom centre.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.fragment_where_and_what, container, false);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent messageEvent = new MessageEvent();
                // The tag passed when the dialog was shown picks the event code. The dialog must
                // be shown with a non-null tag, or this equals call throws.
                if (getTag().equals("ll_where")){
                    messageEvent.setCode(ClientConstant.MSG_CANCEL_LOCATION);
                }else {
                    messageEvent.setCode(ClientConstant.MSG_CANCEL_OPERATION);
                }
                EventBus.getDefault().post(messageEvent);
                dismiss();
            }
        });
        tv_title = view.findViewById(R.id.task_title);
        recyclerView = view.findViewById(R.id.recycle);
        // This is the same tag test as the cancel button's, so the title, the adapter mode and the
        // cancel code always agree.
        if (getTag().equals("ll_where")){
            tv_title.setText(getString(R.string.choose_where));
            // Adapter mode 0 lists places and mode 1 lists tasks. moptions is null if no arguments
            // were given.
            whereAndWhatAdApter = new WhereAndWhatAdApter(mcontext,moptions,0,this);
        }else {
            tv_title.setText(getString(R.string.choose_what));
            whereAndWhatAdApter = new WhereAndWhatAdApter(mcontext,moptions,1,this);
        }
        // A LinearLayoutManager with its default vertical orientation shows one option per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(mcontext));
        recyclerView.setAdapter(whereAndWhatAdApter);
        return view;
    }

}
