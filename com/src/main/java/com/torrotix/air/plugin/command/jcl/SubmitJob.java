/*
 * Reads the JCL once, adds a job card when it has no JOB statement, and then submits one job for
 * each token group, replacing tokens in a fresh copy each time. The explicit tokens are shared by
 * every job, while the group tokens differ per job. When waiting is enabled, each job is awaited,
 * its log printed and its success folded into the result; a failure can end the loop early when
 * stop-on-fail is set. The output properties are rewritten after every job, so they describe the
 * last job that ran. Standard output may be swapped for a paginating stream and is restored
 * whatever happens.
 */
package com.torrotix.air.plugin.command.jcl;

import com.ibm.jzos.RecordReader;
import com.ibm.jzos.ZFile;
import com.ibm.jzos.ZUtil;
import com.ibm.torrotix.zos.jes.JESJob;
import com.ibm.torrotix.zos.jes.JobUtil;
import com.ibm.urbancode.zos.common.util.JobConstants;
import com.torrotix.air.plugin.inputs.InvalidInputException;
import com.torrotix.air.plugin.inputs.MissingInputException;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Submits JCL from a dataset, a file or the inline input, one job for each group of per-job
 * tokens, and publishes the last job's result as output properties; execute returns 0 when every
 * job succeeded and 1 otherwise.
 */
public class SubmitJob {

    private static final String LINE_BREAK = "\n";

    private final Properties inputProperties;
    private final Properties outputProperties;

    public SubmitJob(Properties inputProperties, Properties outputProperties) {
        this.inputProperties = inputProperties;
        this.outputProperties = outputProperties;
    }

    public int execute() {
        // The original stream is kept so the finally block can put it back after pagination
        // replaced it.
        PrintStream standardOut = System.out;
        try {
            SubmitJobInputs pluginInputs = SubmitJobInputs.getValidatedInputs(inputProperties);
            if (pluginInputs.isOutputPaginationEnabled()) {
                System.setOut(new PaginationPrintStream(pluginInputs.getStdOutFileDirectory()));
            }
            String jcl = readJcl(pluginInputs);
            // The job card is added once, to the shared JCL, before any token replacement, so
            // every job gets the same card.
            if (JobCard.hasNoJobStatement(jcl)) {
                jcl = JobCard.update(jcl, pluginInputs.getJobCard());
            }
            // With no token groups, a single empty group makes the loop submit the JCL exactly
            // once.
            List<String> tokenGroups = pluginInputs.getJclTokenGroups().isEmpty()
                    ? Collections.singletonList("")
                    : TokensUtil.loadTokenGroupsIntoList(pluginInputs.getJclTokenGroups());

            JobUtil jobUtil = JobUtil.from(pluginInputs.getJmonInputs(), true);
            if (jobUtil.isPassTicketAuthentication()) {
                jobUtil.setPasswordUsingPassTicket();
            }
            // Stays true only while every awaited job succeeds; jobs that are not awaited never
            // change it.
            boolean success = true;
            for (String tokenGroup : tokenGroups) {
                // Explicit tokens come first, then the group's; trim drops the stray line break
                // when either is empty, e.g. explicit "A=1" with group "" gives "A=1\n", then
                // "A=1".
                String tokens = (pluginInputs.getExplicitTokens() + LINE_BREAK + tokenGroup).trim();
                JclTokenReplacer jclTokenReplacer = new JclTokenReplacer(tokens);
                String jclWithTokensReplaced = jclTokenReplacer.getJclWithTokensReplaced(jcl);
                // The formatter gets both the untouched JCL and the replaced text, and encodes
                // with the platform default encoding.
                String jobJcl = new JclFormatter(ZUtil.getDefaultPlatformEncoding()).getFormattedJcl(jcl, jclWithTokensReplaced);

                System.out.println(JobConstants.SUBMITTING_STRING + " job ===================================");
                String jobId = jobUtil.submit(jobJcl);
                System.out.println("Job " + jobId + " submitted.");
                if (pluginInputs.isWaitForJob()) {
                    boolean jobSucceeded = jobUtil.waitForJob(jobId);
                    jobUtil.printLog(jobId);
                    // The bitwise AND keeps success false once any awaited job fails, while later
                    // jobs still run.
                    success &= jobSucceeded;
                    // Each job overwrites the same four keys, so after the loop they hold the last
                    // job's values.
                    setOutputProperties(jobId, jobUtil.getJob(jobId, true));
                    if (!jobSucceeded && pluginInputs.isStopOnFail()) {
                        // The exception is caught below, so the step returns 1 without submitting
                        // the remaining groups.
                        throw new JobFailureException("Job " + jobId + " failed; the remaining jobs are not submitted.");
                    }
                } else {
                    setOutputProperties(jobId, jobUtil.getJob(jobId, true));
                }
            }
            jobUtil.disconnect();
            return success ? 0 : 1;
        }
        catch (MissingInputException | InvalidInputException | JobFailureException runtimeException) {
            System.out.println(" [Error] " + runtimeException.getMessage());
        }
        catch (Exception e) {
            System.out.println("Error Running Job: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            System.setOut(standardOut);
        }
        return 1;
    }

    /**
     * The first JCL input given wins: the dataset, then the file, then the inline text.
     */
    private String readJcl(SubmitJobInputs pluginInputs) throws Exception {
        // Each record is decoded separately and ended with a line break, so fixed-length records
        // become lines of JCL.
        if (!pluginInputs.getMvsFilename().isEmpty()) {
            RecordReader reader = RecordReader.newReader(ZFile.getSlashSlashQuotedDSN(pluginInputs.getMvsFilename(), true), 1);
            StringBuilder jcl = new StringBuilder();
            try {
                // The buffer is sized to the dataset's record length; read returns a negative
                // count at end of data.
                byte[] record = new byte[reader.getLrecl()];
                for (int length; (length = reader.read(record)) >= 0; ) {
                    jcl.append(new String(record, 0, length, ZUtil.getDefaultPlatformEncoding())).append(LINE_BREAK);
                }
            } finally {
                // Closing in finally releases the dataset even when decoding fails.
                reader.close();
            }
            return jcl.toString();
        }
        if (!pluginInputs.getUssFilename().isEmpty()) {
            // The whole file is decoded at once with the platform default encoding, the same one
            // used for dataset records.
            return new String(Files.readAllBytes(Paths.get(pluginInputs.getUssFilename())), ZUtil.getDefaultPlatformEncoding());
        }
        return pluginInputs.getJclString();
    }

    private void setOutputProperties(String jobId, JESJob jesJob) {
        this.outputProperties.setProperty("JobId", jobId);
        // Properties cannot hold null values, so missing return code, info or status are stored as
        // empty strings.
        this.outputProperties.setProperty("JobReturnCode", jesJob.getReturnCode() == null ? "" : jesJob.getReturnCode());
        this.outputProperties.setProperty("JobReturnInfo", jesJob.getReturnInfo() == null ? "" : jesJob.getReturnInfo());
        this.outputProperties.setProperty("JobReturnStatus", jesJob.getReturnStatus() == null ? "" : jesJob.getReturnStatus());
    }
}
