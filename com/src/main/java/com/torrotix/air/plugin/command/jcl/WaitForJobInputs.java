/*
 * Holds the trimmed job ID and the validated connection settings for the wait-for-job command.
 */
package com.torrotix.air.plugin.command.jcl;

import com.torrotix.air.plugin.inputs.InputsValidator;

import java.util.Properties;

public class WaitForJobInputs {

    public static final String JOB_ID = "jobId";

    private final String jobId;
    private final JmonInputs jmonInputs;

    /**
     * The jobId key must be present, or trim throws NullPointerException. This public constructor
     * skips the job ID check, which runs only through getValidatedInputs.
     */
    public WaitForJobInputs(Properties inputProperties) {
        this.jobId = inputProperties.getProperty(JOB_ID).trim();
        this.jmonInputs = JmonInputs.getValidatedInputs(inputProperties);
    }

    public static WaitForJobInputs getValidatedInputs(Properties inputProperties) {
        WaitForJobInputs waitForJobInputs = new WaitForJobInputs(inputProperties);

        waitForJobInputs.validate();
        return waitForJobInputs;
    }

    private void validate() {
        InputsValidator.checkIfEmpty(jobId, "Job ID");
    }

    public String getJobId() {
        return this.jobId;
    }

    public JmonInputs getJmonInputs() {
        return this.jmonInputs;
    }

}
