/*
 * Delivers an Agora token with its int uid on success; no failure method is declared.
 */
package com.branovan.airfaceclient.presenter;

public interface AgoraTokenPresenter {
    void getAgoraTokenSuccess(String token, int uid);
}
