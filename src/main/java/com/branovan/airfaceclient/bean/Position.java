/*
 * Keeps three coordinates as strings, not numbers, so no range or format is checked and a caller
 * must parse them; unset ones are null.
 */
package com.branovan.airfaceclient.bean;

public class Position {

    String F_X;
    String F_Y;
    String F_Z;

    public String getF_X() {
        return F_X;
    }

    public void setF_X(String F_X) {
        this.F_X = F_X;
    }

    public String getF_Y() {
        return F_Y;
    }

    public void setF_Y(String F_Y) {
        this.F_Y = F_Y;
    }

    public String getF_Z() {
        return F_Z;
    }

    public void setF_Z(String F_Z) {
        this.F_Z = F_Z;
    }
}
