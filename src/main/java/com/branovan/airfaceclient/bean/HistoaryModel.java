/*
 * Groups one query date with the history records of that day and a count. Each field has a plain
 * getter and setter.
 */
package com.branovan.airfaceclient.bean;

import java.util.List;

public class HistoaryModel {

    /**
     * Nothing here ties num to hisList's size; whoever fills the model sets both.
     */
    int num;
    DateInfo dateInfo;  //查询日期
    List<HistoryRobotOperationEntity> hisList;  //某天时间段的历史记录

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    public void setDateInfo(DateInfo dateInfo) {
        this.dateInfo = dateInfo;
    }

    public List<HistoryRobotOperationEntity> getHisList() {
        return hisList;
    }

    public void setHisList(List<HistoryRobotOperationEntity> hisList) {
        this.hisList = hisList;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
