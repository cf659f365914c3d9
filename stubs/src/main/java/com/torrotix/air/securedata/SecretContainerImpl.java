// Stand-in for the plug-in SDK's holder of the properties secret.
package com.torrotix.air.securedata;

public class SecretContainerImpl implements SecretContainer {

    private final byte[] secret;

    public SecretContainerImpl(byte[] secret) {
        this.secret = secret.clone();
    }

    @Override
    public byte[] get() {
        return secret.clone();
    }
}
