/*
 * Delivers a list of NewsInfo items on success, or an error string when loading the list fails.
 */
package com.branovan.airfaceclient.presenter;

import com.branovan.airfaceclient.bean.NewsInfo;

import java.util.List;

public interface GetNewsListPresenter {
    void getNewsListSuccess(List<NewsInfo> newsList);
    void getNewsListFail(String error);
}
