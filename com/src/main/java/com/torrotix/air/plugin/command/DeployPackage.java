/*
 * Carries out one deployment step from plugin properties. It validates the inputs and maps every
 * dataset and HFS directory in a copy of the package manifest to a target. It writes the container
 * mapper files and checks permissions and access before deploying. It then runs the dataset
 * deployer that matches the manifest format, backs up and deploys HFS files, copies the result
 * files into the version folder under the deploy base path, and updates the inventory. execute
 * turns any failure into exit code 1; the helpers are static and share no state.
 */
package com.torrotix.air.plugin.command;

import com.ibm.team.enterprise.automation.ispf.IspfPermissionsChecker;
import com.ibm.team.enterprise.deployment.common.PackageManifestUtil;
import com.ibm.team.enterprise.deployment.hfs.BackupFilesTask;
import com.ibm.team.enterprise.deployment.hfs.DeployFilesTask;
import com.ibm.team.enterprise.deployment.mappings.DatasetMapper;
import com.ibm.team.enterprise.deployment.mappings.MappingHelper;
import com.ibm.team.enterprise.deployment.toolkit.manifest.GenerateRollbackManifest;
import com.ibm.team.enterprise.deployment.toolkit.manifest.NewFormatPackageDeployer;
import com.ibm.team.enterprise.deployment.toolkit.manifest.OldPackageFormatDeployer;
import com.ibm.team.enterprise.deployment.toolkit.manifest.PDSChecker;
import com.ibm.torrotix.zos.common.util.AgentFilesHelper;
import com.ibm.torrotix.zos.common.util.Console;
import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.torrotix.zos.common.util.DeploymentXmlFilePaths;
import com.ibm.torrotix.zos.xml.utils.ManifestVersion;
import com.ibm.torrotix.zos.zinventory.TimeTracker;
import com.ibm.torrotix.zos.zinventory.ZInventoryHandler;
import com.ibm.urbancode.zos.deploy.xml.utils.DeploymentResultHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;
import com.torrotix.air.plugin.inputs.DeployPackageInputs;
import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;

/**
 * Deploys a version that CopyArtifacts left in the working folder: its datasets through the
 * deployer classes, its HFS files through DeployFilesTask, then keeps the results under the deploy
 * base path and reports the deployment to the inventory.
 */
public class DeployPackage {

    private static final String PACKAGE_MANIFEST = "packageManifest.xml";
    static final String CONTAINER_MAPPER_HFS = "containerMapperHFS.xml";
    private static final String TIME_TRACKER = "timeTracker.properties";
    /**
     * Key of the catch-all line in the HFS mapping.
     */
    private static final String ALL_DIRECTORIES = "*";

    private final Properties inputProperties;

    public DeployPackage(Properties inputProperties, Properties ignoredOutputProperties) {
        this.inputProperties = inputProperties;
    }

