/*
 * Delivers a list of RobotAccountModel entries on success, or an error string when the device list
 * cannot be fetched.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.RobotAccountModel;

import java.util.List;

public interface GetDeviceListPresenter {
    void getDeviceListSuccess(List<RobotAccountModel> accountList);
    void getDeviceListFail(String error);
}
