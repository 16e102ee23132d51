/*
 * Delivers a list of ActivtyEntitys on success; no failure method is declared.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.ActivtyEntitys;

import java.util.List;

public interface TaskListPresenter {
    void getTaskListSuccess(List<ActivtyEntitys> taskList);
}
