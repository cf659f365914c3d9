// Stand-in for the plug-in SDK's Base64 codec.
package com.torrotix.air.securedata;

import java.util.Base64;

public class Base64Codec {

    public byte[] decodeFromString(String text) {
        return Base64.getDecoder().decode(text.trim());
    }
}
