// Stand-in for the plug-in SDK's stream helpers.
package com.torrotix.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class IO {

    private IO() {
    }

    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing is best effort
            }
        }
    }

    public static Reader reader(InputStream in, Charset charset) {
        return new InputStreamReader(in, charset);
    }

    public static Charset utf8() {
        return StandardCharsets.UTF_8;
    }

    public static void copy(Reader reader, Appendable out) throws IOException {
        char[] buffer = new char[8192];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            out.append(new String(buffer, 0, count));
        }
    }
}
