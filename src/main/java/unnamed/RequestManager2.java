/*
 * Builds Volley requests in three calling styles and adds them to the application's shared request
 * queue. requestString sends a plain GET and hands the raw UTF-8 body to a DataCallback;
 * requestJson sends a JSON body with any HTTP method and requestApi sends a GET to a fixed API
 * base with query parameters, and both decode the reply into a caller-given type for
 * DataManager.onResponse. Each method first installs the default HTTPS socket factory and turns
 * off retries; the latter two also send a stored user's token as Authorization. Failures arrive as
 * a ResponseBase built with false, carrying an ErrorInfo message in the latter two.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.selratec.app.SelratecApp;
import com.selratec.app.R;
import com.selratec.app.datacenter.DataManager;
import com.selratec.app.model.ResponseBase;
import com.selratec.app.model.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager2 {


    private static String logTag = "RequestManager";

    /**
     * Created lazily by the first getInstance call and kept for the process; the request methods
     * keep no per-call state in it.
     */
    private static RequestManager2 instance;

    public static RequestManager2 getInstance() {

        if (instance == null) {
            instance = new RequestManager2();
        }
        return instance;
    }

    public void requestString(String url, final DataManager.DataCallback callback, final String tag) {

        // 响应成功
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String rs) {

                handleResponse(rs);
            }

            public void handleResponse(String rs) {

                Logger.printDebug("onResponse" + "==>" + rs);

                // An empty body returns here without calling the callback, so the caller gets
                // neither success nor failure for that request.
                if (TextUtils.isEmpty(rs)) {
                    return;
                }

                ResponseBase requestResult = new ResponseBase(true, "");
                requestResult.setData(rs);

                if (callback != null) {
                    callback.onResult(requestResult, tag);
                }
            }
        };

        // 响应失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The same network-error toast is shown for every failure kind before failure is
                // reported with an empty message.
                StringUtils.showToastResource(SelratecApp.getInstance(), R.string.sixcity_err_network);

                if (callback != null) {
                    callback.onResult(new ResponseBase(false, ""), tag);
                }
            }
        };

        Logger.logDebug("Request Url===", url);

        TrustAllManager.installDefaultSslSocketFactory();

        // 使用 GET 方法请求
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            // Decodes the body as UTF-8 whatever charset the headers state, while keeping the
            // parsed cache headers so Volley can still cache the reply.
            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    e.printStackTrace();
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // 设置重试时间
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above has a zero initial timeout and zero retries, so a failed
        // attempt goes straight to errorListener.
        SelratecApp.getInstance().getRequestQueue().add(request);
    }

    public void requestJson(String apiUrl, final String apiName, final DataManager dataManager,
                            final Type type, Map<String, Object> params, final String tag, final String key, int method) {

        // apiName is appended to apiUrl as is, so apiUrl must already end with any separating
        // slash.
        final String url = apiUrl+apiName;
        Logger.logDebug("Request Url==", url);

        // 请求响应成功
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {

                handleResponse(json);
            }

            public void handleResponse(JSONObject json) {

                if (TextUtils.isEmpty(json.toString())) {
                    return;
                }

                Logger.logDebug("onResponse TAG==", tag);
                Logger.logDebug("onResponse==>", json.toString());

                ResponseBase responseBase = new ResponseBase();
                // GsonUtil returns null for "{}", unparseable text or a type mismatch, so data can
                // be null while success is still true; the raw JSON text stays available in
                // result.
                responseBase.setData(GsonUtil.fromJson(json.toString(), type));
                responseBase.setResult(json.toString());
                responseBase.setSuccess(true);

                if (dataManager != null) {
                    // tag and key are the values this call received, passed back unchanged.
                    dataManager.onResponse(responseBase, tag, key);
                }
            }
        };

        // 请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Without a DataManager there is no receiver, so the failure is dropped.
                if (dataManager == null) {
                    return;
                }

                Context context = dataManager.getContext();
                // Falls back to the application context when the DataManager has none, so string
                // lookups still work.
                if (context == null) {
                    context = SelratecApp.getInstance();
                }
                String msg = context.getString(R.string.sixcity_err_request);

                // The generic request-failure string stays only when no error object was given;
                // otherwise ErrorInfo picks a message by error class.
                if(null != error) {
                    ErrorInfo errorInfo = ErrorInfo.fromError(error, context);
                    msg = errorInfo.message;
                }

                ResponseBase responseBase = new ResponseBase<>(false, msg);
                dataManager.onResponse(responseBase, tag, key);
            }
        };

        TrustAllManager.installDefaultSslSocketFactory();

        Logger.logDebug("PARAMS===", StringUtils.toJson(params));

        // The params map is serialised into the JSON request body.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(method, url, new JSONObject(params), listener,
                errorListener) {

            @Override
            public Map<String, String> getHeaders() {

                // 设置请求头
                Map<String, String> headers = new HashMap<>();
                // The user is read from stored preferences each time Volley asks for headers, so a
                // login or logout after queuing is still reflected.
                User user = PrefStore.loadUser();
                if (user != null) {
                    headers.put("Authorization", user.getAuthorize_token());
                }
                return headers;
            }
        };
        if (dataManager != null) {
            // Tagging with the DataManager's tag lets all its pending requests be cancelled
            // together through the queue's cancelAll.
            jsonRequest.setTag(dataManager.getTag());
        }
        // 设置重试时间
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelratecApp.getInstance().getRequestQueue().add(jsonRequest);
    }

    public void requestApi(final String apiName, final DataManager dataManager, Map<String, Object> params, final Type type, final String tag) {

        // The URL is the fixed API base, then apiName, then the query string
        // StringUtils.toQueryString builds from params; nothing is sent in a body.
        final String url = "https://www.shopapp.example/api/"+apiName+ StringUtils.toQueryString(params);

        Logger.logDebug("Request Params===", url);

        // 请求响应成功
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String rs) {

                handleResponse(rs);
            }

            public void handleResponse(String rs) {

                if (TextUtils.isEmpty(rs)) {
                    return;
                }
                Logger.logDebug("onResponse TAG===", tag);
                Logger.logDebug("onResponse==>", rs);

                ResponseBase responseBase = new ResponseBase();
                Object object = GsonUtil.fromJson(rs, type);
                responseBase.setResult(rs);
                responseBase.setData(object);
                responseBase.setSuccess(true);

                if (dataManager != null) {
                    // requestApi has no key, so null goes in the key position.
                    dataManager.onResponse(responseBase, tag, null);
                }
            }
        };

        // 请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (dataManager == null) {
                    return;
                }

                Context context = dataManager.getContext();
                if (context == null) {
                    context = SelratecApp.getInstance();
                }

                String msg = context.getString(R.string.sixcity_err_request);
                if(null != error) {
                    ErrorInfo errorInfo = ErrorInfo.fromError(error, context);
                    msg = errorInfo.message;
                }

                ResponseBase requestResult = new ResponseBase(false, msg);
                dataManager.onResponse(requestResult, tag, null);
            }
        };

        TrustAllManager.installDefaultSslSocketFactory();

        // 使用 GET 方法请求
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() {

                // 设置请求头
                Map<String, String> headers = new HashMap<>();
                // Asks the server for JSON, although the reply is read as a string and parsed
                // afterwards by GsonUtil.
                headers.put("Accept", "application/json");
                User user = PrefStore.loadUser();
                if (user != null) {
                    headers.put("Authorization", user.getAuthorize_token());
                }
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {

                return super.parseNetworkResponse(response);
            }
        };

        if (dataManager != null) {
            request.setTag(dataManager.getTag());
        }
        // 设置重试时间
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelratecApp.getInstance().getRequestQueue().add(request);
    }
}
