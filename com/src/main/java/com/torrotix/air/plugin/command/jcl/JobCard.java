/*
 * Prepends a default job card to a JCL text, after checking that the card's first line starts with
 * "//" and contains the word JOB. An empty card or one that fails this check throws
 * InvalidInputException.
 */
package com.torrotix.air.plugin.command.jcl;

import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JobCard class to add the default job statement (First line of JCL must be a JOB statement).
 */
public final class JobCard {
    
    private static final String JOB_COMMAND_REGEX = "\\bJOB\\b";
    private static final Pattern JOB_COMMAND_REGEX_PATTERN = Pattern.compile(JOB_COMMAND_REGEX);
    private static final String LINE_BREAK = "\n";
    private static final String TWO_FORWARD_SLASHES = "//";

    private JobCard() {
    }
    
    /**
     * Only the card is checked here; the JCL text is appended after a line break as it is.
     */
    public static String update(String jcl, String jobCard)  {
        if (jobCard.isEmpty()) {
            System.out.println(" [Info] No default job card statement found");
            throw new InvalidInputException("JOB statement must be provided in the first line of JCL.");
        }
        
        if (hasNoJobStatement(jobCard)) {
            throw new InvalidInputException("JOB statement must be provided in the first" +
                    " line in the default Job card.");
        }
        
        System.out.println(" [Info] Adding default JOB statement");
        return jobCard + LINE_BREAK + jcl;
    }
    
    /**
     * The word-boundary pattern matches "//MYJOB JOB (ACCT)" but not "//STEP1 EXEC PGM=X", and
     * "//JOBX" fails because no separate JOB follows.
     */
    public static boolean hasNoJobStatement(String jcl) {
        String[] jclLines = jcl.split(LINE_BREAK);
        String jclFirstLine = jclLines[0];
        
        Matcher jobCommandMatcher = JOB_COMMAND_REGEX_PATTERN.matcher(jclFirstLine);
        
        return !jclFirstLine.startsWith(TWO_FORWARD_SLASHES) || !jobCommandMatcher.find();
    }
}
