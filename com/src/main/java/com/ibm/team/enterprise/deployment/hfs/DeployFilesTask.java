/*
 * An Ant task that deploys the HFS containers listed in a package manifest into target directories
 * named by a container mapper XML file. execute reads the manifest, then parses the mapper into
 * two lists that pair source container names with target paths by position. If
 * deleteCurrentContents is set, it empties each mapped target once. It then removes the resources
 * of deleted containers through deleteFiles and processFilesToDelete, and finally moves each
 * created, updated or listed container's files from outputDir/HFS with copyFiles. Every path is
 * checked by checkInsideDir against its base directory before a move.
 */
package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.team.enterprise.automation.hfs.HFSUtil;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Echo;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Deploys the files contained in the HFS package in the output directory.
 */
public class DeployFilesTask extends Task {

    /**
     * Package manifest to deploy; execute rejects a null or missing file, and deleteFiles writes
     * its scratch list into this file's parent directory.
     */
    private File manifestFile;

    /**
     * Directory whose HFS subdirectory holds the exploded container files that copyFiles moves
     * from.
     */
    private File outputDir;

    /**
     * Mapper XML whose map elements pair sourceContainer names with targetContainer paths; execute
     * reads it with no null check.
     */
    private File containerMapperHfsFile;

    /**
     * When true, the container name is kept as an extra directory level under each target, both
     * when copying and when deleting.
     */
    private boolean oldVersionIdentifier;

    /**
     * When true, execute empties every mapped target directory of the created or updated
     * containers before anything is copied.
     */
    private boolean deleteCurrentContents;

