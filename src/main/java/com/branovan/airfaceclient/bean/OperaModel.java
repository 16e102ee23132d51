package com.branovan.airfaceclient.bean;

/**
 * One recent task shown as a chip: where to go, what to do, and whether the patient has to
 * confirm first. Location and operation may be null or the text "null" when the task lacks them.
 */
public class OperaModel {

    String location;
    String locationId;
    String operation;
    String operationId;
    boolean check;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
