/*
 * Delivers a list of MemberInfo on success; the failure method takes no arguments, so no reason is
 * passed.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.MemberInfo;

import java.util.List;

public interface MemberListPresenter {
    void getMemberListSuccess(List<MemberInfo> list);
    void getMemberListFail();

}
