/*
 * Deploys a package into z/OS datasets. It unpacks the package archive if present and reads the
 * deploy manifest with the container mapper. It then creates any missing target datasets and one
 * temporary dataset per distinct source dataset name, and copies the package files into those
 * temporaries through a generated shell script. Two REXX programs then run through the ISPF
 * gateway, the stats updater first and the deployment second. Each one is fed a temporary input
 * dataset of records built from the manifest and the source-to-temp map. The REXX, input and copy
 * datasets are deleted in the finally block, and a positive outcome ends the JVM with status 1.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import com.ibm.team.enterprise.deployment.dataset.record.DatasetRecord;
import com.ibm.team.enterprise.deployment.dataset.record.DatasetRecordsWriter;
import com.ibm.team.enterprise.deployment.dataset.record.DeploymentRecord;
import com.ibm.team.enterprise.deployment.dataset.record.MemberStats;
import com.ibm.torrotix.zos.common.util.Console;
import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.PluginFilesHelper;
import com.ibm.urbancode.zos.common.util.RexxExecutor;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.torrotix.zos.dataset.util.RexxFileToDatasetConvertor;
import com.ibm.torrotix.zos.dataset.util.TempDsnNameHelper;
import com.ibm.urbancode.zos.deploy.xml.utils.parsers.PackageManifest;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLResponse;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

public class NewFormatPackageDeployer {

    private final String manifestDeployFilePath;
    private final String containerMapperFilePath;

    private final String tempDsnPrefix;
    private final String componentVersionWorkingDir;
    private final String ispfGatewayBinPath;

    public NewFormatPackageDeployer(String componentVersionWorkingDir, String tempDsnPrefix, String ispfGatewayBinPath) {
        this.componentVersionWorkingDir = componentVersionWorkingDir;
        this.tempDsnPrefix = tempDsnPrefix;
        this.ispfGatewayBinPath = ispfGatewayBinPath;

        // Both files are read only after extraction, so they are expected at the top level of the
        // working directory, either unpacked from package.zip or already there.
        this.manifestDeployFilePath = componentVersionWorkingDir + File.separator + "packageManifest_deploy.xml";
        this.containerMapperFilePath = componentVersionWorkingDir + File.separator + "containerMapper.xml";
    }

    /**
     * Order matters: the manifest can be parsed only after extraction, and the temp map must exist
     * before temporary datasets are created and files are copied into them. Failures in the steps
     * before the try block propagate straight out of deploy, while any failure from the copy
     * onward is printed and becomes exit code 8.
     */
    public void deploy() throws XMLStreamException, IOException, InterruptedException {

        extractPackageZip();

        PackageManifest packageManifestDeploy = PackageManifest.from(manifestDeployFilePath, containerMapperFilePath);

        CreateMissingTargetDatasets(packageManifestDeploy);

        Map<String, String> sourceTempDsnMap = SourceTempDsnMap.from(packageManifestDeploy, tempDsnPrefix);

        createTemporaryDatasets(packageManifestDeploy, sourceTempDsnMap);

        // On success this holds the deployment REXX return code, and a failed stats step ends here
        // as 8 through the catch.
        int exitCode;

        // Declared outside the try so the finally block can reach whichever of these names were
        // assigned before a failure.
        String statsUpdaterRexx = null;
        String statsUpdaterRexxInput = null;

        String deploymentRexx = null;
        String deploymentRexxInput = null;

        try {

            copyFilesToDatasets(packageManifestDeploy, sourceTempDsnMap);

            RexxExecutor rexxExecutor = new RexxExecutor(tempDsnPrefix, ispfGatewayBinPath);

            statsUpdaterRexxInput = getStatsUpdaterRexxInput(packageManifestDeploy, sourceTempDsnMap);
            statsUpdaterRexx = getStatsUpdaterRexxDataset();

            IspfGatewayXMLResponse statsUpdaterResponse = rexxExecutor.execute(statsUpdaterRexx, statsUpdaterRexxInput);

            // The return code arrives as text, and a non-numeric value makes parseInt throw, which
            // the catch turns into 8.
            exitCode = Integer.parseInt(statsUpdaterResponse.getReturnCode());

            // A nonzero stats result stops the run before deployment: its output is printed, and
            // the thrown exception leads to exit code 8.
            if (exitCode != 0) {

                Console.printProcessOutput(statsUpdaterResponse.getOutputText());
                throw new RuntimeException("[Error] Stats Updater REXX failed with return code " + exitCode);

            }

            deploymentRexxInput = getDeploymentRexxInput(packageManifestDeploy, sourceTempDsnMap);
            deploymentRexx = getDeploymentRexxDataset();

            IspfGatewayXMLResponse deploymentResponse = rexxExecutor.execute(deploymentRexx, deploymentRexxInput);

            // Deployment output is printed whatever the return code, unlike the stats step, which
            // prints only on failure.
            Console.printProcessOutput(deploymentResponse.getOutputText());

            exitCode = Integer.parseInt(deploymentResponse.getReturnCode());

        } catch (Exception e) {

            e.printStackTrace();
            // Any failure maps to 8, which the positive-code check after the finally block treats
            // as a failed deployment.
            exitCode = 8;

        } finally {

            DatasetHelper.deleteDataset(deploymentRexx);
            DatasetHelper.deleteDataset(deploymentRexxInput);
            DatasetHelper.deleteDataset(statsUpdaterRexx);
            DatasetHelper.deleteDataset(statsUpdaterRexxInput);

            // Every temp copy dataset in the map is removed, including those whose copy step never
            // ran.
            Collection<String> tempDatasets = sourceTempDsnMap.values();
            for (String tempDataset : tempDatasets) {

                DatasetHelper.deleteDataset(tempDataset);

            }

        }

        // Only a positive code exits, with status 1; a zero or negative return code lets deploy
        // return normally.
        if (exitCode > 0) {

            System.exit(1);

        }

    }

    /**
     * Each call draws a fresh temp name from the prefix and converts the bundled REXX file into
     * that dataset; deploy deletes it afterwards.
     */
    private String getDeploymentRexxDataset() throws IOException {

        String deploymentRexx = TempDsnNameHelper.getRexxDsnName(tempDsnPrefix);

        String deploymentRexxFilePath = PluginFilesHelper.getDeploymentRexxFilePath();

        RexxFileToDatasetConvertor.convert(deploymentRexxFilePath, deploymentRexx);

        return deploymentRexx;

    }

    /**
     * Builds deployment records from the manifest and the source-to-temp map and writes them to a
     * newly named action dataset, which becomes the deployment REXX input.
     */
    private String getDeploymentRexxInput(PackageManifest packageManifestDeploy,
                                          Map<String, String> sourceTempDsnMap) throws IOException {

        List<DatasetRecord> deploymentRecords = DeploymentRecord.generateRecordsFrom(packageManifestDeploy, sourceTempDsnMap);

        String deploymentRexxInput = TempDsnNameHelper.getActionDsnName(tempDsnPrefix);

        DatasetRecordsWriter.write(deploymentRecords, deploymentRexxInput);

        return deploymentRexxInput;

    }

    /**
     * Same pattern as the deployment input, but with member statistics records, so the stats REXX
     * sees the same temp copy datasets that deployment uses.
     */
    private String getStatsUpdaterRexxInput(PackageManifest packageManifestDeploy,
                                            Map<String, String> sourceTempDsnMap) throws IOException {

        String statsUpdaterRexxInput = TempDsnNameHelper.getActionDsnName(tempDsnPrefix);

        List<DatasetRecord> statsRecords = MemberStats.generateRecords(packageManifestDeploy, sourceTempDsnMap);

        DatasetRecordsWriter.write(statsRecords, statsUpdaterRexxInput);

        return statsUpdaterRexxInput;

    }

    private String getStatsUpdaterRexxDataset() throws IOException {

        String statsUpdaterRexxDsn = TempDsnNameHelper.getRexxDsnName(tempDsnPrefix);

        String statsUpdaterRexxFilePath = PluginFilesHelper.getStatsUpdaterRexxFilePath();

        RexxFileToDatasetConvertor.convert(statsUpdaterRexxFilePath, statsUpdaterRexxDsn);

        return statsUpdaterRexxDsn;

    }

    private void createTemporaryDatasets(PackageManifest packageManifestDeploy, Map<String, String> sourceTempDsnMap) {

        Console.printActionTitle("Creating Temporary Datasets");

        CpTempDatasetCreator.create(packageManifestDeploy, componentVersionWorkingDir, sourceTempDsnMap);

        System.out.println();

    }

    private void CreateMissingTargetDatasets(PackageManifest packageManifestDeploy) {

        Console.printActionTitle("Create missing target datasets");

        MissingTargetDatasetsCreator.create(packageManifestDeploy, componentVersionWorkingDir);

        System.out.println();

    }

    /**
     * A missing package.zip is not an error: extraction is skipped and the working directory is
     * used as it stands.
     */
    private void extractPackageZip() throws IOException, InterruptedException {

        String packageZipFilePath = componentVersionWorkingDir + File.separator + "package.zip" ;

        if (FileHelper.isFileExist(packageZipFilePath)) {

            ProcessExecutor.extractUsingPaxCommand(componentVersionWorkingDir, "package.zip");

        }

    }

    /**
     * The generated cp commands are written as a script in the working directory and run from
     * there; a positive script exit code throws from ProcessExecutor.
     */
    private void copyFilesToDatasets(PackageManifest packageManifestDeploy,
                                     Map<String, String> sourceTempDsnMap) throws Exception {

        List<String> cpCommands = CpCommand.generateCommands(packageManifestDeploy, sourceTempDsnMap);
        String cpScriptFilePath = componentVersionWorkingDir + File.separator + "temp_copy_file_to_dataset.sh";

        CpScriptFile.create(cpScriptFilePath, cpCommands);

        ProcessExecutor.executeScript(componentVersionWorkingDir, "temp_copy_file_to_dataset.sh");

    }

}
