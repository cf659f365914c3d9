package com.ibm.torrotix.zos.jes;

/**
 * Writes the JES steps' progress to standard output and their errors to standard error.
 */
public final class Logger {

    /**
     * The one shared instance; the private constructor leaves getDefault as the only way to get a
     * Logger.
     */
    private static final Logger DEFAULT = new Logger();

    private Logger() {
    }

    public static Logger getDefault() {
        return DEFAULT;
    }

    public void writeLog(String message) {
        System.out.println(message);
    }

    public void writeError(String message) {
        // Error lines start with a space and the [Error] tag, while progress lines are printed
        // unchanged.
        System.err.println(" [Error] " + message);
    }
}
