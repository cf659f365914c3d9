/*
 * Reads the job-submission settings from a Properties map into immutable fields, trimming each
 * string and parsing the three flags, and bundles the connection settings as a JmonInputs. Callers
 * obtain an instance only through getValidatedInputs. That method builds the object and then
 * requires at least one JCL source, so a returned instance always has a dataset name, a USS file
 * or inline JCL.
 */
package com.torrotix.air.plugin.command.jcl;

import com.torrotix.air.plugin.inputs.MissingInputException;

import java.nio.file.Paths;
import java.util.Properties;

public class SubmitJobInputs {

    /**
     * Key whose value is the path of the input properties file; getStdOutFileDirectory uses that
     * file's parent directory.
     */
    public static final String PLUGIN_INPUT_PROPS = "PLUGIN_INPUT_PROPS";

    public static final String MVS_FILENAME = "mvsFilename";
    public static final String USS_FILENAME = "ussFilename";
    public static final String JCL_STRING = "jclString";
    public static final String JOB_CARD = "jobCard";
    public static final String EXPLICIT_TOKENS = "explicitTokens";
    public static final String EXPLICIT_TOKENS_FOREACH_JOB = "explicitTokensForeachJob";
    public static final String WAIT_FOR_JOB = "waitForJob";
    public static final String STOP_ON_FAIL = "stopOnFail";
    public static final String OUTPUT_PAGINATION = "outputPagination";

    private final String mvsFilename;
    private final String ussFilename;
    private final String jclString;
    private final String jobCard;
    private final String explicitTokens;
    private final String jclTokenGroups;
    private final boolean waitForJob;
    private final boolean stopOnFail;
    private final boolean outputPagination;
    private final String inputPropsFilePath;
    private final JmonInputs jmonInputs;

    /**
     * Every key read here must be present, because getProperty returns null for a missing key and
     * the following trim would throw NullPointerException. JmonInputs is validated here, so its
     * errors surface before the JCL-source check in validate.
     */
    private SubmitJobInputs(Properties inputProperties) {
        // Dataset names are upper-cased, so "my.jcl" becomes "MY.JCL".
        this.mvsFilename = inputProperties.getProperty(MVS_FILENAME).trim().toUpperCase();
        this.ussFilename = inputProperties.getProperty(USS_FILENAME).trim();
        this.jclString = inputProperties.getProperty(JCL_STRING).trim();
        this.jobCard = inputProperties.getProperty(JOB_CARD).trim();
        this.explicitTokens = inputProperties.getProperty(EXPLICIT_TOKENS).trim();
        this.jclTokenGroups = inputProperties.getProperty(EXPLICIT_TOKENS_FOREACH_JOB).trim();
        // parseBoolean yields true only for "true" in any letter case; "yes", "1" or an empty
        // value give false.
        this.waitForJob = Boolean.parseBoolean(inputProperties.getProperty(WAIT_FOR_JOB).trim());
        this.stopOnFail = Boolean.parseBoolean(inputProperties.getProperty(STOP_ON_FAIL).trim());
        this.outputPagination = Boolean.parseBoolean(inputProperties.getProperty(OUTPUT_PAGINATION).trim());
        this.inputPropsFilePath = inputProperties.getProperty(PLUGIN_INPUT_PROPS).trim();
        this.jmonInputs = JmonInputs.getValidatedInputs(inputProperties);
    }

    public static SubmitJobInputs getValidatedInputs(Properties inputProperties) {
        SubmitJobInputs submitJobInputs = new SubmitJobInputs(inputProperties);

        submitJobInputs.validate();
        return submitJobInputs;
    }

    private void validate() {
        // Only the case where all three are empty is rejected; several sources at once pass this
        // check, and choosing among them is left to the caller.
        boolean isNoJclInputsPassed = this.mvsFilename.isEmpty() && this.ussFilename.isEmpty() && this.jclString.isEmpty();

        if (isNoJclInputsPassed) {
            throw new MissingInputException("At least one JCL input (JCL Dataset, JCL File or JCL) must be specified.");
        }
    }

    public String getMvsFilename() {
        return this.mvsFilename;
    }

    public String getUssFilename() {
        return this.ussFilename;
    }

    public String getJclString() {
        return this.jclString;
    }

    public String getJobCard() {
        return this.jobCard;
    }

    public String getExplicitTokens() {
        return this.explicitTokens;
    }

    public String getJclTokenGroups() {
        return this.jclTokenGroups;
    }

    public boolean isWaitForJob() {
        return this.waitForJob;
    }

    public boolean isStopOnFail() {
        return this.stopOnFail;
    }

    public boolean isOutputPaginationEnabled() {
        return this.outputPagination;
    }

    /**
     * Returns the parent of the input properties path, so "/work/run1/in.props" gives
     * "/work/run1". A path with no parent makes getParent return null, and toString then throws.
     */
    public String getStdOutFileDirectory() {
        return Paths.get(this.inputPropsFilePath).getParent().toString();
    }

    public JmonInputs getJmonInputs() {
        return this.jmonInputs;
    }

}
