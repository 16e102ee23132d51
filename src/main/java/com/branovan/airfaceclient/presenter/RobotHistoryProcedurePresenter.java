/*
 * Delivers a list of Objects entries on success; no failure method is declared.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.Objects;

import java.util.List;

public interface RobotHistoryProcedurePresenter {
    void getRobotHistoryProcedureSuccess(List<Objects> objectsList);
}
