/*
 * Turns a Volley error into a numeric code and a user-facing message taken from string resources.
 * fromError tests the error's class in a fixed order: parse -6, timeout -1, server or auth failure
 * -2, network or no connection -3, anything else 0. For server errors the message is taken from
 * the response body when the status code allows it.
 */
package unnamed;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * HTTP 请求错误
 */
public class ErrorInfo {

    /**
     * Negative values mark a recognised error kind; 0 means none of the class checks matched.
     */
    public int code;
    public String message;

    private ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 将 Volley 的 VolleyError 转换成错误信息对象
     * @param error VolleyError
     * @return ErrorInfo
     */
    public static ErrorInfo fromError(Object error, Context context) {

        if (error instanceof ParseError) {
            return new ErrorInfo(-6,
                    context.getResources().getString(ResIds.Strings.err_data));
        }

        if (error instanceof TimeoutError) {
            return new ErrorInfo(-1, context.getResources().getString(ResIds.Strings.err_timeout));
        }

        if (isServerError(error)) {
            return new ErrorInfo(-2,  extractServerMessage(error, context));
        }

        if (isNetworkError(error)) {
            return new ErrorInfo(-3,
                    context.getResources().getString(ResIds.Strings.err_network));
        }

        return new ErrorInfo(0,
                context.getResources().getString(ResIds.Strings.err_request));
    }

    private static boolean isNetworkError(Object error) {
        return error instanceof NetworkError || error instanceof NoConnectionError;
    }

    private static boolean isServerError(Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    /**
     * Only called after isServerError is true, so the cast holds. For 401, 404 and 422 the body is
     * read as a JSON map and its "error" value returned, e.g. {"error":"Invalid token"} gives
     * Invalid token; if there is no such key or the body cannot be parsed, Volley's own message is
     * used. Other statuses, or no response at all, give the generic server-error string.
     */
    private static String extractServerMessage(Object error, Context context) {
        VolleyError verror = (VolleyError) error;
        NetworkResponse response = verror.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                case 401:
                case 404:
                case 422:
                    try {
                        String json = new String(response.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Object>>() {}.getType();
                        Map<String, Object> attribute = gson.fromJson(json, type);
                        if (attribute != null && attribute.containsKey("error")) {
                            // A structured error (e.g. the refused check-in's dates) stays JSON text.
                            Object value = attribute.get("error");
                            return value instanceof String ? (String) value : gson.toJson(value);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return verror.getMessage();
            }
        }
        return context.getResources().getString(ResIds.Strings.err_server);
    }
}
