package com.branovan.airfaceclient.presenter;

/**
 * Version check callback; success passes every version field as a separate argument.
 */
public interface UpdatePresenter
{
     void getVersionSuccess(String versionName,
                            String versionCode, String versionUrl,int versionSize,boolean
    forceUpdate,boolean hasUpdate,String versionExplainTitle,String versionExplain,String versionMd5,String releaseTime);
    void getVersionFail(String error);
}
