/*
 * Shows the steps of robot operations as list rows, one row per operation entity, and reports the
 * robot's state to the rest of the app through the default EventBus while doing so. For each row,
 * onBindViewHolder scans the entity's instruction list to find its Location, Operation and Check
 * instructions and the last instruction's operation type. It then fills the row from them and
 * posts move, video-task and video-dialog events. Because the events are posted from
 * onBindViewHolder, they go out again each time a row is bound. The adapter only reads the list it
 * was given and never changes it.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.bean.ActivtyEntitys;
import com.branovan.airfaceclient.bean.Orders;
import com.branovan.airfaceclient.client.ClientConstant;
import com.branovan.airfaceclient.utils.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {
    public static final String TAG = "ActivityAdapter";
    private Context mcontext;
    /**
     * Replaced in the constructor by the caller's list, so getItemCount and binding follow
     * whatever that list holds.
     */
    private List<ActivtyEntitys> mEntityList = new ArrayList<>();
    /**
     * Reassigned to the current entity's instruction list on every bind; it is not kept per row.
     */
    private List<Orders> orderslist = new ArrayList<>();
    /**
     * Hold the instruction names of the last Location and Operation instructions seen during the
     * current bind; they are only shown when the matching flag was set in that same bind.
     */
    private String where;
    private String what;

    public ActivityAdapter(Context mcontext,List<ActivtyEntitys> list) {
        this.mcontext = mcontext;
        this.mEntityList = list;

        Log.i(TAG,"mEntityList = "+mEntityList.size());
    }

    @Override
    public ActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.operation_procedure_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mEntityList.get(position).getOperation().getRobotOperationId();

        String activityStatue = mEntityList.get(position).getOperation().getRobotOperationStatue();
        String message = mEntityList.get(position).getOperation().getPrompt_Message();
        Log.i(TAG,"activityStatue = "+activityStatue);
        // When an entity has several instructions of one type, the scan below keeps the last one's
        // name and status.
        orderslist = mEntityList.get(position).getInstructionList();
        String instruct_status ="";
        String operation_statues = "";
        String operationType = "";
        boolean location = false;
        boolean operation = false;
        boolean remove = false;

        for (int i = 0; i < orderslist.size(); i++) {

            if ((orderslist.get(i).getF_Type()).equals("Location")) {
                where = orderslist.get(i).getF_InstructionName();
                instruct_status = orderslist.get(i).getF_Statue();
                location = true;
            } else if ((orderslist.get(i).getF_Type()).equals("Operation")) {
                what = orderslist.get(i).getF_InstructionName();
                operation_statues = orderslist.get(i).getF_Statue();
                operation = true;
            } else if ((orderslist.get(i).getF_Type()).equals("Check")) {
                orderslist.get(i).getF_Statue();
                remove = true;
            }
            // operationType ends up holding the last instruction's type, and that value is what
            // the video-dialog check further down compares.
            Log.d(TAG,"instruct_status = "+message+" ,orderslist.get(i).getOperationType() = "+orderslist.get(i).getOperationType());
             operationType = orderslist.get(i).getOperationType();
            // A type "6" instruction posts MSG_HAS_VIDEO_TASK once for every such instruction, on
            // every bind.
            if (operationType.equals("6")){
               Log.d(TAG,"?????????????");
               MessageEvent messageEvent = new MessageEvent();
               messageEvent.setCode(ClientConstant.MSG_HAS_VIDEO_TASK);
               EventBus.getDefault().post(messageEvent);

             }


        }

        if (location) {
            holder.ll_where.setVisibility(View.VISIBLE);
            // Status "1" shows the text "moving to" plus the place in the status colour and posts
            // MSG_START_MOVE. Any other status shows the bare place name and posts MSG_STOP_MOVE.
            if (instruct_status.equals("1")) {
                holder.tv_where.setText("正在移动到"+where);
                holder.tv_where.setTextColor(mcontext.getResources().getColor(R.color.status_free_color));
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setCode(ClientConstant.MSG_START_MOVE);
                EventBus.getDefault().post(messageEvent);

            }else {
                holder.tv_where.setText(where);
                holder.tv_where.setTextColor(mcontext.getResources().getColor(R.color.text_normal));

                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setCode(ClientConstant.MSG_STOP_MOVE);
                EventBus.getDefault().post(messageEvent);
            }


        } else {
            holder.ll_where.setVisibility(View.GONE);
        }

            // The confirm icon depends only on whether any Check instruction exists; its status is
            // not used.
            if (remove) {
                holder.iv_operation.setImageDrawable(mcontext.getDrawable(R.mipmap.ic_task_confirm));
            }else {
                holder.iv_operation.setImageDrawable(mcontext.getDrawable(R.mipmap.ic_task_noconfirm));
            }

        if (operation) {
            holder.ll_what.setVisibility(View.VISIBLE);
            // Status "1" shows the text "in progress" plus the operation name in the status
            // colour; any other status shows the plain name.
            if (operation_statues.equals("1")) {
                Log.d(TAG,"what = "+what);
                holder.tv_what.setText("正在进行"+what);
                holder.tv_what.setTextColor(mcontext.getResources().getColor(R.color.status_free_color));
            }else {

                holder.tv_what.setText(what);
                holder.tv_what.setTextColor(mcontext.getResources().getColor(R.color.text_normal));

            }
            Log.d(TAG,"operation_statues = "+operation_statues);
           // The dialog event needs both conditions, e.g. an Operation with status "2" followed
           // last by a type "6" instruction; if a later instruction has another type, no dialog
           // event is sent.
           if (operation_statues.equals("2") && operationType.equals("6")) {
               MessageEvent messageEvent = new MessageEvent();
               messageEvent.setCode(ClientConstant.MSG_SHOW_VIDEO_DIALOG);
               EventBus.getDefault().post(messageEvent);
           }


        } else {
            holder.ll_what.setVisibility(View.GONE);
        }


        holder.tv_statue.setText(message);

        // Each holder is marked non-recyclable, so every position gets a freshly inflated row and
        // no earlier row's visibility or colours carry over.
        holder.setIsRecyclable(false);


    }

    @Override
    public int getItemCount() {
        return mEntityList.size();
    }

    /**
     * Caches the row's child views once per inflated item so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_where;
        TextView tv_what;
        TextView tv_where;
        TextView tv_statue;
        LinearLayout ll_what;
        ImageView iv_operation;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_where = itemView.findViewById(R.id.ll_where);
            ll_what = itemView.findViewById(R.id.ll_what);
            tv_where = itemView.findViewById(R.id.tv_where);
            tv_what = itemView.findViewById(R.id.tv_what);
            tv_statue = itemView.findViewById(R.id.tv_statue);
            iv_operation = itemView.findViewById(R.id.iv_operation);

        }


    }
}
