// Stand-in for the deployment server's REST client SDK: builds an HTTP client that sends the given
// credentials with every request (preemptive basic authentication).
package com.torrotix.ud.client;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class UDRestClient {

    protected final URI url;
    protected final String user;
    protected final String password;

    public UDRestClient(URI url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static DefaultHttpClient createHttpClient(String user, String password, boolean trustAllCertificates) {
        DefaultHttpClient client = new DefaultHttpClient();
        String credentials = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        client.addRequestInterceptor((request, context) -> request.addHeader("Authorization", "Basic " + credentials));
        return client;
    }
}
