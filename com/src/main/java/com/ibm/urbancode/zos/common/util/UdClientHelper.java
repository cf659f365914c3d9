/*
 * Builds server REST clients that share one web URL and one token-based credential pair, both read
 * from the environment when the class loads.
 */
package com.ibm.urbancode.zos.common.util;

import com.torrotix.ud.client.EnvironmentClient;
import com.torrotix.ud.client.ResourceClient;
import com.torrotix.ud.client.VersionClient;

import java.net.URI;
import java.net.URISyntaxException;

public class UdClientHelper {
    // We are passing the token in the UD_PASS field
    public static final String UD_USER = "PasswordIsAuthToken";
    /**
     * Embeds the AUTH_TOKEN value in a JSON object string that is sent as the password, paired
     * with the fixed user name above.
     */
    public static final String UD_PASS = "{\"token\" : \"" + System.getenv("AUTH_TOKEN") + "\"}";
    public static final String WEB_URL = System.getenv("AH_WEB_URL");
    
    /**
     * Each call builds a new client; new URI throws URISyntaxException when AH_WEB_URL is
     * malformed.
     */
    public static ResourceClient getResourceClient() throws URISyntaxException {
        return new ResourceClient(new URI(WEB_URL), UdClientHelper.UD_USER, UdClientHelper.UD_PASS);
    }
    
    public static VersionClient getVersionClient() throws URISyntaxException {
        return new VersionClient(new URI(WEB_URL), UdClientHelper.UD_USER, UdClientHelper.UD_PASS);
    }

    public static EnvironmentClient getEnvironmentClient() throws URISyntaxException {
        return new EnvironmentClient(new URI(WEB_URL), UdClientHelper.UD_USER, UdClientHelper.UD_PASS);
    }
    
}
