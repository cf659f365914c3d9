package com.ibm.torrotix.zos.jes;

import com.ibm.torrotix.zos.jes.passticket.PassTicketGenerator;
import com.ibm.torrotix.zos.jes.utils.IJESMinerConstants;
import com.ibm.torrotix.zos.jes.utils.JmonProtocol;
import com.torrotix.air.plugin.command.jcl.JmonInputs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the job monitor over a socket, one line a request and one a reply, UTF-8:
 * <pre>
 * CONNECT01 v12                  ACKNOWLEDGE01v12
 * C_CONNECT user password        OK | ERROR msgid text
 * C_SUBMIT n, then n JCL lines   OK jobid
 * C_STAT jobid                   OK jobid jobname status returncode returninfo... | ERROR JESJ10009 text
 * C_SYSOUT jobid                 OK n, then n lines
 * C_DISCONNECT                   OK
 * </pre>
 * The connection is opened at the first request, so a pass ticket can be set before it.
 */
public class JobUtil implements IJESMinerConstants {

    private static final long POLL_MILLIS = 1000;

    private final JmonInputs inputs;
    private final boolean logProgress;
    /**
     * Not final, because setPasswordUsingPassTicket replaces it. The new value only takes effect
     * if that call comes before the first request.
     */
    private String password;
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;

    private JobUtil(JmonInputs inputs, boolean logProgress) {
        this.inputs = inputs;
        this.logProgress = logProgress;
        this.password = inputs.getPassword();
    }

    public static JobUtil from(JmonInputs inputs, boolean logProgress) {
        return new JobUtil(inputs, logProgress);
    }

    public boolean isPassTicketAuthentication() {
        return inputs.isUsePassTicket();
    }

    public void setPasswordUsingPassTicket() throws Exception {
        password = PassTicketGenerator.generate(inputs.getUserid(), inputs.getIrrracfLibraryPath());
    }

    private void connect() throws IOException {
        socket = new Socket(inputs.getHostname(), Integer.parseInt(inputs.getPort()));
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Auto-flush on println sends each request line at once, and the following reply read
        // depends on that.
        writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        JmonProtocol protocol = new JmonProtocol(JMON_PROTOCOL_MAJOR, JMON_PROTOCOL_MINOR);
        writer.println(protocol.getConnectCommand());
        JmonProtocol acknowledged = JmonProtocol.scanAck(reader.readLine());
        if (acknowledged == null || acknowledged.isEarlierThan(protocol)) {
            throw new IOException(IzOSJESMessageIds.MSG_PROTOCOL_UNSUPPORTED + " The job monitor does not support protocol " + protocol);
        }
        // In run-id mode the user field is empty, so two spaces separate the command and the
        // password.
        String user = inputs.isUseRunId() ? "" : inputs.getUserid();
        // socket is already set here, so this request does not call connect again.
        request(C_CONNECT + " " + user + " " + password);
    }

    private String request(String command, String... lines) throws IOException {
        if (socket == null) {
            connect();
        }
        writer.println(command);
        for (String line : lines) {
            writer.println(line);
        }
        String reply = reader.readLine();
        if (reply == null) {
            throw new IOException(IzOSJESMessageIds.MSG_CONNECT_FAILED + " The job monitor closed the connection.");
        }
        if (!reply.startsWith("OK")) {
            throw new IOException(reply.startsWith("ERROR ") ? reply.substring(6) : reply);
        }
        // Drops the "OK " prefix, so "OK 5" gives "5" and a bare "OK" gives an empty string.
        return reply.length() > 3 ? reply.substring(3) : "";
    }

    /**
     * Submits the JCL and returns the job id.
     */
    public String submit(String jcl) throws IOException {
        String[] lines = jcl.split("\n");
        return request(C_SUBMIT + " " + lines.length, lines).trim();
    }

    public JESJob getJob(String jobId, boolean refresh) throws IOException {
        // Split into at most 5 parts so the return info keeps its spaces: "J1 MYJOB OUTPUT 0000 CC
        // 0000" gives return info "CC 0000".
        String[] fields = request(C_STAT + " " + jobId).split(" ", 5);
        return new JESJob(fields[1], fields[2], fields[3], fields.length > 4 ? fields[4] : "");
    }

    /**
     * Waits until the job ends or the timeout (seconds; empty or negative waits without limit)
     * runs out; the job succeeds when it ended with a completion code no higher than maxRC.
     */
    public boolean waitForJob(String jobId) throws IOException, InterruptedException {
        int timeout = inputs.getTimeout().isEmpty() ? NO_TIMEOUT : Integer.parseInt(inputs.getTimeout());
        // Multiplied as long, so large timeouts do not overflow. For example, 30 seconds puts the
        // deadline 30000 ms ahead.
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        JESJob job = getJob(jobId, true);
        while (!job.isEnded()) {
            if (timeout >= 0 && System.currentTimeMillis() >= deadline) {
                Logger.getDefault().writeError("Job " + jobId + " did not end within " + timeout + " seconds.");
                return false;
            }
            Thread.sleep(POLL_MILLIS);
            job = getJob(jobId, true);
        }
        int maxRC = inputs.getMaxRC().isEmpty() ? 0 : Integer.parseInt(inputs.getMaxRC());
        // A result other than CC, such as an abend, fails whatever the code, and the short-circuit
        // keeps its return code from being parsed.
        boolean success = job.getReturnInfo().startsWith("CC") && Integer.parseInt(job.getReturnCode()) <= maxRC;
        if (logProgress) {
            Logger.getDefault().writeLog("Job " + jobId + " (" + job.getJobName() + ") ended: " + job.getReturnInfo());
        }
        return success;
    }

    /**
     * Prints the job's output when showOutput is true, at most cutOff lines when that is given.
     */
    public void printLog(String jobId) throws IOException {
        if (!Boolean.parseBoolean(inputs.getShowOutput())) {
            return;
        }
        // All count lines are read, even past the display limit, so the next reply is not mixed
        // with leftover output.
        int count = Integer.parseInt(request(C_SYSOUT + " " + jobId).trim());
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            lines.add(reader.readLine());
        }
        int limit = inputs.getMaxLines().isEmpty() ? lines.size() : Math.min(lines.size(), Integer.parseInt(inputs.getMaxLines()));
        for (String line : lines.subList(0, limit)) {
            System.out.println(line);
        }
        if (limit < lines.size()) {
            System.out.println("... " + (lines.size() - limit) + " more lines not shown.");
        }
    }

    public void disconnect() throws IOException {
        if (socket != null) {
            // Before any request, or after a first disconnect, this does nothing.
            request(C_DISCONNECT);
            socket.close();
            socket = null;
        }
    }
}
