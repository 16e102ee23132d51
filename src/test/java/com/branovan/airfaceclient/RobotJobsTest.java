package com.branovan.airfaceclient;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.branovan.airfaceclient.bean.RobotAccountModel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Backend;
import standin.Host;
import standin.Hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J15: the robot list and its tabs, the connection state, a robot's device page, connecting to a robot. */
public class RobotJobsTest extends JobTest {

    /** J12: each tab lists its robots with their status, department, hospital and both batteries; a pull reloads. */
    @Test
    public void tabsListTheirRobots() {
        signIn();
        assertEquals("查房一号,会诊二号", names());
        String screen = Host.screen();
        assertTrue(screen, screen.contains("空闲") && screen.contains("内科") && screen.contains("第一人民医院")
                && screen.contains("90%") && screen.contains("85%"));
        tab(R.id.ll_all, "查房一号,会诊二号,导诊三号,巡诊四号,护理五号,儿科一号,急诊二号,随访三号");
        row("导诊三号");
        screen = Host.screen();
        assertTrue(screen, screen.contains("离线") && screen.contains("--%") && screen.contains("操控中"));
        assertTrue(Host.find(R.id.iv_all).isShown() && !Host.find(R.id.iv_free).isShown());
        tab(R.id.ll_recently, "查房一号,儿科一号,会诊二号");
        tab(R.id.ll_free, "查房一号,会诊二号");
        robot("r-105").put("F_Status", "1");
        pull();
        assertTrue(Host.runUntil(() -> names().equals("查房一号,会诊二号,护理五号"), 5000));
    }

    /** J12: a tab with no robots shows the empty view; a fail reply shows its message. */
    @Test
    public void emptyTabAndFailReply() {
        signIn();
        Backend.data().getJSONArray("procedures").clear();
        Host.click(R.id.ll_recently);
        assertTrue(Host.runUntil(() -> Host.dialog() == null && Host.find(R.id.ll_empty).isShown()
                && !Host.find(R.id.rv_robot).isShown(), 5000));
        tab(R.id.ll_free, "查房一号,会诊二号");
        Backend.data().getJSONArray("users").remove(0);
        pull();
        assertTrue(Host.runUntil(() -> "用户不存在".equals(Host.toast()) && Host.dialog() == null, 5000));
        // The rows of the list emptied for the reload go too: a tap on one would find no robot.
        assertTrue(Host.runUntil(() -> ((ListView) Host.find(R.id.rv_robot)).getChildCount() == 0, 1000));
    }

