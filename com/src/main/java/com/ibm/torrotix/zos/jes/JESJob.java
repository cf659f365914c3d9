package com.ibm.torrotix.zos.jes;

/**
 * A job as the job monitor reports it: its status (INPUT, ACTIVE or OUTPUT once ended), its
 * return code and the return information, such as "CC 0000" or "ABEND S0C4".
 */
public class JESJob {

    /**
     * This is the only status treated as ended. INPUT, ACTIVE or any other text counts as still
     * running.
     */
    public static final String STATUS_OUTPUT = "OUTPUT";

    private final String jobName;
    private final String returnStatus;
    private final String returnCode;
    private final String returnInfo;

    /**
     * All fields stay text, and callers parse the return code themselves.
     */
    public JESJob(String jobName, String returnStatus, String returnCode, String returnInfo) {
        this.jobName = jobName;
        this.returnStatus = returnStatus;
        this.returnCode = returnCode;
        this.returnInfo = returnInfo;
    }

    public String getJobName() {
        return jobName;
    }

    public String getReturnStatus() {
        return returnStatus;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnInfo() {
        return returnInfo;
    }

    public boolean isEnded() {
        // The comparison is case-sensitive, and a null status is not ended.
        return STATUS_OUTPUT.equals(returnStatus);
    }
}
