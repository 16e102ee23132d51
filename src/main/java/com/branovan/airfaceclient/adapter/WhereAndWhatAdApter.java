/*
 * Lists choices inside a dialog, with the prompt "请选择" inserted before the given array. A tap
 * reports the chosen row over EventBus and then closes the dialog. mtype picks the event: 0 sends
 * a location choice and 1 an operation choice. Each event carries the row index and row text in a
 * Bundle.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class WhereAndWhatAdApter extends RecyclerView.Adapter<WhereAndWhatAdApter.ViewHolder> {

    private static final String TAG = "WhereAndWhatAdApter";
    private String[] mcontent;  //选项列表，首项为提示
    private Context mcontext;
    private int mtype;
    private DialogFragment dialogFragment;

    public WhereAndWhatAdApter(Context context, String[] array, int type, DialogFragment dialog) {
        mcontext = context;
        mtype = type;
        // The array is copied shifted by one slot. For example, {"A","B"} becomes {"请选择","A","B"},
        // with length 3, so each index sent to subscribers is one higher than in the caller's
        // array.
        mcontent = new String[array.length+1];
        mcontent[0] = "请选择";
        for (int i = 0;i < array.length;i++){
            mcontent[i+1] = array[i];
        }
        dialogFragment = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.where_what_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.tv_content.setText(mcontent[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent messageEvent = new MessageEvent();
                Bundle bundle = new Bundle();
                // Tapping the prompt row sends index 0 with the prompt text. For any other mtype,
                // the event is posted with an empty Bundle and setCode is never called.
                if(mtype == 0) {
                    messageEvent.setCode(ClientConstant.MSG_SET_LOCATION);
                    bundle.putInt("where_index",position);
                    bundle.putString("location",mcontent[position]);
                }else if(mtype == 1) {
                    bundle.putInt("what_index",position);
                    messageEvent.setCode(ClientConstant.MSG_SET_OPERATION);
                    bundle.putString("operation",mcontent[position]);
                }
                messageEvent.setData(bundle);
                EventBus.getDefault().post(messageEvent);
                // Posting happens before dismissing, so subscribers receive the choice while the
                // dialog is still attached.
                dialogFragment.dismiss();
            }
        });
        // Each row keeps its own holder, so the position captured by its listener always matches
        // its text.
        holder.setIsRecyclable(false);  //禁止复用
    }

    @Override
    public int getItemCount() {
        return mcontent.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
