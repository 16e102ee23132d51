/*
 * Shows a news list in a RecyclerView. onCreateView calls getNews, which reads the stored access
 * token and asks a NewsHelper to fetch; the result returns through the GetNewsListPresenter
 * callbacks. A non-empty list gets a new adapter, an empty one swaps the list for the empty
 * layout, and a failure shows its message as a toast.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.adapter.NewsAdapter;
import com.branovan.airfaceclient.bean.NewsInfo;
import com.branovan.airfaceclient.helper.NewsHelper;
import com.branovan.airfaceclient.presenter.GetNewsListPresenter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends Fragment implements GetNewsListPresenter {
    private static final String TAG = "DiscoverFragment";
    private RecyclerView rv_news;
    private RelativeLayout ll_empty;
    private List<NewsInfo> newslist = new ArrayList<>();
    private NewsAdapter newsAdapter;
    private Context mcontext;
    private NewsHelper newsHelper;

    public DiscoverFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Views are bound before getNews so the callbacks find rv_news and ll_empty set.
        rv_news = view.findViewById(R.id.rv_new);
        ll_empty = view.findViewById(R.id.ll_empty);
        getNews();
        return view;
    }



    private void getNews() {
        // Clears the previous result, although a successful callback replaces the field with the
        // received list anyway.
        if (newslist.size()>0){
            newslist.clear();
        }
        String token = SharedPreferenceUtil.getString(mcontext, "accessToken");
        // A fresh helper per request, with this fragment as the callback target.
        newsHelper = new NewsHelper(this);
        newsHelper.getNewsList(token);

    }


    @Override
    public void getNewsListSuccess(List<NewsInfo> newsInfos) {
        // The field now refers to the received list itself, and the adapter below is built on it.
        newslist = newsInfos;
        if (newslist.size() > 0) {
            rv_news.setLayoutManager(new LinearLayoutManager(mcontext));
            newsAdapter = new NewsAdapter(mcontext, newslist);
            rv_news.setAdapter(newsAdapter);
        } else {
            // Only the empty case touches visibility, so the list stays visible by its layout
            // default when rows arrive.
            ll_empty.setVisibility(View.VISIBLE);
            rv_news.setVisibility(View.GONE);
        }

    }

    @Override
    public void getNewsListFail(String error) {
        Toast.makeText(mcontext, error, Toast.LENGTH_SHORT).show();
    }
}
