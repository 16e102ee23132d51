/*
 * Reports adding a robot operation; only a success method taking a message exists.
 */
package com.branovan.airfaceclient.presenter;

public interface AddRobotOperationPresenter {
    void addRobotOperationSuccess(String msg);
}
