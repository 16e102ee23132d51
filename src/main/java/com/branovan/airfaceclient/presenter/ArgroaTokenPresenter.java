package com.branovan.airfaceclient.presenter;

/**
 * Callback for the Agora token; the token arrives together with a uid.
 */
public interface ArgroaTokenPresenter {
    void getArgoraTokenSuccess(String token, int uid);
}
