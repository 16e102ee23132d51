// Stands for the endpoints of the robot-management backend and its sign-in service,
// answering from Backend.data(). Each method serves one path; Backend routes to it, checks the
// Bearer token first and holds Backend.LOCK while it runs.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static standin.Backend.fail;
import static standin.Backend.success;

/**
 * Each handler reads its fields from the request, looks records up in Backend's lists or among
 * Hub's room members, and returns one of three things: a success or fail envelope, a bare ordered
 * object, or an explicit HTTP status through Backend.json or Backend.Reply. Several handlers
 * change shared data that later calls read. agoraToken adds a uid record numbered one past the
 * highest seen, so at least 10001. bindUid rebinds a record and passes the uid to the hub.
 * createActivity adds a procedure and sets the robot's status to 4 for a video session or 2 for a
 * task, and end sets a robot in status 2, 3 or 4 back to 1. The list endpoints share the
 * newestFirst, sorted, matches and page helpers for ordering, filtering and paging.
 */
class Api {

    // ---- sign-in -----------------------------------------------------------------------------

    /** OAuth password grant; a wrong account or password is HTTP 400. */
    static Object oauthToken(Backend.Req req) {
        JSONObject user = Backend.find("users", "F_Account", req.form("username"));
        if (!"password".equals(req.form("grant_type"))) {
            return Backend.json(400, obj("error", "unsupported_grant_type"));
        }
        if (user == null || !user.getString("F_Password").equals(req.form("password"))) {
            return Backend.json(400, obj("error", "invalid_grant", "error_description", "账号或密码错误"));
        }
        return obj("access_token", Backend.issueToken(), "refresh_token", "rt-" + user.getString("F_Id"),
                "expires_in", 3600, "token_type", "bearer");
    }

    /** Agora channel token; the uid is one int per account and channel. */
    static Object agoraToken(Backend.Req req) {
        String account = req.form("userAccount");
        String channel = req.form("channelName");
        JSONObject user = Backend.find("users", "F_Account", account);
        if (user == null || channel == null || channel.isEmpty()) {
            return obj("result", false, "msg", "unknown account or channel");
        }
        boolean robotIn = false;
        for (JSONObject m : Hub.members(channel)) {
            robotIn |= "robot".equals(m.getString("Type"));
        }
        if (!robotIn) {
            return obj("result", false, "msg", "robot not in the room");
        }
        JSONObject record = null;
        int max = 10000;
        for (Object o : Backend.list("uids")) {
            JSONObject r = (JSONObject) o;
            max = Math.max(max, r.getIntValue("Uid"));
            if (account.equals(r.getString("Account")) && channel.equals(r.getString("Channel"))) {
                record = r;
            }
        }
        if (record == null) {
            record = obj("Uid", max + 1, "Account", account, "UserId", user.getString("F_Id"), "Channel", channel,
                    "Type", "user", "GroupName", null, "ConnectionId", null);
            Backend.list("uids").add(record);
        }
        int uid = record.getIntValue("Uid");
        return obj("result", true, "token", "agora-" + channel + "-" + uid + "-" + System.currentTimeMillis(), "uid", uid);
    }

    /** Sign-in to the backend with account and password; msg carries the user record. */
    static Object login(Backend.Req req) {
        JSONObject user = Backend.find("users", "F_Account", req.str("account"));
        if (user == null || !user.getString("F_Password").equals(req.str("password"))) {
            return fail("账号或密码错误");
        }
        if (Boolean.FALSE.equals(user.getBoolean("F_EnabledMark"))) {
            return fail("账号已停用");
        }
        JSONObject info = obj("F_Id", user.getString("F_Id"), "F_Account", user.getString("F_Account"),
                "F_RealName", user.getString("F_RealName"), "F_SignalrId", user.getIntValue("F_SignalrId"));
        return success(obj("username", user.getString("F_RealName"), "Id", user.getString("F_Id"),
                "cookie", user.getString("cookie"), "user", info));
    }

    /** Sign-out of the user; fails for an unknown user id. */
    static Object logout(Backend.Req req) {
        if (Backend.user(req.str("userId")) == null) {
            return fail("用户不存在");
        }
        return success("ok");
    }

