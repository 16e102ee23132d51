/*
 * Declares outcomes of an access-token request: a token string on success, error text on failure.
 */
package com.branovan.airfaceclient.presenter;

public interface AccessTokenPresenter {
    void getAccessTokenSuccess(String token);

    void getAccessTokenFail(String error);
}
