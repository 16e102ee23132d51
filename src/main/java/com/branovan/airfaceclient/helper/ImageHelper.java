/*
 * Downloads one named blob into the app's data directory and tells a presenter the blob's name
 * once the file is written. getImage first checks that the blob name stays inside that directory.
 * It then sends a GET with the container and blob names in the query and a bearer token, and
 * FileCallBack saves the body under the blob name.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.ImagePresneter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ImageHelper {
    public static final String TAG = "ImageHelper";
    private ImagePresneter imagePresneter;
    public ImageHelper(ImagePresneter imagePresneter){
        this.imagePresneter = imagePresneter;
        HttpsUtil.setHttps();
    }

    /*********************获取图片*********************/
    public void getImage(String accessToken, String containerName, final String blobName){
        String destDir = "/data/data/com.branovan.airfaceclient/";
        // A rejected name ends the call after a log line, and the presenter hears nothing.
        if (!isInsideDir(destDir, blobName)) {
            Log.i(TAG,"onError = invalid blobName " + blobName);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        OkHttpUtils.get()
                .url("https://signal.example/api/airface/blob/download?containerName="+containerName+"&blobName="+blobName)
                .headers(headers)
                .build()
                .execute(new FileCallBack(destDir,blobName)
                {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i(TAG,"onError = "+e.toString());
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        Log.i(TAG,"onResponse = " + file);
                        // The presenter receives the blob name rather than the saved File.
                        imagePresneter.getImageSuccess1(blobName);
                    }
                });
    }

    private static boolean isInsideDir(String dir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            String basePath = new File(dir).getCanonicalPath();
            String targetPath = new File(dir, name).getCanonicalPath();
            // Both paths are canonical, with ".." and links resolved. For example, "a.png" gives
            // the base plus "/a.png" and passes; "../x" resolves outside and fails; "." equals the
            // base itself and fails, because the separator is required.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