    /** The newest app version for the appType. */
    static Object version(Backend.Req req) {
        JSONObject version = Backend.data().getJSONObject("version");
        String appType = req.str("appType");
        if (version == null || (appType != null && !appType.equals(version.getString("F_AppType")))) {
            return obj("result", 1, "msg", "没有版本信息", "data", null);
        }
        return obj("result", 0, "msg", "成功", "data", version);
    }

    /** Stores the user's feedback text on the user. */
    static Object feedback(Backend.Req req) {
        JSONObject user = Backend.user(req.str("userId"));
        String content = req.str("content");
        if (user == null) {
            return fail("用户不存在");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        JSONArray list = user.getJSONArray("feedback");
        if (list == null) {
            list = new JSONArray();
            user.put("feedback", list);
        }
        list.add(obj("content", content, "time", Backend.now()));
        return success("感谢您的反馈");
    }

    // ---- robots and rooms --------------------------------------------------------------------

    /** The robot list: robotSort 0 recently used by this user, 1 free, 2 all; only the user's hospitals. */
    static Object robotList(Backend.Req req) {
        JSONObject user = Backend.user(req.str("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        List<String> hospitals = user.getJSONArray("hospitals").toJavaList(String.class);
        String sort = req.str("robotSort");
        String status = req.str("robotStatus");
        String search = req.str("searchArg");

        List<JSONObject> robots = new ArrayList<>();
        if ("0".equals(sort)) {
            for (JSONObject p : newestFirst(Backend.list("procedures"))) {
                JSONObject robot = Backend.robot(p.getString("RobotId"));
                if (user.getString("F_Id").equals(p.getString("Promoter")) && robot != null && !robots.contains(robot)) {
                    robots.add(robot);
                }
            }
        } else {
            for (Object o : Backend.list("robots")) {
                robots.add((JSONObject) o);
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : robots) {
            String hosName = Backend.hospitalName(r.getString("F_HospitalId"));
            String depName = Backend.departmentName(r.getString("F_HospitalId"), r.getString("F_DepartmentId"));
            if (!hospitals.contains(r.getString("F_HospitalId"))
                    || ("1".equals(sort) && !"1".equals(r.getString("F_Status")))
                    || (status != null && !status.isEmpty() && !status.equals(r.getString("F_Status")))
                    || !matches(search, r.getString("F_Name"), hosName, depName, r.getString("F_ItemName"))) {
                continue;
            }
            out.add(obj("F_Id", r.get("F_Id"), "F_HardwareId", r.get("F_HardwareId"), "UserAccount", r.get("F_Account"),
                    "F_Name", r.get("F_Name"), "F_AppPower", r.get("F_AppPower"), "F_Status", r.get("F_Status"),
                    "F_Memo", r.get("F_Memo"), "F_HospitalId", r.get("F_HospitalId"), "F_DepartmentId", r.get("F_DepartmentId"),
                    "F_Power", r.get("F_Power"), "HosName", hosName, "DepName", depName, "F_ItemName", r.get("F_ItemName"),
                    "F_IsManual", r.get("F_IsManual"), "F_Server", r.get("F_Server"), "F_Setting", r.get("F_Setting")));
        }
        return success(out);
    }

    /** One robot's record; note the key names differ from the list (F_Account, F_Hospital, F_Department). */
    static Object robotInfo(Backend.Req req) {
        JSONObject r = Backend.robot(req.str("robotId"));
        if (r == null) {
            r = Backend.find("devices", "F_Id", req.str("robotId"));
        }
        if (r == null) {
            return fail("机器人不存在");
        }
        return success(obj("F_Id", r.get("F_Id"), "F_HardwareId", r.get("F_HardwareId"), "F_Account", r.get("F_Account"),
                "F_Name", r.get("F_Name"), "F_Status", r.get("F_Status"), "F_Memo", r.get("F_Memo"),
                "F_HospitalId", r.get("F_HospitalId"), "F_DepartmentId", r.get("F_DepartmentId"),
                "F_Power", r.get("F_Power"), "F_AppPower", r.get("F_AppPower"),
                "F_Hospital", Backend.hospitalName(r.getString("F_HospitalId")),
                "F_Department", Backend.departmentName(r.getString("F_HospitalId"), r.getString("F_DepartmentId")),
                "F_ItemName", r.get("F_ItemName"), "F_IsManual", r.get("F_IsManual"), "F_Server", r.get("F_Server")));
    }

    /** The hub's members of the robot's room, msg as a nested object. */
    static Object members(Backend.Req req) {
        JSONObject robot = Backend.robot(req.str("robotId"));
        if (robot == null) {
            return fail("机器人不存在");
        }
        String room = robot.getString("F_Id");
        JSONArray member = new JSONArray();
        for (JSONObject m : Hub.members(room)) {
            member.add(obj("Username", m.get("Username"), "UserId", m.get("UserId"), "ConnectionId", m.get("ConnectionId"),
                    "InCall", m.get("InCall"), "DeviceId", m.get("DeviceId"), "IsDevice", m.get("IsDevice"),
                    "Type", m.get("Type"), "GroupName", m.get("GroupName"), "Uid", m.get("Uid")));
        }
        return success(obj("GroupName", room, "Group", robot.getString("F_Name"), "Member", member));
    }

    /** Whether this user is in the room already with another connection. */
    static Object memberExists(Backend.Req req) {
        String userId = req.str("userId");
        String connectionId = req.str("connectionId");
        boolean exists = false;
        for (JSONObject m : Hub.members(req.str("groupName"))) {
            if (userId != null && userId.equals(m.getString("UserId"))
                    && m.getString("ConnectionId") != null && !m.getString("ConnectionId").equals(connectionId)) {
                exists = true;
            }
        }
        return success(obj("IsExits", exists));
    }

    /** Records the uid for the member of the room and tells the hub; msg is the uid as text. */
    static Object bindUid(Backend.Req req) {
        JSONObject body = req.json();
        String group = body.getString("groupName");
        String userId = body.getString("userId");
        String type = body.getString("type");
        Integer uid = body.getInteger("uid");
        if (uid == null) {
            return fail("0");
        }
        String connectionId = null;
        for (JSONObject m : Hub.members(group)) {
            if (userId != null && (userId.equals(m.getString("UserId")) || userId.equals(m.getString("DeviceId")))) {
                connectionId = m.getString("ConnectionId");
            }
        }
        JSONObject record = null;
        for (Object o : Backend.list("uids")) {
            if (((JSONObject) o).getIntValue("Uid") == uid) {
                record = (JSONObject) o;
            }
        }
        if (record == null) {
            record = obj("Uid", uid, "Account", null, "UserId", userId, "Channel", group);
            Backend.list("uids").add(record);
        }
        record.put("UserId", userId);
        record.put("GroupName", group);
        record.put("Type", type == null ? "user" : type);
        record.put("ConnectionId", connectionId);
        if (connectionId != null) {
            Hub.setUid(connectionId, String.valueOf(uid));
        }
        return success(String.valueOf(uid));
    }

    /** The member of a uid (GET …/member/info/<uid>), from the bound uids, else from the hub's members. */
    static Object memberInfo(Backend.Req req) {
        String uid = req.path.substring(req.path.lastIndexOf('/') + 1);
        for (Object o : Backend.list("uids")) {
            JSONObject r = (JSONObject) o;
            if (uid.equals(r.getString("Uid")) && r.getString("Type") != null) {
                return success(obj("Uid", uid, "Type", r.getString("Type"), "UserId", r.getString("UserId"),
                        "GroupName", r.getString("GroupName")));
            }
        }
        for (Object o : Backend.list("robots")) {
            String room = ((JSONObject) o).getString("F_Id");
            for (JSONObject m : Hub.members(room)) {
                if (uid.equals(m.getString("Uid"))) {
                    return success(obj("Uid", uid, "Type", m.getString("Type"), "UserId", m.getString("UserId"),
                            "GroupName", room));
                }
            }
        }
        return fail("成员不存在");
    }

    // ---- procedures ----------------------------------------------------------------------------

    /**
     * Stores a new procedure from Info.OperationList and marks the robot as used by the
     * promoter (at work for a task, in video for a video session). msg is the new procedure id.
     */
    static Object createActivity(Backend.Req req) {
        Object infoValue = req.json().get("Info");
        JSONObject info = infoValue instanceof JSONObject ? (JSONObject) infoValue : JSON.parseObject(String.valueOf(infoValue));
        JSONObject robot = Backend.robot(info.getString("RobotAccountId"));
        if (robot == null) {
            robot = Backend.robot(info.getString("HardwareId"));
        }
        if (robot == null) {
            return fail("机器人不存在");
        }
        Object listValue = info.get("OperationList");
        JSONArray operations = listValue instanceof JSONArray ? (JSONArray) listValue : JSON.parseArray(String.valueOf(listValue));
        boolean video = true;
        for (Object o : operations) {
            for (Object i : instructionsOf((JSONObject) o, "InstructionList")) {
                video &= "RemoteVideo".equals(((JSONObject) i).getString("Type"));
            }
        }
        String now = Backend.now();
        String hospitalId = robot.getString("F_HospitalId");
        JSONObject procedure = obj("Id", Backend.newId("p"), "RobotId", robot.getString("F_Id"),
                "Promoter", info.getString("F_Promoter"),
                "Hospital", orElse(info.getString("Hospital"), Backend.hospitalName(hospitalId)),
                "Department", orElse(info.getString("Department"),
                        Backend.departmentName(hospitalId, robot.getString("F_DepartmentId"))),
                "Kind", video ? "video" : "task", "Status", "1",
                "CreatorTime", now, "StartTime", now, "EndTime", null, "Operations", new JSONArray());
        int sort = 0;
        for (Object o : operations) {
            JSONObject op = (JSONObject) o;
            sort++;
            Integer given = op.getInteger("Sort");
            procedure.getJSONArray("Operations").add(newOperation(given == null ? sort : given,
                    instructionsOf(op, "InstructionList"), video));
        }
        Backend.list("procedures").add(procedure);
        robot.put("F_Status", video ? "4" : "2");
        robot.put("F_Account", info.getString("F_Promoter"));
        return success(procedure.getString("Id"));
    }

    /** Appends an operation (instructionList is a real array here). */
    static Object addOperation(Backend.Req req) {
        JSONObject body = req.json();
        JSONObject procedure = Backend.procedure(body.getString("operationProcedureId"));
        if (procedure == null) {
            return fail("任务不存在");
        }
        int max = 0;
        for (Object o : procedure.getJSONArray("Operations")) {
            max = Math.max(max, ((JSONObject) o).getIntValue("Sort"));
        }
        Integer sort = body.getInteger("sort");
        JSONObject op = newOperation(sort == null ? max + 1 : sort, instructionsOf(body, "instructionList"), false);
        procedure.getJSONArray("Operations").add(op);
        return success(op.getString("Id"));
    }

    /** Deletes one operation of a running task. */
    static Object deleteOperation(Backend.Req req) {
        String id = req.str("robotOperationId");
        JSONObject procedure = Backend.procedureOf(id);
        if (procedure == null) {
            return fail("活动不存在");
        }
        JSONObject operation = Backend.operationIn(procedure, id);
        // The robot cannot drop the step it is carrying out: only a waiting operation goes.
        if (!"0".equals(operation.getString("Status"))) {
            return fail("活动已开始，无法删除");
        }
        procedure.getJSONArray("Operations").remove(operation);
        return success("删除成功");
    }

    /** Ends the procedure with the given status (3 = stopped) and frees the robot. */
    static Object stopProcedure(Backend.Req req) {
        JSONObject procedure = Backend.procedure(req.str("operationProcedureId"));
        if (procedure == null) {
            return fail("任务不存在");
        }
        end(procedure, orElse(req.str("status"), "3"), "任务已终止");
        return success("任务已终止");
    }

    /** Ends a video session when the user leaves the call (status 2 = done). */
    static Object updateProcedure(Backend.Req req) {
        JSONObject procedure = Backend.procedure(req.str("operationProcedureId"));
        if (procedure == null) {
            return fail("任务不存在");
        }
        String status = orElse(req.str("status"), "2");
        end(procedure, status, "2".equals(status) ? "已完成" : "任务已终止");
        return success("ok");
    }

    /** The robot's newest task procedures (Count of them), PROC/OPITEM/INSTR shape. */
    static Object activitiesList(Backend.Req req) {
        JSONObject robot = Backend.robot(req.str("RobotAccountId"));
        if (robot == null) {
            return fail("机器人不存在");
        }
        int count = parseInt(req.str("Count"), 1);
        JSONArray out = new JSONArray();
        for (JSONObject p : tasksOf(robot)) {
            if (out.size() >= count) {
                break;
            }
            JSONArray ops = new JSONArray();
            for (JSONObject op : sorted(p.getJSONArray("Operations"), "Sort")) {
                JSONArray instructions = new JSONArray();
                for (JSONObject i : sorted(op.getJSONArray("Instructions"), "Sort")) {
                    JSONObject instr = instruction(i, op, "F_Status");
                    instr.put("OperationType", operationType(i));
                    instructions.add(instr);
                }
                ops.add(obj("Operation", obj("F_Memo", op.get("Memo"), "RobotOperationId", op.get("Id"),
                        "RobotOperationStatus", op.get("Status"), "Sort", op.getIntValue("Sort"), "Prompt_Message", op.get("Prompt")),
                        "InstructionList", instructions));
            }
            out.add(obj("HardwareId", robot.get("F_HardwareId"), "RobotAccountId", robot.get("F_Id"),
                    "Hospital", p.get("Hospital"), "Department", p.get("Department"),
                    "OperationProcedureId", p.get("Id"), "OperationList", ops));
        }
        return success(out);
    }

    /** The robot's recent task operations, newest procedure first. */
    static Object taskList(Backend.Req req) {
        JSONObject robot = Backend.robot(req.str("robotId"));
        if (robot == null) {
            return fail("机器人不存在");
        }
        int skip = parseInt(req.str("skipCount"), 0);
        int count = parseInt(req.str("count"), 6);
        JSONArray all = new JSONArray();
        for (JSONObject p : tasksOf(robot)) {
            for (JSONObject op : sorted(p.getJSONArray("Operations"), "Sort")) {
                JSONArray instructions = new JSONArray();
                for (JSONObject i : sorted(op.getJSONArray("Instructions"), "Sort")) {
                    instructions.add(instruction(i, op, "F_Status"));
                }
                all.add(obj("RobotOperationId", op.get("Id"), "InstructionList", instructions));
            }
        }
        return success(page(all, skip, count));
    }

    /** The user's robot operations, filtered by month, status and search text, paged. */
    static Object historyList(Backend.Req req) {
        String userId = req.str("userId");
        if (Backend.user(userId) == null) {
            return fail("用户不存在");
        }
        String month = orElse(req.str("monthDate"), "").replace('-', '/');
        String status = req.str("status");
        String search = req.str("searchArg");
        JSONArray all = new JSONArray();
        for (JSONObject p : newestFirst(Backend.list("procedures"))) {
            if (!userId.equals(p.getString("Promoter")) || !p.getString("CreatorTime").startsWith(month)) {
                continue;
            }
            for (JSONObject op : sorted(p.getJSONArray("Operations"), "Sort")) {
                if (status != null && !status.isEmpty() && !status.equals(op.getString("Status"))) {
                    continue;
                }
                JSONObject h = operationView(p, op, "F_Statue");
                h.put("F_CreatorTime", p.getString("CreatorTime"));
                StringBuilder names = new StringBuilder();
                for (Object i : h.getJSONArray("InstructionList")) {
                    names.append(((JSONObject) i).getString("F_InstructionName")).append(' ');
                }
                if (matches(search, h.getString("RobotName"), h.getString("Hospital"), h.getString("Department"),
                        h.getString("Memo"), names.toString())) {
                    all.add(h);
                }
            }
        }
        return success(page(all, parseInt(req.str("skipCount"), 0), parseInt(req.str("count"), 20)));
    }

    /** One past operation with its procedure, as the details screen shows it. */
    static Object activityInfo(Backend.Req req) {
        String id = req.str("robotOperationId");
        JSONObject p = Backend.procedureOf(id);
        if (p == null) {
            return fail("活动不存在");
        }
        JSONObject info = operationView(p, Backend.operationIn(p, id), "F_Status");
        info.put("Prompt_Message", Backend.operationIn(p, id).get("Prompt"));
        return success(info);
    }

    /** Stores the memo of an operation. */
    static Object addMemo(Backend.Req req) {
        String id = req.str("robotOperationId");
        JSONObject p = Backend.procedureOf(id);
        if (p == null) {
            return fail("活动不存在");
        }
        Backend.operationIn(p, id).put("Memo", req.str("memo"));
        return success("备注已保存");
    }

    // ---- hospital, map, position, files ---------------------------------------------------------

    /** The operations a hospital's robots can do. */
    static Object operationList(Backend.Req req) {
        String hospitalId = req.str("hospitalId");
        if (Backend.hospital(hospitalId) == null) {
            return fail("医院不存在");
        }
        JSONArray out = new JSONArray();
        for (Object o : Backend.list("operations")) {
            if (hospitalId.equals(((JSONObject) o).getString("F_HospitalId"))) {
                out.add(o);
            }
        }
        return success(out);
    }

    /** The map of the robot's hospital and its named locations. */
    static Object mapInfo(Backend.Req req) {
        JSONObject robot = Backend.robot(req.str("hardwareId"));
        if (robot == null) {
            return fail("机器人不存在");
        }
        JSONObject map = Backend.find("maps", "F_HospitalId", robot.getString("F_HospitalId"));
        if (map == null) {
            return fail("该机器人没有地图");
        }
        JSONObject m = new JSONObject(true);
        m.putAll(map);
        m.remove("locations");
        JSONArray locations = new JSONArray();
        for (Object o : map.getJSONArray("locations")) {
            JSONObject loc = new JSONObject(true);
            loc.put("F_MapId", map.getString("F_Id"));
            loc.putAll((JSONObject) o);
            locations.add(loc);
        }
        return success(obj("map", m, "locationLists", locations));
    }

    /** The robot's position; form field hardwardId (sic); quotes are stripped by the app, so only plain values. */
    static Object position(Backend.Req req) {
        JSONObject robot = Backend.robot(orElse(req.form("hardwardId"), req.form("hardwareId")));
        if (robot == null) {
            return fail("机器人不存在");
        }
        return success(robot.getJSONObject("position"));
    }

    /** A file download: raw bytes of blobs/<containerName>/<blobName>. */
    static Object blob(Backend.Req req) throws Exception {
        File file = Backend.blobFile(orElse(req.query("containerName"), ""), orElse(req.query("blobName"), ""));
        if (!file.isFile()) {
            return Backend.json(404, fail("文件不存在"));
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Backend.Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    // ---- news and time -----------------------------------------------------------------------

    /** All news, newest first. */
    static Object newsList(Backend.Req req) {
        return success(newestFirst(Backend.list("news"), "F_CreatorTime"));
    }

    /** One news article. */
    static Object oneNews(Backend.Req req) {
        JSONObject news = Backend.find("news", "F_Id", req.str("newsId"));
        return news == null ? fail("新闻不存在") : success(news);
    }

    /** Clock sync: echoes client_t1 with the times the request came in and the answer left. */
    static Object syncTime(Backend.Req req) {
        return success(obj("client_t1", req.json().getLongValue("client_t1"), "server_t2", req.receivedAt,
                "server_t3", System.currentTimeMillis()));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String orElse(String value, String other) {
        return value == null || value.isEmpty() ? other : value;
    }

    private static int parseInt(String text, int other) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return other;
        }
    }

    private static boolean matches(String search, String... fields) {
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        for (String f : fields) {
            if (f != null && f.contains(search.trim())) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray page(JSONArray all, int skip, int count) {
        JSONArray out = new JSONArray();
        for (int i = skip; i < all.size() && out.size() < count; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static List<JSONObject> newestFirst(JSONArray items) {
        return newestFirst(items, "CreatorTime");
    }

    /** Newest first by a "yyyy/MM/dd HH:mm:ss" field; on equal times the later entry first. */
    private static List<JSONObject> newestFirst(JSONArray items, final String timeKey) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : items) {
            list.add(0, (JSONObject) o);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return orElse(b.getString(timeKey), "").compareTo(orElse(a.getString(timeKey), ""));
            }
        });
        return list;
    }

    private static List<JSONObject> sorted(JSONArray items, final String key) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : items) {
            list.add((JSONObject) o);
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.getIntValue(key), b.getIntValue(key));
            }
        });
        return list;
    }

