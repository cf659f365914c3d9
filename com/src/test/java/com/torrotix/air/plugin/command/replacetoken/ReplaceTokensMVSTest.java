/*
 * Runs ReplaceTokensMVS on a partitioned dataset in a fresh temporary catalog. Before each test,
 * APP.SRC gets 20-byte fixed records and three members: ONE with tokens, TWO without, and SKIP,
 * which inputs always excludes. Tests check the status and console text, the records read back,
 * and the ISPF statistics file kept beside a member. One test runs the command through Main in a
 * separate JVM to see its exit code.
 */
package com.torrotix.air.plugin.command.replacetoken;

import static com.torrotix.air.plugin.TestCatalog.allocate;
import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.read;
import static com.torrotix.air.plugin.TestCatalog.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.air.plugin.Main;
import com.torrotix.air.plugin.TestCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplaceTokensMVSTest {

    @TempDir
    Path catalog;

    private final int[] code = new int[1];

    @BeforeEach
    void fillCatalog() throws Exception {
        TestCatalog.use(catalog);
        allocate("'APP.SRC'", "dir(5) recfm(f,b) lrecl(20)");
        // ONE holds three matches, @HLQ@ twice and OLD once, which the first test counts as 3
        // occurrences in 1 file.
        write("APP.SRC(ONE)", "HLQ=@HLQ@", "OLD @HLQ@");
        write("APP.SRC(TWO)", "NOTHING HERE");
        write("APP.SRC(SKIP)", "@HLQ@");
    }

    /**
     * Tokens are @-delimited with no prefix; HLQ is set through envPropValues, and OLD becomes NEW
     * through explicitTokens.
     */
    private Properties inputs(String includes, String hlq, boolean wildcards, boolean failOnTruncate) {
        return TestCatalog.properties("includes", includes, "isWildCardAllowed", String.valueOf(wildcards),
                "failOnTruncate", String.valueOf(failOnTruncate), "excludes", "APP.SRC(SKIP)", "startDelimiter", "@",
                "endDelimiter", "@", "propertyPrefix", "", "envPropValues", "HLQ=" + hlq, "explicitTokens", "OLD->NEW");
    }

    @Test
    void replacesTokensInIncludedMembersLessExcludesAndKeepsTheirStatistics() throws Exception {
        String printed = printed(code, () -> new ReplaceTokensMVS(inputs("APP.SRC(*)", "PROD", true, false), new Properties()).execute());

        assertEquals(0, code[0], printed);
        assertTrue(printed.contains("Replaced 3 occurrences in 1 files."), printed);
        // Records keep the 20-byte length, so each is padded with blanks after replacement.
        assertEquals(List.of("HLQ=PROD            ", "NEW PROD            "), read("APP.SRC(ONE)"));
        assertEquals(List.of("@HLQ@               "), read("APP.SRC(SKIP)"));
        // Only the changed member ONE gets statistics, with its 2 lines; TWO, where nothing was
        // replaced, gets none.
        assertTrue(Files.readString(catalog.resolve("APP.SRC/ONE.ispfstats")).contains("CURLINES=2"));
        assertFalse(Files.exists(catalog.resolve("APP.SRC/TWO.ispfstats")));
    }

    @Test
    void truncationWarnsAndWildcardsNeedPermission() throws Exception {
        // HLQ=A.VERY.LONG.QUALIFIER is 25 bytes, 5 over the record length, so the line is cut and,
        // with failOnTruncate off, only a warning is given.
        String printed = printed(code, () -> new ReplaceTokensMVS(inputs("APP.SRC(ONE)", "A.VERY.LONG.QUALIFIER", false, false), new Properties()).execute());
        assertEquals(0, code[0]);
        assertTrue(printed.contains("Warning: line 1 of //'APP.SRC(ONE)' excceeds 20 bytes and will be truncated."), printed);
        assertEquals("HLQ=A.VERY.LONG.QUA", read("APP.SRC(ONE)").get(0).substring(0, 19));

        printed = printed(code, () -> new ReplaceTokensMVS(inputs("APP.SRC(*)", "X", false, false), new Properties()).execute());
        assertEquals(1, code[0]);
        assertTrue(printed.contains(" [Error] Set Allow Wildcard to true to use wildcard(*) in Include Data Sets."));
    }

    @Test
    void failOnTruncateFailsTheStep() throws Exception {
        // The child JVM reads its inputs from a file, here with failOnTruncate on.
        Path in = catalog.resolve("in.properties");
        try (var writer = Files.newBufferedWriter(in)) {
            inputs("APP.SRC(ONE)", "A.VERY.LONG.QUALIFIER", false, true).store(writer, null);
        }
        // ZOS_CATALOG is the variable Catalog.root falls back to when zos.catalog is unset, so the
        // child works in this test's folder.
        ChildJvm.Result result = ChildJvm.run(Main.class.getName(), Map.of("ZOS_CATALOG", catalog.toString()), null,
                "replacetoken.ReplaceTokensMVS", in.toString(), catalog.resolve("out.properties").toString());
        assertEquals(1, result.exitCode);
        assertTrue(result.output.contains("Failed for truncated."), result.output);
    }

    @Test
    void excludesWithSpacesAfterCommas() throws Exception {
        Properties inputs = inputs("APP.SRC(*)", "PROD", true, false);
        // A blank after the comma and a member that does not exist must not stop the run.
        inputs.setProperty("excludes", "APP.SRC(SKIP), APP.SRC(NONE)");
        String printed = printed(code, () -> new ReplaceTokensMVS(inputs, new Properties()).execute());
        assertEquals(0, code[0], printed);
        assertEquals("HLQ=PROD            ", read("APP.SRC(ONE)").get(0));
    }
}
