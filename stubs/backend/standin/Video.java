// Stand-in for the video side of the devices in a robot's room (their Agora calls and hub messages), written for this project. Each
// device has its own engine on the Agora stand-in (io.agora.rtc) and a uid bound on the backend, so the member info
// by uid answers its type:
// - the robot (through Robot.onRequest) joins the call's channel on hangOn and records the commands it receives
//   (operation Vertical / Angle / MiniDirection) in COMMANDS;
// - a stethoscope ("tingzhen") and a handheld ("mini") from data.json "devices" sit in their F_Room; the
//   stethoscope joins with the robot on hangOn, the handheld on hangOnMini (answered with miniUID) until ClosedMini.
// A device leaves the channel when no user is left in it. showImage and leave let tests and tries act as a member.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class Video {

    /** The robot commands received, oldest first: {"Robot":id,"Type":..,"TimeStamp":..,"Result":..}. */
    public static final List<JSONObject> COMMANDS = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Device id (robot F_Id or device F_Id) to its video side. */
    private static final Map<String, Member> MEMBERS = new LinkedHashMap<>();
    /** The uids the devices joined with; every other uid in a channel is a user. */
    private static final Set<Integer> DEVICE_UIDS = Collections.synchronizedSet(new HashSet<Integer>());

    /** One device's video side: its hub member and, while in a call, its engine. */
    private static final class Member extends IRtcEngineEventHandler implements Hub.Device {
        final String id, type, room;
        String connectionId;
        volatile RtcEngine engine;
        int uid;
        final Set<Integer> users = new HashSet<>();

        Member(String id, String type, String room) {
            this.id = id;
            this.type = type;
            this.room = room;
        }

        /** Joins a channel with a uid bound on the backend; already in one, nothing changes. */
        int join(String channel) {
            if (engine == null) {
                engine = RtcEngine.createDevice(this);
                uid = bind(channel, id, type, connectionId);
                DEVICE_UIDS.add(uid);
                engine.joinChannel("", channel, type, uid);
                Backend.log(type + " " + id + " joins channel " + channel + " as uid " + uid);
            }
            return uid;
        }

        void leave() {
            if (engine != null) {
                engine.leaveChannel();
                engine = null;
                users.clear();
                Backend.log(type + " " + id + " leaves its channel");
            }
        }

        @Override
        public void onUserJoined(int remote, int elapsed) {
            if (!DEVICE_UIDS.contains(remote)) {
                users.add(remote);
            }
        }

        @Override
        public void onUserOffline(int remote, int reason) {
            if (users.remove(remote) && users.isEmpty()) {
                leave();
            }
        }

        /** The hub calls of the room's users (only stethoscopes and handhelds get them here). */
        @Override
        public void onMessage(String method, JSONArray args) {
            boolean all = "sendMessageAll".equalsIgnoreCase(method);
            if (!all && !"sendMessage".equalsIgnoreCase(method)) {
                return;
            }
            JSONObject request = JSON.parseObject(args.getString(all ? 1 : 2));
            String kind = request.getString("Type");
            if ("tingzhen".equals(type) && "hangOn".equals(kind)) {
                join(room);
            } else if ("mini".equals(type) && "hangOnMini".equals(kind)) {
                int miniUid = join(JSON.parseObject(request.getString("Result")).getString("RoomId"));
                JSONObject msg = new JSONObject(true);
                msg.put("Type", "miniUID");
                msg.put("Result", miniUid);
                JSONObject envelope = new JSONObject(true);
                envelope.put("type", "success");
                envelope.put("msg", msg);
                envelope.put("userId", id);
                String userId = args.getString(all ? 2 : 3);
                for (JSONObject m : Hub.members(room)) {
                    if (!m.getBooleanValue("IsDevice") && m.getString("UserId").equals(userId)) {
                        Hub.send(m.getString("ConnectionId"), envelope);
                    }
                }
            } else if ("mini".equals(type) && "ClosedMini".equals(kind)) {
                leave();
            }
        }
    }

    /** From Robot.onRequest: the robot's part of a call. */
    static void onRequest(Robot robot, String type, JSONObject request, String userId) {
        if ("hangOn".equals(type)) {
            Member member;
            synchronized (MEMBERS) {
                member = MEMBERS.get(robot.id);
                if (member == null) {
                    member = new Member(robot.id, "robot", robot.id);
                    MEMBERS.put(robot.id, member);
                }
                member.connectionId = robot.connectionId;
            }
            member.join(robot.id);
        } else if ("operation".equals(type)) {
            JSONObject command = JSON.parseObject(request.getString("Result"));
            command.put("Robot", robot.id);
            COMMANDS.add(command);
            Backend.log("robot " + robot.id + " command " + command.getString("Type") + " " + command.getString("Result"));
        }
    }

    /** From Hub.seed: puts the devices that data.json places in this robot's room into it. */
    static void start(String room) {
        JSONArray devices = Backend.data().getJSONArray("devices");
        for (int i = 0; devices != null && i < devices.size(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (room.equals(d.getString("F_Room"))) {
                Member member = new Member(d.getString("F_Id"), d.getString("Type"), room);
                synchronized (MEMBERS) {
                    MEMBERS.put(member.id, member);
                }
                member.connectionId = Hub.addDevice(room, member.type, member.id, member);
            }
        }
    }

    /** From Hub.reset: every device leaves its channel; the commands are forgotten. */
    static void reset() {
        synchronized (MEMBERS) {
            for (Member m : MEMBERS.values()) {
                m.leave();
            }
            MEMBERS.clear();
        }
        DEVICE_UIDS.clear();
        COMMANDS.clear();
    }

    /** A member of the room (here the robot) pushes an image, blobs/container/blobName, to the room. */
    public static void showImage(String room, String container, String blobName) {
        JSONObject result = new JSONObject(true);
        result.put("container", container);
        result.put("blobName", blobName);
        Hub.sendToGroup(room, Robot.success("showImage", result.toJSONString()));
    }

    /**
     * A device (robot or other) goes away: it leaves its channel and its room; a stethoscope also
     * tells the room "远程听诊已离开".
     */
    public static void leave(String id) {
        Member member;
        synchronized (MEMBERS) {
            member = MEMBERS.get(id);
        }
        if (member != null) {
            member.leave();
        }
        String room = member != null ? member.room : id;
        for (JSONObject m : Hub.members(room)) {
            if (m.getBooleanValue("IsDevice") && id.equals(m.getString("UserId"))) {
                Hub.drop(m.getString("ConnectionId"));
            }
        }
        if (member != null && "tingzhen".equals(member.type)) {
            JSONObject envelope = Robot.success("ExitGroup", "远程听诊已离开");
            envelope.put("userId", id);
            Hub.sendToGroup(room, envelope);
        }
    }

    /** Binds a device's uid on the backend (as bind/uid does for users) and tells the hub. */
    private static int bind(String channel, String userId, String type, String connectionId) {
        int uid = 20000;
        synchronized (Backend.LOCK) {
            JSONArray uids = Backend.list("uids");
            for (Object o : uids) {
                uid = Math.max(uid, ((JSONObject) o).getIntValue("Uid"));
            }
            uid++;
            uids.add(Api.obj("Uid", uid, "Account", null, "UserId", userId, "Channel", channel, "Type", type,
                    "GroupName", channel, "ConnectionId", connectionId));
        }
        if (connectionId != null) {
            Hub.setUid(connectionId, String.valueOf(uid));
        }
        return uid;
    }
}
