// Stand-in for the platform's android.net.http.AndroidHttpClient, which left the SDK in API 23
// (it lives on only in the org.apache.http.legacy library). RequestManager names it on a branch
// for API levels below 9; here it is a DefaultHttpClient carrying the given user agent.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
