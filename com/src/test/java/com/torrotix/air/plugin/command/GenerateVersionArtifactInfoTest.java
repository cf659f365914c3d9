/*
 * Tests GenerateVersionArtifactInfo. It expands templateText once per matching artifact of a
 * version, writes the lines joined by \n to the output property text, and writes their number to
 * count. Before each test a deployed version is laid out under deploy/r1/comp/1.0: an EBCDIC
 * deploy manifest, a UTF-8 container mapper, and a rollback manifest generated from the deploy
 * manifest. The inputs helper sets every property to a neutral value and applies name/value filter
 * pairs on top. The text helper runs the command, requires exit code 0 and returns text. A version
 * without a deploy folder is instead read from a DeploymentServer by a child JVM.
 */
package com.torrotix.air.plugin.command;

import static com.torrotix.air.plugin.TestCatalog.fixture;
import static com.torrotix.air.plugin.TestCatalog.printed;
import static com.torrotix.air.plugin.TestCatalog.properties;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.team.enterprise.deployment.toolkit.manifest.GenerateRollbackManifest;
import com.torrotix.air.plugin.ChildJvm;
import com.torrotix.air.plugin.Main;
import com.torrotix.ud.server.DeploymentServer;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateVersionArtifactInfoTest {

    @TempDir
    Path base;

    /**
     * Shared by every run within one test, so each run overwrites the text and count left by the
     * previous one.
     */
    private final Properties out = new Properties();
    private final int[] code = new int[1];

    @BeforeEach
    void deployVersion() throws Exception {
        Path version = base.resolve("deploy/r1/comp/1.0");
        // The deploy manifest is written in the IBM-1047 charset, while the container mapper stays
        // UTF-8.
        Path manifest = fixture("packageManifest.xml", version.resolve("packageManifest_deploy.xml"), "IBM-1047");
        fixture("containerMapper.xml", version.resolve("containerMapper.xml"), "UTF-8");
        // The rollback manifest is generated from the deploy manifest here, so it exists for every
        // test in the class.
        new GenerateRollbackManifest(manifest.toString(), version.resolve("rollbackManifest.xml").toString()).generate();
    }

    private Properties inputs(String loopType, String template, String... filters) {
        Properties in = properties("loopType", loopType, "deployTypeName", "", "srcDatasetName", "", "datasetName", "",
                "memberName", "", "custProperties", "", "templateText", template, "orderBy", "Ascending",
                "failOnEmpty", "false", "ignoreUnresolved", "false", "deployBasePath", base.toString(),
                "componentName", "comp", "versionName", "1.0", "resourceId", "r1", "deployAction", "");
        // Filters must come in name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at filters[i + 1].
        for (int i = 0; i < filters.length; i += 2) {
            in.setProperty(filters[i], filters[i + 1]);
        }
        return in;
    }

    private String text(Properties in) throws Exception {
        printed(code, () -> new GenerateVersionArtifactInfo(in, out).execute());
        assertEquals(0, code[0]);
        return out.getProperty("text");
    }

    @Test
    void membersOfADeployedVersionAreWrittenThroughTheTemplate() throws Exception {
        // Each line ends without a trailing newline, and three members give count 3.
        assertEquals("PROD.COBOL(PROGA) CBL\nPROD.COBOL(PROGB) CBL\nPROD.LOAD(LOADA) LOAD",
                text(inputs("PDSMember", "${target}(${member}) ${deployType}")));
        assertEquals("3", out.getProperty("count"));
    }

    @Test
    void filtersLoopTypesAndOrderSelectTheElements() throws Exception {
        // The pattern LO* matches only the LOAD deploy type, so LOADA is the one member left.
        assertEquals("LOADA", text(inputs("PDSMember", "${member}", "deployTypeName", "LO*")));
        // Filters combine: member *B within dataset PROD.COBOL leaves only PROGB.
        assertEquals("PROGB", text(inputs("PDSMember", "${member}", "memberName", "*B", "datasetName", "PROD.COBOL")));
        // With no filter the PDS loop yields both containers, and Descending puts APP.LOAD before
        // APP.COBOL.
        assertEquals("APP.LOAD\nAPP.COBOL", text(inputs("PDS", "${container}", "orderBy", "Descending")));
        // The custom property RECFM=FB keeps only APP.COBOL, and ${SYS.id.RECLN} resolves to its
        // record length, 80.
        assertEquals("APP.COBOL 80", text(inputs("PDS", "${container} ${SYS.id.RECLN}", "custProperties", "SYS.id.RECFM=FB")));
        // Deleted members come one per line; they are joined with commas here to compare as one
        // string.
        assertEquals("GONE1,GONE2", text(inputs("DeletedPDSMember", "${member}")).replace("\n", ","));
        // The variant that excludes missing members drops GONE2, so only GONE1 is left.
        assertEquals("GONE1", text(inputs("DeletedMemberExcludingMissingMembers", "${member}")));
        assertEquals("bin/run.sh", text(inputs("File", "${container}/${member}")));
        assertEquals("APP.PARM", text(inputs("Sequential", "${container}", "deployAction", "Created")));
        // With deployAction updated, only LOADA among the PDS members passes.
        assertEquals("LOADA", text(inputs("PDSMember", "${member}", "deployAction", "updated")));
        // With ignoreUnresolved set to true, ${target} stays in the text for Directory; the same
        // input without it fails in the next test.
        assertEquals("${target}", text(inputs("Directory", "${target}", "ignoreUnresolved", "true")));
    }

    @Test
    void emptyResultsTemplatesAndUnresolvedPlaceholdersFail() throws Exception {
        // srcDatasetName NONE matches no sequential artifact. The empty result fails because
        // failOnEmpty is true, yet count is still written as 0.
        String printed = printed(code, () -> new GenerateVersionArtifactInfo(inputs("Sequential", "x", "failOnEmpty", "true",
                "srcDatasetName", "NONE"), out).execute());
        assertEquals(1, code[0]);
        assertTrue(printed.contains("Fail On Empty is checked and the generation result is empty."));
        assertEquals("0", out.getProperty("count"));

        // The template is a space, a backslash, an n and a space; it is reported as empty.
        printed = printed(code, () -> new GenerateVersionArtifactInfo(inputs("Sequential", " \\n "), out).execute());
        assertTrue(printed.contains(" [Error] Template cannot be empty."));
        printed = printed(code, () -> new GenerateVersionArtifactInfo(inputs("Directory", "${target}"), out).execute());
        assertTrue(printed.contains(" [Error] Unresolved placeholder ${target}"), printed);
        // A deployAction filter is rejected for the PDS loop type.
        printed = printed(code, () -> new GenerateVersionArtifactInfo(inputs("PDS", "x", "deployAction", "updated"), out).execute());
        assertTrue(printed.contains("Unsupported Loop Type 'PDS' found with deployment action."), printed);
        // Every failure above ends with code 1, but only the last is asserted.
        assertEquals(1, code[0]);
    }

    @Test
    void anUndeployedVersionIsReadFromTheServerWithoutDeploymentFilters() throws Exception {
        Path state = base.resolve("state");
        // Version 2.0 has no deploy folder, so its manifest is placed only in the server's state
        // folder under versions/comp/2.0.
        fixture("packageManifest.xml", state.resolve("versions/comp/2.0/packageManifest.xml"), "UTF-8");
        // The server is started on port 0, and the URL below takes the actual port from getPort.
        DeploymentServer server = new DeploymentServer(0, state);
        try {
            Path in = base.resolve("in.properties");
            try (var writer = Files.newBufferedWriter(in)) {
                inputs("Sequential", "${container}", "versionName", "2.0", "deployAction", "created").store(writer, null);
            }
            Path outFile = base.resolve("out.properties");
            // The child JVM reaches the server through AH_WEB_URL and AUTH_TOKEN in its
            // environment.
            ChildJvm.Result result = ChildJvm.run(Main.class.getName(),
                    Map.of("AH_WEB_URL", "http://localhost:" + server.getPort(), "AUTH_TOKEN", "t"), null,
                    "GenerateVersionArtifactInfo", in.toString(), outFile.toString());
            assertEquals(0, result.exitCode, result.output);
            // The deployAction filter is skipped with a warning instead of failing the run,
            // because 2.0 has no deployment.
            assertTrue(result.output.contains("Warning: Deployment Action Filter ignored because version 2.0 is not deployed"));
            Properties written = new Properties();
            // The output file is read back as properties to get text and count.
            written.load(new StringReader(Files.readString(outFile)));
            assertEquals("APP.PARM", written.getProperty("text"));
            assertEquals("1", written.getProperty("count"));
        } finally {
            // The server is stopped in finally so that a failed assert does not leave it running.
            server.stop();
        }
    }
}
