package com.branovan.airfaceclient.bean;

/**
 * One entry of the "Member" list of a group: a UserMode with the keys that list adds.
 */
public class MemberInfo extends UserMode {

    int Id;
    String Uid;
    String LastModifiedTime;
    String HospitalName;

    public void setId(int id) {
        Id = id;
    }

    public void setInCall(boolean inCall) {
        setInCall(String.valueOf(inCall));
    }

    public void setIsDevice(boolean isDevice) {
        setDevice(isDevice);
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        LastModifiedTime = lastModifiedTime;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }
}
