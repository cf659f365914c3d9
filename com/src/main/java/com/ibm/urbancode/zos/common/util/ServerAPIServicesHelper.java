/*
 * Sends zInventory data to the server's REST CLI endpoint, either by posting deployment data or by
 * posting a rollback request with query parameters. Each call opens its own HTTP client with the
 * token credentials and web URL from UdClientHelper and closes it when done. Both calls hand their
 * request to one shared invoker that accepts only status 204 as success. Any other status becomes
 * a ZInventoryException carrying the status code, the reason phrase and the response body.
 */
package com.ibm.urbancode.zos.common.util;

import com.ibm.torrotix.zos.zinventory.ZInventoryException;
import com.torrotix.commons.util.IO;
import com.torrotix.ud.client.UDRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerAPIServicesHelper {
    private static final int SUCCESS_CODE = 204;

    private static final String ZINVENTORY_BASE_PATH = "/cli/zInventory";
    private static final String ROLLBACK_PATH = "/rollback";

    /**
     * Posts requestBody unchanged as a string entity to WEB_URL/cli/zInventory.
     */
    public void addDeploymentDataToZInventoryTable(String requestBody) throws IOException, URISyntaxException {
        try (DefaultHttpClient httpClient = 
                    UDRestClient.createHttpClient(UdClientHelper.UD_USER, UdClientHelper.UD_PASS, false)) {

            URI uri = new URI(UdClientHelper.WEB_URL + ZINVENTORY_BASE_PATH);
            
            HttpPost method = new HttpPost(uri);
            method.setEntity(new StringEntity(requestBody));

            invokeMethod(method, httpClient);
        }
    }
    
    /**
     * Sends no body; the params become URL query parameters on WEB_URL/cli/zInventory/rollback.
     */
    public void rollbackDataInZInventoryTable(List<NameValuePair> params) throws URISyntaxException, IOException {
        try (DefaultHttpClient httpClient = 
                    UDRestClient.createHttpClient(UdClientHelper.UD_USER, UdClientHelper.UD_PASS, false)) {
            
            URI uri = new URIBuilder(UdClientHelper.WEB_URL + ZINVENTORY_BASE_PATH + ROLLBACK_PATH)
                            .addParameters(params)
                            .build();
    
            HttpPost method = new HttpPost(uri);
    
            invokeMethod(method, httpClient);
        }
    }

    /**
     * Reads the response entity in full as UTF-8 text; a null content stream gives an empty
     * string.
     */
    private String getBody(CloseableHttpResponse response) throws IOException {
        StringBuilder builder = new StringBuilder();

        InputStream body = response.getEntity().getContent();
        if (body != null) {
            try (
                    Reader reader = IO.reader(body, IO.utf8())) {

                IO.copy(reader, builder);
            }
        }

        return builder.toString();
    }
    
    /**
     * Status 204 is the only success. Any other code, 200 included, throws, and the server's body
     * is appended to the message to help diagnose the failure.
     */
    private void invokeMethod(HttpRequestBase request, DefaultHttpClient httpClient) throws IOException {
        CloseableHttpResponse response = httpClient.execute(request);

        if (response.getStatusLine().getStatusCode() != SUCCESS_CODE) {
            throw new ZInventoryException("Status code - " + response.getStatusLine().getStatusCode() + "\n" + "Reason phrase"
                            + response.getStatusLine().getReasonPhrase() + "\n" + getBody(response));
        } else {
            System.out.println("Added Data to ZInventory");
        }
    }
}
