/*
 * Holds the HTTP endpoint URLs and SignalR names the client uses. Most endpoints are built by
 * appending a path to BASE_URL, a few to BRANOVAN_BASE, and the two image URLs are complete
 * literals. All values are compile-time constants, so code that uses them may have them inlined
 * and needs rebuilding after a change. The names at the end are plain strings for the SignalR hub
 * connection built from SIGNALR_URL and SIGNALR_HUB.
 */
package com.branovan.airfaceclient.server;

public class ServerConstant {

    /**
     * Prefix for nearly every endpoint below, so changing it moves all of those endpoints
     * together.
     */
    public static final String BASE_URL = "https://signal.example/";//公有云地址
    /**
     * Only LOGIN_AUTH and GET_AGORA_TOKEN are built on this base; every other endpoint uses
     * BASE_URL.
     */
    public static final String BRANOVAN_BASE = "https://login.example/";
    public static final String LOGIN_AUTH = BRANOVAN_BASE + "oauth/v2/token";//用户授权登录接口

    /**
     * Both image URLs are full literals rather than built from BASE_URL, so changing BASE_URL
     * leaves them pointing at the old host.
     */
    public static final String GET_IMAGE="https://signal.example/api/airface/blob/download";
    public static final String GET_IMAGE1="https://signal.example/api/airface/blob/download1";

    /**机器人相关*/
    public static final String GET_DEVICE_INFO = BASE_URL + "api/robot/info";//获取机器人信息
    public static final String GET_DEVICE_LIST=  BASE_URL + "api/robot/list";
    public static final String GET_ROBOT_STETUS = BASE_URL + "api/robot/status";
    public static final String GETROBOT_POSITION=BASE_URL+"api/robot/position/info";//获取机器人位置信息
    public static final String GET_VERSION = BASE_URL+"api/airface/v2/app/version";//获取app升级信息
    /**用户相关*/
    public static final String  GET_AGORA_TOKEN=BRANOVAN_BASE+"oauth/v2/agora/token";//获取agora token
    public static final String  BIND_UID=BASE_URL+"api/signalr/room/member/bind/uid";//绑定房间与用户uid
    public static final String  GET_GROUP_MESSAGE=BASE_URL+"api/signalr/room/members/list";//获取房间用户列表
    public static final String  GET_UINFO=BASE_URL+"api/signalr/room/member/info";//获取房间内用户资料

    /**
     * 新闻相关
     */
    public static final String  GET_NEWS_LIST=BASE_URL+"api/news/list";//获取最新新闻列表
    public static final String  GET_ONE_NEWS=BASE_URL+"api/news/info";//获取一条新闻详细信息

    //地图相关
    public static final String  GET_ONE_MAP=BASE_URL+"api/robot/map/info";

    //事务相关
    public static final String  GET_ROBOT_OPERATION=BASE_URL+"api/activity/info";//获取机器人当前事务
    public static final String  ADD_ROBOT_OPERATION=BASE_URL+"api/robot/activities/activity/add";//添加机器人事务
    public static final String  STOP_OPERATION_PROCEDURE=BASE_URL+"api/robot/activities/stop";//停止流程
    public static final String  GET_OPERATION_LIST=BASE_URL+"api/hospital/operation/list";
    public static final String  CREATE_ACTION=BASE_URL+"api/activities/add";//创建流程
    public static final String  GET_HISTORY_LIST=BASE_URL+"api/activities/history/list";//获取历史事务
    public static final String  ADD_MEMO=BASE_URL+"api/activity/comments/add";//添加备注
    public static final String  DELETE_OPERATION=BASE_URL+"api/activities/activity/del";
    public static final String  SYNC_TIME=BASE_URL+"api/synctime";//同步服务器时间
    public static final String  ROBOT_HISTORY_PROCEDURE=BASE_URL+"api/activities/list";//获取机器人流程记录
    public static final String  UPDATE_OPS=BASE_URL+"api/activities/update";
    public static final String  TASK_LIST=BASE_URL+"api/activities/history/tasklist";
    /**
     * Resolves to the same path as GET_GROUP_MESSAGE, so both constants hit one endpoint.
     */
    public static final String  GET_MEMBER_LIST=BASE_URL+"api/signalr/room/members/list";
    public static final String  FEED_BACK=BASE_URL+"api/feedback/add";
    public static final String  IS_EXIT=BASE_URL+"api/signalr/room/members/exist";
    /**
     * Login and logout are built on BASE_URL, not on BRANOVAN_BASE where LOGIN_AUTH lives.
     */
    public static final String USER_LOGIN=BASE_URL+"web/UserInfo";
    public static final String USER_LOGOUT=BASE_URL+"Web/CLogout";

    /**
     * signalr服务链接
     */
    public static final String SIGNALR_URL=BASE_URL+"signalr/";
    /**
     * Kept apart from SIGNALR_URL, which is BASE_URL plus the SignalR path, so the hub name and
     * the connection address can be changed independently.
     */
    public static final String SIGNALR_HUB="webRtcHub";

    /**SignalRHub监控消息名称*/
    public static final String RECEIVE_MESSAGE="receiveMessage";
    /**
     * Only the string values carry meaning outside this class; JOIN_RESULT and EXIT_RESULT hold
     * values spelled differently from their constant names, so match on the value when searching.
     */
    public static final String EXIT_RESULT = "exitResoult";
    public static final String EXIT = "exit";
    public static final String SEND_MESSAGE_ALL="sendMessageAll";
    public static final String SEND_MESSAGE="sendMessage";
    public static final String JOIN = "join";
    public static final String JOIN_RESULT = "joinResoult";
    public static final String HANG_ON_MINI="hangOnMini";
    public static final String HANG_ON="hangOn";
}
