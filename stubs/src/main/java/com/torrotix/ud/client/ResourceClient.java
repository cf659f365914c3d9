// Stand-in for the deployment server's resource client SDK (the plug-in only builds it).
package com.torrotix.ud.client;

import java.net.URI;

public class ResourceClient extends UDRestClient {

    public ResourceClient(URI url, String user, String password) {
        super(url, user, password);
    }
}
