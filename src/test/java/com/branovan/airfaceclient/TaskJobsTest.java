package com.branovan.airfaceclient;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;

import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Host;
import standin.Hub;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs J16-J21: send a task, watch the robot on the map, follow, add to, delete from and stop the task. */
public class TaskJobsTest extends JobTest {

    /** J16: a failed map request shows its error; a map whose locations are no list leaves the place picker shut. */
    @Test
    public void mapFailureAndLocationsThatAreNoList() {
        signIn();
        Backend.answer("/api/robot/map/info", 500, "{}");
        tapRow("查房一号");
        await(() -> Host.top() instanceof StartActionActivity && Host.toast() != null && Host.toast().contains("500"), 20000);
        Host.click(R.id.iv_back);
        await(() -> Host.top() instanceof HomeActivity, 5000);
        Backend.answer("/api/robot/map/info", 200, "{\"type\":\"success\",\"msg\":{\"locationLists\":{}}}");
        tapRow("查房一号");
        await(() -> Host.top() instanceof StartActionActivity, 20000);
        Host.run(1000);
        assertTrue(Host.top() instanceof StartActionActivity && !Host.find(R.id.ll_where).hasOnClickListeners());
    }

    /** J16: a failed operation list reaches the screen's fail path; one that is no list leaves the task picker shut. */
    @Test
    public void operationListFailureAndNoList() {
        signIn();
        Backend.answer("/api/hospital/operation/list", 500, "{}");
        tapRow("查房一号");
        await(() -> logged("StartActionActivity", "getOperationListFail = java.io.IOException"), 20000);
        Host.click(R.id.iv_back);
        await(() -> Host.top() instanceof HomeActivity, 5000);
        Backend.answer("/api/hospital/operation/list", 200, "{\"type\":\"success\",\"msg\":{}}");
        tapRow("查房一号");
        await(() -> Host.top() instanceof StartActionActivity && Host.find(R.id.ll_where).hasOnClickListeners(), 20000);
        Host.run(1000);
        assertTrue(Host.top() instanceof StartActionActivity && !Host.find(R.id.ll_what).hasOnClickListeners());
    }

    /** J16-J18: pickers, confirm, join, status, create, task message; the robot drives (orange), arrives (blue), ends; 结束 → Home. */
    @Test
    public void sendTaskWatchItAndFollowItToTheEnd() {
        openTask("查房一号");
        await(() -> marker(490, 300), 8000);
        pick(R.id.ll_where, "301病房");
        pick(R.id.ll_what, "问候患者");
        ((CheckBox) Host.find(R.id.cb_confirm)).setChecked(true);
        Host.click(R.id.btn_ok);
        assertTrue(Host.screen().contains("查房一号将执行以下操作：到达301病房,通过病人确认后进行问候患者,确认执行该活动吗？"));
        Host.click(R.id.btn_positive);
        await(() -> Host.top() instanceof InActionActivity, 20000);
        JSONObject task = newestTask();
        assertEquals("Location loc-12 Check  Operation op-13", instructions(task.getJSONArray("Operations").getJSONObject(0)));
        await(() -> shows("正在移动到301病房") && isOrange(), 20000);
        await(() -> shows("正在进行问候患者"), 20000);
        await(() -> marker(490, 140) && !isOrange(), 10000);
        await(() -> shows("机器人已完成当前所有任务。"), 20000);
        assertEquals("2", task.getString("Status"));
        assertEquals("1", robot("r-101").getString("F_Status"));
        Host.click(R.id.btn_positive);
        await(() -> Host.top() instanceof HomeActivity, 5000);
    }

    /** J17 on the task screen: the blue marker follows the robot's position, polled every 3 s. */
    @Test
    public void markerFollowsTheRobotOnTheTaskScreen() {
        openTask("查房一号");
        await(() -> marker(490, 300) && !isOrange(), 8000);
        robot("r-101").getJSONObject("position").putAll(position(31, 17.5));
        await(() -> marker(810, 140), 10000);
    }

