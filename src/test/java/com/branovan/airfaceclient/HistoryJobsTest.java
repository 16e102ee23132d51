package com.branovan.airfaceclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J34–J38: task history, a past task's details and memo, the news list and an article. */
public class HistoryJobsTest extends JobTest {

    private static final String TODAY = new SimpleDateFormat("yyyy - MM - dd").format(new Date());

    /** Signs in, taps the history tab and waits for the first page (state 已完成: today's video call only). */
    static void openHistory() {
        signIn();
        Host.click(R.id.ll_history);
        until(() -> shows(TODAY, "视频") && !shows("药房"));
    }

    static void until(BooleanSupplier cond) {
        assertTrue(Host.screen(), Host.runUntil(() -> Host.dialog() == null && cond.getAsBoolean(), 5000));
    }

    /** All texts are on the top screen (laid-out views only). */
    static boolean shows(String... texts) {
        String all = text(Host.top().getWindow().getDecorView(), new StringBuilder()).toString();
        return Arrays.stream(texts).allMatch(all::contains);
    }

    static StringBuilder text(View v, StringBuilder sb) {
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                sb.append(((TextView) v).getText()).append('\n');
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                text(((ViewGroup) v).getChildAt(i), sb);
            }
        }
        return sb;
    }

    static void pick(int spinner, int position) {
        ((Spinner) Host.find(spinner)).setSelection(position);
        Host.run(10);
    }

    static void search(String key) {
        ((EditText) Host.find(R.id.et_search)).setText(key);
        Host.click(R.id.btn_search);
    }

    /** A finger drag on the view, dy pixels down (negative: up), lifted after it stops. */
    static void drag(int id, int dy) {
        View v = Host.find(id);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? v.getHeight() * 0.1f : v.getHeight() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1010, MotionEvent.ACTION_UP, x, y + dy, 0));
        Host.run(10);
    }

    /**
     * Pulls the history list down until the spinner takes over. Robolectric draws no frames, so the
     * end of the spinner's move-in animation, on which SwipeRefreshLayout calls its listener, is
     * delivered by hand.
     */
    static void pullDown() {
        drag(R.id.srf_layout, 900);
        ViewGroup srf = Host.find(R.id.srf_layout);
        assertTrue(((SwipeRefreshLayout) srf).isRefreshing());
        for (int i = 0; i < srf.getChildCount(); i++) {
            if (srf.getChildAt(i) instanceof ImageView) {
                ReflectionHelpers.callInstanceMethod(srf.getChildAt(i), "onAnimationEnd");
            }
        }
        Host.run(10);
    }

    /** The history list top to bottom (day headers, row places, footer), read by scrolling to each item. */
    static String readList() {
        RecyclerView rv = Host.find(R.id.rv_history);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            Host.run(10);
            text(rv.getLayoutManager().findViewByPosition(i), sb);
        }
        return sb.toString();
    }

    /** n done tasks of today for the doctor, at 07:01 … 07:n, each to the place "位置i". */
    static void addTasks(int n) {
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (int i = 1; i <= n; i++) {
            String t = String.format("'%s 07:%02d:00'", day, i);
            Backend.data().getJSONArray("procedures").add(JSON.parseObject(("{Id:'p-t#',RobotId:'r-101',Promoter:'u-1001',"
                    + "Hospital:'第一人民医院',Department:'内科',Kind:'task',Status:'2',CreatorTime:@,StartTime:@,EndTime:@,"
                    + "Operations:[{Id:'o-t#',Sort:1,Status:'2',Memo:null,Prompt:'已完成',StartTime:@,EndTime:@,Instructions:"
                    + "[{Id:'i-t#',Type:'Location',InstructionId:'loc-12',Name:'位置#',Status:'2',Sort:1}]}]}")
                    .replace("#", String.valueOf(i)).replace("@", t)));
        }
    }

    static String memoOf(String procedureId) {
        for (Object p : Backend.data().getJSONArray("procedures")) {
            if (procedureId.equals(((JSONObject) p).getString("Id"))) {
                return ((JSONObject) p).getJSONArray("Operations").getJSONObject(0).getString("Memo");
            }
        }
        return null;
    }

    /** The seed's last-month tasks (days 12 and 20) moved to January of this year, which the month list holds on every date. */
    static void lastMonthToJanuary() {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        String from = new SimpleDateFormat("yyyy/MM/").format(last.getTime());
        String to = new SimpleDateFormat("yyyy/01/").format(new Date());
        JSONArray procedures = Backend.data().getJSONArray("procedures");
        for (int i = 0; i < procedures.size(); i++) {
            procedures.set(i, JSON.parseObject(procedures.getJSONObject(i).toJSONString().replace(from, to)));
        }
    }

    @Test
    public void historyByMonthStateAndKeyword() {
        Calendar c = Calendar.getInstance();
        lastMonthToJanuary();
        openHistory();
        assertTrue(shows(String.format("%d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), "已完成", "第二人民医院", "儿科"));
        Host.png("history-done");

        pick(R.id.sp_03, 1);
        until(() -> shows("药房"));

        pick(R.id.sp_02, 0);
        // In January that is the month shown already, with today's tasks.
        until(() -> shows("301病房", "送药", "护士站", "外科") && (c.get(Calendar.MONTH) == 0 || !shows("药房")));
        String list = text(Host.find(R.id.rv_history), new StringBuilder()).toString();
        int day20 = list.indexOf(" - 20\n"), day12 = list.indexOf(" - 12\n");
        assertTrue(list, day20 >= 0 && day20 < list.indexOf("外科") && list.indexOf("外科") < day12
                && day12 < list.indexOf("301病房") && list.indexOf("301病房") < list.indexOf("护士站"));
        Host.png("history-january");

        search("送药");
        until(() -> shows("301病房") && !shows("护士站"));
        search("");
        until(() -> shows("301病房", "护士站"));
    }

    @Test
    public void historyPullToRefreshShowsANewTask() {
        openHistory();
        addTasks(1);
        assertFalse(shows("位置1"));
        pullDown();
        until(() -> shows("位置1", "视频"));
    }

    /**
     * 46 rows: a full first page says more follow; each scroll stop loads one next page, appended
     * in order, also after the state was changed back and forth (each change was a first page).
     */
    @Test
    public void historyMoreOnScrolling() {
        addTasks(45);
        openHistory();
        pick(R.id.sp_03, 1);
        pick(R.id.sp_03, 0);
        until(() -> shows("位置27") && !shows("位置26"));
        assertTrue(readList().endsWith("位置27\n正在加载更多...\n"));
        scrollOn(3, "位置7\n正在加载更多...\n");
        Host.png("history-page2");
        scrollOn(4, "位置1\n正在加载更多...\n");
        String list = scrollOn(4, "位置1\n没有更多数据了\n");
        for (int i = 45; i > 1; i--) {
            int at = list.indexOf("位置" + i + "\n");
            assertTrue(list, at < list.indexOf("位置" + (i - 1) + "\n") && at == list.lastIndexOf("位置" + i + "\n"));
        }
    }

    /** Scrolls up and lets go; then the list has the given number of items and ends as given. */
    static String scrollOn(int items, String end) {
        drag(R.id.rv_history, -1500);
        until(() -> ((RecyclerView) Host.find(R.id.rv_history)).getAdapter().getItemCount() == items
                && readList().endsWith(end));
        return readList();
    }

    @Test
    public void historyEmptyAndFail() {
        openHistory();
        search("无此记录");
        until(() -> shows("暂无历史记录") && !Host.find(R.id.rv_history).isShown());

        Backend.data().getJSONArray("users").remove(0);
        search("");
        until(() -> "用户不存在".equals(Host.toast()));
    }

    /** J34: a reply that is no object (an array here) leaves the list as it was. */
    @Test
    public void historyReplyThatIsNoObject() {
        openHistory();
        Backend.answer("/api/activities/history/list", 200, "[]");
        search("视频");
        Host.run(1000);
        assertTrue(Host.top() instanceof HomeActivity && shows(TODAY, "视频"));
    }

    /** J35 and J36: failed details and memo requests reach the details screen's fail paths. */
    @Test
    public void pastTaskRequestFailures() {
        openHistory();
        Backend.answer("/api/activity/info", 500, "{}");
        Backend.answer("/api/activity/comments/add", 500, "{}");
        tapRow("视频");
        assertTrue(Host.runUntil(() -> logged("ActionInfoActivity", "getRobotOperationFail : java.io.IOException"), 5000));
        ((EditText) Host.find(R.id.et_memo)).setText("已约复诊");
        Host.click(R.id.btn_memo);
        assertTrue(Host.runUntil(() -> logged("ActionInfoActivity", "addMemoFail :java.io.IOException"), 5000));
    }

    /** J35 and J36: a past task's details; a memo added, then changed; an empty memo refused. */
    @Test
    public void pastTaskDetailsAndMemo() {
        openHistory();
        tapRow("视频");
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        until(() -> Host.top() instanceof ActionInfoActivity && shows("儿科一号", "儿科", "第二人民医院", "视频",
                day + " 09:30:00", day + " 09:52:15", "已完成", "添加备注"));
        Host.png("action-info");

        ((EditText) Host.find(R.id.et_memo)).setText("已约复诊");
        Host.click(R.id.btn_memo);
        until(() -> "备注已保存".equals(Host.toast()));
        assertEquals("已约复诊", memoOf("p-9004"));

        Host.click(R.id.iV_back);
        until(() -> Host.top() instanceof HomeActivity && shows("视频"));
        tapRow("视频");
        until(() -> Host.top() instanceof ActionInfoActivity && shows("已约复诊", "修改备注"));
        ((EditText) Host.find(R.id.et_memo)).setText("改约下周");
        Host.click(R.id.btn_memo);
        until(() -> "改约下周".equals(memoOf("p-9004")));
        Host.settle(); // its reply answered

        ((EditText) Host.find(R.id.et_memo)).setText("");
        Host.click(R.id.btn_memo);
        assertEquals("备注信息不能为空！", Host.toast());
        assertEquals("改约下周", memoOf("p-9004"));
    }

    static File picture(String name) {
        return new File("/data/data/com.branovan.airfaceclient/" + name);
    }

    /** Discover tab: rows with title, text and time; each picture downloaded through the blob endpoint. */
    static void openNews() throws Exception {
        for (String n : new String[] {"news1.png", "news2.png", "news3.png"}) {
            Files.deleteIfExists(picture(n).toPath());
        }
        signIn();
        Host.click(R.id.ll_discover);
        until(() -> shows("系统维护通知", "本周六22:00至24:00进行系统维护，期间机器人暂停远程服务。", "冬季呼吸道疾病防护指南",
                "远程查房机器人在第二人民医院上线") && picture("news1.png").length() > 0 && picture("news3.png").length() > 0);
    }

    @Test
    public void newsListWithPictures() throws Exception {
        openNews();
        File blobs = new File("stubs/backend/blobs/news");
        for (String n : new String[] {"news1.png", "news2.png", "news3.png"}) {
            Host.runUntil(() -> picture(n).length() == new File(blobs, n).length(), 2000);
            assertArrayEquals(n, Files.readAllBytes(new File(blobs, n).toPath()), Files.readAllBytes(picture(n).toPath()));
        }
        Host.run(500);
        Host.png("news");
    }

    /** The centre pixel of the view as drawn. */
    static int centre(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** 20 news, the first one's picture slow: scrolled on before it comes, each row shows its own picture. */
    @Test
    public void newsPicturesStayWithTheirRows() throws Exception {
        JSONArray news = Backend.data().getJSONArray("news");
        news.clear();
        for (int i = 0; i < 20; i++) {
            news.add(JSON.parseObject(String.format("{F_Id:'n-%d',F_Type:'0',F_Title:'新闻%d',F_MainBody:'',F_LinkURL:'',F_ImageUrl:"
                    + "'%s',F_Container:'news',F_CreatorTime:'2025/01/01 10:%02d:00'}", i, i, i == 0 ? "news1.png" : "news2.png", 59 - i)));
        }
        Backend.data().put("delays", new JSONObject().fluentPut("blobName=news1.png", 3000));
        signIn();
        Host.click(R.id.ll_discover);
        until(() -> shows("新闻0", "新闻1"));
        RecyclerView rv = Host.find(R.id.rv_new);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        // Scrolled on until the first row's view comes back for a row lower down.
        for (int i = 0; i < 100 && first.getAdapterPosition() < 5; i++) {
            rv.scrollBy(0, 100);
            Host.run(10);
        }
        long start = System.currentTimeMillis();
        assertTrue(Host.runUntil(() -> System.currentTimeMillis() - start > 4000, 30000));
        byte[] png = Files.readAllBytes(new File("stubs/backend/blobs/news/news2.png").toPath());
        int orange = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(100, 75);
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals(Integer.toHexString(orange), Integer.toHexString(centre(rv.getChildAt(i).findViewById(R.id.iv_img))));
        }
    }

    @Test
    public void newsEmptyView() {
        Backend.data().getJSONArray("news").clear();
        signIn();
        Host.click(R.id.ll_discover);
        until(() -> shows("暂无内容") && !Host.find(R.id.rv_new).isShown());
    }

    /** J38: a failed article request reaches the list's fail path; no article opens. */
    @Test
    public void newsArticleRequestFailure() throws Exception {
        openNews();
        Backend.answer("/api/news/info", 500, "{}");
        tapRow("冬季呼吸道疾病防护指南");
        assertTrue(Host.runUntil(() -> logged("NewsAdapter", "getOneNewsFail = java.io.IOException"), 5000));
    }

    /** A plain-text reply to the news list is shown as a failure, not a crash. */
    @Test
    public void newsPlainReplySaysSo() {
        Backend.answer("/api/news/list", 200, "系统维护中");
        signIn();
        Host.click(R.id.ll_discover);
        until(() -> Host.toast() != null && Host.toast().contains("系统维护中"));
        assertTrue(Host.top() instanceof HomeActivity);
    }

    /** J38: an article from its row; its link opens in the app's browser; one without a link has none. */
    @Test
    public void newsArticleAndLink() throws Exception {
        openNews();
        tapRow("冬季呼吸道疾病防护指南");
        until(() -> Host.top() instanceof NewsDetailsActivity && shows("冬季呼吸道疾病防护指南", "点击查看完整指南。", "查看原文")
                && Host.find(R.id.iv_img).isShown());
        Host.run(500);
        Host.png("news-details");
        Host.click(R.id.tv_link);
        until(() -> Host.top() instanceof BroswerActivity);
        assertEquals("http://127.0.0.1:8080/news/2", Shadows.shadowOf((WebView) Host.find(R.id.webview)).getLastLoadedUrl());

        Host.click(R.id.iv_back);
        Host.click(R.id.iv_back);
        until(() -> Host.top() instanceof HomeActivity && shows("系统维护通知"));
        tapRow("系统维护通知");
        until(() -> Host.top() instanceof NewsDetailsActivity && shows("本周六22:00至24:00进行系统维护，期间机器人暂停远程服务。"));
        assertFalse(Host.find(R.id.tv_link).isShown());
    }
}
