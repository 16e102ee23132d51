/*
 * Shows a list of NewsInfo rows in a RecyclerView and opens a detail screen when a row is tapped.
 * onCreateViewHolder loads the "user_info" preferences into spf, and onBindViewHolder reads the
 * access token from there when it asks ImageHelper for each row's picture; the picture comes back
 * through a callback made for that bind and is drawn by Glide. A tap asks GetOneNewsHelper for the
 * full item, using a token read through SharedPreferenceUtil. The adapter itself receives the
 * answer as GetOneNewsPresenter, turning it into Intent extras for NewsDetailsActivity, or a toast
 * when the item is null. spf must be set before any bind, which RecyclerView's create-then-bind
 * order provides.
 */
package com.branovan.airfaceclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branovan.airfaceclient.NewsDetailsActivity;
import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.bean.NewsInfo;
import com.branovan.airfaceclient.helper.GetOneNewsHelper;
import com.branovan.airfaceclient.helper.ImageHelper;
import com.branovan.airfaceclient.presenter.GetOneNewsPresenter;
import com.branovan.airfaceclient.presenter.ImagePresneter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> implements GetOneNewsPresenter {

    private static final String TAG = "NewsAdapter";
    /**
     * The constructor replaces this empty list with the caller's list object itself. getItemCount
     * and every bind read that same list, so the caller's later changes show only after
     * RecyclerView is notified.
     */
    private List<NewsInfo> mnewsInfoList = new ArrayList<>();
    private Context mcontext;
    /**
     * Replaced on every tap, so only the helper for the latest request is held here.
     */
    private GetOneNewsHelper getOneNewsHelper;
    /**
     * Set in onCreateViewHolder and read by each bind; it stays null until the first holder is
     * created.
     */
    SharedPreferences spf;

    public NewsAdapter(Context context,List<NewsInfo> list) {
        mcontext = context;
        mnewsInfoList = list;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reloaded each time a holder is created, so binds always see an instance. getString on it
        // falls back to "" when no token is stored.
        spf = mcontext.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        View view = LayoutInflater.from(mcontext).inflate(R.layout.news_item,parent,false);
        return new ViewHolder(view);
    }

    /**
     * 给布局多控件赋值
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Log.i(TAG,"coneainer = "+mnewsInfoList.get(position).getF_Container()+" ,name = "+mnewsInfoList.get(position).getF_ImageUrl());
        // Each bind builds a new callback and ImageHelper. Only getImageSuccess1 shows anything,
        // and only while the holder is still at this position; the stream variant is ignored.
        ImagePresneter imagePresneter = new ImagePresneter() {
            @Override
            public void getImageSuccess(InputStream inputStream) {
            }
            @Override
            public void getImageSuccess1(String path) {
                // A holder recycled while the picture was fetched shows another row by now.
                if (holder.getAdapterPosition() != position) {
                    return;
                }
                // The callback path is appended to the app's data directory. For example,
                // "news/a.jpg" loads "/data/data/com.branovan.airfaceclient/news/a.jpg". The
                // placeholder shows until the load finishes, and centerCrop fills the view.
                Glide.with(mcontext)
                        .load("/data/data/com.branovan.airfaceclient/"+path)
                        .placeholder(R.mipmap.tabbar_airface_selected)//图片加载出来前
                        .diskCacheStrategy(DiskCacheStrategy.ALL)//开启磁盘缓存
                        .centerCrop()
                        .skipMemoryCache(false)
                        .into(holder.iv_image);
            }
        };
        ImageHelper imageHelper = new ImageHelper(imagePresneter);
        // The token defaults to "" when it is absent. The container and the image name together
        // identify the picture for ImageHelper.
        imageHelper.getImage(spf.getString("accessToken",""),mnewsInfoList.get(position).getF_Container(),mnewsInfoList.get(position).getF_ImageUrl());
        holder.tv_title.setText(mnewsInfoList.get(position).getF_Title());
        // A body that is null, or the literal text "null", is shown as blank. Setting "" also
        // clears text left in a recycled holder.
        if(mnewsInfoList.get(position).getF_MainBody() != null && !mnewsInfoList.get(position).getF_MainBody().equals("null")) {
            holder.tv_main_body.setText(mnewsInfoList.get(position).getF_MainBody());
        } else {
            holder.tv_main_body.setText("");
        }
        holder.tv_time.setText(mnewsInfoList.get(position).getF_CreatorTime());
        // The listener captures the position from this bind to pick the item id. Its token comes
        // through SharedPreferenceUtil rather than spf.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = SharedPreferenceUtil.getString(mcontext,"accessToken");
                // The answer arrives at getOneNewsSuccess or getOneNewsFail on this adapter.
                getOneNewsHelper = new GetOneNewsHelper(NewsAdapter.this);
                getOneNewsHelper.getOneNews(mnewsInfoList.get(position).getF_Id(),token);
            }
        });
    }

    /**
     * 返回list集合元素个数
     */
    @Override
    public int getItemCount() {
        return mnewsInfoList.size();
    }

    /**
     * item 项绑定控件
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image;
        TextView tv_title;
        TextView tv_main_body;
        TextView tv_time;

        /**
         * Looks up the four views once per created holder, so that binds do not search the layout
         * again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_main_body = itemView.findViewById(R.id.tv_main_body);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Each null field becomes "", so the detail screen always gets strings under the seven extra
     * keys. A null item shows a short "no news" toast instead of opening the screen.
     */
    @Override
    public void getOneNewsSuccess(NewsInfo newsInfo) {
        if(newsInfo != null) {
            String id = newsInfo.getF_Id() != null ? newsInfo.getF_Id() : "";
            String type = newsInfo.getF_Type() != null ? newsInfo.getF_Type() : "";
            String title = newsInfo.getF_Title() != null ? newsInfo.getF_Title() : "";
            String time = newsInfo.getF_CreatorTime() != null ? newsInfo.getF_CreatorTime() : "";
            String img_url = newsInfo.getF_ImageUrl() != null ? newsInfo.getF_ImageUrl() : "";
            String main = newsInfo.getF_MainBody() != null ? newsInfo.getF_MainBody() : "";
            String link_url = newsInfo.getF_LinkURL() != null ? newsInfo.getF_LinkURL() : "";
            Intent intent = new Intent(mcontext,NewsDetailsActivity.class);
            intent.putExtra("id",id);
            intent.putExtra("type",type);
            intent.putExtra("title",title);
            intent.putExtra("time",time);
            intent.putExtra("img_url",img_url);
            intent.putExtra("main",main);
            intent.putExtra("link_url",link_url);
            mcontext.startActivity(intent);
        } else {
            Toast.makeText(mcontext,"暂无消息！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failure is only logged; nothing is shown to the user.
     */
    @Override
    public void getOneNewsFail(String message) {
        Log.i(TAG,"getOneNewsFail = "+message);
    }
}
