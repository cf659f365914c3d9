/*
 * Writes a /bin/sh script that holds the given cp commands in order. After each command comes a
 * check that makes the script exit with status 99 as soon as that command returns non-zero, so no
 * later copy runs.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.torrotix.zos.common.util.FileHelper;

import java.io.IOException;
import java.util.List;

public final class CpScriptFile {

    private static final String NEW_LINE = System.lineSeparator();
    private static final String SHEBANG = "#!/bin/sh";
    /**
     * This builder is shared by every call to create, which clears it first so one script's
     * content never carries into the next.
     */
    private static final StringBuilder stringBuilder = new StringBuilder();

    private CpScriptFile() {
        // avoid object creation
    }

    public static void create(String cpScriptFilePath, List<String> cpCommands) throws IOException {
        // start every script from an empty builder
        stringBuilder.setLength(0);
        stringBuilder.append(SHEBANG).append(NEW_LINE);

        cpCommands.forEach(CpScriptFile::writeCpCommandToBuilder);

        FileHelper.writeStringToFile(stringBuilder.toString(), cpScriptFilePath);
    }

    private static void writeCpCommandToBuilder(String cpCommand) {
        stringBuilder.append(cpCommand).append(NEW_LINE);
        stringBuilder.append("if [ $? != 0 ] ; then").append(NEW_LINE);
        stringBuilder.append("exit 99").append(NEW_LINE);
        stringBuilder.append("fi").append(NEW_LINE);
    }
}
