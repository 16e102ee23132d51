/*
 * Groups identifier strings with a list of ActivtyEntitys, using the same field names and
 * accessors as Objects, so either type can be filled from the same values. Accessors assign and
 * return directly. The list reference is shared with the caller, not copied, and every field is
 * null until set.
 */
package com.branovan.airfaceclient.bean;

import java.util.List;

public class Procedure {
    String HardwareId;
    String RobotAccountId;
    String Hospital;
    String Department;
    String OperationProcedureId;
    /**
     * Null by default, so callers reading getOperationList must handle null before iterating.
     */
    List<ActivtyEntitys> OperationList;



    public String getHardwareId() {
        return HardwareId;
    }

    public void setHardwareId(String hardwareId) {
        HardwareId = hardwareId;
    }

    public String getRobotAccountId() {
        return RobotAccountId;
    }

    public void setRobotAccountId(String robotAccountId) {
        RobotAccountId = robotAccountId;
    }

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String hospital) {
        Hospital = hospital;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getOperationProcedureId() {
        return OperationProcedureId;
    }

    public void setOperationProcedureId(String operationProcedureId) {
        OperationProcedureId = operationProcedureId;
    }

    public List<ActivtyEntitys> getOperationList() {
        return OperationList;
    }

    public void setOperationList(List<ActivtyEntitys> operationList) {
        OperationList = operationList;
    }


}