    /*
     * (non-Javadoc)
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        // A missing manifest is reported with the message text of the backup task, using an empty
        // path when no file was set.
        if (manifestFile == null || !manifestFile.exists()) {
            throw new BuildException(NLS.bind(Messages.BackupFilesTask_PACKAGE_MANIFEST_NOT_FOUND_ERROR_MSG, (manifestFile == null) ? "" : manifestFile.getAbsolutePath())); //$NON-NLS-1$
        }

        try {

            Manifest packageManifest = ManifestReader.getInstance().getManifest(manifestFile);

            // Containers in the main, created and updated lists are all deployed the same way, so
            // they are merged into one list; deleted containers stay apart.
            List<Container> createOrUpdateContainers = HFSUtil.getHFSContainers(packageManifest.getContainers());
            createOrUpdateContainers.addAll(HFSUtil.getHFSContainers(packageManifest.getCreatedContainers()));
            createOrUpdateContainers.addAll(HFSUtil.getHFSContainers(packageManifest.getUpdatedContainers()));
            List<Container> deletedContainers = HFSUtil.getHFSContainers(packageManifest.getDeletedContainers());

            // Nothing is read from the mapper and no directory is touched when there are no HFS
            // containers to deploy or remove.
            if (createOrUpdateContainers.isEmpty() && deletedContainers.isEmpty()) {
                getProject().log(Messages.DeployFilesTask_NOTHING_TO_DEPLOY_INFO_MSG, Project.MSG_INFO);
                return;
            }

            File sourceDir = new File(outputDir, "HFS"); //$NON-NLS-1$

            try {
                File inputFile = new File(containerMapperHfsFile.toString());
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities or DTDs from the mapper file
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                dbFactory.setXIncludeAware(false);
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(inputFile);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("map"); //$NON-NLS-1$
                List<String> sourceList = new ArrayList<>();
                List<String> targetList = new ArrayList<>();
                // sourceList and targetList are parallel: the n-th source name read anywhere in
                // the file pairs with the n-th target name. A map element with one source and one
                // target keeps them aligned.
                for (int temp = 0; temp < nList.getLength(); temp++) {

                    Node nNode = nList.item(temp);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;
                        NodeList sourceContainerList = eElement.getElementsByTagName("sourceContainer"); //$NON-NLS-1$
                        NodeList targetContainerList = eElement.getElementsByTagName("targetContainer"); //$NON-NLS-1$
                        for (int count = 0; count < sourceContainerList.getLength(); count++) {
                            Node node1 = sourceContainerList.item(count);
                            if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node1;
                                sourceList.add(element.getAttribute("name")); //$NON-NLS-1$
                            }
                        }

                        for (int count = 0; count < targetContainerList.getLength(); count++) {
                            Node node1 = targetContainerList.item(count);
                            if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node1;
                                targetList.add(element.getAttribute("name")); //$NON-NLS-1$
                            }
                        }

                    }
                }
                // deleting contents of target directory before copying container
                if (deleteCurrentContents) {
                    echoMessage("Deleting contents in Target Directory:"); //$NON-NLS-1$
                    // Each container name gets File.separator in front before lookup, so on Unix a
                    // container "bin" must appear in the mapper as "/bin". indexOf picks the first
                    // match if a name is listed twice.
                    int containerIndex = 0;
                    Set<String> deleteCurrentContentsSet = new HashSet<>();
                    for (Container container : createOrUpdateContainers) {
                        containerIndex = 0;
                        String containerName = File.separator + container.getName();
                        if (sourceList.contains(containerName)) {
                            containerIndex = sourceList.indexOf(containerName);
                            File targetOutputsDir = new File(targetList.get(containerIndex)).getCanonicalFile();
                            // The set of canonical paths makes sure a target shared by several
                            // containers is emptied only once, before any file is copied into it.
                            if (deleteCurrentContentsSet.add(targetOutputsDir.getCanonicalPath())) {
                                if (targetOutputsDir.exists() && targetOutputsDir.isDirectory()) {
                                    deleteFilesTargetDir(targetOutputsDir);
                                }
                            }
                        } else {
                            // An unmapped container stops the whole deployment; the inner and
                            // outer catch blocks both rethrow it as a BuildException.
                            throw new Exception(" [Error] SourceList does not contain container name " + containerName);
                        }
                    }
                }
                // Deletions run before copies, so the removal steps finish before new files arrive
                // in the targets.
                for (Container container : deletedContainers) {
                    int containerIndex = 0;
                    String containerName = File.separator + container.getName();
                    if (sourceList.contains(containerName)) {
                        containerIndex = sourceList.indexOf(containerName);
                        File targetOutputsDir = new File(targetList.get(containerIndex));
                        deleteFiles(container, targetOutputsDir, packageManifest);
                    } else {
                        throw new Exception(" [Error] SourceList does not contain container name " + containerName);
                    }
                }

                for (Container container : createOrUpdateContainers) {
                    int containerIndex = 0;
                    String containerName = File.separator + container.getName();
                    if (sourceList.contains(containerName)) {
                        containerIndex = sourceList.indexOf(containerName);
                        // The target is canonicalized so that checkInsideDir in copyFiles compares
                        // each target file against its resolved directory.
                        File targetOutputsDir = new File(targetList.get(containerIndex)).getCanonicalFile();
                        copyFiles(container, sourceDir, targetOutputsDir);
                    } else {
                        throw new Exception(" [Error] SourceList does not contain container name " + containerName);
                    }
                }
            } catch (Exception e) {
                throw new BuildException(e);
            }
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }

    /**
     * Copy the files.
     * 
     * @param container
     *            The container that is being copied.
     * @param sourceDir
     *            The source directory.
     * @param targetDir
     *            The target directory.
     */
    private void copyFiles(Container container, File sourceDir, File targetDir) {

        // Each resource is moved from sourceDir/<container>/<resource>. For target /u/app,
        // container "bin" and resource "a.txt", the destination is /u/app/bin/a.txt with
        // oldVersionIdentifier and /u/app/a.txt without it.
        Iterator<Resource> resources = container.getResourcesIterator();

        while (resources.hasNext()) {
            Resource resource = resources.next();
            String relativePath = container.getName() + File.separator + resource.getName();
            String tarRelativePath = "";
            if (oldVersionIdentifier) {
                tarRelativePath = targetDir + File.separator + container.getName() + File.separator + resource.getName();
            } else {
                tarRelativePath = targetDir + File.separator + resource.getName();
            }

            File sourceFile = new File(sourceDir, relativePath);
            // Resource names containing ".." or leading to other places are rejected before the
            // file is checked for or moved.
            checkInsideDir(sourceDir, sourceFile);
            if (!sourceFile.exists()) {
                throw new BuildException(NLS.bind(Messages.DeployFilesTask_FILE_NOT_FOUND, sourceFile.getAbsolutePath()));
            }

            File targetFile = new File(tarRelativePath);
            checkInsideDir(targetDir, targetFile);
            HFSUtil.move(sourceFile, targetFile, getProject(), true);
        }
    }

