package com.branovan.airfaceclient.bean;

/**
 * A day of the history list, split from "yyyy-MM-dd" into its three parts.
 */
public class DateInfo {

    String year;
    String month;
    String date;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
