/*
 * Splits a block of JCL token groups into a list with one entry per group, where groups are
 * separated by lines beginning with two slashes.
 */
package com.torrotix.air.plugin.command.jcl;

import java.util.ArrayList;
import java.util.List;

public final class TokensUtil {

    private static final String LINE_BREAK = "\n";
    private static final String TWO_FORWARD_SLASHES = "//";
    private static final String NEWLINE_WITH_TWO_FORWARD_SLASHES = LINE_BREAK+TWO_FORWARD_SLASHES;
    private static final String TWO_FORWARD_SLASHES_WITH_NEWLINE = TWO_FORWARD_SLASHES+LINE_BREAK;

    private TokensUtil() {}

    public static List<String> loadTokenGroupsIntoList(String jclTokenGroups) {
        // A leading "//" line has no newline before it, so the split below would not remove it; it
        // is stripped first.
        if (jclTokenGroups.startsWith(TWO_FORWARD_SLASHES_WITH_NEWLINE)) {
            jclTokenGroups = removeStartingDoubleSlashesLine(jclTokenGroups);
        }

        List<String> jclTokenGroupsList = new ArrayList<String>();
        // Example: "//\nA=1\n//\nB=2" becomes "A=1\n//\nB=2", which splits to "A=1" and "\nB=2"
        // and trims to ["A=1", "B=2"]; blank groups are dropped.
        String tokenGroups[] = jclTokenGroups.split(NEWLINE_WITH_TWO_FORWARD_SLASHES);

        for (String tokenGroup : tokenGroups) {
            tokenGroup = tokenGroup.trim();

            if (!tokenGroup.isEmpty()) {
                jclTokenGroupsList.add(tokenGroup);
            }
        }

        return jclTokenGroupsList;
    }

    private static String removeStartingDoubleSlashesLine(String jclTokenGroups) {
        return jclTokenGroups.substring(TWO_FORWARD_SLASHES_WITH_NEWLINE.length());
    }

}
