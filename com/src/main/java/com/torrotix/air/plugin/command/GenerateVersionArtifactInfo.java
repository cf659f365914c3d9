/*
 * Produces a text report and a count of a version's artifacts from its package manifest and
 * publishes both as the text and count output properties. execute validates inputs, and when the
 * version is not yet deployed it drops the target dataset and deploy action filters, since those
 * rely on deployment results. It then loads the manifest, picks added or deleted containers by
 * loop type, sorts them by the order-by input and adds a rollback manifest when the filters need
 * it. Everything then goes to VersionInfoGenerator. Every exception ends as exit code 1 instead of
 * propagating.
 */
package com.torrotix.air.plugin.command;

import com.ibm.torrotix.zos.common.util.DeploymentFilesHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.DeploymentResultHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.ManifestContainer;
import com.ibm.urbancode.zos.deploy.xml.utils.RollbackManifest;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;
import com.ibm.urbancode.zos.generate.artifact.info.ElementsSorter;
import com.ibm.urbancode.zos.generate.artifact.info.FilterInputs;
import com.ibm.urbancode.zos.generate.artifact.info.LoopType;
import com.ibm.urbancode.zos.generate.artifact.info.PackageManifestDownloader;
import com.ibm.urbancode.zos.generate.artifact.info.VersionInfoGenerator;
import com.torrotix.air.plugin.inputs.GenerateInfoInputs;

import java.io.IOException;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.stream.XMLStreamException;

public class GenerateVersionArtifactInfo {

    private final Properties outputProperties;
    private final GenerateInfoInputs pluginInputs;
    /**
     * This is the object held by pluginInputs, so the ignore calls below change the filters that
     * the generator later reads.
     */
    private final FilterInputs filterInputs;
    private int exitCode = 0;

    public GenerateVersionArtifactInfo(Properties inputProps, Properties outputProps) {
        this.outputProperties = outputProps;
        this.pluginInputs = new GenerateInfoInputs(inputProps);
        this.filterInputs = pluginInputs.getFilterInputs();
    }

    public int execute() throws Exception {
        try {
            pluginInputs.validateInputs();
            // Must run before the generator is built, because the generator reads filterInputs as
            // changed here.
            if (!isVersionDeployed()) {
                ignoreTargetDatasetIfExist();
                ignoreDeployActionIfExist();
            }

            PackageManifest packageManifest = getPackageManifest();
            Stream<ManifestContainer> containersBasedOnLoopType = getManifestContainersBasedOnLoopType(packageManifest);
            Stream<ManifestContainer> orderedContainers = new ElementsSorter(containersBasedOnLoopType, filterInputs.getOrderBy()).sort();
            RollbackManifest rollbackManifest = getRollbackManifest();
            VersionInfoGenerator infoGenerator = new VersionInfoGenerator(filterInputs, orderedContainers, rollbackManifest);
            infoGenerator.generate();
            printGeneratedTextToConsole(infoGenerator.getText());
            // Output properties are set before the fail-on-empty check, so a failed step still
            // reports its text and count.
            setOutputProperties(infoGenerator);

            // Whitespace-only text counts as empty; the exception thrown here is caught below and
            // turns into exit code 1 with its message.
            if (pluginInputs.isFailOnEmpty() && infoGenerator.getText().trim().isEmpty()) {
                throw new RuntimeException("Step failed because Fail On Empty is checked and the generation result is empty.");
            }
        }
        catch (RuntimeException runtimeException) {
            // Runtime errors print only their message, while checked exceptions print a full stack
            // trace.
            System.out.println(" [Error] " + runtimeException.getMessage());
            exitCode = 1;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            exitCode = 1;
        }

        return exitCode;
    }

    private Stream<ManifestContainer> getManifestContainersBasedOnLoopType(PackageManifest packageManifest) {
        // Only loop types that LoopType.isDeleted accepts read deleted containers; every other
        // loop type uses the added ones.
        if (LoopType.isDeleted(filterInputs.getLoopType())) {
            return packageManifest.getDeletedContainers();
        } else {
            return packageManifest.getAddedContainers();
        }
    }

    private RollbackManifest getRollbackManifest() throws XMLStreamException, IOException {
        // Rollback data is read from deployment results only when needed; otherwise an empty
        // RollbackManifest gives the generator a non-null value.
        if (isRollbackManifestOperationsNeeded()) {
            return DeploymentResultHelper.getRollbackStructure(pluginInputs.getDeployBasePath(), pluginInputs.getResourceId(), pluginInputs.getComponentName(), pluginInputs.getVersionName());
        }

        return new RollbackManifest();
    }

    private boolean isRollbackManifestOperationsNeeded() {
        if (filterInputs.isDeployActionPassed()) {
            return true;
        }

        String loopType = filterInputs.getLoopType();
        // Apart from a deploy action filter, only this exact, case-sensitive loop type needs
        // rollback data.
        return loopType.equals("DeletedMemberExcludingMissingMembers");
    }

    private boolean isVersionDeployed() {
        return DeploymentResultHelper.checkVersionDeployed(pluginInputs.getDeployBasePath(), pluginInputs.getResourceId(), pluginInputs.getComponentName(), pluginInputs.getVersionName());
    }

    private void ignoreTargetDatasetIfExist() {
        if (!filterInputs.getTargetDataset().isEmpty()) {
            System.out.println("Warning: Target Dataset Name Filter ignored because version " + pluginInputs.getVersionName() + " is not deployed");
            filterInputs.ignoreTargetDataset();
        }
    }

    private void ignoreDeployActionIfExist() {
        if (!filterInputs.getDeployAction().isEmpty()) {
            System.out.println("Warning: Deployment Action Filter ignored because version " + pluginInputs.getVersionName() + " is not deployed");
            filterInputs.ignoreDeployAction();
        }
    }

    private PackageManifest getPackageManifest() throws Exception {
        // A deployed version's manifest comes from its deployment results; otherwise it is
        // downloaded into the version's working directory and parsed from packageManifest.xml
        // there.
        if (isVersionDeployed()) {
            return DeploymentResultHelper.getDeployedPackageManifest(pluginInputs.getDeployBasePath(),
                    pluginInputs.getResourceId(), pluginInputs.getComponentName(), pluginInputs.getVersionName());
        }

        String versionWorkingDir = DeploymentFilesHelper.getVersionDirPathInWorkingDir(pluginInputs.getVersionName(), pluginInputs.getResourceId());
        PackageManifestDownloader.download(pluginInputs.getComponentName(), pluginInputs.getVersionName(), versionWorkingDir);
        String manifestFilePath = DeploymentFilesHelper.getFilePathInWorkingDir(pluginInputs.getVersionName(), pluginInputs.getResourceId(), "packageManifest.xml");

        return PackageManifest.from(manifestFilePath);
    }

    private void printGeneratedTextToConsole(String text) {
        System.out.println();
        System.out.println("Output text:");
        System.out.println("========================================================================================================================");
        System.out.println(text);
        System.out.println("========================================================================================================================");
    }

    private void setOutputProperties(VersionInfoGenerator infoGenerator) {
        outputProperties.setProperty("text", infoGenerator.getText());
        // The count is written as a decimal string because properties hold only strings.
        outputProperties.setProperty("count", Long.toString(infoGenerator.getCount()));
    }
}
