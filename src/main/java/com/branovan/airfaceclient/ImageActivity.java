/*
 * Shows one image full screen in a zoomable view. onResume takes an access token, container name
 * and blob name from intent extras and asks ImageHelper to fetch the image. The helper reports
 * back through the ImagePresneter callbacks: getImageSuccess gets a stream, which is read fully
 * and decoded to a bitmap on the UI thread, and getImageSuccess1 gets a file path that Glide
 * loads.
 */
package com.branovan.airfaceclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.branovan.airfaceclient.helper.ImageHelper;
import com.branovan.airfaceclient.presenter.ImagePresneter;
import com.branovan.airfaceclient.view.DragZoomImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageActivity extends BaseActivity implements ImagePresneter {

    private DragZoomImageView img;
    /**
     * Each of the three keeps its previous value when its extra is null or empty.
     */
    private String accesstoken;
    private String containerName;
    private String blobName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        img = findViewById(R.id.img);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().getStringExtra("accesstoken") != null && !"".equals(getIntent().getStringExtra("accesstoken"))){
            accesstoken = getIntent().getStringExtra("accesstoken");
        }
        if (getIntent().getStringExtra("containerName") != null && !"".equals(getIntent().getStringExtra("containerName"))){
            containerName = getIntent().getStringExtra("containerName");
        }
        if (getIntent().getStringExtra("blobName") != null && !"".equals(getIntent().getStringExtra("blobName"))){
            blobName = getIntent().getStringExtra("blobName");
        }

        // The helper gets this activity as its callback target and is created on every resume, so
        // each resume fetches the image again.
        ImageHelper imageHelper = new ImageHelper(this);
        imageHelper.getImage(accesstoken, containerName, blobName);
    }

    @Override
    public void getImageSuccess(final InputStream is) {
        // The view must be updated on the UI thread, and the stream is also read there, inside the
        // posted runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = readStream(is);
                    // decodeByteArray returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then leaves the view empty.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    img.setImageBitmap(bmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void getImageSuccess1(String path) {
        // path is joined to the app's data directory path, so it must be relative with no
        // leading slash.
        Glide.with(this).load("/data/data/com.branovan.airfaceclient/" + path).into(img);
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, and an empty stream yields a
     * zero-length array. The input stream is closed also when a read throws.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        int len = 0;

        try {
            // read returns -1 at end of stream. Each chunk copies only len bytes, so a short last
            // read adds no stale buffer bytes.
            while ((len = inputStream.read(buffer)) != -1) {

                bout.write(buffer, 0, len);

            }
        } finally {
            inputStream.close();
        }

        bout.close();

        return bout.toByteArray();

    }
}
