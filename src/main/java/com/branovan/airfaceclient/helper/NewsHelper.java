/*
 * Requests the news list and maps the reply's msg array into NewsInfo objects for a
 * GetNewsListPresenter. Each call to getNewsList creates its own anonymous callback, but all of
 * them write into the single newsList field. A success reply with msg goes to getNewsListSuccess.
 * A fail reply, a network error or a parse error goes to getNewsListFail along with a message
 * string. getNewsDetails has an empty body.
 */
package com.branovan.airfaceclient.helper;

import android.util.Log;

import com.branovan.airfaceclient.bean.NewsInfo;
import com.branovan.airfaceclient.presenter.GetNewsListPresenter;
import com.branovan.airfaceclient.utils.HttpsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHelper {
    private static final String TAG = "NewsHelper";
    /**
     * Shared by every reply: each success clears it and refills it, and the same object is handed
     * to the presenter each time.
     */
    private List<NewsInfo> newsList = new ArrayList<>();
    private GetNewsListPresenter mgetNewsListPresenter;

    /**
     * The constructor sends nothing. setHttps is called on each request instead.
     */
    public NewsHelper(GetNewsListPresenter getNewsListPresenter) {
        this.mgetNewsListPresenter = getNewsListPresenter;
    }

    private void setHttps() {
        HttpsUtil.setHttps();
    }

    public void getNewsDetails() {

    }

    /**
     * Posts an empty string as the body, even though the declared media type is JSON.
     */
    public void getNewsList(String jwtToken){
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + jwtToken);

        String url = "https://signal.service.example/api/news/list";
        setHttps(); // https认证
        OkHttpUtils.postString()
                .url(url)
                .content("")
                .headers(headers)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "Request onError : " + e.toString());
                        // The failure is passed on with the exception text, e.g. a timeout
                        // message, rather than with a server message.
                        mgetNewsListPresenter.getNewsListFail(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // The body must be a JSON object, else a JSONException is thrown.
                            JSONObject json = new JSONObject(response);
                            // A reply with no type, a success without msg, or any type other than
                            // success or fail reaches no presenter method.
                            if (json.has("type")) {
                                String type = json.getString("type");
                                if (type.equals("success")) {
                                    if (json.has("msg")) {
                                        String msg = json.getString("msg");
                                        Log.i(TAG, "msg = " + msg);

                                        // msg must hold a JSON array, either inline or as a
                                        // string. Anything else throws and is reported as a
                                        // failure with the exception text.
                                        JSONArray jsonArray = new JSONArray(msg);
                                        if (newsList.size() > 0 ){
                                            newsList.clear();
                                        }
                                        for (int i=0; i<jsonArray.length(); i++)  {
                                            // Each element is turned back into text and parsed as
                                            // an object. A non-object element, such as a number,
                                            // throws and fails the whole list.
                                            String str = jsonArray.get(i).toString();
                                            JSONObject jsonObject = new JSONObject(str);
                                            NewsInfo newsInfo = new NewsInfo();

                                            // Each key is optional, and a missing key leaves the
                                            // NewsInfo default.
                                            if (jsonObject.has("F_Id")) {
                                                newsInfo.setF_Id(jsonObject.getString("F_Id"));
                                            }
                                            if (jsonObject.has("F_Type")) {
                                                newsInfo.setF_Type(jsonObject.getString("F_Type"));
                                            }
                                            if (jsonObject.has("F_Title")) {
                                                newsInfo.setF_Title(jsonObject.getString("F_Title"));
                                            }
                                            if (jsonObject.has("F_MainBody")) {
                                                newsInfo.setF_MainBody(jsonObject.getString("F_MainBody"));
                                            }
                                            if (jsonObject.has("F_LinkURL")) {
                                                newsInfo.setF_LinkURL(jsonObject.getString("F_LinkURL"));
                                            }
                                            if (jsonObject.has("F_ImageUrl")) {
                                                newsInfo.setF_ImageUrl(jsonObject.getString("F_ImageUrl"));
                                            }
                                            if (jsonObject.has("F_CreatorTime")) {
                                                newsInfo.setF_CreatorTime(jsonObject.getString("F_CreatorTime"));
                                            }
                                            if (jsonObject.has("F_Container")) {
                                                newsInfo.setF_Container(jsonObject.getString("F_Container"));
                                            }
                                            newsList.add(newsInfo);
                                        }

                                        // post success
                                        mgetNewsListPresenter.getNewsListSuccess(newsList);
                                    }

                                } else if (type.equals("fail")) {

                                    // A fail reply without msg is passed on as an empty string.
                                    String msg = json.has("msg") ? json.getString("msg") : "";
                                    // post fail
                                    mgetNewsListPresenter.getNewsListFail(msg);
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are printed and reported with the exception text.
                            e.printStackTrace();
                            mgetNewsListPresenter.getNewsListFail(e.toString());
                        }
                    }
                });
    }
}
