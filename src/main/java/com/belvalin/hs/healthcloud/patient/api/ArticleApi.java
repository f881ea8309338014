/*
 * Builds a SignedWeatherRequest for each article endpoint and sends it through an HttpClient,
 * handing the result to the caller's callback. Most calls read the current user's uid from
 * UserManager when they run, so a user must be set first. searchArticles and getHotWords send no
 * uid.
 */
package com.belvalin.hs.healthcloud.patient.api;

import com.belvalin.hs.healthcloud.common.net.RequestCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

/**
 * 文章API接口
 */
public class ArticleApi {

    /**
     * Created in the constructor and used by every call on this instance except
     * toggleFavoriteArticle, which builds its own client.
     */
    private HttpClient client;

    public ArticleApi() {
        client = new HttpClient();
    }

    /**
     * 获取文章类别;
     *
     * @param callback 结果
     */
    public void getArticleCategories(RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        String uid = UserManager.getInstance().getCurrentUser().uid;
        request.addQueryParam("uid", uid);

        String url = "https://www.health-portal.example/neohealthcloud-user/api/article/articleCategoty";
        client.get(url, request, callback);
    }

    /**
     * 收藏或取消收藏文章
     *
     * @param id         文章ID
     * @param articleUrl 文章URL
     */
    public void toggleFavoriteArticle(String id, String articleUrl, RequestCallback callback) {
        // Sends uid, id and articleurl as form fields with POST. The same call serves both adding
        // and removing a favorite; which one happens is not chosen here.
        SignedWeatherRequest req = new SignedWeatherRequest();
        req.addFormParam("uid", UserManager.getInstance().getCurrentUser().uid);
        req.addFormParam("id", id);
        req.addFormParam("articleurl", articleUrl);

        String url = "https://www.health-portal.example/neohealthcloud-user/api/articleFavorite/addDel";
        HttpClient httpClient = new HttpClient();
        httpClient.post(url, req, callback);
    }


    /**
     * 获取文章列表
     *
     * @param categoryId 文章分类ID
     * @param options    请求参数
     * @param callback   请求回调
     */
    public void getArticleList(String categoryId, Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        String uid = UserManager.getInstance().getCurrentUser().uid;
        request.addQueryParam("uid", uid);
        // The caller's options go in after uid and before cat_id.
        request.addParams(options);
        request.addQueryParam("cat_id", categoryId);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/article/articleList";
        client.get(url, request, callback);
    }

    /**
     * 获取收藏文章列表
     *
     * @param options  请求参数
     * @param callback 请求回调
     */
    public void getFavoriteArticles(Map<String, String> options, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        String uid = UserManager.getInstance().getCurrentUser().uid;
        request.addQueryParam("uid", uid);
        // A null options map is skipped, so only the uid is sent.
        if (options != null) {
            request.addParams(options);
        }
        String url = "https://www.health-portal.example/neohealthcloud-user/api/articleFavorite/list";
        client.get(url, request, callback);
    }

    /**
     * 搜索文章
     *
     * @param options  请求参数
     * @param keywords 搜索关键字
     * @param callback 回调
     */
    public void searchArticles(Map<String, String> options, String keywords, RequestCallback callback) {
        SignedWeatherRequest request = new SignedWeatherRequest();
        // No uid here; only the caller's options and the search word are sent.
        request.addParams(options);
        request.addQueryParam("word", keywords);
        String url = "https://www.health-portal.example/neohealthcloud-user/api/article/searchArticle";
        client.get(url, request, callback);
    }

    /**
     * 获取热搜关键词
     *
     * @param callback 回调
     */
    public void getHotWords(RequestCallback callback) {
        // No parameters are added before the GET.
        SignedWeatherRequest request = new SignedWeatherRequest();
        String url = "https://www.health-portal.example/neohealthcloud-user/api/article/getHotWords";
        client.get(url, request, callback);
    }
}
