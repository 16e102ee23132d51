/*
 * Carries seven string values for one record, each with a getter and a setter that read or
 * overwrite the field directly. Nothing is parsed or checked, so values such as F_IsBreak stay
 * text and are interpreted only by whatever code reads them. Unset fields are null.
 */
package com.branovan.airfaceclient.bean;

public class OperationInfo {
    /**
     * F_id here uses a lowercase d, unlike F_Id in Orders and RobotAccountModel.
     */
    String F_id;
    String F_Name;
    String F_Type;
    String F_FileUrl;
    String F_HospitalId;
    String F_Memo;
    String F_IsBreak;

    public String getF_id() {
        return F_id;
    }

    public void setF_id(String f_id) {
        F_id = f_id;
    }

    public String getF_Name() {
        return F_Name;
    }

    public void setF_Name(String f_Name) {
        F_Name = f_Name;
    }

    public String getF_Type() {
        return F_Type;
    }

    public void setF_Type(String f_Type) {
        F_Type = f_Type;
    }

    public String getF_FileUrl() {
        return F_FileUrl;
    }

    public void setF_FileUrl(String f_FileUrl) {
        F_FileUrl = f_FileUrl;
    }

    public String getF_HospitalId() {
        return F_HospitalId;
    }

    public void setF_HospitalId(String f_HospitalId) {
        F_HospitalId = f_HospitalId;
    }

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }

    public String getF_IsBreak() {
        return F_IsBreak;
    }

    public void setF_IsBreak(String f_IsBreak) {
        F_IsBreak = f_IsBreak;
    }
}
