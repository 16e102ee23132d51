/*
 * Lists the user's history operations for one month, filtered by a status and an optional search
 * key, fetched in pages of 20. onCreate builds the month choices from January up to the current
 * month. The search button, month spinner, status spinner and pull-to-refresh each reset the page
 * counter and call initData(false), which shows a loading dialog and asks GetHistoryListHelper for
 * page zero. getHistoryListSuccess then builds a new adapter for a first page, or appends for
 * later pages. The fields date, key, status, times and skipcount are the shared query state read
 * at every request.
 */
package com.branovan.airfaceclient.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.adapter.HistoryAdapter;
import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;
import com.branovan.airfaceclient.helper.GetHistoryListHelper;
import com.branovan.airfaceclient.presenter.HistoryListPresenter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.LoadDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryFragment extends Fragment implements HistoryListPresenter {

    private static final String TAG = "HistoryFragment";
    private HistoryAdapter historyAdapter;
    private Context mcontext;
    private RecyclerView rv_history;
    private LinearLayout ll_empty;
    private EditText et_search;
    private AppCompatSpinner spinner02, spinner03;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * year and month come from initCurrentDate; date is the "year-MM" value sent as the month
     * filter.
     */
    private String month, year, date;
    private LoadDialog loadDialog;
    private Timer timer;
    private TimerTask task;
    private GetHistoryListHelper mhistoryListHelper;
    private String mtoken;
    /**
     * One "year-MM" string per month from January through the current month.
     */
    private String[] months;
    private int mposition;
    private int lastVisibleItem = 0;
    /**
     * Page number; skipcount is always times * 20, so page 2 skips "40" rows.
     */
    int times = 0;
    /**
     * key is the search text, or "" for no search; status is "2" or "" per the status spinner.
     */
    private String key = "", status = "";
    /**
     * Static, so every instance of this fragment shares one value.
     */
    private static String skipcount;
    /**
     * Page size, kept as a string for the request and parsed wherever arithmetic needs it.
     */
    private static final String count = "20";
    private ImageButton ib_search;

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The token is stored as mtoken and sent with every request beside the saved access token.
     */
    public static HistoryFragment newInstance(String token) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mtoken = getArguments().getString("token");
        }
        //得到当前时间年份
        initCurrentDate();
        // Example: in July mposition is 6, giving 7 entries; i = 0 gives "year-01", and i = 9
        // gives "year-10" because only i below 9 gets the zero pad.
        months = new String[mposition + 1];
        for (int i = 0; i < mposition + 1; i++) {
            if (i < 9) {
                months[i] = year + "-0" + String.valueOf(i + 1);
            } else {
                months[i] = year + "-" + String.valueOf(i + 1);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ll_empty = view.findViewById(R.id.ll_empty);
        ll_empty.setVisibility(View.VISIBLE);
        rv_history = view.findViewById(R.id.rv_history);
        et_search = view.findViewById(R.id.et_search);
        ib_search = view.findViewById(R.id.btn_search);
        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or missing text clears key, so the search then returns unfiltered rows.
                if (et_search.getText() != null && !et_search.getText().toString().equals("")) {
                    key = et_search.getText().toString();
                } else {
                    key = "";
                }
                // A new search always starts again at page zero, skipcount "0".
                times = 0;
                skipcount = String.valueOf(times * Integer.parseInt(count));
                initData(false);
            }
        });
        rv_history.setVisibility(View.GONE);

        // The starting filter is the current month, which matches months[mposition], and the saved
        // status, as the status spinner's listener sets it.
        date = year + "-" + month;
        status = SharedPreferenceUtil.getInt(getContext(), "sp_task_status", 0) == 0 ? "2" : "";
        times = 0;
        skipcount = String.valueOf(times * Integer.parseInt(count));
        initData(false);
        spinner03 = view.findViewById(R.id.sp_03);
        // Restores the saved status choice so the spinner matches the status used in the first
        // request.
        spinner03.setSelection(SharedPreferenceUtil.getInt(getContext(), "sp_task_status", 0));
        spinner02 = view.findViewById(R.id.sp_02);
        ArrayAdapter adapter = new ArrayAdapter(mcontext, R.layout.spinner_item, months);
        spinner02.setAdapter(adapter);
        // mposition is the zero-based current month, which is also its index in months.
        spinner02.setSelection(mposition, true);
        spinner02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // months[i] is already in the "year-MM" form the query needs.
                date = months[i];
                times = 0;
                skipcount = String.valueOf(times * Integer.parseInt(count));
                initData(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner03.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 0 maps to status "2" and position 1 to "", and the choice is saved for
                // next time; any other position leaves status as it was before the reload.
                switch (position) {
                    case 0:
                        times = 0;
                        skipcount = String.valueOf(times * Integer.parseInt(count));
                        status = "2";
                        SharedPreferenceUtil.putInt(HistoryFragment.this.getContext(), "sp_task_status", 0);
                        break;
                    case 1:
                        times = 0;
                        skipcount = String.valueOf(times * Integer.parseInt(count));
                        status = "";
                        SharedPreferenceUtil.putInt(HistoryFragment.this.getContext(), "sp_task_status", 1);
                        break;

                }
                initData(false);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        swipeRefreshLayout = view.findViewById(R.id.srf_layout);
        //设置圆圈的颜色
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.status_free_color));
        //监听下拉动作
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page zero with the current filters.
                times = 0;
                skipcount = String.valueOf(times * Integer.parseInt(count));
                initData(false);
                // The pull spinner stops at once; the loading dialog from initData shows progress
                // instead.
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        return view;
    }

    /**
     * A new query (isLoadMore false) replaces any open loading dialog and its timer and shows a
     * fresh one. A 10000 ms timer closes it if no result cancels the timer first. Loading more
     * pages shows no dialog.
     */
    private void initData(boolean isLoadMore) {
        if (!isLoadMore) {
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }

            loadDialog = new LoadDialog(mcontext, R.style.MyDialog);//自定义dialog
            loadDialog.setMessage(getString(R.string.loading_text));
            loadDialog.setBtn_cancel(false);
            loadDialog.show();

            //设置时间自动退出加载框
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
            timer.schedule(task, 10000);// 定义10秒
        }

        // userId and accessToken are read fresh on each call; mtoken is the separate token from
        // the arguments.
        String userid = SharedPreferenceUtil.getString(mcontext, "userId");
        String token = SharedPreferenceUtil.getString(mcontext, "accessToken");
        // The flag given to the helper matches the isLoadMore that getHistoryListSuccess receives
        // to pick its branch.
        mhistoryListHelper = new GetHistoryListHelper(HistoryFragment.this, isLoadMore);
        mhistoryListHelper.getHistoryList(userid, count, date, key, skipcount, mtoken, token, status);
    }

    @Override
    public void getHistoryListSuccess(List<HistoryRobotOperationEntity> list, boolean isLoadMore) {

        if (!isLoadMore) {
            // A result arrived, so the auto-dismiss is no longer needed.
            if (timer != null) {
                timer.cancel();
                if (task != null) task = null;
            }
            Log.i(TAG, "list.size() === " + list.size());
            // Example: 20 rows enable load-more in the adapter, 12 rows do not, and 0 rows show
            // the empty layout instead.
            if (list.size() > 0) {
                rv_history.setVisibility(View.VISIBLE);
                ll_empty.setVisibility(View.GONE);

                // True when a full page of 20 rows comes back, so more may follow.
                boolean is20ToLoadMore = list.size() >= Integer.parseInt(count);
                historyAdapter = new HistoryAdapter(mcontext, list, is20ToLoadMore);
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mcontext);
                rv_history.setLayoutManager(mLayoutManager);
                rv_history.setAdapter(historyAdapter);
                rv_history.setItemAnimator(new DefaultItemAnimator());
                // The listener replaces the one of an earlier first-page result. Each time
                // scrolling stops, times goes up by one and the next page is requested, whatever
                // the scroll position.
                rv_history.clearOnScrollListeners();
                rv_history.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //停止滑动，实现加载更多。
                            times = times + 1;
                            skipcount = String.valueOf(times * Integer.parseInt(count));
                            String token = SharedPreferenceUtil.getString(mcontext, "accessToken");
                            String userid = SharedPreferenceUtil.getString(mcontext, "userId");
                            mhistoryListHelper = new GetHistoryListHelper(HistoryFragment.this, true);
                            mhistoryListHelper.getHistoryList(userid, count, date, key, skipcount, mtoken, token, status);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // The last visible position is recorded on every scroll movement.
                        lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    }
                });
                // A new first page always starts at the top of the list.
                rv_history.scrollToPosition(0);
            } else {
                ll_empty.setVisibility(View.VISIBLE);
                rv_history.setVisibility(View.GONE);
            }
            // The dialog is closed here for both the rows and the empty case.
            if (loadDialog != null) {
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        } else {
            // Later pages go to the existing adapter; the boolean tells it whether this page
            // brought any rows.
            if (list.size() > 0) {
                historyAdapter.updateList(list, true);
            } else {
                historyAdapter.updateList(list, false);
            }

        }


    }


    @Override
    public void getHistoryListFail(String error) {
        // A failure closes the loading dialog and shows the error text.
        loadDialog.dismiss();
        Toast.makeText(mcontext, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * month is two digits for the query string ("07"). mposition keeps Calendar's zero-based
     * month, for indexing months.
     */
    private void initCurrentDate() {
        // Example: December gives Calendar.MONTH 11, so month is "12" with no padding and
        // mposition is 11, the last index of months.
        Calendar c = Calendar.getInstance();
        year = String.valueOf(c.get(Calendar.YEAR));
        month = String.valueOf(c.get(Calendar.MONTH) + 1);
        if (c.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + month;
        }
        mposition = c.get(Calendar.MONTH);//月份从0开始
    }

}
