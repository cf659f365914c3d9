package com.ibm.team.enterprise.automation.hfs;

import com.ibm.team.enterprise.automation.manifest.Container;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

/**
 * HFS helpers of the deploy task.
 */
public final class HFSUtil {

    private static final String DIRECTORY = "directory";

    private HFSUtil() {
    }

    /**
     * A new, modifiable list of the HFS directory containers.
     */
    public static List<Container> getHFSContainers(List<Container> containers) {
        // A fresh list, so callers can addAll onto the result without changing the manifest's own
        // lists.
        List<Container> hfsContainers = new ArrayList<Container>();
        for (Container container : containers) {
            // Calling equalsIgnoreCase on the constant skips a container whose type is null and
            // matches "Directory" or "DIRECTORY" alike.
            if (DIRECTORY.equalsIgnoreCase(container.getType())) {
                hfsContainers.add(container);
            }
        }
        return hfsContainers;
    }

    /**
     * Moves the file, creating the target's folders and replacing a file already there; verbose
     * logs each move at information level.
     */
    public static void move(File source, File target, Project project, boolean verbose) {
        try {
            // getAbsoluteFile comes first so a bare relative name such as "prog" still has a
            // parent folder to create.
            Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new BuildException("Cannot move " + source + " to " + target, e);
        }
        // Logged only after a successful move.
        project.log("Moved " + source + " to " + target, verbose ? Project.MSG_INFO : Project.MSG_VERBOSE);
    }
}
