/*
 * Delivers a single HistoryRobotOperationEntity on success, or an error string when it cannot be
 * fetched.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.HistoryRobotOperationEntity;

public interface RobotOperationPresenter {
    void getRobotOperationSuccess(HistoryRobotOperationEntity operation);

    void getRobotOperationFail(String error);
}
