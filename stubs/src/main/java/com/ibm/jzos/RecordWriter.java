// Stand-in for the record writer of the com.ibm.jzos classes: writes one record a line into the stand-in
// catalog's dataset file; fixed records are padded to LRECL; a record longer than the format allows, or a flush or close after close, throws.
package com.ibm.jzos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

public class RecordWriter {

    private final File file;
    private final int lrecl;
    private final String recfm;
    private final ByteArrayOutputStream records = new ByteArrayOutputStream();
    private boolean closed;

    private RecordWriter(File file, Properties attrs) {
        this.file = file;
        this.lrecl = Integer.parseInt(attrs.getProperty("LRECL"));
        this.recfm = attrs.getProperty("RECFM");
    }

    /**
     * The flags are ignored, so every save replaces the file whole, whereas JZOS honours the
     * disposition they give.
     */
    public static RecordWriter newWriter(String name, int flags) throws ZFileException {
        String[] parsed = Catalog.parse(name);
        return new RecordWriter(Catalog.records(parsed[0], parsed[1]), Catalog.attrs(parsed[0]));
    }

    public void write(byte[] bytes, int offset, int length) throws ZFileException {
        int limit = recfm.startsWith("V") ? lrecl - 4 : recfm.startsWith("U") ? Integer.MAX_VALUE : lrecl;
        if (length > limit) {
            throw new ZFileException("Record of " + length + " bytes is longer than the " + limit + " bytes of " + file.getName());
        }
        records.write(bytes, offset, length);
        for (int pad = length; recfm.startsWith("F") && pad < lrecl; pad++) {
            records.write(' ');
        }
        records.write('\n');
    }

    public void flush() throws ZFileException {
        save();
    }

    public void close() throws ZFileException {
        save();
        closed = true;
    }

    private void save() throws ZFileException {
        if (closed) {
            throw new ZFileException(file.getName() + " is closed");
        }
        try {
            Files.write(file.toPath(), records.toByteArray());
        } catch (IOException e) {
            throw new ZFileException("Cannot write " + file + ": " + e.getMessage());
        }
    }
}
