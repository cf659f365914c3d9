/*
 * Builds one z/OS UNIX cp command line for each added container that is a dataset. Each command
 * copies the container's files from the working directory into the temporary dataset that
 * sourceTempDsnMap names for it. The copy-mode flag comes from the container's copyType or, if
 * that is absent, is inferred from its deployType. Source paths are single-quoted for the shell,
 * and the target name is escaped for a double-quoted "//'...'" dataset reference. The map must be
 * keyed by source container name, like the one CpTempDatasetCreator allocates from, so that each
 * command writes into a dataset that was allocated.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.urbancode.zos.deploy.xml.utils.CopyType;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class CpCommand {

    private static final String LOAD    = "LOAD";
    private static final String DBRM    = "DBRM";
    private static final String OBJ     = "OBJ";
    private static final String ASTERISK = "*";

    /**
     * determineCopyType can return EXEC, BINARY or TEXT from a deployType, and each of these has a
     * flag here; the flag is placed directly after "cp".
     */
    private static final Map<CopyType, String> copyTypeToCpFlagMap =
            new HashMap<CopyType, String>() {{
                put(CopyType.EXEC, "-XI");
                put(CopyType.BINARY, "-B");
                put(CopyType.TEXT, "-T");
            }};

    private CpCommand() {
        // avoid explicit object creation
    }

    public static List<String> generateCommands(PackageManifest manifest,
                                                Map<String, String> sourceTempDsnMap) {
        return manifest.getAddedContainers()
                            .filter(ManifestContainer::isDataset)
                            .map(container -> getCpCommand(container, sourceTempDsnMap))
                            .collect(Collectors.toList());
    }

    private static String getCpCommand(ManifestContainer container,
                                       Map<String, String> sourceTempDsnMap) {
        CopyType copyType = determineCopyType(container);
        String cpFlag = copyTypeToCpFlagMap.get(copyType);

        String sourceFile       = getSourceFile(container);
        String targetDataset    = sourceTempDsnMap.get(container.getSourceContainerName());

        return String.format("cp %s %s \"//'%s'\"", cpFlag, sourceFile, escapeForDoubleQuotes(targetDataset));
    }

    private static String shellQuote(String value) {
        // Each embedded single quote closes the quoting, adds an escaped quote and reopens it, so
        // O'X becomes 'O'\''X' and the shell sees one word.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private static String escapeForDoubleQuotes(String value) {
        // Backslash, $, backtick and double quote each get a leading backslash so they stay
        // literal inside the double quotes; A$B becomes A\$B.
        return String.valueOf(value).replaceAll("([\\\\$`\"])", "\\\\$1");
    }

    private static CopyType determineCopyType(ManifestContainer container) {
        CopyType copyType = container.getCopyType();
        if (copyType != null) {
            return copyType;
        }

        String deployType = container.getDeployType();
        if (deployType == null) {
            throw new RuntimeException(" Attributes copyType (or) deployType not found for container "
                                            + container.getSourceContainerName());
        }

        copyType = determineCopyTypeFromDeployType(deployType);
        return copyType;
    }

    private static CopyType determineCopyTypeFromDeployType(String deployType) {
        deployType = deployType.toUpperCase();

        // This is a substring match on the upper-cased value, and LOAD is tested first. So
        // "LOADOBJ" gives EXEC, "dbrm" gives BINARY, and anything else, such as "COBOL", gives
        // TEXT.
        if (deployType.contains(LOAD)) {
            return CopyType.EXEC;
        } else if (deployType.contains(DBRM) || deployType.contains(OBJ)) {
            return CopyType.BINARY;
        } else {
            return CopyType.TEXT;
        }
    }

    private static String getSourceFile(ManifestContainer container) {
        if (container.isSequential()) {
            return shellQuote(container.getSourceContainerName());
        } else {
            return shellQuote(container.getSourceContainerName())
                    + File.separator + ASTERISK;
        }
    }
}
