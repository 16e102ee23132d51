/*
 * Holds one instruction entry as four strings: type, id, name and sort order. toString serialises
 * the whole object with fastjson, so logging an instance prints JSON rather than an object
 * reference.
 */
package com.branovan.airfaceclient.bean;

import com.alibaba.fastjson.JSON;

public class ActiveModel {

    /**
     * Type : 1
     * InstructionId : 01f12a64-30dd-4d4a-90e9-08952a126623
     * InstructionName : 请输入手机号
     * Sort : 0
     */

    String Type;
    String InstructionId;
    String InstructionName;
    String Sort;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getInstructionId() {
        return InstructionId;
    }

    public void setInstructionId(String instructionId) {
        InstructionId = instructionId;
    }

    public String getInstructionName() {
        return InstructionName;
    }

    public void setInstructionName(String instructionName) {
        InstructionName = instructionName;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    /**
     * fastjson reads the public getters, so a new field shows up in this output only if it has
     * one.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
