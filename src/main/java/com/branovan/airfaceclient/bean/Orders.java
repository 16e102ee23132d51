/*
 * Stores one entry's string values plus an int F_Sort, with fields declared between their
 * accessors rather than grouped at the top. The accessors only read or assign, so any ordering by
 * F_Sort and any reading of the time strings is left to callers.
 */
package com.branovan.airfaceclient.bean;

public class Orders {

    String F_Type;
    String F_InstructionId;
    String F_InstructionName;

    public String getF_Type() {
        return F_Type;
    }

    public void setF_Type(String f_Type) {
        F_Type = f_Type;
    }

    public String getF_InstructionId() {
        return F_InstructionId;
    }

    public void setF_InstructionId(String f_InstructionId) {
        F_InstructionId = f_InstructionId;
    }

    public String getF_InstructionName() {
        return F_InstructionName;
    }

    public void setF_InstructionName(String f_InstructionName) {
        F_InstructionName = f_InstructionName;
    }

    public String getF_Statue() {
        return F_Statue;
    }

    public void setF_Statue(String f_Statue) {
        F_Statue = f_Statue;
    }

    /**
     * Declared after its accessors; a Java field is visible across the whole class, so where it is
     * placed makes no difference.
     */
    String F_Statue;

    public int getF_Sort() {
        return F_Sort;
    }

    public void setF_Sort(int f_Sort) {
        F_Sort = f_Sort;
    }

    /**
     * Primitive int, so an unset value reads as 0, not null; sorting by it puts unset entries
     * together with any real zero.
     */
    int F_Sort;

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String f_Id) {
        F_Id = f_Id;
    }

    String F_Id;

    public String getF_StartTime() {
        return F_StartTime;
    }

    public void setF_StartTime(String f_StartTime) {
        F_StartTime = f_StartTime;
    }

    public String getF_EndTime() {
        return F_EndTime;
    }

    public void setF_EndTime(String f_EndTime) {
        F_EndTime = f_EndTime;
    }

    String F_StartTime;
    String F_EndTime;

    public String getOperationType() {
        return OperationType;
    }

    public void setOperationType(String operationType) {
        OperationType = operationType;
    }

    String OperationType;
}
