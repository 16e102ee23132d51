/*
 * Holds one named point on a map: its id, the id of the map it belongs to, a name, X, Y and Z
 * coordinates, and a memo. Every field has a plain getter and setter.
 */
package com.branovan.airfaceclient.bean;

public class LocationEntity {

    /**
     * F_Id : 159a0c0c-d509-4643-be44-e103869db87c
     * F_MapId : 2069c0ba-385a-47d1-bac4-1a626ab030cd
     * F_Name : 国际医疗部-11-11
     * F_X : 15.896
     * F_Y : -35.74169921875
     * F_Z : 0
     * F_Memo :
     */
    String F_Id;
    String F_MapId;
    String F_Name;
    /**
     * Coordinates are doubles and can be negative; the sample's Y is -35.74169921875. Unset
     * coordinates read 0.0, which cannot be told apart from a real zero.
     */
    double F_X;
    double F_Y;
    double F_Z;
    String F_Memo;

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String f_Id) {
        F_Id = f_Id;
    }

    public String getF_MapId() {
        return F_MapId;
    }

    public void setF_MapId(String f_MapId) {
        F_MapId = f_MapId;
    }

    public String getF_Name() {
        return F_Name;
    }

    public void setF_Name(String f_Name) {
        F_Name = f_Name;
    }

    public double getF_X() {
        return F_X;
    }

    public void setF_X(double f_X) {
        F_X = f_X;
    }

    public double getF_Y() {
        return F_Y;
    }

    public void setF_Y(double f_Y) {
        F_Y = f_Y;
    }

    public double getF_Z() {
        return F_Z;
    }

    public void setF_Z(double f_Z) {
        F_Z = f_Z;
    }

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }
}
