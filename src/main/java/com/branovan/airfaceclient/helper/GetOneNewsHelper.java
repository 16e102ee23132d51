/*
 * Loads one news item by id and hands it to a GetOneNewsPresenter as a NewsInfo. getOneNews posts
 * the id with a bearer header, and stringCallback parses the reply. A "success" type yields a
 * NewsInfo built from msg, and any other type sends msg to getOneNewsFail. A transport error also
 * goes to getOneNewsFail, as the exception text. Replies that are not valid JSON, or that lack
 * type or msg, are only printed.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.NewsInfo;
import com.branovan.airfaceclient.presenter.GetOneNewsPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneNewsHelper {
    private static final String TAG = "GetOneNewsHelper";
    private GetOneNewsPresenter mgetOneNewsPresenter;

    public GetOneNewsHelper(GetOneNewsPresenter getOneNewsPresenter) {
        HttpsUtil.setHttps();
        this.mgetOneNewsPresenter = getOneNewsPresenter;
    }

    /**
     * newsId is sent as the newsId field.
     */
    public void getOneNews(String newsId, String access_token) {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("Authorization", "Bearer " + access_token);
        try {
            JSONObject object = new JSONObject();
            object.put("newsId", newsId);
            String json = object.toString();
            // Asynchronous: getOneNews returns before the reply, which always lands in the shared
            // stringCallback.
            OkHttpUtils.postString()
                    .url("https://signal.robotcare.example/api/news/info")
                    .content(json)
                    .headers(headerParams)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(stringCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    StringCallback stringCallback = new StringCallback() {
        // A transport failure reaches the presenter with the exception text.
        @Override
        public void onError(Call call, Exception e, int id) {
            mgetOneNewsPresenter.getOneNewsFail(e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.i(TAG, "response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required; a missing one throws and skips both presenter calls.
                String type = jsonObject.getString("type");
                String msg = jsonObject.getString("msg");
                if (type.equals("success")) {
                    // msg holds the news item as JSON object text and is parsed a second time;
                    // text that is not an object throws and the presenter is not called.
                    JSONObject jsonObject1 = new JSONObject(msg);
                    NewsInfo newsInfo = new NewsInfo();
                    // Each of the seven fields is optional. A missing key leaves its setter
                    // uncalled, so NewsInfo keeps whatever default it has for that field, and the
                    // item is still delivered. For example, {"F_Title":"t"} yields a NewsInfo with
                    // only its title set.
                    if (jsonObject1.has("F_Id")) {
                        newsInfo.setF_Id(jsonObject1.getString("F_Id"));
                    }
                    if (jsonObject1.has("F_CreatorTime")) {
                        newsInfo.setF_CreatorTime(jsonObject1.getString("F_CreatorTime"));
                    }
                    if (jsonObject1.has("F_Title")) {
                        newsInfo.setF_Title(jsonObject1.getString("F_Title"));
                    }
                    if (jsonObject1.has("F_ImageUrl")) {
                        newsInfo.setF_ImageUrl(jsonObject1.getString("F_ImageUrl"));
                    }
                    if (jsonObject1.has("F_MainBody")) {
                        newsInfo.setF_MainBody(jsonObject1.getString("F_MainBody"));
                    }
                    if (jsonObject1.has("F_LinkURL")) {
                        newsInfo.setF_LinkURL(jsonObject1.getString("F_LinkURL"));
                    }
                    if (jsonObject1.has("F_Type")) {
                        newsInfo.setF_Type(jsonObject1.getString("F_Type"));
                    }
                    mgetOneNewsPresenter.getOneNewsSuccess(newsInfo);

                } else {
                    mgetOneNewsPresenter.getOneNewsFail(msg);
                }

            } catch (JSONException e) {
                // Parse errors end here with only a printed trace, so no presenter method is
                // called for such a reply.
                e.printStackTrace();
            }
        }
    };
}
