package com.branovan.airfaceclient.bean;

/**
 * One entry of the "Member" list of a group.
 */
public class MemberInfo {

    int Id;
    String Username;
    String UserId;
    String ConnectionId;
    boolean InCall;
    String DeviceId;
    boolean IsDevice;
    String Type;
    String Uid;
    String GroupName;
    String LastModifiedTime;
    String HospitalName;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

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

    public boolean isInCall() {
        return InCall;
    }

    public void setInCall(boolean inCall) {
        InCall = inCall;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public boolean isIsDevice() {
        return IsDevice;
    }

    public void setIsDevice(boolean isDevice) {
        IsDevice = isDevice;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getLastModifiedTime() {
        return LastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        LastModifiedTime = lastModifiedTime;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }
}
