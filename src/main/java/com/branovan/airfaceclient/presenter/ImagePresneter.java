/*
 * Offers two success methods and no failure method: one receives an InputStream, the other a blob
 * name string.
 */
package com.branovan.airfaceclient.presenter;

import java.io.InputStream;

public interface ImagePresneter {

    void getImageSuccess(InputStream stream);

    void getImageSuccess1(String blobName);
}
