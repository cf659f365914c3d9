/*
 * Runs the three allocate commands and DatasetHelper's record-format lookup against a catalog kept
 * in a fresh temporary folder for each test. Each test builds input Properties, calls execute,
 * then checks the status, the DatasetName written to the shared out, and the attribute text stored
 * beside each dataset. Failing runs go through printed so that their console error line can be
 * matched.
 */
package com.torrotix.air.plugin.command.allocate;

import static com.torrotix.air.plugin.TestCatalog.allocate;
import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.torrotix.air.plugin.TestCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AllocateTest {

    @TempDir
    Path catalog;

    private final Properties out = new Properties();
    /**
     * One-element holder passed to printed; the asserts then compare code[0] with 0 or 1.
     */
    private final int[] code = new int[1];

    @BeforeEach
    void useCatalog() {
        // Must run before any command, so that the datasets and the .attrs files that attrs reads
        // are made inside this test's own folder.
        TestCatalog.use(catalog);
    }

    /**
     * Five directory blocks make the dataset partitioned; record length 80, block size 800 and
     * deleteDataset true stay fixed.
     */
    private Properties genericInputs(String name, String primary, String spaceUnit, String recfm) {
        return properties("dataSetName", name, "deleteDataset", "true", "volumeSerial", "", "primaryQuantity", primary,
                "secondaryQuantity", "1", "directoryBlocks", "5", "recordLength", "80", "blockSize", "800",
                "spaceUnit", spaceUnit, "averRecUnit", "---", "recordFormat", recfm, "dataSetNameType", "---");
    }

    private String attrs(String dsn) throws Exception {
        return Files.readString(catalog.resolve(dsn + ".attrs"));
    }

    @Test
    void allocateDatasetCreatesAndReplacesTheDataset() throws Exception {
        assertEquals(0, new AllocateDataset(genericInputs("'APP.LOAD'", "2", "BLKS", "U"), out).execute());
        assertEquals("APP.LOAD", out.getProperty("DatasetName"));
        assertTrue(attrs("APP.LOAD").contains("DSORG=PO"));
        // With BLKS and RECFM U, the expected LRECL is 800, the block size from genericInputs, not
        // the record length 80.
        assertTrue(attrs("APP.LOAD").contains("LRECL=800"), "BLKS with RECFM U leaves lrecl out");

        // A stray member lets the next run show that, with deleteDataset true, the dataset is
        // replaced.
        Files.writeString(catalog.resolve("APP.LOAD/OLD"), "x");
        assertEquals(0, new AllocateDataset(genericInputs("'APP.LOAD'", "2", "TRACKS", "F,B"), out).execute());
        assertFalse(Files.exists(catalog.resolve("APP.LOAD/OLD")));
        // The trailing newline keeps a leftover LRECL=800 from passing; the input F,B is stored as
        // FB.
        assertTrue(attrs("APP.LOAD").contains("LRECL=80\n") && attrs("APP.LOAD").contains("RECFM=FB"));

        String printed = printed(code, () -> new AllocateDataset(genericInputs("'APP.X'", "-1", "TRACKS", "F,B"), out).execute());
        assertEquals(1, code[0]);
        assertTrue(printed.contains(" [Error] Primary Quantity must be a positive integer"));
    }

    @Test
    void allocateDatasetSmsPassesTheClassesAndNeedsOne() throws Exception {
        Properties in = properties("datasetName", "SMS.DATA", "deleteDataset", "false", "managementClass", "MC1",
                "storageClass", "", "dataClass", "DC1");
        assertEquals(0, new AllocateDatasetSms(in, out).execute());
        // The unquoted name SMS.DATA is expected to gain the uppercased user name as its first
        // qualifier.
        String user = System.getProperty("user.name").toUpperCase();
        assertEquals(user + ".SMS.DATA", out.getProperty("DatasetName"));
        assertTrue(attrs(user + ".SMS.DATA").contains("MGMTCLAS=MC1"));
        assertTrue(attrs(user + ".SMS.DATA").contains("DATACLAS=DC1"));

        // All three classes are now empty or a single blank, and this must count as none given.
        in.setProperty("managementClass", "");
        in.setProperty("dataClass", " ");
        String printed = printed(code, () -> new AllocateDatasetSms(in, out).execute());
        assertEquals(1, code[0]);
        assertTrue(printed.contains("At least one class needs to be specified."));
    }

    private Properties likeInputs(String name, String like, String primary, String secondary) {
        return properties("datasetName", name, "likeDatasetName", like, "deleteDataset", "false", "volumeSerial", "",
                "spaceUnit", "CYL", "primaryQuantity", primary, "secondaryQuantity", secondary);
    }

    @Test
    void allocateLikeCopiesTheModelAlsoFromAGenerationAndNeedsTheModel() throws Exception {
        allocate("'MODEL.VB'", "dsorg(ps) recfm(v,b) lrecl(255)");
        assertEquals(0, new AllocateLike(likeInputs("'NEW.VB'", "'MODEL.VB'", "5", ""), out).execute());
        assertEquals("NEW.VB", out.getProperty("DatasetName"));
        assertTrue(attrs("NEW.VB").contains("RECFM=VB") && attrs("NEW.VB").contains("LRECL=255"));

        // If these became generations 1 and 2, Catalog.generation resolves (0) by sorting them
        // descending, [2, 1], and taking index 0, G0002V00.
        allocate("'GDG.BASE(+1)'", "dsorg(ps) recfm(f,b) lrecl(133)");
        allocate("'GDG.BASE(+1)'", "dsorg(ps) recfm(f,b) lrecl(121)");
        assertEquals(0, new AllocateLike(likeInputs("'NEW.GDG'", "'GDG.BASE(0)'", "5", "5"), out).execute());
        assertTrue(attrs("NEW.GDG").contains("LRECL=121"), "(0) is the newest generation");

        String printed = printed(code, () -> new AllocateLike(likeInputs("'NEW.Y'", "'NO.MODEL'", "", ""), out).execute());
        assertEquals(1, code[0]);
        assertTrue(printed.contains("Like Dataset NO.MODEL does not exist."));
    }

    @Test
    void newGenerationOfAGdgReturnsItsAbsoluteName() {
        Properties in = genericInputs("'GDG.NEW(+1)'", "1", "TRACKS", "F,B");
        // With no generation of GDG.NEW yet, +1 counts from 0 and gives G0001V00.
        assertEquals(0, new AllocateDataset(in, out).execute());
        assertEquals("GDG.NEW.G0001V00", out.getProperty("DatasetName"));
        // The first generation is kept, so the next +1 counts from the newest, 1, and gives
        // G0002V00.
        in.setProperty("deleteDataset", "false");
        assertEquals(0, new AllocateDataset(in, out).execute());
        assertEquals("GDG.NEW.G0002V00", out.getProperty("DatasetName"));
    }

    @Test
    void spannedRecordFormatsAreReadFromTheDscb() {
        allocate("'APP.FBS'", "dsorg(ps) recfm(f,b,s) lrecl(80)");
        allocate("'APP.VBS'", "dsorg(ps) recfm(v,b,s) lrecl(84)");
        // Format1DSCB sets 0x80, 0x10 and 0x08 for FBS (0x98) and 0x58 for VBS; the helper must
        // map 0x08 back to S.
        assertEquals("F,B,S", DatasetHelper.getDatasetRecFM("APP.FBS"));
        assertEquals("V,B,S", DatasetHelper.getDatasetRecFM("APP.VBS"));
    }
}
