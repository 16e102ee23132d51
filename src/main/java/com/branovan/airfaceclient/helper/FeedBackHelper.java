/*
 * Submits user feedback text to the feedback endpoint and reports the outcome to a
 * FeedBackPresenter. feedback builds a JSON body from content and userId and sends it with a
 * Bearer header. stringCallback turns a "success" reply into feedbackSuccess and a "fail" reply
 * into feedbackFail. Both pass the reply's msg, or an empty string when msg is absent. Transport
 * errors also go to feedbackFail, carrying the exception text.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.presenter.FeedBackPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedBackHelper {
    private static final String TAG = "FeedBackHelper";
    private FeedBackPresenter mfeedBackPresenter;

    public FeedBackHelper(FeedBackPresenter feedBackPresenter) {
        this.mfeedBackPresenter = feedBackPresenter;
        HttpsUtil.setHttps();
    }

    /**
     * Returns before the reply arrives. If building the body throws a JSONException, it is printed
     * and no request is sent.
     */
    public void feedback(String userId, String content,String access_token) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization","Bearer "+ access_token);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", content);
            jsonObject.put("userId", userId);
            String json = jsonObject.toString();
            OkHttpUtils
                    .postString()
                    .url("https://api.example/api/feedback/add")
                    .content(json)
                    .headers(headers)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    StringCallback stringCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            mfeedBackPresenter.feedbackFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                // nextValue parses the first JSON value in the reply; the cast requires that value
                // to be a JSON object.
                JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                // A reply without type, or with a type other than "success" or "fail", reaches
                // neither presenter method.
                if (jsonObject.has("type")) {
                    String type = jsonObject.getString("type");
                    if (type.equals("success")) {
                        // msg defaults to an empty string, so a success reply without msg still
                        // reports success.
                        String msg = "";
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        mfeedBackPresenter.feedbackSuccess(msg);
                    } else if (type.equals("fail")) {
                        String msg = "";
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        mfeedBackPresenter.feedbackFail(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
