/*
 * Delivers a single NewsInfo on success, or an error string on failure.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.NewsInfo;

public interface GetOneNewsPresenter {
    void getOneNewsSuccess(NewsInfo newsInfo);
    void getOneNewsFail(String error);
}
