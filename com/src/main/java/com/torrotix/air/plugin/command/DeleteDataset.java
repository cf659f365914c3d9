/*
 * Deletes datasets by turning validated plugin inputs into delete records, writing them to a
 * temporary action dataset, copying the deployment REXX into a temporary dataset and running it
 * through the ISPF gateway with the action dataset. The gateway's return code becomes the exit
 * code, and any exception sets it to 1.
 */
package com.torrotix.air.plugin.command;

import com.ibm.jzos.RcException;
import com.ibm.jzos.ZFileException;
import com.ibm.team.enterprise.deployment.dataset.record.DatasetRecord;
import com.ibm.team.enterprise.deployment.dataset.record.DatasetRecordsWriter;
import com.ibm.torrotix.zos.common.util.DeleteRecordsGenerator;
import com.ibm.urbancode.zos.common.util.PluginFilesHelper;
import com.ibm.urbancode.zos.common.util.RexxExecutor;
import com.ibm.torrotix.zos.dataset.util.DatasetHelper;
import com.ibm.torrotix.zos.dataset.util.RexxFileToDatasetConvertor;
import com.ibm.torrotix.zos.dataset.util.TempDsnNameHelper;
import com.ibm.urbancode.zos.ispf.gateway.common.IspfGatewayXMLResponse;
import com.torrotix.air.plugin.inputs.DeleteDatasetInputs;

import java.util.List;
import java.util.Properties;

public class DeleteDataset {
    /**
     * Set by execute, then possibly overwritten with 1 by deleteDataset in the finally block if
     * removing the action dataset fails.
     */
    private int exitCode = 0;
    private final Properties inputProperties;

    public DeleteDataset(Properties inputProperties, Properties ignoredOutputProperties) {
        this.inputProperties = inputProperties;
    }
    
    public int execute() {
        String tempActionDsn = null;

        try {
            DeleteDatasetInputs pluginInput = new DeleteDatasetInputs(inputProperties);
            pluginInput.validateInputs();

            List<DatasetRecord> deleteRecords = DeleteRecordsGenerator.generate(pluginInput);
            // The action and REXX dataset names both derive from the same DSN prefix input.
            tempActionDsn = TempDsnNameHelper.getActionDsnName(pluginInput.getDsnPrefix());
            DatasetRecordsWriter.write(deleteRecords, tempActionDsn);

            String rexxDataset = TempDsnNameHelper.getRexxDsnName(pluginInput.getDsnPrefix());
            String rexxFilePath = PluginFilesHelper.getDeploymentRexxFilePath();
            RexxFileToDatasetConvertor.convert(rexxFilePath, rexxDataset);

            RexxExecutor rexxExecutor = new RexxExecutor(pluginInput.getDsnPrefix(), pluginInput.getIspfGatewayBinariesPath());
            IspfGatewayXMLResponse ispfGatewayXMLResponse = rexxExecutor.execute(rexxDataset, tempActionDsn);

            System.out.print(ispfGatewayXMLResponse.getOutputText());
            // A non-numeric return code makes parseInt throw NumberFormatException, which is
            // caught as a runtime exception and gives 1.
            exitCode = Integer.parseInt(ispfGatewayXMLResponse.getReturnCode());
        }
        catch (RuntimeException runtimeException) {
            handleRuntimeExceptions(runtimeException);
            exitCode = 1;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            exitCode = 1;
        }
        finally {
            // Runs on success and failure alike; tempActionDsn is still null if the failure came
            // before its name was assigned.
            deleteDataset(tempActionDsn);
        }

        return exitCode;
    }

    /**
     * An RcException gets a full stack trace; any other runtime exception is shown as one [Error]
     * line with only its message.
     */
    private void handleRuntimeExceptions(Exception exception) {
        if (exception instanceof RcException) {
            exception.printStackTrace();
        } else {
            System.out.println(" [Error] " + exception.getMessage());
        }
    }

    private void deleteDataset(String dataset) {
        try {
            DatasetHelper.deleteDataset(dataset);
        } catch (ZFileException e) {
            e.printStackTrace();
            exitCode = 1;
        }
    }
}
