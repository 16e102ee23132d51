/*
 * Delivers one RobotAccountModel for the device on success, or an error string on failure.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.RobotAccountModel;

public interface DeviceInfoPresenter {
    void getDeviceInfoSuccess(RobotAccountModel account);
    void getDeviceInfoFail(String error);
}
