package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * The file scan the HFS tasks share.
 */
public final class BackupFilesTask {

    private BackupFilesTask() {
    }

    /**
     * Scans the file set and records, under each folder that holds a match, a resource for each
     * matched file named by its path relative to dir. A folder that does not exist matches nothing.
     */
    public static void scanFiles(FileSet fileSet, String dir, HashMap<String, HashSet<Resource>> directoryToResourceMapping,
            Project project, Resource resource) {
        if (!new File(dir).isDirectory()) {
            return;
        }
        String[] matches = fileSet.getDirectoryScanner(project).getIncludedFiles();
        for (String match : matches) {
            File folder = new File(dir, match).getParentFile();
            directoryToResourceMapping.computeIfAbsent(folder.getPath(), key -> new HashSet<Resource>()).add(new Resource(match));
        }
        project.log(matches.length + " file(s) under " + dir + " match " + resource.getName(), Project.MSG_VERBOSE);
    }
}