    /** J16 checks: nothing picked, a patient check without an operation; a recent-task chip fills the confirm dialog, 取消 clears it. */
    @Test
    public void pickerChecksAndRecentChip() {
        openTask("查房一号");
        Host.click(R.id.btn_ok);
        assertEquals("请选择去哪儿，做什么！", Host.toast());
        pick(R.id.ll_where, "检查室");
        ((CheckBox) Host.find(R.id.cb_confirm)).setChecked(true);
        Host.click(R.id.btn_ok);
        assertEquals("请选择做什么", Host.toast());
        chip("301病房,送药");
        assertTrue(Host.screen().contains("到达301病房,通过病人确认后进行送药"));
        Host.click(R.id.btn_negative);
        assertEquals("", ((TextView) Host.find(R.id.tv_location)).getText().toString());
    }

    /** J16 refusals from the robot's state: emergency stop, offline, busy; then (new screen) in a call. No task is created. */
    @Test
    public void refusedWhenStoppedOfflineBusyOrInACall() {
        openTask("查房一号");
        chip("301病房,送药");
        JSONObject robot = robot("r-101");
        robot.put("F_Urgent", "true");
        sendExpectingToast("急停按钮已按下");
        pick(R.id.ll_where, "护士站"); // picked after a refused recent task: its own location goes out
        robot.put("F_Urgent", "false");
        robot.put("F_Status", "0");
        sendExpectingToast("机器人已离线，请稍后重试！");
        robot.put("F_Status", "2");
        sendExpectingToast("机器人正在操控中，请稍后重试！");
        robot.put("F_Status", "4");
        sendExpectingToast("机器人正在视频中，请稍后重试！");
        assertTrue(Host.top() instanceof StartActionActivity);
        assertEquals("p-9005", newestTask().getString("Id"));
        robot.put("F_Status", "1");
        send(null, null); // the robot is free again: the retry in the same screen goes through
        assertEquals("Location loc-11 Check  Operation op-12",
                instructions(newestTask().getJSONArray("Operations").getJSONObject(0)));
    }

    /** J16: the robot does not answer on the hub, the send times out after 15 s. */
    @Test
    public void sendTimesOutWhenTheRobotDoesNotAnswer() {
        openTask("查房一号");
        pick(R.id.ll_where, "护士站");
        robot("r-101").put("F_Silent", true);
        Host.click(R.id.btn_ok);
        Host.click(R.id.btn_positive);
        await(() -> "发送任务超时，请稍后重试！".equals(Host.toast()), 60000);
        assertTrue(Host.dialog() == null);
    }

