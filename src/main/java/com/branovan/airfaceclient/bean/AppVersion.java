/*
 * Describes one app release as sent for update checks. It holds the app's identity and platform
 * type, the new and previous version codes, a download link, an update title and message, a
 * status, and setting, memo and server fields. Each field has a plain getter and setter; the two
 * booleans use is-prefixed getters.
 */
package com.branovan.airfaceclient.bean;

public class AppVersion {

    /**
     * AppId : b8b6e5d2-d389-4c00-a9a4-9597d26cfd63
     * AppCode : airFace
     * F_AppType : Android
     * F_VersionMilePost : false
     * F_VersionCode : 1.0.0.1
     * F_VersionCodeBefore : 1.0.0
     * F_VersionType : false
     * F_VersionBig : 1
     * F_DownloadURL :
     * F_UpdateTitle : 测试下载更新
     * F_UpdateMsg : 1、整体优化<br/>2、交互优化
     * F_Status : 1
     * F_SettingCode :
     * F_Memo :
     * F_Server :
     */

    String AppId;
    String AppCode;
    String F_AppType;
    /**
     * A boolean, unlike most fields here. Its getter is isF_VersionMilePost, not a get-prefixed
     * name.
     */
    boolean F_VersionMilePost;
    String F_VersionCode;
    String F_VersionCodeBefore;
    boolean F_VersionType;
    /**
     * Kept as a String even though the sample value is "1", so numeric use needs parsing.
     */
    String F_VersionBig;
    String F_DownloadURL;
    String F_UpdateTitle;
    /**
     * The sample message separates its lines with "<br/>" tags, so a plain TextView shows the tags
     * literally unless the text is parsed as HTML.
     */
    String F_UpdateMsg;
    /**
     * Status is a String, so compare it with equals, for example against "1", not numerically.
     */
    String F_Status;
    String F_SettingCode;
    String F_Memo;
    String F_Server;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAppCode() {
        return AppCode;
    }

    public void setAppCode(String appCode) {
        AppCode = appCode;
    }

    public String getF_AppType() {
        return F_AppType;
    }

    public void setF_AppType(String f_AppType) {
        F_AppType = f_AppType;
    }

    public boolean isF_VersionMilePost() {
        return F_VersionMilePost;
    }

    public void setF_VersionMilePost(boolean f_VersionMilePost) {
        F_VersionMilePost = f_VersionMilePost;
    }

    public String getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(String f_VersionCode) {
        F_VersionCode = f_VersionCode;
    }

    public String getF_VersionCodeBefore() {
        return F_VersionCodeBefore;
    }

    public void setF_VersionCodeBefore(String f_VersionCodeBefore) {
        F_VersionCodeBefore = f_VersionCodeBefore;
    }

    public boolean isF_VersionType() {
        return F_VersionType;
    }

    public void setF_VersionType(boolean f_VersionType) {
        F_VersionType = f_VersionType;
    }

    public String getF_VersionBig() {
        return F_VersionBig;
    }

    public void setF_VersionBig(String f_VersionBig) {
        F_VersionBig = f_VersionBig;
    }

    public String getF_DownloadURL() {
        return F_DownloadURL;
    }

    public void setF_DownloadURL(String f_DownloadURL) {
        F_DownloadURL = f_DownloadURL;
    }

    public String getF_UpdateTitle() {
        return F_UpdateTitle;
    }

    public void setF_UpdateTitle(String f_UpdateTitle) {
        F_UpdateTitle = f_UpdateTitle;
    }

    public String getF_UpdateMsg() {
        return F_UpdateMsg;
    }

    public void setF_UpdateMsg(String f_UpdateMsg) {
        F_UpdateMsg = f_UpdateMsg;
    }

    public String getF_Status() {
        return F_Status;
    }

    public void setF_Status(String f_Status) {
        F_Status = f_Status;
    }

    public String getF_SettingCode() {
        return F_SettingCode;
    }

    public void setF_SettingCode(String f_SettingCode) {
        F_SettingCode = f_SettingCode;
    }

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }

    public String getF_Server() {
        return F_Server;
    }

    public void setF_Server(String f_Server) {
        F_Server = f_Server;
    }
}
