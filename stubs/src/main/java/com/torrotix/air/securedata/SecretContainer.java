// Stand-in for the plug-in SDK's holder of the properties secret.
package com.torrotix.air.securedata;

public interface SecretContainer {

    byte[] get();
}
