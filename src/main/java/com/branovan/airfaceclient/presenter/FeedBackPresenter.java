/*
 * Reports a feedback submission, passing a message string on both success and failure.
 */
package com.branovan.airfaceclient.presenter;

public interface FeedBackPresenter {
    void feedbackSuccess(String msg);

    void feedbackFail(String msg);
}
