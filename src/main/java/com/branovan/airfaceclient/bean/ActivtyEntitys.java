/*
 * Pairs one Active operation with its list of Orders instructions. Both fields stay null until
 * their setters are called.
 */
package com.branovan.airfaceclient.bean;

import java.util.List;

public class ActivtyEntitys {

    Active Operation;
    List<Orders> InstructionList;

    public Active getOperation() {
        return Operation;
    }

    public void setOperation(Active operation) {
        Operation = operation;
    }

    public List<Orders> getInstructionList() {
        return InstructionList;
    }

    public void setInstructionList(List<Orders> instructionList) {
        InstructionList = instructionList;
    }
}
