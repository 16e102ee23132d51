/*
 * Delivers a robot Position on success; no failure method is declared.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.Position;

public interface GetRobotPositionPresenter {
    void getRobotPositionSuccess(Position position);
}
