/*
 * Offers two string utilities: counting non-overlapping occurrences of a substring and splitting
 * text into lines.
 */
package com.ibm.urbancode.zos.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Counts non-overlapping matches by resuming each search just past the previous match, so
     * "aaaa" with "aa" gives 2, not 3.
     */
    public static int countMatches(String str, String findStr) {
        int count = 0;

        for (int idx = 0; (idx = str.indexOf(findStr, idx)) != -1; idx += findStr.length()) {
            count++;
        }

        return count;
    }

    /**
     * Splitting through BufferedReader means \n, \r and \r\n all end a line and the terminators
     * are dropped; an empty string gives an empty list.
     */
    public static List<String> getLines(String str) throws IOException {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader bufferedReader = new BufferedReader(new StringReader(str))) {
            
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
        }

        return lines;
    }
}
