/*
 * Holds one robot operation record: its id, a status string, a memo, a sort order and a prompt
 * message, with a plain getter and setter for each field.
 */
package com.branovan.airfaceclient.bean;

public class Active {

    /**
     * F_Memo : 可开始导诊
     * RobotOperationId : 2b4adcf2-b7f6-4375-b730-47caad7fb354
     * RobotOperationStatue : 6
     * Sort : 4
     */

    String F_Memo;
    /**
     * The fields are package-private and named in the same casing as the sample keys above. Sort
     * is an int, while RobotOperationStatue stays a String.
     */
    String RobotOperationId;
    String RobotOperationStatue;
    int Sort;
    String Prompt_Message;

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }

    public String getRobotOperationId() {
        return RobotOperationId;
    }

    public void setRobotOperationId(String robotOperationId) {
        RobotOperationId = robotOperationId;
    }

    public String getRobotOperationStatue() {
        return RobotOperationStatue;
    }

    public void setRobotOperationStatue(String robotOperationStatue) {
        RobotOperationStatue = robotOperationStatue;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getPrompt_Message() {
        return Prompt_Message;
    }

    public void setPrompt_Message(String prompt_Message) {
        Prompt_Message = prompt_Message;
    }
}
