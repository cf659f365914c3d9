/*
 * Runs two kinds of child process from a working directory: a pax extract of an archive, and a
 * shell script that is first made executable if needed. Both go through runProcess, which merges
 * stderr into stdout, prints every output line decoded as IBM-1047 (EBCDIC) and then waits for
 * exit. A positive exit code becomes a RuntimeException naming the file.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessExecutor {

    private static final String ENCODING_IBM_1047 = "IBM-1047";

    public static void extractUsingPaxCommand(String workDir, String zipFileName) throws IOException, InterruptedException {

        System.out.println(" Extracting Files from "+  zipFileName +" :");

        File zipFile = new File(workDir + File.separator + zipFileName);

        // -r reads the archive and -v lists each extracted file, which runProcess prints; the
        // canonical path is absolute, so the archive is found whatever the process directory is.
        String[] paxCommandArgs = new String[]{"pax",
                "-r",
                "-vf",
                zipFile.getCanonicalPath()};

        File directory = new File(workDir);
        ProcessBuilder processBuilder = new ProcessBuilder(paxCommandArgs).directory(directory);

        int exitCode = runProcess(processBuilder);

        // Only positive codes count as failure; zero or negative returns normally.
        if (exitCode > 0) {
            throw new RuntimeException(" [Error] Extract failed for " + zipFile.getCanonicalPath() + " with exit code " + exitCode);
        }

    }

    public static void executeScript(String workDir, String scriptFileName) throws Exception {

        File directory = new File(workDir);
        File scriptFile = new File(workDir + File.separator + scriptFileName);

        ProcessBuilder processBuilder = getProcessBuilder(directory, scriptFile);

        int exitCode = runProcess(processBuilder);

        if (exitCode > 0) {
            throw new RuntimeException(" [Error] Script " + scriptFile.getCanonicalPath() + " failed with exit code " + exitCode);
        }

    }

    private static ProcessBuilder getProcessBuilder(File directory, File scriptFile) throws IOException {

        // Permission is changed only when execute is missing, and setExecutable(true, true) grants
        // it to the owner alone.
        if (!scriptFile.canExecute()) {
            setExecutablePermission(scriptFile);
        }

        ProcessBuilder processBuilder = new ProcessBuilder(scriptFile.getCanonicalPath());

        processBuilder.directory(directory);

        return processBuilder;
    }

    private static void setExecutablePermission(File scriptFile) throws IOException {

        boolean isExecutable = scriptFile.setExecutable(true, true);

        if (!isExecutable) {
            throw new RuntimeException(" [Error] Failed to set execute permissions for file " + scriptFile.getCanonicalPath());
        }
    }

    private static int runProcess(ProcessBuilder processBuilder) throws IOException, InterruptedException {

        // Stderr joins stdout, so a process that fills it cannot block while stdout is read.
        Process process = processBuilder.redirectErrorStream(true).start();

        printProcessStreams(process);

        // Output is drained before waitFor, so the child never stalls on a full pipe while this
        // thread waits.
        return process.waitFor();
    }

    private static void printProcessStreams(Process process) throws IOException {

        // Stdout, which also carries stderr, is drained fully; the stderr stream is then empty.
        try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream(), ENCODING_IBM_1047))) {

            printStream(stdInput);

        }

        try (BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream(), ENCODING_IBM_1047))) {

            printStream(stdError);
        }

    }

    /**
     * Reads to end of stream and echoes each line to standard output without its line terminator,
     * which println supplies.
     */
    private static void printStream(BufferedReader reader) throws IOException {

        String line;

        while ((line = reader.readLine()) != null) {
            System.out.println(line);
        }

    }

}
