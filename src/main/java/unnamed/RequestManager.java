/*
 * Sends the shopping module's network calls through the app's shared Volley queue. Four public
 * wrappers choose GET or POST and how the answer reaches a DataManager, by tag or through a
 * ResponseCallback, with an optional cache key. All share send, which turns parameters into a JSON
 * body, tags the request with the manager's key, parses the reply into ResponseBase with the given
 * type and turns failures into a failed ResponseBase. uploadFiles is separate: a blocking
 * multipart POST over Commons HttpClient.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lanlelio.android.sixcity.datacenter.DataManager;
import com.lanlelio.android.sixcity.model.ResponseBase;
import com.selratec.app.SelratecApp;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物模块的网络请求：GET 只用于抓取商品，其余为 POST JSON；整个应答按给定类型解析成 ResponseBase。
 */
public class RequestManager {

    private static final String BASE_URL = "https://api.shop.example/";
    private static RequestManager instance;
    private Context context;

    /**
     * Lazily creates the one instance; each call replaces the stored context with the application
     * context, so the singleton holds no Activity.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * send tags each request with its DataManager's key, so passing that key cancels all of that
     * manager's pending requests.
     */
    public static void cancelAll(String tag) {
        SelratecApp.getInstance().getRequestQueue().cancelAll(tag);
    }

    public void getRequest(String url, final DataManager manager, Type type, final String tag) {
        send(Request.Method.GET, url, manager, type, null, new Callback() {
            public void done(ResponseBase response) {
                manager.onResponse(response, tag, null);
            }
        });
    }

    public void postRequest(String url, final DataManager manager, Type type, Map<String, Object> params,
                            final String tag, final String cacheKey) {
        send(Request.Method.POST, url, manager, type, params, new Callback() {
            public void done(ResponseBase response) {
                manager.onResponse(response, tag, cacheKey);
            }
        });
    }

    public void getRequestCallback(String url, final DataManager manager, Type type, final String cacheKey,
                                   final DataManager.ResponseCallback callback) {
        send(Request.Method.GET, url, manager, type, null, new Callback() {
            public void done(ResponseBase response) {
                manager.onResponseWithCallback(response, callback, cacheKey);
            }
        });
    }

    public void postRequestCallback(String url, final DataManager manager, Type type, Map<String, Object> params,
                                    final DataManager.ResponseCallback callback) {
        send(Request.Method.POST, url, manager, type, params, new Callback() {
            public void done(ResponseBase response) {
                manager.onResponseWithCallback(response, callback, null);
            }
        });
    }

    /**
     * 同步上传文件（multipart），须在子线程调用，返回服务器的原始 JSON。
     */
    public String uploadFiles(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        Protocol.registerProtocol("https", new Protocol("https", new TrustAllSocketFactory(), 443));
        // This URL goes through SelratecApp.serverUrl, while send uses BASE_URL plus url as is.
        PostMethod post = new PostMethod(SelratecApp.serverUrl(BASE_URL + url));
        try {
            List<Part> parts = new ArrayList<Part>();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    parts.add(new StringPart(entry.getKey(), entry.getValue(), "UTF-8"));
                }
            }
            // files must not be null, since its entries are read without a check; params may be
            // null.
            for (Map.Entry<String, File> entry : files.entrySet()) {
                parts.add(new FilePart(entry.getKey(), entry.getValue()));
            }
            post.setRequestEntity(new MultipartRequestEntity(parts.toArray(new Part[parts.size()]), post.getParams()));
            // Blocks until the server answers, so it must run off the main thread; the body is
            // returned whatever the status code.
            new HttpClient().executeMethod(post);
            return post.getResponseBodyAsString();
        } finally {
            // Runs even when executeMethod throws, so the connection is released on every path.
            post.releaseConnection();
        }
    }

    private interface Callback {
        void done(ResponseBase response);
    }

    private void send(int method, String url, DataManager manager, final Type type, Map<String, Object> params,
                      final Callback callback) {
        // Serialized once when the request is built; null when there are no parameters, which
        // sends no body.
        final String body = params == null ? null : new Gson().toJson(params);
        StringRequest request = new StringRequest(method, BASE_URL + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String rs) {
                ResponseBase response = null;
                try {
                    // A parse failure is only logged and falls through to the fallback answer
                    // below.
                    response = GsonUtil.fromJson(rs, type);
                } catch (RuntimeException e) {
                    Logger.printDebug(e);
                }
                // A thrown parse error or a null result both become a failed answer with code -1
                // and the err_data text, so the callback never gets null here.
                callback.done(response != null ? response
                        : new ResponseBase(-1, false, context.getString(ResIds.Strings.err_data)));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are mapped by ErrorInfo into the code and message of a failed
                // answer.
                ErrorInfo info = ErrorInfo.fromError(error, context);
                callback.done(new ResponseBase(info.code, false, info.message));
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // UTF-8 to match the declared content type; null means no body is sent.
                return body == null ? null : body.getBytes(java.nio.charset.Charset.forName("UTF-8"));
            }
        };
        request.setTag(manager.getKey());
        // 15-second timeout and zero retries, so Volley never sends a timed-out POST a second
        // time.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelratecApp.getInstance().getRequestQueue().add(request);
    }
}
