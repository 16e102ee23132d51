/*
 * Holds one news item: id, type, title, image file name, body text, link, creation time and a
 * container name. NewsAdapter sends the container with the image name to fetch the row picture. It
 * also replaces each null field with "" before opening the detail screen.
 */
package com.branovan.airfaceclient.bean;

public class NewsInfo {

    /**
     * Used together with F_ImageUrl, a bare file name such as "guang3.jpg", to locate the picture
     * for a row.
     */
    String F_Container;
    /**
     ** F_Id : 5c689022-a435-49be-a21b-35dc5b517c49
     * F_Type : 0
     * F_Title : 百度广告位2
     * F_ImageUrl : guang3.jpg
     * F_MainBody : 哎韩国富耐热透风
     * F_LinkURL : htt平安
     * F_CreatorTime : 2019-07-09 12:23:36
     */

    String F_Id;
    String F_Type;
    String F_Title;
    String F_ImageUrl;
    /**
     * NewsAdapter treats both null and the literal text "null" here as an empty body.
     */
    String F_MainBody;
    String F_LinkURL;
    String F_CreatorTime;

    public String getF_Id() {
        return F_Id;
    }

    public void setF_Id(String f_Id) {
        F_Id = f_Id;
    }

    public String getF_Container() {
        return F_Container;
    }

    public void setF_Container(String f_Container) {
        F_Container = f_Container;
    }

    public String getF_Type() {
        return F_Type;
    }

    public void setF_Type(String f_Type) {
        F_Type = f_Type;
    }

    public String getF_MainBody() {
        return F_MainBody;
    }

    public void setF_MainBody(String f_MainBody) {
        F_MainBody = f_MainBody;
    }

    public String getF_LinkURL() {
        return F_LinkURL;
    }

    public void setF_LinkURL(String f_LinkURL) {
        F_LinkURL = f_LinkURL;
    }

    public String getF_Title() {
        return F_Title;
    }

    public void setF_Title(String f_Title) {
        F_Title = f_Title;
    }

    public String getF_ImageUrl() {
        return F_ImageUrl;
    }

    public void setF_ImageUrl(String f_ImageUrl) {
        F_ImageUrl = f_ImageUrl;
    }

    public String getF_CreatorTime() {
        return F_CreatorTime;
    }

    public void setF_CreatorTime(String f_CreatorTime) {
        F_CreatorTime = f_CreatorTime;
    }
}
