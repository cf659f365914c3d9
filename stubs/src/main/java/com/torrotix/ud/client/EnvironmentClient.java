// Stand-in for the deployment server's environment client SDK: asks the server to list or remove a
// component's versions in an environment of an application.
package com.torrotix.ud.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;

@SuppressWarnings("deprecation")
public class EnvironmentClient extends UDRestClient {

    public EnvironmentClient(URI url, String user, String password) {
        super(url, user, password);
    }

    public JSONArray deleteAllVersions(String environment, String application, String component, boolean delete)
            throws IOException, JSONException, URISyntaxException {
        return post("/cli/environment/removeAllVersions", environment, application, component, delete);
    }

    public JSONArray deleteRedundantVersions(String environment, String application, String component, boolean delete)
            throws IOException, JSONException, URISyntaxException {
        return post("/cli/environment/removeRedundantVersions", environment, application, component, delete);
    }

    private JSONArray post(String path, String environment, String application, String component, boolean delete)
            throws IOException, JSONException, URISyntaxException {
        URI uri = new URIBuilder(url.toString() + path).addParameter("environment", environment)
                .addParameter("application", application).addParameter("component", component)
                .addParameter("delete", String.valueOf(delete)).build();
        try (DefaultHttpClient client = createHttpClient(user, password, false)) {
            HttpResponse response = client.execute(new HttpPost(uri));
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("Server answered " + response.getStatusLine() + ": " + body);
            }
            return new JSONArray(body);
        }
    }
}
