/*
 * Describes one user or device entry with seven string fields and one boolean, each reached
 * through a getter and setter that only read or assign it.
 */
package com.branovan.airfaceclient.bean;

/**
 * "UserId": "",
 * "InCall": "",
 * "IsDevice": "",
 * "DeviceId": "",
 * "Type": "",
 * "GroupName": ""
 */
public class UserMode {
    /**
     * Username and ConnectionId are fields beyond the six keys listed in the comment above; all
     * the strings start as null.
     */
    String Username;
    String UserId;
    String ConnectionId;
    String InCall;
    String DeviceId;
    /**
     * Primitive boolean, so it defaults to false. Its accessors are isDevice and setDevice,
     * without the Is prefix, while InCall stays a String.
     */
    boolean IsDevice;
    String Type;
    String GroupName;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getConnectionId() {
        return ConnectionId;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    public String getInCall() {
        return InCall;
    }

    public void setInCall(String inCall) {
        InCall = inCall;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public boolean isDevice() {
        return IsDevice;
    }

    public void setDevice(boolean device) {
        IsDevice = device;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }
}
