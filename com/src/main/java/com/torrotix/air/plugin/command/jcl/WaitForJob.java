/*
 * Runs the wait-for-job command. It validates the inputs, connects through JobUtil, waits for the
 * given job, prints its log, and copies its return code, info and status into the output
 * properties. execute returns a process-style exit code: 0 when the wait succeeded, and 1 for a
 * failed wait or any error.
 */
package com.torrotix.air.plugin.command.jcl;

import com.ibm.torrotix.zos.jes.JESJob;
import com.ibm.torrotix.zos.jes.JobUtil;
import com.torrotix.air.plugin.inputs.InvalidInputException;
import com.torrotix.air.plugin.inputs.MissingInputException;

import java.util.Properties;

public class WaitForJob {

    private final Properties inputProperties;
    private final Properties outputProperties;

    public WaitForJob(Properties inputProperties, Properties outputProperties) {
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    public int execute() {
        try {
            // Setup inputs
            WaitForJobInputs pluginInputs = WaitForJobInputs.getValidatedInputs(inputProperties);

            // Run
            JobUtil jobUtil = JobUtil.from(pluginInputs.getJmonInputs(), true);

            // The pass-ticket password is set before the wait, log and job lookups below.
            if (jobUtil.isPassTicketAuthentication()) {
                jobUtil.setPasswordUsingPassTicket();
            }

            boolean success = jobUtil.waitForJob(pluginInputs.getJobId());

            // The log is printed and the outputs are set even when the wait failed; the failure
            // only changes the return value below.
            jobUtil.printLog(pluginInputs.getJobId());
            JESJob jesJob = jobUtil.getJob(pluginInputs.getJobId(), true);

            setOutputProperties(pluginInputs.getJobId(), jesJob);

            jobUtil.disconnect();

            if (!success) {
                return 1;
            }
        }
        catch (MissingInputException | InvalidInputException runtimeException) {
            System.out.println(" [Error] " + runtimeException.getMessage());
            return 1;
        }
        catch (Exception e) {
            System.out.println("Error Running Job: " + e.getMessage());
            e.printStackTrace();
            return 1;
        }

        return 0;
    }

    private void setOutputProperties(String jobId, JESJob jesJob) {
        this.outputProperties.setProperty("JobId", jobId);
        // Null return fields are stored as empty strings because Properties rejects null values.
        this.outputProperties.setProperty("JobReturnCode", jesJob.getReturnCode() == null ? "" : jesJob.getReturnCode());
        this.outputProperties.setProperty("JobReturnInfo", jesJob.getReturnInfo() == null ? "" : jesJob.getReturnInfo());
        this.outputProperties.setProperty("JobReturnStatus", jesJob.getReturnStatus() == null ? "" : jesJob.getReturnStatus());
    }

}
