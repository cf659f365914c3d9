// Stand-in for the record reader of the com.ibm.jzos classes: one record a line of the stand-in catalog's
// dataset file; fixed records come back padded to LRECL.
package com.ibm.jzos;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class RecordReader {

    private final byte[] data;
    private final int lrecl;
    private final boolean fixed;
    private int position;

    private RecordReader(byte[] data, Properties attrs) {
        this.data = data;
        this.lrecl = Integer.parseInt(attrs.getProperty("LRECL"));
        this.fixed = attrs.getProperty("RECFM").startsWith("F");
    }

    /**
     * The flags are ignored here; in JZOS they choose how the dataset is opened, such as with a
     * shared or old disposition.
     */
    public static RecordReader newReader(String name, int flags) throws ZFileException {
        String[] parsed = Catalog.parse(name);
        try {
            return new RecordReader(Files.readAllBytes(Catalog.records(parsed[0], parsed[1]).toPath()), Catalog.attrs(parsed[0]));
        } catch (IOException e) {
            throw new ZFileException("Cannot open " + name + ": " + e.getMessage());
        }
    }

    public int getLrecl() {
        return lrecl;
    }

    public int read(byte[] buffer) throws ZFileException {
        if (position >= data.length) {
            return -1;
        }
        int end = position;
        while (end < data.length && data[end] != '\n') {
            end++;
        }
        int length = Math.min(end - position, buffer.length);
        System.arraycopy(data, position, buffer, 0, length);
        position = end + 1;
        if (fixed && length < Math.min(lrecl, buffer.length)) {
            byte[] blanks = " ".getBytes(java.nio.charset.Charset.defaultCharset());
            Arrays.fill(buffer, length, Math.min(lrecl, buffer.length), blanks[0]);
            length = Math.min(lrecl, buffer.length);
        }
        return length;
    }

    public void close() throws ZFileException {
        // the records were read at open
    }
}
