package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the framework class android.net.http.AndroidHttpClient, which left the platform
 * (API 23) and is not in android-all 15. Only newInstance(String) is called (BitmapCacheManager,
 * on API levels below 9): an Apache HttpClient that sends the given user agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