    public int execute() {
        try {
            DeployPackageInputs pluginInputs = new DeployPackageInputs(inputProperties);
            pluginInputs.validateInputs();
            // This version's folder in the working directory; every file written below goes here
            // until the final copy.
            String workDir = DeploymentFilesHelper.getVersionDirPathInWorkingDir(pluginInputs.getVersionName(), pluginInputs.getResourceId());
            TimeTracker timeTracker = new TimeTracker(workDir + File.separator + TIME_TRACKER);
            // Records the deploy time in the tracker file before any work; the same tracker goes
            // to the inventory update at the end.
            timeTracker.setDeployTimeInTimeTrackerFile();

            String manifest = workDir + File.separator + PACKAGE_MANIFEST;
            String deployManifest = workDir + File.separator + DeploymentResultHelper.DEPLOYED_MANIFEST;
            String containerMapper = workDir + File.separator + DeploymentResultHelper.CONTAINER_MAPPER;
            String containerMapperHfs = workDir + File.separator + CONTAINER_MAPPER_HFS;
            // All later steps are given the copy, leaving the original file as it was; a copy from
            // an earlier run is overwritten.
            Files.copy(Paths.get(manifest), Paths.get(deployManifest), StandardCopyOption.REPLACE_EXISTING);
            PackageManifest packageManifest = PackageManifest.from(deployManifest);
            // A dataset container without a rule throws here, before the container mapper is
            // written.
            Map<String, String> datasetTargets = mapDatasets(packageManifest, pluginInputs.getPdsMapping());
            writeContainerMapper(datasetTargets, containerMapper);
            Set<String> hfsDirectories = PackageManifestUtil.getAllDeployHFSFiles(packageManifest);
            Map<String, String> directoryTargets = new LinkedHashMap<>();
            // HFS inputs are validated, and the HFS mapper file written, only when the manifest
            // has HFS directories, so its path may name no file.
            if (!hfsDirectories.isEmpty()) {
                pluginInputs.validateHFSInputs();
                directoryTargets = mapDirectories(hfsDirectories, pluginInputs.getHfsMapping());
                writeContainerMapper(directoryTargets, containerMapperHfs);
                if (!pluginInputs.isOldHfsMappingFormat()) {
                    DeploymentFilesHelper.createTempFileForNewHFSMappingFormat(workDir);
                }
            }
            // Stores the four paths in static fields; they are set before any permission check or
            // deployer runs.
            DeploymentXmlFilePaths.originalPackageManifestFileNamePath = manifest;
            DeploymentXmlFilePaths.packageManifestFileDeployNamePath = deployManifest;
            DeploymentXmlFilePaths.containerMapperXmlFilePath = containerMapper;
            DeploymentXmlFilePaths.containerMapperHFSXmlFilePath = containerMapperHfs;

            // The permission and access checks run before any dataset is deployed, so a failure
            // stops the step before deployment starts.
            IspfPermissionsChecker.checkDirectoryFilePermissions();
            // Access is checked only for the mapped target datasets; an empty dataset map skips
            // the call.
            if (pluginInputs.isCheckAccessEnabled() && !datasetTargets.isEmpty()) {
                checkAccess(datasetTargets.values());
            }
            // With member replacement turned off, any member that already exists aborts the step,
            // and the message names every such member.
            if (pluginInputs.isReplacePdsMemberDisabled()) {
                List<String> existingMembers = new PDSChecker(workDir).getListOfExistingPdsMembers();
                if (!existingMembers.isEmpty()) {
                    throw new InvalidInputException("Replace PDS Member is not set and these members already exist: "
                            + String.join(", ", existingMembers));
                }
            }

            Console.printActionTitle("Deploying datasets");
            // The format check is given the original manifest, while the deployers get the working
            // folder or the copy.
            if (ManifestVersion.isV2(manifest)) {
                new NewFormatPackageDeployer(workDir, pluginInputs.getTempDsnPrefix(), pluginInputs.getIspfGatewayBinPath()).deploy();
            } else {
                new OldPackageFormatDeployer(containerMapper, String.valueOf(pluginInputs.isPrintLogsEnabled()),
                        pluginInputs.getTempDsnPrefix()).deploy(deployManifest, workDir);
            }
            String versionPath = DeploymentFilesHelper.getVersionPathInDeployBasePath(pluginInputs.getDeployBasePath(),
                    pluginInputs.getResourceId(), pluginInputs.getComponentName(), pluginInputs.getVersionName(), false);
            if (!hfsDirectories.isEmpty()) {
                // The backup runs before the HFS deploy, so it sees the files as they were.
                if (pluginInputs.isBackupEnabled()) {
                    Console.printActionTitle("Backing up HFS files");
                    BackupFilesTask.backupFiles(new File(deployManifest), directoryTargets, pluginInputs.isOldHfsMappingFormat(),
                            new File(versionPath), newProject());
                }
                Console.printActionTitle("Deploying HFS files");
                runDeployFilesTask(deployManifest, workDir, containerMapperHfs, pluginInputs.isOldHfsMappingFormat(),
                        pluginInputs.isDeleteCurrentContentsEnabled());
            }

            Files.createDirectories(Paths.get(versionPath));
            // Copies each of the three result files that exists into the version folder,
            // overwriting earlier copies.
            for (String result : new String[] {deployManifest, containerMapper, containerMapperHfs}) {
                if (new File(result).isFile()) {
                    Files.copy(Paths.get(result), Paths.get(versionPath, new File(result).getName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The rollback manifest is written only when backup is on, next to the copied results.
            if (pluginInputs.isBackupEnabled()) {
                new GenerateRollbackManifest(deployManifest, versionPath + File.separator + DeploymentResultHelper.ROLLBACK_MANIFEST).generate();
            }
            // The inventory is updated last, only after every earlier step succeeded.
            new ZInventoryHandler(pluginInputs, timeTracker).updateZInventoryTable();
            return 0;
        }
        catch (RuntimeException runtimeException) {
            // Runtime failures print only their message, other exceptions print a stack trace, and
            // both fall through to return 1.
            System.out.println(" [Error] " + runtimeException.getMessage());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return 1;
    }

    /**
     * Maps each dataset container by an exact rule first, else by the first wildcard rule that
     * matches.
     */
    private static Map<String, String> mapDatasets(PackageManifest packageManifest, String pdsMapping) {
        DatasetMapper datasetMapper = new DatasetMapper(pdsMapping);
        datasetMapper.loadMappingIntoMaps();
        Map<String, String> targets = new LinkedHashMap<>();
        for (ManifestContainer container : packageManifest.getContainers().filter(ManifestContainer::isDataset).collect(Collectors.toList())) {
            String source = container.getSourceContainerName();
            String target = datasetMapper.getSourceToTargetMapWithoutWildcard().get(source);
            // The loop visits every rule but assigns only while target is still null, so the first
            // matching rule in the map's iteration order wins; each key is used as a regular
            // expression that must match the whole source name.
            for (Map.Entry<String, String> rule : datasetMapper.getSourceToTargetMapWithWildcard().entrySet()) {
                if (target == null && source.matches(rule.getKey())) {
                    target = rule.getValue();
                }
            }
            // Every container that isDataset accepts, in any section, needs a target, or the step
            // aborts.
            if (target == null) {
                throw new InvalidInputException("No dataset mapping found for container " + source);
            }
            targets.put(source, target);
        }
        return targets;
    }

    /**
     * Maps each HFS directory by the "source,target" line naming it, else by the "*" line.
     */
    private static Map<String, String> mapDirectories(Set<String> directories, String hfsMapping) {
        Map<String, String> rules = new LinkedHashMap<>();
        // Lines without a comma are skipped, and putIfAbsent makes the first line for a source
        // win. For the lines /u/app,/var/app and *,/opt/all, /u/app maps to /var/app and /u/other
        // to /opt/all.
        for (String line : hfsMapping.split("\n")) {
            String[] pair = line.split(",", 2);
            if (pair.length == 2) {
                rules.putIfAbsent(pair[0].trim(), pair[1].trim());
            }
        }
        Map<String, String> targets = new LinkedHashMap<>();
        for (String directory : directories) {
            String target = rules.containsKey(directory) ? rules.get(directory) : rules.get(ALL_DIRECTORIES);
            // A directory with neither its own line nor a * line is left out without an error.
            if (target != null) {
                targets.put(directory, target);
            }
        }
        return targets;
    }

    private static void writeContainerMapper(Map<String, String> targets, String path) throws IOException {
        // The file is written even for an empty map, giving an empty maps element.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maps>\n");
        for (Map.Entry<String, String> map : targets.entrySet()) {
            xml.append("  <map><sourceContainer name=\"").append(escape(map.getKey()))
                    .append("\"/><targetContainer name=\"").append(escape(map.getValue())).append("\"/></map>\n");
        }
        Files.write(Paths.get(path), xml.append("</maps>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        // & is replaced first so the entities added after it are not escaped again: A&B"C becomes
        // A&amp;B&quot;C.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static void checkAccess(Collection<String> datasets) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(AgentFilesHelper.getCheckAccessExecPath());
        command.addAll(datasets);
        // inheritIO shows the checker's output in this process's log; a target shared by several
        // sources is passed once per source.
        int exitCode = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exitCode != 0) {
            throw new InvalidInputException("Check access failed with exit code " + exitCode + " for " + String.join(", ", datasets));
        }
    }

    static void runDeployFilesTask(String manifest, String outputDir, String containerMapperHfs, boolean oldVersionIdentifier,
            boolean deleteCurrentContents) {
        // Each call builds a new task on a fresh Ant project, and outputDir is the working folder
        // passed in.
        DeployFilesTask deployFilesTask = new DeployFilesTask();
        deployFilesTask.setProject(newProject());
        deployFilesTask.setManifest(new File(manifest));
        deployFilesTask.setOutputDir(new File(outputDir));
        deployFilesTask.setcontainerMapperHfsFile(new File(containerMapperHfs));
        deployFilesTask.setoldVersionIdentifier(oldVersionIdentifier);
        deployFilesTask.setDeleteCurrentContents(deleteCurrentContents);
        deployFilesTask.execute();
    }

    private static Project newProject() {
        Project project = new Project();
        project.init();
        DefaultLogger logger = new DefaultLogger();
        // Both normal and error messages go to standard output, at info level and above.
        logger.setOutputPrintStream(System.out);
        logger.setErrorPrintStream(System.out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        return project;
    }
}
