/*
 * Delivers version details as ten separate parameters on success, from id through memo, so an
 * implementer gets each field directly; failure gives an error string.
 */
package com.branovan.airfaceclient.presenter;

public interface UpdatePresenter
{
     void getVersionSuccess(String id,
                            String appType, String versionCode,int versionNumber,boolean
    status,boolean versionType,String fileUrl,String updateTitle,String updateMsg,String memo);
    void getVersionFail(String error);
}
