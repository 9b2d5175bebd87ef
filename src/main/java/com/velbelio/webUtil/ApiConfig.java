/*
 * Singleton holding static host strings, which hands user, token, signing and base URL over to
 * NetWebManager. getCommonParams signs an empty RequestTask and returns NetWebManager's common
 * parameters for it. post joins NetWebManager.baseUrl with a path. postForm sends the form through
 * HttpRequests, turns a null response into an IOException and returns the body text.
 */
package com.velbelio.webUtil;

import com.velbelio.model.User;

import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Hosts of the older screens (set by AppConfig.loadConfig) and the plain HTTP calls of
 * PaymentManager. Their requests reach the same server as NetWebManager's.
 */
public class ApiConfig {
    public static String host;
    public static String hostUrl;
    public static String phpHost;
    public static String newHost;
    public static String authHost;
    public static String alipayCallback;
    public static String alipayGateway;
    public static String wxCallback;
    /**
     * Empty: ApiClient hands its paths to NetWebManager, which puts its own baseUrl before them.
     */
    public static String baseUrl = "";

    private static ApiConfig instance;

    /**
     * synchronized, so two threads cannot each create an instance.
     */
    public static synchronized ApiConfig getInstance() {
        if (instance == null) {
            instance = new ApiConfig();
        }
        return instance;
    }

    public void setUser(User user) {
        NetWebManager.getInstance().setUser(user);
    }

    public void setToken(String token) {
        // Writes NetWebManager's static token field directly, so every user of that class sees the
        // new token.
        NetWebManager.userToken = token;
    }

    /**
     * The parameters NetWebManager adds to each request, signed with a fresh timestamp.
     */
    public Map<String, String> getCommonParams() {
        RequestTask task = new RequestTask();
        NetWebManager.getInstance().signRequest(task);
        return NetWebManager.getInstance().addCommonParams(task.params);
    }

    /**
     * Posts to a path of the app's server and returns the raw response text.
     */
    public String post(String path, Map<String, String> params) throws IOException {
        return postForm(NetWebManager.baseUrl + path, params);
    }

    public String postForm(String url, Map<String, String> params) throws IOException {
        Response response = HttpRequests.post(url, params);
        if (response == null) {
            throw new IOException("network error");
        }
        // An HTTP error status raises no exception here; its body text is returned like any other.
        return response.body().string();
    }
}
