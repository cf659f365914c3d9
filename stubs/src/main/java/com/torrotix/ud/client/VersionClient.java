// Stand-in for the deployment server's version client SDK: fetches one file of a component version.
package com.torrotix.ud.client;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class VersionClient extends UDRestClient {

    public VersionClient(URI url, String user, String password) {
        super(url, user, password);
    }

    public void downloadFile(String component, String version, String filePath, File target) throws IOException, URISyntaxException {
        URI uri = new URIBuilder(url.toString() + "/cli/version/file").addParameter("component", component)
                .addParameter("version", version).addParameter("path", filePath).build();
        try (DefaultHttpClient client = createHttpClient(user, password, false)) {
            HttpResponse response = client.execute(new HttpGet(uri));
            byte[] body = EntityUtils.toByteArray(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("Server answered " + response.getStatusLine() + ": " + new String(body, "UTF-8"));
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), body);
        }
    }
}
