package com.branovan.airfaceclient;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.branovan.airfaceclient.bean.MemberInfo;
import com.branovan.airfaceclient.helper.MemberListHelper;
import com.branovan.airfaceclient.presenter.MemberListPresenter;
import com.branovan.airfaceclient.utils.SharedPreferenceUtil;
import com.branovan.airfaceclient.view.LoadDialog;

import io.agora.rtc.RtcEngine;
import standin.Backend;
import standin.Hub;
import standin.Host;
import standin.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The video call (jobs.md J22-J33) against the backend, hub and Agora stand-ins. */
public class VideoJobsTest extends JobTest {

    // ---- shared steps -------------------------------------------------------------------------

    /** Signed in, taps the robot's row and waits for the call: the robot in the main view, control given. */
    static VideoActivity call(String robotName) {
        signIn();
        tapRow(robotName);
        return inCall();
    }

    static VideoActivity inCall() {
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof VideoActivity && Host.dialog() == null
                && ((ViewGroup) Host.find(R.id.fl_main)).getChildCount() > 0 && Host.find(R.id.btn_mode).isShown(), 15000));
        Host.settle();
        return (VideoActivity) Host.top();
    }

    /** 断开 confirmed: back on Home. */
    static void endCall() {
        Host.click(R.id.btn_disconnect);
        Host.click(R.id.btn_positive);
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity, 10000));
    }

    /** The Agora uid a member of the room joined with ("robot", "mini", "tingzhen", "user"). */
    static int uid(String room, String type) {
        for (JSONObject m : Hub.members(room)) {
            if (type.equals(m.getString("Type"))) {
                return m.getIntValue("Uid");
            }
        }
        return -1;
    }

    /** The app's own engine, to read what it mutes. */
    static RtcEngine engine() throws Exception {
        return (RtcEngine) field("mRtcEngine");
    }

    static Object field(String name) throws Exception {
        Field f = VideoActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Host.top());
    }

    /** The uids shown, main view first, then the tiles. */
    static String tiles() {
        StringBuilder sb = new StringBuilder();
        sb.append(((ViewGroup) Host.find(R.id.fl_main)).getChildAt(0).getTag());
        ViewGroup flex = Host.find(R.id.fl_remotevideo);
        for (int i = 0; i < flex.getChildCount(); i++) {
            sb.append(',').append(((ViewGroup) flex.getChildAt(i)).getChildAt(0).getTag());
        }
        return sb.toString();
    }

    static int icon(int id) {
        return Shadows.shadowOf(Host.find(id).getBackground()).getCreatedFromResId();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void toastSays(String text) {
        assertTrue(Host.screen(), Host.runUntil(() -> text.equals(Host.toast()), 5000));
    }

    static void setDeviceStatus(String id, String status) {
        Backend.data().getJSONArray("devices").stream().map(o -> (JSONObject) o)
                .filter(d -> id.equals(d.getString("F_Id"))).forEach(d -> d.put("F_Status", status));
    }

    // ---- J22 hold a call, J33 end it ----------------------------------------------------------

    /** J22: a bind reply whose msg is an error text, not a uid, leaves the call unjoined. */
    @Test
    public void bindFailureLeavesTheCallUnjoined() {
        Backend.answer("/api/signalr/room/member/bind/uid", 200, "{\"type\":\"fail\",\"msg\":\"房间不存在\"}");
        signIn();
        tapRow("会诊二号");
        assertTrue(Host.runUntil(() -> logged("BindUidHelper", "response = "), 15000));
        Host.run(1000);
        assertTrue(Host.top() instanceof VideoActivity && ((ViewGroup) Host.find(R.id.fl_main)).getChildCount() == 0);
    }

    /** From a robot row: connecting dialog, then the robot's picture large; end: confirm, session ended, group left. */
    @Test
    public void callFromRobotRowThenEnd() {
        signIn();
        tapRow("会诊二号");
        inCall();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadDialog
                && ((TextView) d.findViewById(R.id.tv_message)).getText().toString().equals("正在连接视频，请稍候...")));
        Host.png("video-call");
        assertEquals(String.valueOf(uid("r-102", "robot")), tiles());
        String procedure = Backend.data().getJSONArray("procedures").getJSONObject(
                Backend.data().getJSONArray("procedures").size() - 1).getString("Id");

        Host.click(R.id.btn_disconnect);
        assertTrue(Host.screen().contains("确定要断开视频吗？"));
        Host.click(R.id.btn_positive);
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity
                && "2".equals(Backend.data().getJSONArray("procedures").getJSONObject(
                Backend.data().getJSONArray("procedures").size() - 1).getString("Status"))
                && uid("r-102", "user") == -1, 10000));
        assertEquals("p-1", procedure);
    }

    /** From the task screen's video button (a manual robot). */
    @Test
    public void callFromStartActionVideoButton() {
        signIn();
        tapRow("查房一号");
        assertTrue(Host.runUntil(() -> Host.top() instanceof StartActionActivity, 10000));
        // the robot's record cannot be read: its message, and the screen is free again
        JSONObject robot = TaskJobsTest.robot("r-101");
        Backend.data().getJSONArray("robots").remove(robot);
        Host.click(R.id.ll_videocall);
        toastSays("机器人不存在");
        assertTrue(Host.dialog() == null);
        Backend.data().getJSONArray("robots").add(robot);
        Host.click(R.id.ll_videocall);
        inCall();
        assertEquals(String.valueOf(uid("r-101", "robot")), tiles());
    }

    /** The room's member list comes once, with every member, a name with quotes as sent. */
    @Test
    public void memberListComesOnceWithEveryMember() {
        ((JSONObject) Backend.data().getJSONArray("users").get(0)).put("F_RealName", "张医生 \"Tony\"");
        call("会诊二号");
        List<List<String>> got = new ArrayList<>();
        new MemberListHelper(new MemberListPresenter() {
            public void getMemberListSuccess(List<MemberInfo> list) {
                got.add(list.stream().map(MemberInfo::getUsername).collect(Collectors.toList()));
            }

            public void getMemberListFail() {
                got.add(null);
            }
        }).getMemberList(SharedPreferenceUtil.getString(Host.top(), "accessToken"), "r-102");
        assertTrue(Host.runUntil(() -> !got.isEmpty(), 5000));
        Host.run(500);
        assertEquals(1, got.size());
        assertTrue(got.toString(), got.get(0) != null && got.get(0).contains("张医生 \"Tony\""));
        assertEquals(Hub.members("r-102").size(), got.get(0).size());
    }

    // ---- J23 main picture, J28 handheld ---------------------------------------------------------

    /** Handheld offline, then invited: its tile; tap it to make it main; dismiss it. */
    @Test
    public void handheldInTileToMainAndOut() throws Exception {
        setDeviceStatus("m-102", "0");
        VideoActivity video = call("会诊二号");
        Host.click(R.id.btn_mini);
        toastSays(video.getString(R.string.msg_mini_offline));

        setDeviceStatus("m-102", "1");
        Host.run(3000);
        Host.click(R.id.btn_mini);
        int robot = uid("r-102", "robot");
        assertTrue(Host.runUntil(() -> icon(R.id.btn_mini) == R.mipmap.btn_mini_selected
                && ((ViewGroup) Host.find(R.id.fl_remotevideo)).getChildCount() == 1, 10000));
        int mini = uid("r-102", "mini");
        assertTrue(tiles(), tiles().equals(robot + "," + mini) || tiles().equals(mini + "," + robot));
        Host.png("video-mini");

        String before = tiles();
        ((ViewGroup) Host.find(R.id.fl_remotevideo)).getChildAt(0).performClick();
        assertNotEquals(before, tiles());
        assertEquals(before.split(",")[1] + "," + before.split(",")[0], tiles());

        Host.run(3000);
        Host.click(R.id.btn_mini);
        assertTrue(Host.runUntil(() -> icon(R.id.btn_mini) == R.mipmap.btn_mini_normal
                && tiles().equals(String.valueOf(robot)), 10000));
    }

    // ---- J24 silence others, J25 mic, J26 camera -------------------------------------------------

    @Test
    public void muteOthersMicAndSwitchCamera() throws Exception {
        call("会诊二号");
        Host.click(R.id.btn_mute);
        Host.click(R.id.btn_mic_mute);
        Host.click(R.id.btn_camera);
        assertTrue(engine().isAllRemoteAudioMuted() && engine().isLocalAudioMuted());
        assertEquals(1, engine().getSwitchCameraCount());
        assertEquals(R.mipmap.btn_voice_selected, icon(R.id.btn_mute));
        assertEquals(R.mipmap.btn_mic_selected, icon(R.id.btn_mic_mute));
        Host.png("video-muted");
        Host.click(R.id.btn_mute);
        Host.click(R.id.btn_mic_mute);
        assertFalse(engine().isAllRemoteAudioMuted() || engine().isLocalAudioMuted());
        assertEquals(R.mipmap.btn_voice_normal, icon(R.id.btn_mute));
        assertEquals(R.mipmap.btn_mic_normal, icon(R.id.btn_mic_mute));
    }

    // ---- J27 stethoscope ---------------------------------------------------------------------

    /** Listen (only the stethoscope heard), 结束; listen again, the stethoscope leaves: everyone heard again. */
    @Test
    public void stethoscopeListenEndAndLeave() throws Exception {
        call("会诊二号");
        int robot = uid("r-102", "robot");
        int tingzhen = uid("r-102", "tingzhen");
        assertTrue(Host.runUntil(() -> { try { return engine().isRemoteAudioMuted(tingzhen); } catch (Exception e) { return false; } }, 5000));
        Hub.setUid(Hub.addDevice("r-102", "user", "u-2", null), ""); // a member with no uid yet
        Host.run(1000);
        Host.click(R.id.btn_tingzhen);
        Host.png("video-stethoscope");
        assertTrue(Host.screen().contains("结束"));
        assertTrue(engine().isRemoteAudioMuted(robot) && !engine().isRemoteAudioMuted(tingzhen));
        Host.click(R.id.btn_cancel);
        assertTrue(Host.dialog() == null && !engine().isRemoteAudioMuted(robot) && engine().isRemoteAudioMuted(tingzhen));

        Host.click(R.id.btn_tingzhen);
        assertTrue(engine().isRemoteAudioMuted(robot));
        Video.leave("t-102");
        assertTrue(Host.runUntil(() -> Host.dialog() == null, 5000));
        assertFalse(engine().isRemoteAudioMuted(robot));
        // its hub notice "远程听诊已离开" ends the stethoscope's availability (953)
        assertTrue(Host.runUntil(() -> { try { return !(Boolean) field("is_AUSC"); } catch (Exception e) { return false; } }, 5000));
        Host.click(R.id.btn_tingzhen);
        toastSays("远程听诊器不在线！");
    }

    /** A robot whose room has no stethoscope and no handheld (r-101, through the task screen). */
    @Test
    public void stethoscopeAndHandheldAbsent() {
        signIn();
        tapRow("查房一号");
        assertTrue(Host.runUntil(() -> Host.top() instanceof StartActionActivity, 10000));
        Host.click(R.id.ll_videocall);
        VideoActivity video = inCall();
        Host.click(R.id.btn_tingzhen);
        toastSays("远程听诊器不在线！");
        Host.click(R.id.btn_mini);
        toastSays(video.getString(R.string.msg_mini_offline));
    }

    // ---- J29 drive, J30 head up/down, J31 tilt ----------------------------------------------------

    @Test
    public void driveHeadAndTiltReachTheRobot() {
        VideoActivity video = call("会诊二号");
        Host.click(R.id.btn_mode);
        assertEquals(video.getString(R.string.video_mode), ((TextView) Host.find(R.id.btn_mode)).getText().toString());
        Host.png("video-drive");
        View rocker = Host.find(R.id.fangxiang);
        float cx = rocker.getWidth() / 2f, cy = rocker.getHeight() / 2f;
        touch(rocker, MotionEvent.ACTION_DOWN, cx, cy - rocker.getHeight() / 2f);
        Host.runUntil(() -> Video.COMMANDS.size() >= 3, 5000);
        touch(rocker, MotionEvent.ACTION_UP, cx, cy);
        touch(Host.find(R.id.btn_up), MotionEvent.ACTION_DOWN, 5, 5);
        touch(Host.find(R.id.btn_up), MotionEvent.ACTION_UP, 5, 5);
        touch(Host.find(R.id.btn_down), MotionEvent.ACTION_DOWN, 5, 5);
        View bar = Host.find(R.id.progress);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1);
        Host.run(1000);
        List<String> got = Video.COMMANDS.stream().map(c -> c.getString("Type") + " " + (c.getString("Type").equals("MiniDirection")
                ? JSONObject.parseObject(c.getString("Result")).getString("x") : c.getString("Result"))).collect(Collectors.toList());
        // the stick sends every 200 ms, then a stop; the head goes up, stops, goes down; the tilt is at the top band
        assertEquals("[Angle 9, MiniDirection 0.0, MiniDirection 0.5, Vertical Down, Vertical Stop, Vertical Up]", new TreeSet<>(got).toString());
        assertEquals("MiniDirection 0.0", got.get(got.indexOf("Vertical Up") - 1));

        // the system cancels the touch: the stick stops as on a release
        touch(rocker, MotionEvent.ACTION_DOWN, cx, cy - rocker.getHeight() / 2f);
        int held = Video.COMMANDS.size();
        Host.runUntil(() -> Video.COMMANDS.size() >= held + 3, 5000);
        touch(rocker, MotionEvent.ACTION_CANCEL, cx, cy);
        Host.run(1000);
        int stopped = Video.COMMANDS.size();
        Host.run(2000);
        assertEquals(stopped, Video.COMMANDS.size());
    }

    // ---- J32 pushed image ---------------------------------------------------------------------

    @Test
    public void pushedImageOpensAndDragsAndZooms() {
        call("会诊二号");
        Video.showImage("r-102", "consult", "chest_film.png");
        assertTrue(Host.runUntil(() -> Host.dialog() != null, 5000));
        assertTrue(Host.screen().contains("您有一张待查看的图片，是否要查看？"));
        Host.click(R.id.btn_positive);
        assertTrue(Host.runUntil(() -> Host.top() instanceof ImageActivity
                && ((android.widget.ImageView) Host.find(R.id.img)).getDrawable() != null, 10000));
        Host.png("video-image");
        View img = Host.find(R.id.img);
        Matrix before = new Matrix(((android.widget.ImageView) img).getImageMatrix());
        touch(img, MotionEvent.ACTION_DOWN, 100, 100);
        touch(img, MotionEvent.ACTION_MOVE, 160, 130);
        touch(img, MotionEvent.ACTION_UP, 160, 130);
        float[] a = new float[9], b = new float[9];
        before.getValues(a);
        ((android.widget.ImageView) img).getImageMatrix().getValues(b);
        assertEquals(a[Matrix.MTRANS_X] + 60, b[Matrix.MTRANS_X], 0.5);
        pinch(img);
        ((android.widget.ImageView) img).getImageMatrix().getValues(a);
        assertEquals(b[Matrix.MSCALE_X] * 2, a[Matrix.MSCALE_X], 0.01);
        Host.png("video-image-zoomed");
    }

    /** Two fingers 100 px apart spread to 200 px. */
    static void pinch(View v) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 200, 200);
        float[][] steps = {{150, 250}, {100, 300}};
        for (int i = 0; i < 2; i++) {
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = steps[i][0];
            c[0].y = 200;
            c[1].x = steps[i][1];
            c[1].y = 200;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        touch(v, MotionEvent.ACTION_UP, 300, 200);
    }

    // ---- forced ends ------------------------------------------------------------------------

    /** No JoinResult within 10 s: toast, back to Home; a call left before then gets no late timeout. */
    @Test
    public void noJoinResultTimesOut() {
        signIn();
        Hub.refuseJoin = "";
        tapRow("会诊二号");
        assertTrue(Host.runUntil(() -> Host.top() instanceof VideoActivity, 5000));
        endCall();
        assertFalse(Host.runUntil(() -> "视频连接超时,请稍后重试！".equals(Host.toast()), 30000));
        tapRow("会诊二号");
        // the app's 10 s timer runs on real time
        assertTrue(Host.screen(), Host.runUntil(() -> "视频连接超时,请稍后重试！".equals(Host.toast()), 40000));
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity, 5000));
    }

    /** The robot is not in the room when the call starts (after a call with another robot): "offline" toast, the call screen closes. */
    @Test
    public void robotNotInRoomCloses() {
        call("会诊二号");
        endCall();
        tapRow("查房一号");
        assertTrue(Host.runUntil(() -> Host.top() instanceof StartActionActivity, 10000));
        for (JSONObject m : Hub.members("r-101")) {
            if ("robot".equals(m.getString("Type"))) {
                Hub.drop(m.getString("ConnectionId"));
            }
        }
        Host.click(R.id.ll_videocall);
        toastSays("机器人不在线,请稍后再试！");
        assertTrue(Host.runUntil(() -> !(Host.top() instanceof VideoActivity), 5000));
    }

    /** The room's first user has no uid yet: the call opens, without the controls that user holds. */
    @Test
    public void firstUserInTheRoomWithoutUid() {
        signIn();
        Hub.setUid(Hub.addDevice("r-102", "user", "u-2", null), "");
        tapRow("会诊二号");
        assertTrue(Host.screen(), Host.runUntil(() -> Host.top() instanceof VideoActivity && Host.dialog() == null
                && ((ViewGroup) Host.find(R.id.fl_main)).getChildCount() > 0, 15000));
        Host.settle();
        assertFalse(Host.find(R.id.btn_mode).isShown());
    }

    /** The hub refuses the join: Home toasts its text, the call screen closes. */
    @Test
    public void joinRefusedCloses() {
        signIn();
        Hub.refuseJoin = "其他用户正在加入群聊";
        tapRow("会诊二号");
        toastSays("其他用户正在加入群聊");
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity, 5000));
    }

    /** The hub goes down: the "disconnected" dialog, whose 确定 ends the call. */
    @Test
    public void hubDisconnectDialogEnds() {
        call("会诊二号");
        Host.click(R.id.btn_mode);
        View rocker = Host.find(R.id.fangxiang);
        touch(rocker, MotionEvent.ACTION_DOWN, rocker.getWidth() / 2f, 1); // held while the link drops
        Hub.down = true;
        for (JSONObject m : Hub.members("r-102")) {
            if ("user".equals(m.getString("Type"))) {
                Hub.drop(m.getString("ConnectionId"));
            }
        }
        assertTrue(Host.runUntil(() -> Host.dialog() != null, 15000));
        assertTrue(Host.screen().contains("与服务器连接断开，请重启APP！"));
        touch(rocker, MotionEvent.ACTION_UP, rocker.getWidth() / 2f, rocker.getHeight() / 2f);
        Host.png("video-disconnected");
        Host.click(R.id.btn_positive);
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity, 5000));
    }

    /** The same account starts video elsewhere (hub InitVideo): the dialog, whose 确定 closes the call. */
    @Test
    public void signedInElsewhereCloses() {
        call("会诊二号");
        JSONObject initVideo = new JSONObject();
        initVideo.put("type", "success");
        initVideo.put("msg", "{\"Type\":\"InitVideo\"}");
        initVideo.put("userId", "u-1001");
        Hub.sendToGroup("r-102", initVideo);
        assertTrue(Host.runUntil(() -> Host.dialog() != null, 5000));
        assertTrue(Host.screen().contains("您的账号于其它设备登录"));
        Host.click(R.id.btn_positive);
        assertTrue(Host.runUntil(() -> Host.top() instanceof HomeActivity, 5000));
    }
}
