/*
 * Holds one record of string identifiers plus a list of ActivtyEntitys, exposed through plain
 * getter and setter pairs with no validation or conversion. Every field starts as null until its
 * setter runs. The list setter and getter pass the same reference through, so changes a caller
 * makes to that list show in this object.
 */
package com.branovan.airfaceclient.bean;

import java.util.List;

public class Objects {
    String HardwareId;
    String RobotAccountId;
    String Hospital;
    String Department;
    String OperationProcedureId;
    /**
     * Same fields and accessors as Procedure; the list is stored as given, never copied.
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
