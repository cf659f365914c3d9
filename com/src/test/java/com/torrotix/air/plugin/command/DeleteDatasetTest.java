/*
 * Tests DeleteDataset in two ways. A full run goes through Main in a child JVM whose ZOS_CATALOG
 * names a temporary catalog folder; it reads inputs from a properties file and must print one
 * semicolon-separated record for each dataset or member to delete. Direct execute calls stop at
 * input validation. A last test checks that converting a missing REXX file does not disturb an
 * existing dataset of the target name.
 */
package com.torrotix.air.plugin.command;

import static com.torrotix.air.plugin.TestCatalog.allocate;
import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.torrotix.zos.dataset.util.RexxFileToDatasetConvertor;
import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.air.plugin.Main;
import com.torrotix.air.plugin.TestCatalog;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteDatasetTest {

    @TempDir
    Path dir;

    /**
     * Holds the exit code of the latest printed call; the asserts read it after the calls.
     */
    private final int[] code = new int[1];

    /**
     * Sets TMP as the temporary dataset prefix, while the dataset list, members list and gateway
     * path vary per test.
     */
    private Properties inputs(String datasets, String members, String gateway) {
        return properties("datasetName", datasets, "membersList", members, "tempDsnPrefix", "TMP", "ispfGatewayPath", gateway);
    }

    @Test
    void handsTheDeleteRecordsToTheDeploymentRexxAndRemovesTheTemporaryDatasets() throws Exception {
        Path catalog = dir.resolve("catalog");
        TestCatalog.use(catalog);
        allocate("'PROD.SEQ'", "dsorg(ps) recfm(f,b) lrecl(80)");
        Path in = dir.resolve("in.properties");
        // The inputs are stored in a file because the child JVM receives only its path on the
        // command line.
        try (var writer = Files.newBufferedWriter(in)) {
            inputs("'PROD.SEQ'\n'PROD.PDS(MEMA)'", "", System.getProperty("stubs.bin")).store(writer, null);
        }
        ChildJvm.Result result = ChildJvm.run(Main.class.getName(), Map.of("ZOS_CATALOG", catalog.toString()), null,
                "DeleteDataset", in.toString(), dir.resolve("out.properties").toString());

        assertEquals(0, result.exitCode, result.output);
        // The sequential dataset is recorded with null in the member field. The PDS entry is split
        // into the dataset PROD.PDS and member MEMA, and the quotes around the names do not appear
        // in the records.
        assertTrue(result.output.contains("SEQ;DELETE;null;PROD.SEQ;null"), result.output);
        assertTrue(result.output.contains("PDS;DELETE;null;PROD.PDS;MEMA"), result.output);
        try (Stream<Path> files = Files.list(catalog)) {
            // The catalog holds one file per dataset plus its .attrs file. Only the allocated
            // PROD.SEQ remains, so the temporary datasets made for the run were deleted.
            assertEquals(List.of("PROD.SEQ", "PROD.SEQ.attrs"), files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    void refusesRelativeGenerationsWildcardsMemberListsForSeveralDatasetsAndNoGateway() throws Exception {
        String gateway = System.getProperty("stubs.bin");
        // A relative generation is refused in any line of the list, not only the first, as the
        // second call shows with +1 on line two.
        assertTrue(printed(code, () -> new DeleteDataset(inputs("A.GDG(-1)", "", gateway), null).execute())
                .contains(" [Error] GDG dataset with relative generation number is not supported."));
        assertTrue(printed(code, () -> new DeleteDataset(inputs("A.SEQ\nA.GDG(+1)", "", gateway), null).execute())
                .contains(" [Error] GDG dataset with relative generation number is not supported."));
        assertTrue(printed(code, () -> new DeleteDataset(inputs("A.PDS", "M*", gateway), null).execute())
                .contains(" [Error] Wildcards (*) or (%) are not allowed in the member names to be deleted."));
        // A members list is accepted only when exactly one PDS is named.
        assertTrue(printed(code, () -> new DeleteDataset(inputs("A.PDS\nB.PDS", "M1", gateway), null).execute())
                .contains(" [Error] Datasets must contain only one PDS for deleting members specified in members list."));
        assertTrue(printed(code, () -> new DeleteDataset(inputs("A.PDS", "", ""), null).execute())
                .contains(" [Error] ISPF Gateway Path cannot be empty."));
        // Only the last call's code is asserted, and validation errors in this command end with 1.
        assertEquals(1, code[0]);
    }

    @Test
    void aMissingRexxFileLeavesAnExistingDatasetOfTheSameNameAlone() {
        TestCatalog.use(dir);
        allocate("'TMP.REXX'", "dsorg(ps) recfm(v,b) lrecl(144)");
        // convert throws for the missing source, and the TMP.REXX file allocated above is still
        // there afterwards.
        assertThrows(FileNotFoundException.class, () -> RexxFileToDatasetConvertor.convert(dir.resolve("none.rexx").toString(), "TMP.REXX"));
        assertTrue(Files.exists(dir.resolve("TMP.REXX")));
    }
}
