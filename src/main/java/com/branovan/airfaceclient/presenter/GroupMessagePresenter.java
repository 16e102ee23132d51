/*
 * Delivers the group's members as a list of UserMode entries on success, or an error string on
 * failure.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.UserMode;

import java.util.List;

public interface GroupMessagePresenter {

    void getGroupMessageSuccess(List<UserMode> messageList);

    void getGroupMessageFail(String error);
}