    /** J12 on a slow network: a load left with Back gives way to the next tab's, and no timeout follows. */
    @Test
    public void slowLoadGivesWayToTheNextTab() {
        signIn();
        slowList(3000);
        long start = System.currentTimeMillis();
        Host.click(R.id.ll_all);
        Host.dialog().onBackPressed();
        Host.click(R.id.ll_free);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.dialog() == null && names().equals("查房一号,会诊二号"), 20000));
        runFor(start, 11000);
        assertFalse(Host.screen(), "网络超时！".equals(Host.toast()));
    }

    /** J12 on a slow network: the list left for the history while it loads leaves no timeout behind. */
    @Test
    public void listLeftWhileLoading() {
        signIn();
        slowList(15000);
        long start = System.currentTimeMillis();
        Host.click(R.id.ll_all);
        Host.dialog().onBackPressed();
        Host.click(R.id.ll_history);
        runFor(start, 11000);
        assertTrue(Host.screen(), Host.find(R.id.rv_history) != null);
        assertFalse(Host.screen(), "网络超时！".equals(Host.toast()));
    }

    /** J12: a robot without a field shows none, not the one before it; a success without a list times out. */
    @Test
    public void listFieldsAreEachRobotsOwn() {
        signIn();
        Backend.answer("/api/robot/list", 200, "{\"type\":\"success\",\"msg\":[{\"F_Id\":\"r-102\",\"F_Name\":\"会诊二号\","
                + "\"F_Status\":\"1\",\"F_Setting\":{\"ConnectingDevice\":\"http://127.0.0.1:8080/device\"}},"
                + "{\"F_Id\":\"r-101\",\"F_Name\":\"查房一号\",\"F_Status\":\"1\"}]}");
        tab(R.id.ll_free, "会诊二号,查房一号");
        assertEquals(View.VISIBLE, row("会诊二号").findViewById(R.id.btn_connect).getVisibility());
        assertEquals(View.GONE, row("查房一号").findViewById(R.id.btn_connect).getVisibility());
        Backend.answer("/api/robot/list", 200, "{\"type\":\"success\",\"msg\":null}");
        pull();
        assertTrue(Host.runUntil(() -> "网络超时！".equals(Host.toast()) && Host.dialog() == null, 30000));
    }

    /** J15: a failed or memberless member list of the tapped robot shows its error. */
    @Test
    public void connectShowsAFailedMemberList() {
        signIn();
        Backend.answer("/api/signalr/room/members/list", 500, "{}");
        tap("查房一号");
        assertTrue(Host.runUntil(() -> Host.toast() != null && Host.toast().contains("500"), 5000));
        Backend.answer("/api/signalr/room/members/list", 200, "{\"type\":\"success\",\"msg\":{\"GroupName\":\"r-101\"}}");
        tap("查房一号");
        assertTrue(Host.runUntil(() -> Host.toast().contains("JSONException"), 5000));
    }

    /** J13: the signal icon follows the hub (off with the dialog while it is gone, on after the reconnect); the banner follows the network. */
    @Test
    public void signalFollowsHubAndBannerFollowsNetwork() {
        signIn();
        assertTrue(Host.runUntil(() -> signal() == R.drawable.ic_signal_selected_24dp, 5000));
        Hub.reset();  // the hub restarts, cutting the app's connection, and stays down
        Hub.down = true;
        assertTrue(Host.runUntil(() -> Host.dialog() != null, 20000));
        assertTrue(Host.screen().contains("与服务器断开连接，请重启APP"));
        assertEquals(R.drawable.ic_signalr_normal_24dp, signal());
        Hub.down = false;
        assertTrue(Host.runUntil(() -> Host.dialog() == null && signal() == R.drawable.ic_signal_selected_24dp, 20000));
        network(false);
        assertTrue(Host.runUntil(() -> Host.find(R.id.no_network).isShown(), 2000));
        assertTrue(Host.screen().contains("网络连接不可用，请检查网络设置"));
        network(true);
        assertTrue(Host.runUntil(() -> !Host.find(R.id.no_network).isShown(), 2000));
    }

    /** J14: only a robot with a connect URL has the button; it opens BroswerActivity on that URL. */
    @Test
    public void devicePageOpensInBrowser() {
        signIn();
        assertEquals(View.GONE, row("查房一号").findViewById(R.id.btn_connect).getVisibility());
        row("会诊二号").findViewById(R.id.btn_connect).performClick();
        assertTrue(Host.runUntil(() -> Host.top() instanceof BroswerActivity, 2000));
        WebView web = Host.find(R.id.webview);
        assertEquals("http://127.0.0.1:8080/device", shadowOf(web).getLastLoadedUrl());
    }

    // J15's other outcomes, the task screen and the video screen, start TaskJobsTest and VideoJobsTest.

    /** J15: offline (in the list, or by the robot's record), at work, and in use by this account elsewhere only toast. */
    @Test
    public void connectToastsWhenRobotCannotBeUsed() {
        signIn();
        Hub.addDevice("r-101", "user", "u-1001", null);  // this account in the robot's room on another connection
        tap("查房一号");
        toast("当前账号已于其他客户端对此机器人进行操作！");
        robot("r-102").put("F_Status", "0");
        tap("会诊二号");
        toast("机器人不在线，请稍后重试！");
        tab(R.id.ll_all, "查房一号,会诊二号,导诊三号,巡诊四号,护理五号,儿科一号,急诊二号,随访三号");
        tap("导诊三号");
        toast("机器人不在线，请稍候重试！");
        tap("巡诊四号");
        toast("机器人正在操控中，请稍后重试！");
    }

    // ---- steps ----

    static JSONObject robot(String id) {
        for (Object o : Backend.data().getJSONArray("robots")) {
            if (id.equals(((JSONObject) o).getString("F_Id"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(id);
    }

    /** The robot list's replies take the given milliseconds from now on. */
    static void slowList(long millis) {
        Backend.data().put("delays", new JSONObject().fluentPut("/api/robot/list", millis));
    }

    /** Lets the app run until millis of real time have passed since start: the app's timers run on it. */
    static void runFor(long start, long millis) {
        assertTrue(Host.runUntil(() -> System.currentTimeMillis() - start >= millis, 10 * millis));
    }

    /** The robot names of the shown list, in order. */
    static String names() {
        ListView list = Host.find(R.id.rv_robot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.isShown() && i < list.getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((RobotAccountModel) list.getItemAtPosition(i)).getF_Name());
        }
        return sb.toString();
    }

    static void tab(int id, String names) {
        Host.click(id);
        assertTrue(Host.screen(), Host.runUntil(() -> Host.dialog() == null && names().equals(names), 5000));
    }

    /** The row of the named robot, scrolled into view. */
    static View row(String name) {
        ListView list = Host.find(R.id.rv_robot);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((RobotAccountModel) list.getItemAtPosition(i)).getF_Name())) {
                list.setSelection(i);
                Host.run(50);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(name + " not in " + names());
    }

    static void tap(String name) {
        row(name).performClick();
        Host.run(10);
    }

    static void toast(String text) {
        assertTrue(Host.screen(), Host.runUntil(() -> text.equals(Host.toast()) && Host.dialog() == null, 5000));
        Host.screen();
    }

    /** The user drags the list down from its top and lets go; the spinner's animation ends. */
    static void pull() {
        SwipeRefreshLayout v = Host.find(R.id.swiperefreshlayout);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 1200; y += 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(v.isRefreshing());
        // Nothing is drawn here, so the view animation never ends by itself: end it as a drawn frame would.
        try {
            Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            end.setAccessible(true);
            ((Animation.AnimationListener) end.get(v)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Host.run(10);
    }

    static int signal() {
        ImageView v = Host.find(R.id.iv_signalr);
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The system's connectivity broadcast, as when Wi-Fi comes or goes. */
    static void network(boolean on) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