    /** The robot's task procedures (video sessions left out), newest first. */
    private static List<JSONObject> tasksOf(JSONObject robot) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : newestFirst(Backend.list("procedures"))) {
            if (robot.getString("F_Id").equals(p.getString("RobotId")) && "task".equals(p.getString("Kind"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** Instructions as the app sends them (Type, InstructionId, InstructionName, Sort), array or text. */
    private static JSONArray instructionsOf(JSONObject holder, String key) {
        Object value = holder.get(key);
        if (value == null) {
            return new JSONArray();
        }
        return value instanceof JSONArray ? (JSONArray) value : JSON.parseArray(String.valueOf(value));
    }

    /** A new operation from the app's instructions; a video session starts running at once. */
    private static JSONObject newOperation(int sort, JSONArray given, boolean video) {
        String status = video ? "1" : "0";
        String now = Backend.now();
        JSONArray instructions = new JSONArray();
        int n = 0;
        for (Object o : given) {
            JSONObject g = (JSONObject) o;
            n++;
            Integer s = g.getInteger("Sort");
            instructions.add(obj("Id", Backend.newId("i"), "Type", g.getString("Type"),
                    "InstructionId", orElse(g.getString("InstructionId"), ""), "Name", g.getString("InstructionName"),
                    "Status", status, "Sort", s == null ? n : s));
        }
        return obj("Id", Backend.newId("o"), "Sort", sort, "Status", status, "Memo", null,
                "Prompt", video ? "视频中" : "等待执行", "StartTime", video ? now : null, "EndTime", null,
                "Instructions", instructions);
    }

    /** Ends a procedure: unfinished operations and instructions take the status, the robot is freed. */
    static void end(JSONObject procedure, String status, String prompt) {
        String now = Backend.now();
        procedure.put("Status", status);
        procedure.put("EndTime", now);
        for (Object o : procedure.getJSONArray("Operations")) {
            JSONObject op = (JSONObject) o;
            if ("0".equals(op.getString("Status")) || "1".equals(op.getString("Status"))) {
                op.put("Status", status);
                op.put("Prompt", prompt);
                op.put("EndTime", now);
                for (Object i : op.getJSONArray("Instructions")) {
                    JSONObject instr = (JSONObject) i;
                    if ("0".equals(instr.getString("Status")) || "1".equals(instr.getString("Status"))) {
                        instr.put("Status", status);
                    }
                }
            }
        }
        JSONObject robot = Backend.robot(procedure.getString("RobotId"));
        String robotStatus = robot == null ? null : robot.getString("F_Status");
        if ("2".equals(robotStatus) || "3".equals(robotStatus) || "4".equals(robotStatus)) {
            robot.put("F_Status", "1");
            robot.put("F_Account", "");
        }
    }

    /** One instruction; statusKey is "F_Status", or "F_Statue" in the history list. */
    private static JSONObject instruction(JSONObject i, JSONObject op, String statusKey) {
        JSONObject out = obj("F_Type", i.get("Type"), "F_InstructionId", i.get("InstructionId"),
                "F_InstructionName", i.get("Name"), statusKey, i.get("Status"), "F_Sort", i.getIntValue("Sort"),
                "F_Id", i.get("Id"));
        // Without its own times an instruction shows its operation's, unless it never started.
        boolean waiting = "0".equals(i.getString("Status"));
        out.put("F_StartTime", i.containsKey("StartTime") || waiting ? i.get("StartTime") : op.get("StartTime"));
        out.put("F_EndTime", i.containsKey("EndTime") || waiting ? i.get("EndTime") : op.get("EndTime"));
        return out;
    }

    /** OperationType of an instruction: the operation's F_Type for Operation, else "". */
    private static String operationType(JSONObject i) {
        if ("Operation".equals(i.getString("Type"))) {
            JSONObject op = Backend.find("operations", "F_Id", i.getString("InstructionId"));
            if (op != null) {
                return op.getString("F_Type");
            }
        }
        return "";
    }

    /** A robot operation as the history list and activity info show it. */
    private static JSONObject operationView(JSONObject p, JSONObject op, String statusKey) {
        JSONObject robot = Backend.robot(p.getString("RobotId"));
        JSONArray instructions = new JSONArray();
        for (JSONObject i : sorted(op.getJSONArray("Instructions"), "Sort")) {
            instructions.add(instruction(i, op, statusKey));
        }
        return obj("Hospital", p.get("Hospital"), "Department", p.get("Department"),
                "RobotOperationStatue", op.get("Status"), "RobotOperationId", op.get("Id"),
                "OperationProcedureId", p.get("Id"), "Memo", op.get("Memo"),
                "RobotName", robot == null ? null : robot.get("F_Name"),
                "StartTime", op.get("StartTime"), "EndTime", op.get("EndTime"), "InstructionList", instructions);
    }
}
