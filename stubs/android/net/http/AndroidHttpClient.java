/*
 * Stand-in for android.net.http.AndroidHttpClient, the HTTP client that Android once bundled and
 * no longer ships (android-all 15 lacks it). It keeps the members the app calls and hands each
 * request to the served Apache HttpClient 4.5 (DefaultHttpClient).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient client;

    private AndroidHttpClient(String userAgent) {
        // Only the user agent is set here, unlike the platform client, which also set its own
        // socket timeouts and turned redirect following off.
        client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }

    /**
     * A new client that sends userAgent with each request.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /**
     * Releases the connections; the client is not used afterwards.
     */
    public void close() {
        client.getConnectionManager().shutdown();
    }
}
