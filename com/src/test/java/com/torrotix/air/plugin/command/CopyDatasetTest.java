/*
 * Tests the input checks of CopyDataset against datasets allocated in a temporary catalog folder;
 * each invalid run prints one error. The run helper builds the inputs with isLoadModule set to
 * false and returns the printed text, while the code array receives the exit code. The checks
 * cover an empty or missing target, include and exclude lists given together, wildcards in
 * includes, a dataset listed twice, a source equal to the target, and a missing source reported
 * with its line number.
 */
package com.torrotix.air.plugin.command;

import static com.torrotix.air.plugin.TestCatalog.allocate;
import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.air.plugin.TestCatalog;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CopyDatasetTest {

    @TempDir
    Path catalog;

    /**
     * This one-element array lets the printed helper hand back the exit code next to the returned
     * text. Each call overwrites it, so an assert reads the code of the latest run only.
     */
    private final int[] code = new int[1];

    private String run(String from, String to, String include, String exclude) throws Exception {
        Properties in = properties("sourcePDS", from, "toPDS", to, "includeMembers", include, "excludeMembers", exclude,
                "isLoadModule", "false");
        return printed(code, () -> new CopyDataset(in, new Properties()).execute());
    }

    @Test
    void validatesTheInputsAgainstTheCatalogBeforeWritingTheScript() throws Exception {
        TestCatalog.use(catalog);
        allocate("'SRC.ONE'", "dir(5) recfm(f,b) lrecl(80)");
        allocate("'TGT.PDS'", "dir(5) recfm(f,b) lrecl(80)");

        assertTrue(run("SRC.ONE", " ", "", "").contains(" [Error] Input 'To PDS' is either empty or null."));
        assertTrue(run("SRC.ONE", "'NO.SUCH'", "", "").contains(" [Error] 'To PDS' dataset NO.SUCH does not exist."));
        assertTrue(run("SRC.ONE", "TGT.PDS", "A", "B").contains("are mutually exclusive"));
        assertTrue(run("SRC.ONE", "TGT.PDS", "A*", "").contains("Input 'Include Members' contains wildcard"));
        // Entries are compared by dataset name, so SRC.ONE with a ,R suffix still counts as a
        // second listing of SRC.ONE.
        assertTrue(run("SRC.ONE\nSRC.ONE,R", "TGT.PDS", "", "").contains(" [Error] Duplicate entry found for dataset SRC.ONE"));
        assertTrue(run("TGT.PDS", "TGT.PDS", "", "").contains(" [Error] Inputs 'From PDS' and 'To PDS' have same dataset TGT.PDS"));
        // Line numbers count from 1, so SRC.TWO on the second line is reported as line no. 2.
        assertTrue(run("SRC.ONE\nSRC.TWO", "TGT.PDS", "", "").contains(" [Error] Dataset SRC.TWO at line no. 2 in 'From PDS' input does not exist."));
        // Only the last validation failure is asserted here, and it ends with exit code 8.
        assertEquals(8, code[0]);

        // Valid inputs reach the REXX script, which only TSO can run: the step reports its failure.
        String printed = run("SRC.ONE,R", "TGT.PDS", "MEMA,MEMB,R", "");
        // Valid inputs get past every check but still end with code 8, because the script run
        // fails.
        assertEquals(8, code[0]);
        assertTrue(printed.contains("Program terminated with return code"), printed);
    }
}
