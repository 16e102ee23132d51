/*
 * Lists the robot operations recorded for one day, inside a day group of the history screen. Each
 * row shows the target location, the operation with a confirmed or unconfirmed icon, the
 * department and the hospital. Tapping a row opens ActionInfoActivity for that operation's
 * RobotOperationId.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.ActionInfoActivity;
import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryInfoAdapter extends RecyclerView.Adapter<HistoryInfoAdapter.ViewHolder>
{
    private static final String TAG = "HistoryInfoAdapter";
    private Context mcontext;
    /**
     * The constructor replaces this default with the caller's day list, which is then only read.
     */
    private List<HistoryRobotOperationEntity> mlist = new ArrayList<>();
    private boolean is_check = false;

    public HistoryInfoAdapter(Context mcontext,List<HistoryRobotOperationEntity> mlist){
        this.mcontext = mcontext;
        this.mlist = mlist;
        Log.i(TAG,"mlist.size() = "+this.mlist.size());

    }
    @Override
    public HistoryInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.history_child_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        String where = "";
        String what = "";
        boolean check = false;
        boolean operation = false;
        boolean location = false;
        // The last instruction of each kind wins for the displayed name. A Check instruction only
        // affects the icon.
        for (int i = 0; i <mlist.get(position).getInstructionList().size(); i++) {
            String Type = (mlist.get(position).getInstructionList().get(i)).getF_Type();
            String Name = (mlist.get(position).getInstructionList().get(i)).getF_InstructionName();
            if (Type.equals("Location")) {
                where = Name;
                location = true;
            } else if (Type.equals("Operation") || Type.equals("RemoteVideo")) {
                what = Name;
                operation = true;
            }else if (Type.equals("Check")) {
                check = true;
            }

        }
        if (location) {
            holder.ll_location.setVisibility(View.VISIBLE);
            holder.tv_where.setText(where);
        } else {
            holder.ll_location.setVisibility(View.GONE);
        }

        // The icon is only updated when there is an operation. Without one, the whole operation
        // row (ll_action) is hidden instead.
        if (operation) {
            if (check) {
                holder.ic_what.setImageDrawable(mcontext.getDrawable(R.mipmap.ic_task_confirm));
            }else {
                holder.ic_what.setImageDrawable(mcontext.getDrawable(R.mipmap.ic_task_noconfirm));
            }
            holder.tv_what.setVisibility(View.VISIBLE);
            holder.tv_what.setText(what);
        } else {
            holder.ll_operation.setVisibility(View.GONE);
        }
        // Both a null department and the literal text "null" leave the department view with its
        // layout default.
        if (mlist.get(position).getDepartment() != null && !("null").equals(mlist.get(position).getDepartment())){

            holder.tv_department.setText(mlist.get(position).getDepartment());
        }


        holder.tv_hosname.setText(mlist.get(position).getHospital());

        // The listener reads position when the row is clicked. Because holders are not recycled,
        // that position stays the one this row was bound for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mcontext,ActionInfoActivity.class);
                // ActionInfoActivity receives the operation under the "RobotOperationId" extra
                // key.
                intent.putExtra("RobotOperationId",mlist.get(position).getRobotOperationId());
                mcontext.startActivity(intent);

            }
        });

        // Non-recyclable holders ensure that views hidden for one entity never stay hidden on a
        // reused row for another.
        holder.setIsRecyclable(false);


    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout ll_location;
        RelativeLayout ll_operation;
        TextView tv_department;
        TextView tv_hosname;
        TextView tv_where;
        ImageView ic_what;
        TextView tv_what;


        public ViewHolder(View itemView) {
            super(itemView);
            ll_location = itemView.findViewById(R.id.ll_location);
            // The field named ll_operation is bound to the view with id ll_action.
            ll_operation = itemView.findViewById(R.id.ll_action);
            tv_where = itemView.findViewById(R.id.tv_where);
            tv_what = itemView.findViewById(R.id.tv_what);
            tv_department = itemView.findViewById(R.id.tv_department);
            tv_hosname = itemView.findViewById(R.id.tv_hospital);
            ic_what = itemView.findViewById(R.id.ic_what);


        }


    }
}
