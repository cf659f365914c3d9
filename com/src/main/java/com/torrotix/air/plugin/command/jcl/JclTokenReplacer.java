/*
 * Applies a list of "key->value" lines to a JCL text, one line after another, in the order given.
 * Each replacement works on the output of the previous one, so a later key can match text that an
 * earlier value inserted. It keeps a running count of how many key occurrences were replaced.
 */
package com.torrotix.air.plugin.command.jcl;

import com.ibm.urbancode.zos.common.util.StringHelper;
import com.torrotix.air.plugin.inputs.InvalidInputException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JCL Tokens Value Replacer.
 */
public final class JclTokenReplacer {
    
    private static final String TOKEN_DELIMITER = "->";
    private static final String REPLACE_TOKEN_REGEX = ".+" + TOKEN_DELIMITER + ".*";
    private static final Pattern REPLACE_TOKEN_REGEX_PATTERN = Pattern.compile(REPLACE_TOKEN_REGEX);
    
    private final String tokensToBeReplaced;
    /**
     * Grows across calls and is never reset, so reusing one instance adds up counts from several
     * JCL texts.
     */
    private int noOfReplaceOccurrences = 0;
    
    public JclTokenReplacer(String tokensToBeReplaced) {
        this.tokensToBeReplaced = tokensToBeReplaced;
    }

    public String getJclWithTokensReplaced(String jcl) throws IOException {
        // replacing tokens
        try (BufferedReader reader = new BufferedReader(new StringReader(tokensToBeReplaced))) {
            String tokenLine;
            while ((tokenLine = reader.readLine()) != null) {
                // An empty or blank line also fails the pattern, so a blank line anywhere in the
                // token list aborts the whole replacement.
                if (isInvalidToken(tokenLine)) {
                    throw new InvalidInputException("Found invalid explicit token " + tokenLine + 
                            ". Token must be of format key" + TOKEN_DELIMITER + "value.");
                }
                jcl = replaceToken(jcl, tokenLine);
            }
        }
        return jcl;
    }

    private boolean isInvalidToken(String tokenLine) {
        // find() on the trimmed line needs at least one character before "->"; for example "->X"
        // is rejected and "A->" is accepted with an empty value.
        Matcher replaceTokenMatcher = REPLACE_TOKEN_REGEX_PATTERN.matcher(tokenLine.trim());
        return !replaceTokenMatcher.find();
    }
    
    private String replaceToken(String jcl, String tokenLine) {
        // The first "->" splits the line, so "A->B->C" maps key "A" to value "B->C".
        int indexOfDelimiter = tokenLine.indexOf(TOKEN_DELIMITER);
        String tokenKey = getTokenKey(tokenLine, indexOfDelimiter).trim();
        // The value is not trimmed, so spaces after the delimiter become part of the replacement
        // text.
        String tokenValue = getTokenValue(tokenLine, indexOfDelimiter);
        // Occurrences are counted before replacing; for example key "&HLQ" in "&HLQ.A &HLQ.B" adds
        // 2.
        noOfReplaceOccurrences = noOfReplaceOccurrences + StringHelper.countMatches(jcl, tokenKey);
        return jcl.replace(tokenKey, tokenValue);
    }

    private String getTokenKey(String tokenLine, int indexOfDelimiter) {
        return tokenLine.substring(0, indexOfDelimiter);
    }
    
    private String getTokenValue(String tokenLine, int indexOfDelimiter) {
        return tokenLine.substring(indexOfDelimiter + TOKEN_DELIMITER.length());
    }
    
    public int getNoOfReplaceOccurrences() {
        return noOfReplaceOccurrences;
    }
    
}
