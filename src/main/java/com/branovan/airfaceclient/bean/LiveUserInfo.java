package com.branovan.airfaceclient.bean;

/**
 * One member of the video group: its Agora uid and its role ("Type" in the group list, e.g.
 * "user", "robot", "mini", "tingzhen").
 */
public class LiveUserInfo {

    String uid;
    String role;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
