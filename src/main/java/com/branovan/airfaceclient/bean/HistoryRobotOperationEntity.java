/*
 * Holds one robot operation from the history list. It carries ids, two status strings, creation,
 * start and end times, a memo, the robot name, department, hospital, a prompt message and the
 * operation's instruction steps. Every field is a plain property with a getter and setter.
 */
package com.branovan.airfaceclient.bean;

import java.util.List;

public class HistoryRobotOperationEntity {

    /**
     ** RobotOperationId : 4321532c-fcbe-4d0e-9188-0502a26e09bc
     * RobotOperationStatue : 8
     * OperationProcedureId : 91a16cd1-82d3-46a1-b3aa-8ed3cee2a38e
     * CreatorTime : 2019-11-13T16:14:38.3053865+08:00
     * StartTime : 2019-11-13T16:12:04.4930252+08:00
     * Memo : 为患者提供导诊服务已完成
     * RobotName : 迎宾导诊机器人
     * Department : 内科
     * Hospital :
     * InstructionList : [{"St":"2019-11-13T16:12:04.59",
     *                     "Et":"2019-11-13T16:14:36.253","InstructionId":"7eb820ed-cc69-4ffe-8f6d-51d5a395bbaf","RobotOperationId":"4321532c-fcbe-4d0e-9188-0502a26e09bc","Sort":1,"F_Memo":"","RobotInstructionStatue":"3"},
     *                     {"St":"2019-11-13T16:14:37.153","Et":"2019-11-13T16:14:38.253","InstructionId":"4e03e1c8-1152-48aa-93b9-556efcd69e6f","RobotOperationId":"4321532c-fcbe-4d0e-9188-0502a26e09bc","Sort":2,"F_Memo":"","RobotInstructionStatue":"4"}]
     */


    String Status;
    /**
     * Status and RobotOperationStatue are separate fields. Setting one leaves the other unchanged.
     */
    String RobotOperationId;
    String RobotOperationStatue;
    String OperationProcedureId;
    /**
     * Times are kept as raw ISO-8601 text with fractional seconds and a zone offset, as in the
     * sample above. Parsing must accept a variable number of fraction digits.
     */
    String CreatorTime;
    /**
     * EndTime stays null unless set, since nothing here derives it from the instruction times.
     */
    String EndTime;
    String StartTime;
    String Memo;
    String RobotName;
    String Department;
    /**
     * Hospital may arrive as an empty string, as in the sample above, so a display should treat ""
     * as well as null as missing.
     */
    String Hospital;
    String Prompt_Message;
    /**
     * Each Orders entry in the sample carries start and end times, an instruction id, a numeric
     * Sort and its own status string. Sort gives the step order, and the list's own order is kept
     * as received.
     */
    List<Orders> InstructionList;

    public String getPrompt_Message() {
        return Prompt_Message;
    }

    public void setPrompt_Message(String prompt_Message) {
        Prompt_Message = prompt_Message;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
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

    public String getRobotName() {
        return RobotName;
    }

    public void setRobotName(String robotName) {
        RobotName = robotName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getRobotOperationStatue() {
        return RobotOperationStatue;
    }

    public void setRobotOperationStatue(String robotOperationStatue) {
        RobotOperationStatue = robotOperationStatue;
    }

    public String getRobotOperationId() {
        return RobotOperationId;
    }

    public void setRobotOperationId(String robotOperationId) {
        RobotOperationId = robotOperationId;
    }

    public String getOperationProcedureId() {
        return OperationProcedureId;
    }

    public void setOperationProcedureId(String operationProcedureId) {
        OperationProcedureId = operationProcedureId;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public List<Orders> getInstructionList() {
        return InstructionList;
    }

    public void setInstructionList(List<Orders> instructionList) {
        InstructionList = instructionList;
    }

    public String getCreatorTime() {
        return CreatorTime;
    }

    public void setCreatorTime(String creatorTime) {
        CreatorTime = creatorTime;
    }
}
