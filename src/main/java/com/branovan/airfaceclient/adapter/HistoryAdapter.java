/*
 * Groups robot operation history entities by creation date into one model per day, and shows each
 * day as a header with its own nested list, followed by a footer row for paging. getModelList
 * turns raw entities into HistoaryModel groups, using delRepeatIndexid to get the distinct day
 * strings. The constructor and updateList both feed entities through it, and updateList appends
 * the new groups and refreshes. getItemViewType and getItemCount together reserve the last
 * position for the footer. onBindViewHolder shows "loading more" or "no more data" in the footer
 * according to hasMore. The footer's delayed hide also sets fadeTips, which isFadeTips exposes.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.bean.DateInfo;
import com.branovan.airfaceclient.bean.HistoaryModel;
import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "HistoryAdapter";
    /**
     * Returned by getItemViewType and used by onCreateViewHolder to pick the day layout or the
     * footer layout.
     */
    private static final int TYPE_ITEM = 0,
            TYPE_FOOTER = 1;
    private Context mcontext;
    private List<HistoaryModel> modelList = new ArrayList<>();
    private List<HistoryRobotOperationEntity> minfolist;
    /**
     * Chooses the footer text. The delayed hide after "no more data" sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Set to true once the "no more data" footer has been hidden, and cleared again when a footer
     * is bound with hasMore true.
     */
    private boolean fadeTips = false;
    /**
     * Bound to the main looper so the delayed footer hide runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    List<HistoaryModel> newData1 = new ArrayList<>();

    //将Entity转换成Model
    private List<HistoaryModel> getModelList( List<HistoryRobotOperationEntity> entityLisst){
        // Builds one group per distinct day: each entity's creator time is cut at the first space,
        // "/" is changed to "-", and entities whose day string matches go into that day's list
        // with num as their count. An empty input returns an empty list. A JSONException leaves
        // whatever groups were already built.
        List<HistoaryModel> modelList = new ArrayList<>();
        if (entityLisst.size()>0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < entityLisst.size(); i++) {
                    // The day key is the part before the first space, so a time of "Y/M/D h:m"
                    // gives "Y-M-D".
                    String[] tm = entityLisst.get(i).getCreatorTime().split(" ");
                    String date = tm[0].replace("/", "-");
                    Log.i(TAG, "date = " + date);
                    array.put(date);
                }
                Log.i(TAG, "array = " + array.toString());
                // The distinct days come out ordered by each day's last occurrence in the input,
                // and the groups are built in that order.
                JSONArray newarray = delRepeatIndexid(array);
                Log.i(TAG, "array new = " + newarray.toString());
                if (modelList.size() > 0) {
                    modelList.clear();
                }
                for (int i = 0; i < newarray.length(); i++) {
                    String Newdate = newarray.get(i).toString();
                    // The key is split on "-" into year, month and day for the header; a key with
                    // fewer than three parts would throw here.
                    String year = Newdate.split("-")[0];
                    String month = Newdate.split("-")[1];
                    String Realdate = Newdate.split("-")[2];

                    DateInfo dateInfo = new DateInfo();
                    dateInfo.setYear(year);
                    dateInfo.setMonth(month);
                    dateInfo.setDate(Realdate);
                    int num = 0;
                    List<HistoryRobotOperationEntity> listInfo = new ArrayList<>();
                    HistoaryModel historyModel = new HistoaryModel();
                    // Each day rescans the whole entity list, so grouping costs days × entities
                    // comparisons.
                    for (int j = 0; j < entityLisst.size(); j++) {
                        Log.i(TAG, "date = " + Newdate);
                        Log.i(TAG, "getCreatorTime() = " + entityLisst.get(j).getCreatorTime().split(" ")[0]);
                        Log.i(TAG, "getCreatorTime()2  = " + entityLisst.get(j).getCreatorTime().split(" ")[0].replace("/", "-"));
                        if ((entityLisst.get(j).getCreatorTime().split(" ")[0].replace("/", "-")).equals(Newdate)) {
                            listInfo.add(entityLisst.get(j));
                            num++;
                        }
                    }
                    historyModel.setDateInfo(dateInfo);
                    historyModel.setNum(num);
                    historyModel.setHisList(listInfo);
                    modelList.add(historyModel);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return modelList;
    }

    /**
     * hasMore comes from the caller and sets the first footer text; the initial groups are built
     * at once from infolist.
     */
    public HistoryAdapter(Context mcontext,List<HistoryRobotOperationEntity> infolist,boolean hasMore)
    {

        this.mcontext = mcontext;
        this.hasMore = hasMore;
        //初始化list
        modelList = getModelList(infolist);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            //初始化布局及ViewHolder
            View view = LayoutInflater.from(mcontext).inflate(R.layout.history_item, parent, false);
            return new ItemViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {
            View foot_view = LayoutInflater.from(mcontext).inflate(R.layout.foot_layout, parent, false);
            return new FootViewHolder(foot_view);
        }
        // Only reached for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryAdapter.ItemViewHolder)
        {

            ((ItemViewHolder)holder).tv_time.setText(modelList.get(position).getDateInfo().getYear() + " - " + modelList.get(position).getDateInfo().getMonth() + " - " + modelList.get(position).getDateInfo().getDate());

            //实例化depadapter
            HistoryInfoAdapter depadapter = new HistoryInfoAdapter(mcontext,modelList.get(position).getHisList());
            //设置布局管理器
            ((ItemViewHolder)holder).rv_history.setLayoutManager(new LinearLayoutManager(mcontext));
            ((ItemViewHolder)holder).rv_history.setAdapter(depadapter);
            //将recyclerview置于顶部
            ((ItemViewHolder)holder).rv_history.scrollToPosition(0);

            // Non-recyclable holders keep a day's nested list from being reused for another
            // position.
            holder.setIsRecyclable(false);

        }else if (holder instanceof HistoryAdapter.FootViewHolder)
        {
            holder.itemView.setVisibility(View.VISIBLE);
            // With hasMore true, the footer reads "loading more"; the text is only set when there
            // is at least one group.
            if (hasMore){

                fadeTips = false;
                if(modelList.size() > 0){
                    ((FootViewHolder)holder).tv_text.setText("正在加载更多...");
                }
            }else {
                // With no more data, the footer reads "no more data", then is hidden 500 ms later.
                // The same delayed step sets fadeTips to true and hasMore back to true, so the
                // next footer bind shows "loading more" again.
                if(modelList.size() > 0){
                    ((FootViewHolder)holder).tv_text.setText("没有更多数据了");
                    // 500毫秒后隐藏底部提示
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.itemView.setVisibility(View.GONE);
                            fadeTips = true;
                            hasMore = true;
                        }
                    },500);
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise one extra position is added
        // for the footer, e.g. 3 days give 4 items.
        return modelList.size()==0?0:modelList.size()+1;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rv_history;
        TextView tv_time;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            rv_history = itemView.findViewById(R.id.rv_history);

        }
    }
    class FootViewHolder extends RecyclerView.ViewHolder{
        TextView tv_text;
        public FootViewHolder(View itemView) {
            super(itemView);

            tv_text = itemView.findViewById(R.id.tv_loading);
        }



    }
    /**
     * Groups only the new batch, so a day already present in modelList gets a second group if the
     * batch contains it too. A null batch appends nothing but still updates hasMore and refreshes.
     */
    public void updateList(List<HistoryRobotOperationEntity> infolist,boolean hasmore) {
        if(newData1.size() > 0){
            newData1.clear();
        }

        if(infolist != null){
            newData1 = getModelList(infolist);
            modelList.addAll(newData1);
        }
        this.hasMore = hasmore;

        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, because getItemCount adds one slot after the
        // groups.
        if (position + 1 == getItemCount()){
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }



    }
    public boolean isFadeTips() {
        return this.fadeTips;
    }

    /**
     * Replaces the list without calling any notify method, so the view keeps its old rows until a
     * later refresh such as updateList.
     */
    public void resetDatas(){
        this.modelList = new ArrayList<>();
    }

    /**
     * Returns the distinct values of array, each placed where it last occurred. For example, a, b,
     * a gives a, b at j=1, and then at j=2 the match at k=0 is removed and a is re-added at the
     * end, giving b, a. The input array itself is not modified.
     */
    public static JSONArray delRepeatIndexid(JSONArray array){
        JSONArray ForTmpArray = new JSONArray();
        JSONArray ForTmpArray_new = new JSONArray();
        try {
            ForTmpArray = array;
            int diffCnt = 0;
            for(int j = 0;j < ForTmpArray.length();j++){
                if(j != 0){
                    // diffCnt counts the entries passed before a match. When nothing matches it
                    // equals the new array's length, which is what the append check below tests.
                    for (int k = 0; k < ForTmpArray_new.length(); k++) {
                        if(ForTmpArray_new.get(k).toString().equals(ForTmpArray.get(j).toString())){
                            //相同情况：移到末尾
                            ForTmpArray_new.remove(k);
                            ForTmpArray_new.put(ForTmpArray.get(j));
                            break;
                        }else {
                            diffCnt++;
                        }
                    }
                    // After a match, diffCnt equals k, and k is always below the length, so the
                    // two values differ and nothing is appended twice.
                    int arrayLength_0 = diffCnt - 1;
                    int arrayLength_1 = ForTmpArray_new.length() - 1;
                    //没有相同项时追加
                    if(arrayLength_0 == arrayLength_1){
                        ForTmpArray_new.put(ForTmpArray.get(j));
                    }

                }else{
                    ForTmpArray_new.put(ForTmpArray.get(j));
                }
                diffCnt = 0;
            }
            return ForTmpArray_new;

        }  catch (JSONException e) {
            e.printStackTrace();
        }

        return ForTmpArray_new;
    }
}
