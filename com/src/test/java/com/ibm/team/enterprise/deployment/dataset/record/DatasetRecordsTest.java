/*
 * Builds a package manifest from two fixtures, one written in an EBCDIC code page and one in
 * UTF-8, and checks the text records derived from it against exact expected lists. TEMP maps each
 * source dataset to the temporary copy that the records name. The last test also fills a test
 * catalog folder and checks which target members the checker reports.
 */
package com.ibm.team.enterprise.deployment.dataset.record;

import static com.torrotix.air.plugin.TestCatalog.allocate;
import static com.torrotix.air.plugin.TestCatalog.fixture;
import static com.torrotix.air.plugin.TestCatalog.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.team.enterprise.deployment.toolkit.manifest.PDSChecker;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;
import com.torrotix.air.plugin.TestCatalog;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetRecordsTest {

    @TempDir
    Path dir;

    /**
     * Gives each source dataset the temporary copy name that the expected records use in their
     * third field.
     */
    private static final Map<String, String> TEMP = Map.of("APP.COBOL", "T.COPY1", "APP.PARM", "T.COPY2", "APP.LOAD", "T.COPY3");

    private PackageManifest manifest() throws Exception {
        // The deploy manifest is written in IBM-1047 while the container mapper stays UTF-8, so
        // parsing must follow each file's declared encoding.
        return PackageManifest.from(fixture("packageManifest.xml", dir.resolve("packageManifest_deploy.xml"), "IBM-1047").toString(),
                fixture("containerMapper.xml", dir.resolve("containerMapper.xml"), "UTF-8").toString());
    }

    private static List<String> records(List<DatasetRecord> records) {
        return records.stream().map(DatasetRecord::getRecord).collect(Collectors.toList());
    }

    @Test
    void deploymentRecordsUpdateEachDatasetAndDeleteEachDeletedMember() throws Exception {
        // The expected order is one UPDATE per container, then one DELETE per deleted member, with
        // "null" where a field is absent.
        assertEquals(List.of("PDS;UPDATE;T.COPY1;PROD.COBOL;null", "SEQ;UPDATE;T.COPY2;PROD.PARM;null",
                "PDS;UPDATE;T.COPY3;PROD.LOAD;null", "PDS;DELETE;null;PROD.OLD;GONE1", "PDS;DELETE;null;PROD.OLD;GONE2"),
                records(DeploymentRecord.generateRecordsFrom(manifest(), TEMP)));
    }

    @Test
    void memberStatsNeedBothTimestampAndUser() throws Exception {
        // Only one member is expected, because per the test's name, members that lack either the
        // timestamp or the user yield no record.
        assertEquals(List.of("T.COPY1;PROGB;2026-01-02T10:20:30;DEV1"), records(MemberStats.generateRecords(manifest(), TEMP)));
    }

    @Test
    void pdsCheckerListsTheTargetMembersAlreadyThere() throws Exception {
        // Called only so that the fixture files exist in dir before the checker is pointed at that
        // folder.
        manifest();
        TestCatalog.use(dir.resolve("catalog"));
        allocate("'PROD.COBOL'", "dir(5) recfm(f,b) lrecl(80)");
        write("PROD.COBOL(PROGA)", "OLD");
        write("PROD.COBOL(OTHER)", "OLD");
        // Both members exist in the target library, yet only PROGA is expected in the list.
        assertEquals(List.of("PROD.COBOL(PROGA)"), new PDSChecker(dir.toString()).getListOfExistingPdsMembers());
    }
}
