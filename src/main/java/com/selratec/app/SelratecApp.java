package com.selratec.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import unnamed.PrefStore;

/**
 * The application: one Volley queue for both data layers, the count of live screens and sign-out.
 * The system property api.server (e.g. http://127.0.0.1:8089) points every request at that server.
 */
public class SelratecApp extends Application {

    private static SelratecApp instance;

    public int activityCount = 0;
    private final Map<String, Activity> activities = new HashMap<>();
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SelratecApp getInstance() {
        return instance;
    }

    public static SelratecApp getApplication() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public void removeActivity(String simpleName) {
        activities.remove(simpleName);
    }

    /** Forgets the signed-in user, so requireLogin asks again. */
    public void logout() {
        PrefStore.removeObject("KEY_USERINFO");
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return serverUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /** The url with the scheme, host and port of api.server when that is set, else unchanged. */
    public static String serverUrl(String url) {
        String server = System.getProperty("api.server");
        if (server == null) {
            return url;
        }
        Uri target = Uri.parse(server);
        return Uri.parse(url).buildUpon().scheme(target.getScheme())
                .encodedAuthority(target.getEncodedAuthority()).build().toString();
    }
}
