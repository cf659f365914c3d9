package com.ibm.team.enterprise.deployment.mappings;

public final class MappingHelper {

    private static final String PERIOD = "."; //$NON-NLS-1$

    private static final String PERCENT_SIGN = "%"; //$NON-NLS-1$

    private static final String ASTERISK = "*"; //$NON-NLS-1$

    private static final String DOLLAR_SIGN = "$"; //$NON-NLS-1$

    private static final String REGEX_ESCAPED_PERIOD = "\\."; //$NON-NLS-1$

    private static final String REGEX_ESCAPED_DOLLAR_SIGN = "\\$"; //$NON-NLS-1$

    private static final String REGEX_ZERO_OR_MORE_OF_ANY_CHARACTER = ".*"; //$NON-NLS-1$

    private static final String REGEX_ANY_CHARACTER = "."; //$NON-NLS-1$

    private MappingHelper() {}

    public static boolean containsWildcardCharacter(String text) {
        return (text.contains(ASTERISK) || text.contains(PERCENT_SIGN));
    }

    /**
     * Periods are escaped first so the "." added for "*" and "%" is not escaped again: "A.*"
     * becomes "A\..*", and "%" matches one character. A "$" in a name is escaped too.
     */
    public static String convertWildcardsToRegularExp(String text) {
        return text.replace(PERIOD, REGEX_ESCAPED_PERIOD).replace(DOLLAR_SIGN, REGEX_ESCAPED_DOLLAR_SIGN).replace(ASTERISK, REGEX_ZERO_OR_MORE_OF_ANY_CHARACTER).replace(PERCENT_SIGN, REGEX_ANY_CHARACTER);
    }

}
