/*
 * Runs Main in child JVMs, because it calls System.exit, and checks its exit codes, its printed
 * messages and the properties file it writes. The tests cover a wrong argument count, an unknown
 * step name, a step that fails validation, and a full encrypted round trip in which the secret
 * arrives on standard input. CleanupBackupFiles is the step used because it needs only four
 * inputs.
 */
package com.torrotix.air.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotix.air.securedata.SecretContainerImpl;
import com.torrotix.air.securedata.SecureBlob;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    @TempDir
    Path dir;

    @Test
    void wrongArgumentCountAndUnknownCommandExitOne() throws Exception {
        // Only the step name is passed, one argument instead of three, which gives the usage
        // message.
        ChildJvm.Result noArgs = ChildJvm.run(Main.class.getName(), Map.of(), null, "CleanupBackupFiles");
        assertEquals(1, noArgs.exitCode);
        assertTrue(noArgs.output.contains("Expected arguments: Command class name, input properties file, output properties file"));

        Path in = write("in.properties", "a=b\n");
        ChildJvm.Result unknown = ChildJvm.run(Main.class.getName(), Map.of(), null, "NoSuchStep", in.toString(), dir.resolve("out").toString());
        assertEquals(1, unknown.exitCode);
        // The step name is resolved inside the command package, and an unknown one must leave no
        // output file behind.
        assertTrue(unknown.output.contains("No class found at com.torrotix.air.plugin.command.NoSuchStep"));
        assertFalse(Files.exists(dir.resolve("out")));
    }

    @Test
    void plainStepWritesOutputPropertiesAndReturnsItsCode() throws Exception {
        // An empty resourceId makes validation fail, so the step returns 1.
        Path in = write("in.properties", "resourceId=\ncomponentName=c\nversionName=v\ndeployBasePath=/x\n");
        Path out = dir.resolve("out.properties");
        ChildJvm.Result result = ChildJvm.run(Main.class.getName(), Map.of(), null, "CleanupBackupFiles", in.toString(), out.toString());
        assertEquals(1, result.exitCode);
        assertTrue(result.output.contains("Resource Id cannot be empty."));
        // The output file is still written, and starts with the comment line that Properties.store
        // puts first.
        assertTrue(Files.readString(out).startsWith("#"));
    }

    @Test
    void encryptedPropertiesAreReadAndWrittenWithTheSecretFromStandardInput() throws Exception {
        byte[] key = "the step secret".getBytes(StandardCharsets.UTF_8);
        Path version = Files.createDirectories(dir.resolve("deploy/r1/comp/1.0"));
        Files.writeString(version.resolve("backup.txt"), "x");
        String plain = "resourceId=r1\ncomponentName=comp\nversionName=1.0\ndeployBasePath=" + dir + "\n";
        Path in = dir.resolve("in.enc");
        // The input properties are encrypted with the test key, so Main can read them only with
        // the secret it is given.
        Files.write(in, SecureBlob.fromUnencryptedBytes(new SecretContainerImpl(key), plain.getBytes(StandardCharsets.UTF_8)).getEncryptedBytes());
        Path out = dir.resolve("out.enc");

        // The secret goes in as Base64 under ucd.properties.secret on standard input, and the
        // environment flag turns on encrypted reading and writing.
        String stdin = "ucd.properties.secret=" + Base64.getEncoder().encodeToString(key) + "\n";
        ChildJvm.Result result = ChildJvm.run(Main.class.getName(), Map.of("UCD_USE_ENCRYPTED_PROPERTIES", "true"), stdin, "CleanupBackupFiles", in.toString(), out.toString());

        assertEquals(0, result.exitCode, result.output);
        // Cleanup succeeded when the version folder with its backup file is gone.
        assertFalse(Files.exists(version));
        // Decrypting the output with the same key and parsing it proves Main encrypted what it
        // stored.
        byte[] decrypted = SecureBlob.fromEncryptedBytes(new SecretContainerImpl(key), Files.readAllBytes(out)).get();
        Properties outputs = new Properties();
        outputs.load(new ByteArrayInputStream(decrypted));
        assertTrue(new String(decrypted, StandardCharsets.ISO_8859_1).startsWith("#"));
    }

    private Path write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text);
    }
}
