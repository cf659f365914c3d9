package com.torrotix.air.plugin.command.jcl;

import com.ibm.urbancode.zos.common.util.StringHelper;
import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JCL Statements must be between 1-80 columns. We need to format the JCL
 * so that the statements don't exceed these limits.
 */
public class JclFormatter {
    
    private static final int JCL_CODE_LENGTH = 71;
    private static final int JCL_LENGTH_WITH_LINE_NUMBERS = 80;
    private static final int JCL_LENGTH_WITHOUT_LINE_NUMBERS = 72;
    private static final String LINE_BREAK = "\n";
    private static final String JCL_COMMENT_PREFIX = "//*";
    private static final String SINGLE_SPACE = " ";
    
    private final String encoding;
    private final byte byteForSpace;
    private boolean isJclLineExceeds71CharsLimit = false;
    
    public JclFormatter(String encoding) {
        this.encoding = encoding;
        byteForSpace = getByteForSpace();
    }
    
    private byte getByteForSpace() {
        try {
            // Finds the byte that a space has in the target encoding, so blank checks work on
            // encoded bytes and not on chars.
            String whiteSpace = new String(SINGLE_SPACE.getBytes(this.encoding), this.encoding);
            byte[] whitespaceBytes = whiteSpace.getBytes(this.encoding);
            return whitespaceBytes[0];
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walks the lines after token replacement and pairs each one with the original line at the
     * same index, so both texts must have the same number of lines.
     */
    public String getFormattedJcl(String originalJcl, String jclWithReplacedTokens) throws Exception {
        List<String> originalJclLines = StringHelper.getLines(originalJcl);
        List<String> jclLinesWithReplacedTokens = StringHelper.getLines(jclWithReplacedTokens);
        List<String> formattedJclLines = new ArrayList<>();
        
        for (int lineNo = 0; lineNo < jclLinesWithReplacedTokens.size(); lineNo++) {
            String jclLineWithReplacedTokens = jclLinesWithReplacedTokens.get(lineNo);
            // Indexing assumes token replacement never adds a line; a longer replaced text would
            // go past the end of the original list here.
            String originalJclLine = originalJclLines.get(lineNo);
            formattedJclLines.add(getFormattedJclLine(jclLineWithReplacedTokens, originalJclLine, lineNo));
        }
        
        // All lines are checked before failing, so every line that is too long gets reported in
        // one run rather than only the first.
        if (isJclLineExceeds71CharsLimit) {
            throw new InvalidInputException("Job not submitted because the content " +
                    "exceed " + JCL_CODE_LENGTH + " bytes after replacing tokens.");
        }
        
        return String.join(LINE_BREAK, formattedJclLines);
    }

    /**
     * We support different types of JCL.
     * 1) JCL with line numbers.
     *    JCL with line numbers starting from column 73 and ending at 80.
     * 2) JCL with continuation character at column 72.
     * 3) JCL with no line numbers and no continuation char. But with some columns out of range 71.
     *    These must fit between 1-71 after trailing blanks are trimmed.
     * 4) JCL with no line numbers and no continuation char, and its content fit within 71 columns.
     */
    private String getFormattedJclLine(String jclLineWithReplacedTokens, String originalJclLine, int lineNo)
            throws Exception {
        
        // Comment lines are passed through as they are and are never checked against the 71-column
        // limit.
        if (isJclCommentLine(jclLineWithReplacedTokens)) {
            return jclLineWithReplacedTokens;
        }
        
        if (isJclLineContainsPunchCardNumbersOrContinuationCharacter(originalJclLine)) {
            // A shorter line after replacement is padded so that the columns past 71 go back to
            // their original positions.
            if (jclLineWithReplacedTokens.length() < originalJclLine.length()) {
                return getJclLineWithBlanksFilled(originalJclLine, jclLineWithReplacedTokens);
            }
            
            if (jclLineWithReplacedTokens.length() == originalJclLine.length()) {
                return jclLineWithReplacedTokens;
            }
            return getJclLineWithBlanksRemoved(originalJclLine, jclLineWithReplacedTokens, 
                    originalJclLine.length(), lineNo);
        }
        
        // content must fit within the first 71 columns.
        if (jclLineWithReplacedTokens.length() <= JCL_CODE_LENGTH) {
            return jclLineWithReplacedTokens;
        }
        return getJclLineWithBlanksRemoved(originalJclLine, jclLineWithReplacedTokens, 
                JCL_CODE_LENGTH, lineNo);
    }
    
    private boolean isJclCommentLine(String jclLine) {
        return jclLine.startsWith(JCL_COMMENT_PREFIX);
    }

    private boolean isJclLineContainsPunchCardNumbersOrContinuationCharacter(String originalJclLine) 
            throws UnsupportedEncodingException {
        
        // An 80-column line always counts as having line numbers; a 72-column line counts only if
        // column 72 is not a blank.
        return originalJclLine.length() == JCL_LENGTH_WITH_LINE_NUMBERS
                || (originalJclLine.length() == JCL_LENGTH_WITHOUT_LINE_NUMBERS &&
                hasContinuationCharacter(originalJclLine) );
    }
    
    /**
     * Check if the continuation character is present in the 72nd column.
     */
    private boolean hasContinuationCharacter(String jclLine) throws UnsupportedEncodingException {
        byte[] jclLineBytes = jclLine.getBytes(this.encoding);
        // Index 71 is column 72. This assumes one byte per character, so that byte positions and
        // char positions line up.
        byte jclLine72CharacterByte = jclLineBytes[JCL_CODE_LENGTH];
        return jclLine72CharacterByte != byteForSpace;
    }

    /**
     * JCL columns 72-80 contain line numbers. Retain these line numbers after token replacement.
     * 
     * @param originalJclLine the JCL line before token replacement
     * @param jclLineWithReplacedTokens the JCL line after token replacement
     * @param availableJclLineLength the total length of the JCL line or no of columns
     * @param lineNumber line no, used to display in the error message if the JCL content exceeding 71 chars.
     * @return the formatted JCL line.
     * @throws Exception 
     */
    private String getJclLineWithBlanksRemoved(String originalJclLine, String jclLineWithReplacedTokens, 
            int availableJclLineLength, int lineNumber) throws Exception {
        
        byte[] jclRecordBytesAfterTokenReplace = jclLineWithReplacedTokens.getBytes(this.encoding);
        byte[] tempArray = new byte[availableJclLineLength];
        Arrays.fill(tempArray, byteForSpace);
        
        // Columns beyond 71 in the target layout: 9 for an 80-column card, 1 for a 72-column card,
        // 0 for the plain case.
        int metadataLength = availableJclLineLength - JCL_CODE_LENGTH;
        
        // Takes off the trailing metadata width and then moves back over blanks. For example, an
        // 85-char line with 9 metadata columns starts the scan at index 75.
        int jclRecordLengthWithoutLineMetaInfoAndSpaces = jclLineWithReplacedTokens.length() - metadataLength;
        // The scan stops at the first column, so a line that is all blanks cannot run the index
        // below zero.
        do {
            jclRecordLengthWithoutLineMetaInfoAndSpaces--;
        } while (jclRecordLengthWithoutLineMetaInfoAndSpaces > 0 && jclRecordBytesAfterTokenReplace[jclRecordLengthWithoutLineMetaInfoAndSpaces] 
                == byteForSpace ); // iterate from the end of jclLine to remove the trailing blank spaces from jclLine.
        jclRecordLengthWithoutLineMetaInfoAndSpaces++;
        
        if (jclRecordLengthWithoutLineMetaInfoAndSpaces > JCL_CODE_LENGTH) {
            System.out.println("Error: line " + (lineNumber + 1) + " " + 
                    "exceeds " + JCL_CODE_LENGTH + " bytes.");
            System.out.println((lineNumber + 1) + ":" + jclLineWithReplacedTokens);
            isJclLineExceeds71CharsLimit = true;
            // An empty line goes back as a placeholder; the error flag makes getFormattedJcl throw
            // before that line is ever used.
            return "";
        }
        
        System.arraycopy(jclRecordBytesAfterTokenReplace, 0, tempArray, 
                0, jclRecordLengthWithoutLineMetaInfoAndSpaces);
        // preserve the bytes after column 71 (continuation character and line numbers)
        if (metadataLength > 0) {
            System.arraycopy(originalJclLine.getBytes(this.encoding), JCL_CODE_LENGTH, tempArray, JCL_CODE_LENGTH, metadataLength);
        }
        
        return new String(tempArray, this.encoding);
    }
    
    /**
     * JCL columns 72-80 contain line numbers. Retain these line numbers after token replacement.
     * 
     * @param originalJclLine the JCL line before token replacement
     * @param jclLineWithReplacedTokens the JCL line after token replacement
     * @return the formatted JCL line.
     * @throws Exception 
     */
    private String getJclLineWithBlanksFilled(String originalJclLine, String jclLineWithReplacedTokens)
            throws Exception {
        byte[] tempArray = new byte[originalJclLine.length()];
        Arrays.fill(tempArray, byteForSpace);
        
        int metadataLength = originalJclLine.length() - JCL_CODE_LENGTH;
        
        // Copies the code part only, which is the replaced length minus the original metadata
        // width; the gap up to column 71 stays filled with blanks.
        System.arraycopy(jclLineWithReplacedTokens.getBytes(this.encoding), 0, 
                tempArray, 0, jclLineWithReplacedTokens.length() - metadataLength);
        // preserve the bytes after column 71 (continuation character and line numbers)
        System.arraycopy(originalJclLine.getBytes(this.encoding), JCL_CODE_LENGTH, tempArray, JCL_CODE_LENGTH, metadataLength);

        return new String(tempArray, this.encoding);
    }
}
