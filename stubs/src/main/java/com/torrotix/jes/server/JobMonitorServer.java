// Stand-in for the z/OS job monitor (a host server), on this machine only: speaks JobUtil's line protocol,
// gives each submitted job the next JOBnnnnn id, keeps its JCL as the job's output and reports it as ended
// with CC 0000. Any user and password are accepted. Run: JobMonitorServer <port, 0 for any>.
package com.torrotix.jes.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobMonitorServer {

    private final ServerSocket serverSocket;
    private final AtomicInteger lastJob = new AtomicInteger();
    private final Map<String, List<String>> jobs = new ConcurrentHashMap<>();

    public JobMonitorServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "job-monitor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        JobMonitorServer server = new JobMonitorServer(Integer.parseInt(args[0]));
        System.out.println(server.getPort());
        Thread.currentThread().join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "job-monitor-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String hello = in.readLine();
            if (hello == null || !hello.matches("CONNECT\\d+ v\\d+")) {
                out.println("ERROR JESJ10021 Unsupported protocol");
                return;
            }
            out.println("ACKNOWLEDGE" + hello.substring("CONNECT".length()).replace(" ", ""));
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.split(" ");
                switch (words[0]) {
                    case "C_CONNECT":
                        out.println("OK");
                        break;
                    case "C_SUBMIT":
                        List<String> jcl = new java.util.ArrayList<>();
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                            jcl.add(in.readLine());
                        }
                        String jobId = String.format("JOB%05d", lastJob.incrementAndGet());
                        jobs.put(jobId, jcl);
                        out.println("OK " + jobId);
                        break;
                    case "C_STAT":
                    case "C_SYSOUT":
                        List<String> job = words.length > 1 ? jobs.get(words[1]) : null;
                        if (job == null) {
                            out.println("ERROR JESJ10009 No job matches " + (words.length > 1 ? words[1] : ""));
                        } else if (words[0].equals("C_STAT")) {
                            String name = job.isEmpty() ? "" : job.get(0).replaceFirst("^//(\\S*).*", "$1");
                            out.println("OK " + words[1] + " " + (name.isEmpty() ? "NONAME" : name) + " OUTPUT 0000 CC 0000");
                        } else {
                            out.println("OK " + job.size());
                            job.forEach(out::println);
                        }
                        break;
                    case "C_DISCONNECT":
                        out.println("OK");
                        return;
                    default:
                        out.println("ERROR JESJ10030 Unknown command " + words[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            // the session ends with its client
        }
    }
}
