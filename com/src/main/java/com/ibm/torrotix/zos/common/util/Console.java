package com.ibm.torrotix.zos.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public final class Console {

    private Console() {
        
    }

    /**
     * Method prints output of process execution. Adds tabulation in front of each command output line.
     *
     * @param processOutput Output of the process execution.
     */
    public static void printProcessOutput(StringBuilder processOutput) {
        printProcessOutput(processOutput.toString());
    }

    /**
     * Method prints output of process execution. Adds tabulation in front of each command output line.
     *
     * @param processOutput Output of the process execution.
     */
    public static void printProcessOutput(String processOutput) {
        // Reading line by line lets each output line get its own tab prefix; an empty string
        // prints nothing.
        try (BufferedReader br = new BufferedReader(new StringReader(processOutput))) {
            String line;
            while ((line = br.readLine()) != null) {
                System.out.println("\t" + line);
            }
        } catch (IOException e) {
            // StringReader does not do real I/O, so this wraps a checked exception that is not
            // expected in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * Method prints action title.
     *
     * @param actionTitle Action title.
     */
    public static void printActionTitle(StringBuilder actionTitle) {
        printActionTitle(actionTitle.toString());
    }

    /**
     * Method prints action title.
     *
     * @param actionTitle Action title.
     */
    public static void printActionTitle(String actionTitle) {
        // The blank line separates each action title from the preceding process output.
        System.out.println();
        System.out.println("  " + actionTitle);
    }

}
