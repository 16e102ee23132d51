/*
 * Holds sixteen string values for one account, each with a getter and setter that only read or
 * assign the field. No value is converted or validated, so flags such as F_IsManual and F_Status,
 * and the URL in F_ConnectUrl, reach callers exactly as set. An unset field reads as null.
 */
package com.branovan.airfaceclient.bean;

public class RobotAccountModel {
    String F_Id;
    String F_HardwareId;
    String F_Account;
    String F_Name;
    String F_Status;
    String F_Memo;
    /**
     * F_HospitalId and F_DepartmentId sit beside HosName and DepName, but no code here keeps the
     * ids and names consistent; setting one pair leaves the other unchanged.
     */
    String F_HospitalId;
    String F_DepartmentId;
    String F_Power;
    /**
     * HosName and DepName drop the F_ prefix the other fields use. Their accessor names follow the
     * field names as written, so renaming a field means renaming its accessors too.
     */
    String HosName;
    String DepName;
    String F_ItemName;
    String F_IsManual;
    String F_Server;
    String F_AppPower;
    String F_ConnectUrl;
    /**
     * Accessors for the last-declared field come first; the rest follow field declaration order
     * from F_Id onward.
     */
    public String getF_ConnectUrl() {
        return F_ConnectUrl;
    }

    public void setF_ConnectUrl(String f_ConnectUrl) {
        F_ConnectUrl = f_ConnectUrl;
    }




    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String f_Id) {
        F_Id = f_Id;
    }

    public String getF_HardwareId() {
        return F_HardwareId;
    }

    public void setF_HardwareId(String f_HardwareId) {
        F_HardwareId = f_HardwareId;
    }

    public String getF_Account() {
        return F_Account;
    }

    public void setF_Account(String f_Account) {
        F_Account = f_Account;
    }

    public String getF_Name() {
        return F_Name;
    }

    public void setF_Name(String f_Name) {
        F_Name = f_Name;
    }

    public String getF_Status() {
        return F_Status;
    }

    public void setF_Status(String f_Status) {
        F_Status = f_Status;
    }

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }

    public String getF_HospitalId() {
        return F_HospitalId;
    }

    public void setF_HospitalId(String f_HospitalId) {
        F_HospitalId = f_HospitalId;
    }

    public String getF_DepartmentId() {
        return F_DepartmentId;
    }

    public void setF_DepartmentId(String f_DepartmentId) {
        F_DepartmentId = f_DepartmentId;
    }

    public String getF_Power() {
        return F_Power;
    }

    public void setF_Power(String f_Power) {
        F_Power = f_Power;
    }

    public String getHosName() {
        return HosName;
    }

    public void setHosName(String hosName) {
        HosName = hosName;
    }

    public String getDepName() {
        return DepName;
    }

    public void setDepName(String depName) {
        DepName = depName;
    }

    public String getF_ItemName() {
        return F_ItemName;
    }

    public void setF_ItemName(String f_ItemName) {
        F_ItemName = f_ItemName;
    }

    public String getF_IsManual() {
        return F_IsManual;
    }

    public void setF_IsManual(String f_IsManual) {
        F_IsManual = f_IsManual;
    }

    public String getF_Server() {
        return F_Server;
    }

    public void setF_Server(String f_Server) {
        F_Server = f_Server;
    }

    public String getF_AppPower() {
        return F_AppPower;
    }

    public void setF_AppPower(String f_AppPower) {
        F_AppPower = f_AppPower;
    }
}
