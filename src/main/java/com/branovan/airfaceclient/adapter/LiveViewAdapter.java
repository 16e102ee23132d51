/*
 * RecyclerView adapter over a list of UserInfo; getItemCount reports that list's size.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveViewAdapter extends RecyclerView.Adapter<LiveViewAdapter.ViewHolder> {
    public static final String TAG = "LiveViewAdapter";
    private Context mcontext;
    private List<UserInfo> muserList = new ArrayList<>();

    /**
     * Keeps the caller's list reference, so getItemCount reflects later changes to that list.
     */
    public LiveViewAdapter(Context context, List<UserInfo> list) {
        this.muserList = list;
        this.mcontext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return muserList.size();
    }

    /**
     * Holder that only wraps the item view passed to its constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
