/*
 * Starts a second Java process with this JVM's java binary and class path, passes it environment
 * variables and optional standard input, and collects its merged output and exit code. run is
 * runIn with the current folder and no launcher prefix. A child that does not finish within 60
 * seconds after its output ends is killed.
 */
package com.torrotix.air.plugin;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs a class's main in a child JVM on the test classpath, for programs that call System.exit. */
public final class ChildJvm {

    public static final class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private ChildJvm() {
    }

    public static Result run(String mainClass, Map<String, String> env, String stdin, String... args) throws Exception {
        return runIn(null, List.of(), mainClass, env, stdin, args);
    }

    /** As run, in the given working folder, started through the launcher command when one is given. */
    public static Result runIn(File dir, List<String> launcher, String mainClass, Map<String, String> env, String stdin, String... args)
            throws Exception {
        // Launcher words, if any, go before the java command, so the child runs through that
        // command.
        List<String> command = new ArrayList<>(launcher);
        command.addAll(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        // Standard error is merged into the output; a null folder makes the child start in this
        // process's working directory.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).directory(dir);
        // The inherited variable is removed, so the child sees it only when env sets it.
        builder.environment().remove("UCD_USE_ENCRYPTED_PROPERTIES");
        builder.environment().putAll(env);
        Process process = builder.start();
        // Standard input is always closed, so a child reading it gets end of stream after the
        // given text, or at once when stdin is null.
        try (OutputStream in = process.getOutputStream()) {
            if (stdin != null) {
                in.write(stdin.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading to the end waits until the child closes its output, normally when it exits, and
        // only then does waitFor start its timeout.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new Result(process.exitValue(), output);
    }
}
