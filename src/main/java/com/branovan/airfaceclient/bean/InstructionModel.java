/*
 * Groups a list of ActiveModel instructions under one sort value. toString prints the model as
 * JSON through fastjson, including each nested ActiveModel.
 */
package com.branovan.airfaceclient.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class InstructionModel {

    /**
     * ActiveModel : [{"Type":"1","InstructionId":"01f12a64-30dd-4d4a-90e9-08952a126623","InstructionName":"请输入手机号","Sort":"0"}]
     * Sort : 4
     */

    List<ActiveModel> activeModellist;
    /**
     * Sort is a String here, while Active keeps its Sort as an int.
     */
    String Sort;

    public List<ActiveModel> getActiveModellist() {
        return activeModellist;
    }

    public void setActiveModellist(List<ActiveModel> activeModellist) {
        this.activeModellist = activeModellist;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
