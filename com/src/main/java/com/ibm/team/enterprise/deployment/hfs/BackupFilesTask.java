package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.team.enterprise.automation.hfs.HFSUtil;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;

/**
 * The file scan the HFS tasks share, and the backup of the files a deploy replaces or deletes.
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
        // Returning before the scan keeps a missing folder away from the directory scanner and
        // leaves the mapping untouched.
        if (!new File(dir).isDirectory()) {
            return;
        }
        String[] matches = fileSet.getDirectoryScanner(project).getIncludedFiles();
        for (String match : matches) {
            // Matches are keyed by their parent folder: "a/b.txt" under "/out" is filed under
            // "/out/a" but keeps the relative name "a/b.txt".
            File folder = new File(dir, match).getParentFile();
            directoryToResourceMapping.computeIfAbsent(folder.getPath(), key -> new HashSet<Resource>()).add(new Resource(match));
        }
        // The resource is used only in this log line.
        project.log(matches.length + " file(s) under " + dir + " match " + resource.getName(), Project.MSG_VERBOSE);
    }

    /**
     * Copies the files in the target folders that the deploy of the manifest's top-level, updated
     * and deleted directory containers will overwrite or delete to
     * backupDir/HFS/&lt;container&gt;/&lt;resource&gt;, where a rollback deploys them from. The target
     * folders follow DeployFilesTask: the folder mapped to "/&lt;container&gt;", with the container
     * name as a subfolder under the old mapping format; resource names are Ant include patterns.
     */
    public static void backupFiles(File manifestFile, Map<String, String> containerTargets, boolean oldVersionIdentifier, File backupDir,
            Project project) throws IOException, XMLStreamException {
        Manifest manifest = ManifestReader.getInstance().getManifest(manifestFile);
        List<Container> containers = HFSUtil.getHFSContainers(manifest.getContainers());
        containers.addAll(HFSUtil.getHFSContainers(manifest.getUpdatedContainers()));
        containers.addAll(HFSUtil.getHFSContainers(manifest.getDeletedContainers()));
        for (Container container : containers) {
            // Looked up as separator plus name, for example "/BIN", the same form the mapper's
            // source names take.
            String target = containerTargets.get(File.separator + container.getName());
            if (target == null) {
                continue; // DeployFilesTask fails on an unmapped container
            }
            // For example a target "/u/app" and container "BIN" give "/u/app/BIN" under the old
            // mapping format and "/u/app" otherwise.
            String dir = new File(target).getCanonicalPath() + (oldVersionIdentifier ? File.separator + container.getName() : "");
            Iterator<Resource> resources = container.getResourcesIterator();
            while (resources.hasNext()) {
                Resource resource = resources.next();
                FileSet fileSet = new FileSet();
                fileSet.setProject(project);
                fileSet.setDir(new File(dir));
                fileSet.createInclude().setName(resource.getName());
                // A fresh map per resource, so a file matched by two patterns is copied twice, the
                // second copy replacing the first.
                HashMap<String, HashSet<Resource>> directoryToResourceMapping = new HashMap<String, HashSet<Resource>>();
                scanFiles(fileSet, dir, directoryToResourceMapping, project, resource);
                for (HashSet<Resource> matches : directoryToResourceMapping.values()) {
                    for (Resource match : matches) {
                        // The backup keeps the container name and the relative subfolders whatever
                        // the mapping format, for example backupDir/HFS/BIN/sub/prog.
                        File backup = new File(backupDir, "HFS" + File.separator + container.getName() + File.separator + match.getName()); //$NON-NLS-1$
                        Files.createDirectories(backup.getParentFile().toPath());
                        // Attributes such as the last-modified time go with the copy, and a rerun
                        // overwrites an earlier backup.
                        Files.copy(new File(dir, match.getName()).toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING,
                                StandardCopyOption.COPY_ATTRIBUTES);
                        project.log("Backed up " + match.getName() + " of " + dir + " to " + backup, Project.MSG_INFO); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }
            }
        }
    }
}
