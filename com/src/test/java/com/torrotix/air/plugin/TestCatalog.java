/*
 * Helpers that tests share: choosing the catalog folder, allocating, writing and reading datasets
 * through jzos, copying XML fixtures in a chosen encoding, building Properties from pairs, and
 * capturing what a step prints. use sets a JVM-wide system property, so it holds for every later
 * call in that JVM until it is set again.
 */
package com.torrotix.air.plugin;

import com.ibm.jzos.RecordReader;
import com.ibm.jzos.RecordWriter;
import com.ibm.jzos.ZFile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Points the datasets stand-in at a test's own catalog folder and fills it through the jzos API. */
public final class TestCatalog {

    private TestCatalog() {
    }

    public static void use(Path folder) {
        // A system property is global, so tests in the same JVM share the folder last set here.
        System.setProperty("zos.catalog", folder.toString());
    }

    /** Allocates a new dataset, e.g. allocate("A.PDS", "dsorg(po) recfm(f,b) lrecl(80)"). */
    public static void allocate(String dsn, String attributes) {
        // A fresh DD name is allocated and then freed, so the new dataset stays cataloged while no
        // DD stays allocated.
        String dd = ZFile.allocDummyDDName();
        ZFile.bpxwdyn("alloc fi(" + dd + ") da(" + dsn + ") new " + attributes + " catalog");
        ZFile.bpxwdyn("free fi(" + dd + ")");
    }

    public static void write(String dsn, String... records) throws Exception {
        // Each string becomes one record in the default charset; the dataset name is given quoted,
        // so no prefix is added to it.
        RecordWriter writer = RecordWriter.newWriter("//'" + dsn + "'", 1);
        for (String record : records) {
            byte[] bytes = record.getBytes(Charset.defaultCharset());
            writer.write(bytes, 0, bytes.length);
        }
        writer.close();
    }

    public static List<String> read(String dsn) throws Exception {
        RecordReader reader = RecordReader.newReader("//'" + dsn + "'", 1);
        List<String> records = new ArrayList<>();
        // The buffer is sized to the record length; read returns a negative count at end of data.
        byte[] buffer = new byte[reader.getLrecl()];
        for (int length; (length = reader.read(buffer)) >= 0; ) {
            records.add(new String(buffer, 0, length, Charset.defaultCharset()));
        }
        reader.close();
        return records;
    }

    /** Copies a file of src/test/resources/manifest to the target, in the encoding its XML declaration then names. */
    public static Path fixture(String name, Path target, String encoding) throws Exception {
        String xml;
        try (java.io.InputStream in = TestCatalog.class.getResourceAsStream("/manifest/" + name)) {
            // The resource is read as UTF-8 and only the exact text encoding="UTF-8" is rewritten,
            // so the declaration matches the bytes written below.
            xml = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replace("encoding=\"UTF-8\"", "encoding=\"" + encoding + "\"");
        }
        java.nio.file.Files.createDirectories(target.getParent());
        // Written in the named encoding; for example, with "IBM-1047" the declaration and the
        // bytes both become that EBCDIC code page.
        return java.nio.file.Files.write(target, xml.getBytes(Charset.forName(encoding)));
    }

    public static Properties properties(String... keysAndValues) {
        Properties properties = new Properties();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // the last key looks for its value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    /** Runs a step, returning what it printed; the step's return code goes into code[0]. */
    public static String printed(int[] code, Callable<Integer> step) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // The code goes into the array because the method's own result is the printed text;
            // System.out is restored even when the step throws.
            code[0] = step.call();
        } finally {
            System.setOut(original);
        }
        return captured.toString();
    }
}
