/*
 * Describes one map. It holds a container name, code, display name, hospital and department ids,
 * type and floor, two file references, origin coordinates, and resolution and scaling values.
 * Every field has a plain getter and setter.
 */
package com.branovan.airfaceclient.bean;

public class MapEntity {

    /**
     * F_Containerl : actions
     * F_Code : 582ab83b-03eb-4bba-9afe-48a7f639dbaa
     * F_Name : 国际部地图
     * F_HospitalId : 582ab83b-03eb-4bba-9afe-48a7f639dbaa
     * F_Type : 1
     * F_Floor : 1
     * F_DepartmentId : d09297c6-5c4d-4323-af8a-31db9e9b407a
     * F_MapUrl : actions@MapFile_f3306398-904a-4cbf-8d58-3ca41b369835
     * F_MapFileUrl : actions@MapFile_70ce9ce3-79d7-4e3e-be0f-5a2e50afddc1
     * F_Memo :
     * F_oX : 0
     * F_oY : 0
     * F_oZ : 0
     * F_Resolution : 0.05
     * F_Scaling : 1
     */
    String F_Containerl;
    String F_Code;
    String F_Name;
    String F_HospitalId;
    String F_Type;
    String F_Floor;
    String F_DepartmentId;
    /**
     * In the sample, both file references have the form "container@name", with the same prefix as
     * F_Containerl, for example "actions@…". Splitting at "@" gives the two parts.
     */
    String F_MapUrl;
    String F_MapFileUrl;
    String F_Memo;
    /**
     * The origin coordinates are doubles that default to 0.0 when unset.
     */
    double F_oX;
    double F_oY;
    double F_oZ;
    /**
     * Resolution and scaling are Strings, "0.05" and "1" in the sample. They must be parsed before
     * any arithmetic with the double origin values.
     */
    String F_Resolution;
    String F_Scaling;

    public String getF_Containerl() {
        return F_Containerl;
    }

    public void setF_Containerl(String f_Containerl) {
        F_Containerl = f_Containerl;
    }

    public String getF_Code() {
        return F_Code;
    }

    public void setF_Code(String f_Code) {
        F_Code = f_Code;
    }

    public String getF_Name() {
        return F_Name;
    }

    public void setF_Name(String f_Name) {
        F_Name = f_Name;
    }

    public String getF_HospitalId() {
        return F_HospitalId;
    }

    public void setF_HospitalId(String f_HospitalId) {
        F_HospitalId = f_HospitalId;
    }

    public String getF_Type() {
        return F_Type;
    }

    public void setF_Type(String f_Type) {
        F_Type = f_Type;
    }

    public String getF_Floor() {
        return F_Floor;
    }

    public void setF_Floor(String f_Floor) {
        F_Floor = f_Floor;
    }

    public String getF_DepartmentId() {
        return F_DepartmentId;
    }

    public void setF_DepartmentId(String f_DepartmentId) {
        F_DepartmentId = f_DepartmentId;
    }

    public String getF_MapUrl() {
        return F_MapUrl;
    }

    public void setF_MapUrl(String f_MapUrl) {
        F_MapUrl = f_MapUrl;
    }

    public String getF_MapFileUrl() {
        return F_MapFileUrl;
    }

    public void setF_MapFileUrl(String f_MapFileUrl) {
        F_MapFileUrl = f_MapFileUrl;
    }

    public String getF_Memo() {
        return F_Memo;
    }

    public void setF_Memo(String f_Memo) {
        F_Memo = f_Memo;
    }

    public double getF_oX() {
        return F_oX;
    }

    public void setF_oX(double f_oX) {
        F_oX = f_oX;
    }

    public double getF_oY() {
        return F_oY;
    }

    public void setF_oY(double f_oY) {
        F_oY = f_oY;
    }

    public double getF_oZ() {
        return F_oZ;
    }

    public void setF_oZ(double f_oZ) {
        F_oZ = f_oZ;
    }

    public String getF_Resolution() {
        return F_Resolution;
    }

    public void setF_Resolution(String f_Resolution) {
        F_Resolution = f_Resolution;
    }

    public String getF_Scaling() {
        return F_Scaling;
    }

    public void setF_Scaling(String f_Scaling) {
        F_Scaling = f_Scaling;
    }
}
