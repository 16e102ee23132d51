// Stand-in for a robot's own connection to the SignalR hub, written for this project: the robot sits in its room
// (room id = its F_Id) and answers the hub messages the app sends it. Extend onRequest for further message types.
// Its record in Backend.data() drives it: F_Status "0" reports connectionStatus "0", F_Urgent "true" an emergency
// stop (a running task holds still), F_Silent true a lost hub link (it answers nothing). On `task` it carries the
// procedure out step by step, telling the app each step in Tips messages, moving its position; a location marked
// F_Unreachable fails with UnableAchieve, a charging operation (F_Type "5") without F_ChargingPile with exc_charge.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class Robot implements Hub.Device {

    /** The robot's F_Id: also its room and its hub user id. */
    final String id;
    String connectionId;

    /** Time between two steps of a task, and the metres the robot drives in one step. */
    private static final long STEP_MS = 500;
    private static final double METRES_PER_STEP = 2.0;

    private static final ScheduledExecutorService PACE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "robot-standin");
        t.setDaemon(true);
        return t;
    });

    /** The task being carried out: its steps, procedure id, and the data it was started in (a reset ends it). */
    private ScheduledFuture<?> run;
    private String procedureId;
    private JSONObject runData;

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
        JSONObject record = record();
        if (request != null && !(record != null && record.getBooleanValue("F_Silent"))) {
            onRequest(request.getString("Type"), request, userId);
        }
    }

    /** One message from a user of the room; type is its "Type" (may be null). */
    void onRequest(String type, JSONObject request, String userId) {
        if ("GetRobotStatus".equals(type)) {
            JSONObject record = record();
            JSONObject status = new JSONObject(true);
            status.put("connectionStatus", record != null && "0".equals(record.getString("F_Status")) ? "0" : "1");
            String urgent = record != null ? record.getString("F_Urgent") : null;
            status.put("isUrgent", urgent != null ? urgent : "false");
            status.put("isManualCharging", record != null && "5".equals(record.getString("F_Status")) ? "true" : "false");
            reply(userId, success("RobotStatus", status.toJSONString()));
        } else if ("task".equals(type)) {
            startTask(request.getString("Result"));
        } else if ("StopTask".equals(type)) {
            stopRun();
            synchronized (Backend.LOCK) {
                JSONObject record = record();
                if (record != null) {
                    record.getJSONObject("position").put("F_Moving", false);
                }
            }
            Hub.sendToGroup(id, success("Tips", "zhoangzhirenwu"));
        } else Video.onRequest(this, type, request, userId);
    }

    synchronized void startTask(String procedureId) {
        stopRun();
        this.procedureId = procedureId;
        runData = Backend.data();
        run = PACE.scheduleWithFixedDelay(this::step, STEP_MS, STEP_MS, TimeUnit.MILLISECONDS);
    }

    synchronized void stopRun() {
        if (run != null) {
            run.cancel(false);
            run = null;
        }
    }

    /** One step of the task; the room's users get the tip it gives. */
    private void step() {
        String tip;
        synchronized (Backend.LOCK) {
            tip = advance();
        }
        if (tip != null) {
            Hub.sendToGroup(id, success("Tips", tip));
        }
    }

    /** Moves the stored procedure one step on and returns the tip to send, or null. Holds Backend.LOCK. */
    private String advance() {
        JSONObject p = Backend.procedure(procedureId);
        JSONObject robot = record();
        if (Backend.data() != runData || p == null || robot == null || !"1".equals(p.getString("Status"))) {
            stopRun();
            return null;
        }
        if ("true".equalsIgnoreCase(robot.getString("F_Urgent"))) {
            return null;
        }
        JSONObject op = next(p.getJSONArray("Operations"));
        if (op == null) {
            stopRun();
            Api.end(p, "2", "已完成");
            return "TaskEnd";
        }
        op.put("Status", "1");
        if (op.getString("StartTime") == null) {
            op.put("StartTime", Backend.now());
        }
        JSONObject in = next(op.getJSONArray("Instructions"));
        if (in == null) {
            op.put("Status", "2");
            op.put("Prompt", "已完成");
            op.put("EndTime", Backend.now());
            if (consultation(op)) {
                // The video consultation takes over at the location; the task ends without TaskEnd.
                stopRun();
                Api.end(p, "2", "已完成");
            }
            return "UpdateInstructionStatue";
        }
        String type = in.getString("Type");
        String name = in.getString("Name");
        boolean charging = "Operation".equals(type) && "5".equals(operationType(in));
        JSONObject target = "Location".equals(type) ? location(in.getString("InstructionId"))
                : charging ? robot.getJSONObject("F_ChargingPile") : null;
        if ("0".equals(in.getString("Status"))) {
            if (target != null && target.getBooleanValue("F_Unreachable")) {
                return fail(p, in, "无法到达" + name, "UnableAchieve");
            }
            if (charging && target == null) {
                return fail(p, in, "未检测到充电桩", "exc_charge");
            }
            in.put("Status", "1");
            op.put("Prompt", "Location".equals(type) ? "正在前往" + name : "Check".equals(type) ? "等待病人确认" : "正在进行" + name);
            return "UpdateInstructionStatue";
        }
        if (target != null && !driveToward(robot.getJSONObject("position"), target)) {
            return null;
        }
        in.put("Status", "2");
        return "UpdateInstructionStatue";
    }

    private String fail(JSONObject procedure, JSONObject instruction, String prompt, String tip) {
        stopRun();
        instruction.put("Status", "-1");
        Api.end(procedure, "-1", prompt);
        return tip;
    }

    /** One step toward the target; true once there (heading then the target's F_Z). */
    private static boolean driveToward(JSONObject position, JSONObject target) {
        double dx = target.getDoubleValue("F_X") - position.getDoubleValue("F_X");
        double dy = target.getDoubleValue("F_Y") - position.getDoubleValue("F_Y");
        double distance = Math.hypot(dx, dy);
        if (distance <= METRES_PER_STEP) {
            position.put("F_X", target.getDoubleValue("F_X"));
            position.put("F_Y", target.getDoubleValue("F_Y"));
            position.put("F_Z", target.getDoubleValue("F_Z"));
            position.put("F_Moving", false);
            return true;
        }
        position.put("F_X", position.getDoubleValue("F_X") + dx / distance * METRES_PER_STEP);
        position.put("F_Y", position.getDoubleValue("F_Y") + dy / distance * METRES_PER_STEP);
        position.put("F_Z", Math.atan2(dy, dx));
        position.put("F_Moving", true);
        return false;
    }

    /** The first item by Sort that is waiting ("0") or running ("1"), or null. */
    private static JSONObject next(JSONArray items) {
        JSONObject first = null;
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            String status = item.getString("Status");
            if (("0".equals(status) || "1".equals(status))
                    && (first == null || item.getIntValue("Sort") < first.getIntValue("Sort"))) {
                first = item;
            }
        }
        return first;
    }

    /** A named location of any map. */
    private static JSONObject location(String locationId) {
        for (Object m : Backend.list("maps")) {
            for (Object o : ((JSONObject) m).getJSONArray("locations")) {
                if (((JSONObject) o).getString("F_Id").equals(locationId)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static String operationType(JSONObject instruction) {
        JSONObject operation = Backend.find("operations", "F_Id", instruction.getString("InstructionId"));
        return operation == null ? "" : operation.getString("F_Type");
    }

    /** An operation that asks for a video consultation (F_Type "6"). */
    private static boolean consultation(JSONObject op) {
        for (Object o : op.getJSONArray("Instructions")) {
            JSONObject in = (JSONObject) o;
            if ("Operation".equals(in.getString("Type")) && "6".equals(operationType(in))) {
                return true;
            }
        }
        return false;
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
