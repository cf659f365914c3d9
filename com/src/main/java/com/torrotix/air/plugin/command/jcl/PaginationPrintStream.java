package com.torrotix.air.plugin.command.jcl;

import com.ibm.torrotix.zos.common.util.FileHelper;
import com.ibm.urbancode.zos.common.util.JobConstants;
import com.ibm.urbancode.zos.common.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Prints the output with blank lines added, in order to ensure that the next submitted
 * JCL stdOut will start from a new page.
 */
public class PaginationPrintStream extends PrintStream {
    
    private static final String STDOUT_TXT = "stdOut.txt";
    private static final int MAX_LINE_COUNT_FOR_FIRST_PAGE = 999;
    private static final int MAX_LINE_COUNT_FOR_LATER_PAGES = 1000;
    private static final String NEW_LINE = "\n";
    
    /**
     * Starts from the line count of the stdOut.txt already on disk, so the page arithmetic goes on
     * from earlier output.
     */
    private int stdOutFileLineCount; // Current number of lines in the stdout file.

    public PaginationPrintStream(String stdOutDirectoryPath) throws IOException {
        super(System.out, true);
        
        String stdOutFilePath = stdOutDirectoryPath + File.separator + STDOUT_TXT; 
        
        stdOutFileLineCount = FileHelper.getFileLineCount(stdOutFilePath);
    }

    /**
     * Plain print does not update the line count, so text written through it without a newline is
     * not counted.
     */
    @Override
    public void print(String s) {
        super.print(s);
    }
    
    @Override
    public void println(String str) {
        if (str == null) { // for null, println as a blank line and increment stdOutFileLineCount.
            str = "";
        }
        else if (str.contains(NEW_LINE)) {
            stdOutFileLineCount = stdOutFileLineCount + StringHelper.countMatches(str, NEW_LINE);
        } else if (str.contains(JobConstants.SUBMITTING_STRING)) {
            // the output of a submitted JCL starts with this line
            int noOfBlankLinesToBeAdded = determineNoOfBlankLinesToBeAdded(stdOutFileLineCount);
            stdOutFileLineCount += noOfBlankLinesToBeAdded;
            super.print(getBlankLines(noOfBlankLinesToBeAdded));
        }
        
        stdOutFileLineCount += 1;
        super.println(str);
    }

    /**
     * The first page holds 999 lines and later pages 1000. For example, a count of 2500 overflows
     * by 1501, so 501 lines are on the last page and 499 blanks are added.
     */
    private int determineNoOfBlankLinesToBeAdded(int stdOutFileLineCount) {
        if (stdOutFileLineCount <= MAX_LINE_COUNT_FOR_FIRST_PAGE) {
            return MAX_LINE_COUNT_FOR_FIRST_PAGE - stdOutFileLineCount;
        }
        
        // Check if other pages are fully filled.
        int noOfLinesOverflowingFirstPage = stdOutFileLineCount - MAX_LINE_COUNT_FOR_FIRST_PAGE;
        boolean isLastPageCompletelyFilled = (noOfLinesOverflowingFirstPage % MAX_LINE_COUNT_FOR_LATER_PAGES) == 0;
        if (isLastPageCompletelyFilled) {
            return 0;
        }
        
        int noOfLinesFilledOnLastPage = noOfLinesOverflowingFirstPage % MAX_LINE_COUNT_FOR_LATER_PAGES;
        return MAX_LINE_COUNT_FOR_LATER_PAGES - noOfLinesFilledOnLastPage;
    }

    private String getBlankLines(int noOfBlankLinesToBeAdded) {
        StringBuilder stringBuilder = new StringBuilder(noOfBlankLinesToBeAdded);
        for (int i = 0; i < noOfBlankLinesToBeAdded; i++) {
            stringBuilder.append(NEW_LINE);
        }
        return stringBuilder.toString();
    }
}
