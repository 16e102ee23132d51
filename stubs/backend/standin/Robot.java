// Stand-in for a robot's own connection to the SignalR hub, written for this project: the robot sits in its room
// (room id = its F_Id) and answers the hub messages the app sends it. Extend onRequest for further message types.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

class Robot implements Hub.Device {

    /** The robot's F_Id: also its room and its hub user id. */
    final String id;
    String connectionId;

    Robot(String id) {
        this.id = id;
    }

    /** Puts a robot member into its room. */
    static Robot start(String id) {
        Robot robot = new Robot(id);
        robot.connectionId = Hub.addDevice(id, "robot", id, robot);
        return robot;
    }

    @Override
    public void onMessage(String method, JSONArray args) {
        String msg;
        String userId;
        if ("sendMessage".equalsIgnoreCase(method)) {
            msg = args.getString(2);
            userId = args.getString(3);
        } else if ("sendMessageAll".equalsIgnoreCase(method)) {
            msg = args.getString(1);
            userId = args.getString(2);
        } else {
            return;
        }
        JSONObject request;
        try {
            request = JSON.parseObject(msg);
        } catch (RuntimeException e) {
            return;
        }
        if (request != null) {
            onRequest(request.getString("Type"), request, userId);
        }
    }

    /** One message from a user of the room; type is its "Type" (may be null). */
    void onRequest(String type, JSONObject request, String userId) {
        if ("GetRobotStatus".equals(type)) {
            JSONObject record = record();
            JSONObject status = new JSONObject(true);
            status.put("connectionStatus", "1");
            String urgent = record != null ? record.getString("F_Urgent") : null;
            status.put("isUrgent", urgent != null ? urgent : "false");
            status.put("isManualCharging", record != null && "5".equals(record.getString("F_Status")) ? "true" : "false");
            reply(userId, success("RobotStatus", status.toJSONString()));
        }
    }

    /** This robot's record in Backend.data(), read fresh each time. */
    JSONObject record() {
        JSONArray robots = Backend.data().getJSONArray("robots");
        for (int i = 0; robots != null && i < robots.size(); i++) {
            JSONObject robot = robots.getJSONObject(i);
            if (id.equals(robot.getString("F_Id"))) {
                return robot;
            }
        }
        return null;
    }

    /** {"type":"success","msg":"{\"Type\":type,\"Result\":result}"} */
    static JSONObject success(String type, String result) {
        JSONObject msg = new JSONObject(true);
        msg.put("Type", type);
        msg.put("Result", result);
        JSONObject envelope = new JSONObject(true);
        envelope.put("type", "success");
        envelope.put("msg", msg.toJSONString());
        return envelope;
    }

    /** Sends an envelope to the room's user connections of one user. */
    void reply(String userId, Object envelope) {
        List<JSONObject> members = Hub.members(id);
        for (JSONObject member : members) {
            if (!member.getBooleanValue("IsDevice") && member.getString("UserId").equals(userId)) {
                Hub.send(member.getString("ConnectionId"), envelope);
            }
        }
    }
}