    /**
     * Ensures that the given file resolves to a location within the given directory.
     */
    private static void checkInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
                throw new BuildException(" [Error] Path " + file.getPath() + " is outside of directory " + dirPath); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Delete the files.
     * 
     * @param container
     *            The container that is being deleted.
     * @param targetOutputsDir
     *            The target directory.
     * @param packageManifest
     *            The package manifest.
     */
    private void deleteFiles(Container container, File targetOutputsDir, Manifest packageManifest) throws IOException {

        // The list file always sits next to the manifest under a fixed name and is truncated on
        // each call, so each deleted container rewrites it.
        File includesFile = new File(manifestFile.getParent() + File.separator + "deletionManifest.asHFSFileSet"); //$NON-NLS-1$
        PrintWriter includesFileOutput = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(includesFile))));

        String targetOutputsDirPath = "";
        if (oldVersionIdentifier) {
            // The base path follows the same oldVersionIdentifier layout as copyFiles, so files
            // are removed where a deploy would have put them.
            targetOutputsDirPath = targetOutputsDir.getCanonicalPath() + File.separator + container.getName();
        } else {
            targetOutputsDirPath = targetOutputsDir.getCanonicalPath();
        }

        // When nothing matches, the writer is closed and no delete runs.
        if (processFilesToDelete(container, targetOutputsDirPath, includesFileOutput, packageManifest, getProject())) {

            // The writer is closed before the file is read back, so every written line is on disk
            // when the reader opens it.
            includesFileOutput.flush();
            includesFileOutput.close();

            Delete delete = (Delete) getProject().createTask("delete");//$NON-NLS-1$
            delete.setVerbose(true);

            // The written names are read back line by line and each is joined to the base path. A
            // single Delete task is reused, pointed at one file at a time, and fails the build on
            // any error.
            BufferedReader reader = new BufferedReader(new FileReader(includesFile));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            String ls = System.getProperty("line.separator"); //$NON-NLS-1$

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append(ls);
            }

            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            reader.close();

            String content = stringBuilder.toString();
            String[] destIndexArray = content.split(ls);

            for (int i = 0; i < destIndexArray.length; i++) {
                File f = new File(targetOutputsDirPath + File.separator + destIndexArray[i]);
                delete.setFile(f);
                delete.setFailOnError(true);
                delete.execute();
            }
        } else {
            includesFileOutput.close();
        }

    }

    /**
     * Process each of the files in the container and check if they need to be removed
     * 
     * @param container
     *            The container that is being deleted.
     * @param outputsDirPath
     *            The path to the outputsdir/deploy dir.
     * @param includesFileOutput
     *            The output stream to write file includes to.
     * @param packageManifest
     *            The package manifest.
     * @param project
     *            The ant project.
     * @return True if the output stream was used. False if no includes were written to the output stream.
     */
    private boolean processFilesToDelete(Container container, String outputsDirPath, PrintWriter includesFileOutput, Manifest packageManifest, Project project) {

        Map<String, Container> deltaContainerMapping = new HashMap<String, Container>();
        String deltaContainerName;
        Container deltaContainer;
        boolean addedIncludes = false;
        boolean containerIsOutputsDir;

        Iterator<Resource> resources = container.getResourcesIterator();

        while (resources.hasNext()) {
            Resource resource = resources.next();
            String relativePath = resource.getName();

            FileSet fileSet = new FileSet();
            fileSet.setProject(project);
            fileSet.setDir(new File(outputsDirPath));
            fileSet.createInclude().setName(relativePath);
            HashMap<String, HashSet<Resource>> directoryToResourceMapping = new HashMap<String, HashSet<Resource>>();
            BackupFilesTask.scanFiles(fileSet, outputsDirPath, directoryToResourceMapping, project, resource);

            if (directoryToResourceMapping.size() > 0) {
                Set<String> containerNames = directoryToResourceMapping.keySet();
                for (String containerName : containerNames) {
                    containerIsOutputsDir = false;
                    if (containerName.startsWith(outputsDirPath + File.separator) || containerName.equals(outputsDirPath)) {
                        // A container whose name equals the output path is keyed by ".", any other
                        // by its own name.
                        containerIsOutputsDir = container.getName().equals(outputsDirPath);

                        if (containerIsOutputsDir) {
                            deltaContainerName = "."; //$NON-NLS-1$
                        } else {
                            deltaContainerName = container.getName();
                        }
                        deltaContainer = deltaContainerMapping.get(deltaContainerName);
                        if (deltaContainer == null) {
                            deltaContainer = new Container();
                            deltaContainer.setType("directory"); //$NON-NLS-1$
                            deltaContainer.setChangeType("DELETE"); //$NON-NLS-1$
                            deltaContainer.setName(deltaContainerName);

                        }

                        for (Resource newResource : directoryToResourceMapping.get(containerName)) {
                            String includePath = newResource.getName();
                            includesFileOutput.println(includePath);
                            addedIncludes = true;
                        }
                    }
                }
            }

        }
        return addedIncludes;
    }

    /**
     * Removes the whole target directory through an Ant delete task, failing the build if it
     * cannot be removed.
     */
    private void deleteFilesTargetDir(File targetOutputsDir) throws IOException {

        Delete delete = (Delete) getProject().createTask("delete");//$NON-NLS-1$
        delete.setDir(targetOutputsDir);
        delete.setFailOnError(true);
        delete.setVerbose(true);
        delete.execute();

    }

    /**
     * Prints the message through an Ant echo task, so it goes to the build output.
     */
    private void echoMessage(String message) {
        Echo echo = (Echo) getProject().createTask("echo"); //$NON-NLS-1$
        echo.setMessage(message);
        echo.execute();
    }

    /**
     * Sets the package manifest.
     * 
     * @param manifest
     *            The package manifest file.
     */
    public void setManifest(File manifest) {
        manifestFile = manifest;
    }

    /**
     * Sets the output directory.
     * 
     * @param dir
     *            The output directory.
     */
    public void setOutputDir(File dir) {
        outputDir = dir;
    }

    /**
     * Gets the file to containermapperhfs file.
     * 
     * @return the file to containermapper xml file.
     */
    public File getcontainerMapperHfsFile() {
        return containerMapperHfsFile;
    }

    /**
     * sets the file to containermapper xml file.
     * 
     * @param containerMapperHfsFile
     */
    public void setcontainerMapperHfsFile(File containerMapperHfsFile) {
        this.containerMapperHfsFile = containerMapperHfsFile;
    }

    /**
     * gets the boolean to identify old version of explode and deploy task
     * 
     * @return the old version identifier
     */
    public boolean isoldVersionIdentifier() {
        return oldVersionIdentifier;
    }

    /**
     * sets the boolean to identify old version of explode and deploy task
     * 
     * @param oldVersionIdentifier identifies the old version of explode and deploy
     */
    public void setoldVersionIdentifier(boolean oldVersionIdentifier) {
        this.oldVersionIdentifier = oldVersionIdentifier;
    }

    /**
     * Delete the current contents in target directories
     * 
     * @return if the current contents in target directories is true or false
     */
    public boolean isDeleteCurrentContents() {
        return deleteCurrentContents;
    }

    /**
     * Indicates whether or not current contents in target directories will be delete.
     *
     * @param deleteCurrentContents
     */
    public void setDeleteCurrentContents(boolean deleteCurrentContents) {
        this.deleteCurrentContents = deleteCurrentContents;
    }

}