    /** J16/J18: a robot already at work opens the running task straight away. */
    @Test
    public void robotAtWorkOpensTheRunningTask() {
        signIn();
        Host.click(R.id.ll_all);
        ListView list = Host.find(R.id.rv_robot);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8, 10000);
        list.setSelection(list.getCount() - 1);
        tapRow("急诊二号");
        await(() -> Host.top() instanceof InActionActivity && shows("共2个任务"), 20000);
        String screen = Host.screen();
        assertTrue(screen.contains("抢救室") && screen.contains("视频会诊") && screen.contains("分诊台"));
        assertTrue(!Host.find(R.id.ll_add_action).isShown());
    }

    /** J18: an unreachable location ends with its dialog; 发起新任务 opens the task screen again. */
    @Test
    public void unreachableLocationThenNewTask() {
        openTask("查房一号");
        send("药房", null);
        await(() -> shows("机器人无法到达该位置，请检查后重试！"), 20000);
        assertEquals("-1", newestTask().getString("Status"));
        Host.click(R.id.btn_negative);
        await(() -> Host.top() instanceof StartActionActivity, 10000);
    }

    /** J18: a charging operation with no charging pile ends with its dialog; 结束 goes Home. */
    @Test
    public void noChargingPileThenEnd() {
        robot("r-101").put("F_ChargingPile", null);
        openTask("查房一号");
        send(null, "返回充电");
        await(() -> shows("未检测到充电桩，请检查充电桩位置并确认周围是否有遮挡物!"), 20000);
        // a second end notice replaces the dialog instead of stacking on it
        Hub.sendToGroup("r-101", "{\"type\":\"success\",\"msg\":\"{\\\"Type\\\":\\\"Tips\\\",\\\"Result\\\":\\\"UnableAchieve\\\"}\"}");
        await(() -> shows("机器人无法到达该位置"), 5000);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        Host.click(R.id.btn_positive);
        await(() -> Host.top() instanceof HomeActivity, 5000);
    }

    /** J18: on arrival for a video consultation (OperationType 6) the dialog opens VideoActivity. */
    @Test
    public void consultationOnArrivalOpensVideo() {
        openTask("查房一号");
        send("301病房", "视频会诊");
        await(() -> shows("已到达指定位置，请确认是否进行视频会诊"), 30000);
        assertTrue(!Host.find(R.id.ll_add_action).isShown());
        Host.click(R.id.btn_positive);
        VideoJobsTest.inCall();
    }

    /** In-action 视频通话: the robot at work answers with the toast; once its record is free the call opens. */
    @Test
    public void videoCallFromTheRunningTask() {
        signIn();
        // A list loaded once the hub is connected hands its connection id on to the task screens.
        await(() -> RobotJobsTest.signal() == R.drawable.ic_signal_selected_24dp, 5000);
        Host.click(R.id.ll_free);
        await(() -> Host.dialog() == null, 10000);
        openTaskFromHome("查房一号");
        send("检查室", null);
        await(() -> shows("正在移动到检查室"), 20000);
        Host.click(R.id.ll_video_call);
        assertTrue(shows("正在准备链接视频"));
        await(() -> "机器人正在操控中，请稍后重试！".equals(Host.toast()) && Host.dialog() == null, 10000);
        robot("r-101").put("F_Status", "1");
        Host.click(R.id.ll_video_call);
        VideoJobsTest.inCall();
    }

    /** J19 and J20: the running operation is not deleted; while the robot holds (emergency stop), one is added (with its checks) and deleted again. */
    @Test
    public void addAndDeleteAnOperation() {
        openTask("查房一号");
        send("检查室", null);
        await(() -> shows("正在移动到检查室"), 20000);
        JSONArray ops = newestTask().getJSONArray("Operations");
        deleteRow(0);
        Host.run(1000);
        assertTrue(Host.top() instanceof InActionActivity && shows("共1个任务") && shows("正在移动到检查室"));
        assertEquals(1, ops.size());
        assertTrue(robot("r-101").getJSONObject("position").getBooleanValue("F_Moving"));
        robot("r-101").put("F_Urgent", "true");
        Host.click(R.id.ll_add_action);
        Host.click(R.id.btn_ok);
        assertEquals("请选择去哪儿，做什么", Host.toast());
        pick(R.id.ll_where, "护士站");
        ((CheckBox) Host.find(R.id.cb_confirm)).setChecked(true);
        Host.click(R.id.btn_ok);
        assertEquals("请选择做什么", Host.toast());
        pick(R.id.ll_what, "送药");
        Host.click(R.id.btn_ok);
        await(() -> shows("共2个任务") && shows("护士站"), 10000);
        assertEquals("Check  Location loc-11 Operation op-12", instructions(ops.getJSONObject(1)));
        deleteRow(1);
        await(() -> "删除活动成功".equals(Host.toast()) && shows("共1个任务"), 10000);
        assertEquals(1, ops.size());
    }

    /** J21: stop while moving: stop endpoint, StopTask, the robot's tip, "任务已被终止！"; the robot stands still and is free. */
    @Test
    public void stopTheTask() {
        openTask("查房一号");
        send("检查室", null);
        await(() -> shows("正在移动到检查室"), 20000);
        Host.click(R.id.ll_stop_action);
        assertTrue(Host.screen().contains("确定要终止当前任务吗？"));
        Host.click(R.id.btn_positive);
        await(() -> shows("任务已被终止！") && shows("任务已终止"), 10000);
        JSONObject position = robot("r-101").getJSONObject("position");
        await(() -> !position.getBooleanValue("F_Moving"), 5000);
        String at = position.toJSONString();
        Host.run(2000);
        assertEquals(at, position.toJSONString());
        assertEquals("3", newestTask().getString("Status"));
        assertEquals("1", robot("r-101").getString("F_Status"));
    }

    // ---- steps ----

    static void openTask(String robotName) {
        signIn();
        openTaskFromHome(robotName);
    }

    /** Taps the robot's row on Home and waits for the task screen with its pickers ready. */
    static void openTaskFromHome(String robotName) {
        await(() -> Host.top() instanceof HomeActivity, 5000);
        tapRow(robotName);
        await(() -> Host.top() instanceof StartActionActivity
                && Host.find(R.id.ll_what).hasOnClickListeners(), 20000);
    }

    /** Opens a picker (where or what) and taps one of its rows. */
    static void pick(int field, String item) {
        Host.click(field);
        RecyclerView list = Host.find(R.id.recycle);
        await(() -> withText(list, item) != null, 3000);
        tap(withText(list, item));
    }

    /** Taps a recent-task chip once the recent tasks are shown. */
    static void chip(String text) {
        await(() -> withText(Host.find(R.id.flexbox), text) != null, 5000);
        tap(withText(Host.find(R.id.flexbox), text));
    }

    /** Picks where and/or what, confirms and waits for the running task. */
    static void send(String where, String what) {
        if (where != null) {
            pick(R.id.ll_where, where);
        }
        if (what != null) {
            pick(R.id.ll_what, what);
        }
        Host.click(R.id.btn_ok);
        Host.click(R.id.btn_positive);
        await(() -> Host.top() instanceof InActionActivity, 20000);
    }

    static void sendExpectingToast(String toast) {
        Host.click(R.id.btn_ok);
        Host.click(R.id.btn_positive);
        await(() -> toast.equals(Host.toast()), 10000);
        Host.run(300);
    }

    /** Swipes the in-action list's row open and taps its 删除. */
    static void deleteRow(int position) {
        SwipeRecyclerView list = Host.find(R.id.rv_procedure);
        list.smoothOpenRightMenu(position);
        Host.run(500);
        tap(withText(list.getLayoutManager().findViewByPosition(position), "删除"));
    }

    /** A tap on a view, taken by its nearest clickable ancestor as on the device. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Host.run(100);
    }

    static void await(BooleanSupplier condition, long maxMillis) {
        if (!Host.runUntil(condition, maxMillis)) {
            throw new AssertionError("not reached; screen:\n" + Host.screen());
        }
    }

    /** A visible text of the top screen or its dialog contains s (quiet, for conditions). */
    static boolean shows(String s) {
        return Host.top() != null && withText(Host.top().getWindow().getDecorView(), s, true) != null
                || Host.dialog() != null && withText(Host.dialog().getWindow().getDecorView(), s, true) != null;
    }

    /** The first TextView under v whose text equals (or, with part, contains) text. */
    static View withText(View v, String text, boolean part) {
        if (v == null || part && !v.isShown()) {
            return null;
        }
        if (v instanceof TextView && (part ? ((TextView) v).getText().toString().contains(text)
                : ((TextView) v).getText().toString().equals(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The robot marker's top-left corner on the map is at (x, y) pixels, give or take one. */
    static boolean marker(int x, int y) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) Host.find(R.id.iv_mask).getLayoutParams();
        return ((ImageView) Host.find(R.id.iv_mask)).getDrawable() != null
                && Math.abs(lp.leftMargin - x) <= 1 && Math.abs(lp.topMargin - y) <= 1;
    }

    /** The marker icon's centre pixel is orange (moving) rather than blue (stopped). */
    static boolean isOrange() {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) Host.find(R.id.iv_mask)).getDrawable();
        if (d == null) {
            return false;
        }
        Bitmap b = d.getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return ((c >> 16) & 0xff) > (c & 0xff);
    }

    static JSONObject robot(String id) {
        for (Object o : Backend.data().getJSONArray("robots")) {
            if (id.equals(((JSONObject) o).getString("F_Id"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(id);
    }

    static JSONObject position(double x, double y) {
        JSONObject p = new JSONObject();
        p.put("F_X", x);
        p.put("F_Y", y);
        return p;
    }

    /** The last procedure stored for r-101. */
    static JSONObject newestTask() {
        JSONObject last = null;
        for (Object o : Backend.data().getJSONArray("procedures")) {
            if ("r-101".equals(((JSONObject) o).getString("RobotId"))) {
                last = (JSONObject) o;
            }
        }
        return last;
    }

    /** "Type InstructionId ..." of an operation's instructions in stored order. */
    static String instructions(JSONObject op) {
        StringBuilder sb = new StringBuilder();
        for (Object o : op.getJSONArray("Instructions")) {
            JSONObject i = (JSONObject) o;
            sb.append(sb.length() > 0 ? " " : "").append(i.getString("Type")).append(' ').append(i.getString("InstructionId"));
        }
        return sb.toString();
    }
}
