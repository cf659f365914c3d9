// Stand-in for the deployment server (a server that commands other machines): answers the plug-in's REST
// calls on this machine from a state folder. Run: DeploymentServer <port, 0 for any> <state folder>.
//   environments/<application>/<environment>/<component>.versions  versions deployed there, oldest first
//   versions/<component>/<version>/<file>                           files of a component version
//   zInventory/<environment>/<version>.json                         deployments reported to the inventory
package com.torrotix.ud.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public final class DeploymentServer {

    private final Path state;
    private final HttpServer server;

    public DeploymentServer(int port, Path state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DeploymentServer server = new DeploymentServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println(server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                answer(exchange, 401, "Authorization required");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/cli/environment/removeAllVersions")) {
                versions(exchange, query, false);
            } else if (method.equals("POST") && path.equals("/cli/environment/removeRedundantVersions")) {
                versions(exchange, query, true);
            } else if (method.equals("GET") && path.equals("/cli/version/file")) {
                Path file = state.resolve("versions").resolve(query.get("component")).resolve(query.get("version"))
                        .resolve(query.get("path")).normalize();
                if (!file.startsWith(state) || !Files.isRegularFile(file)) {
                    answer(exchange, 404, "No file " + query.get("path") + " in version " + query.get("version"));
                } else {
                    send(exchange, 200, Files.readAllBytes(file));
                }
            } else if (method.equals("POST") && path.equals("/cli/zInventory")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(body);
                Path record = inventory(request.getString("environment"), request.getString("version"));
                Files.createDirectories(record.getParent());
                Files.write(record, body.getBytes(StandardCharsets.UTF_8));
                answer(exchange, 204, null);
            } else if (method.equals("POST") && path.equals("/cli/zInventory/rollback")) {
                boolean removed = Files.deleteIfExists(inventory(query.get("environment"), query.get("version")));
                answer(exchange, removed ? 204 : 404, removed ? null : "Nothing recorded for version " + query.get("version"));
            } else {
                answer(exchange, 404, "Unknown path " + method + " " + path);
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private Path inventory(String environment, String version) {
        return state.resolve("zInventory").resolve(environment).resolve(version + ".json");
    }

    private void versions(HttpExchange exchange, Map<String, String> query, boolean redundantOnly) throws IOException, JSONException {
        Path file = state.resolve("environments").resolve(query.get("application")).resolve(query.get("environment"))
                .resolve(query.get("component") + ".versions");
        List<String> deployed = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    deployed.add(line.trim());
                }
            }
        }
        List<String> selected = new ArrayList<>(deployed);
        if (redundantOnly && !selected.isEmpty()) {
            selected.remove(selected.size() - 1);
        }
        JSONArray names = new JSONArray();
        for (String version : selected) {
            names.put(new HashMap<>(Map.of("name", version)));
        }
        if (Boolean.parseBoolean(query.get("delete")) && !selected.isEmpty()) {
            deployed.removeAll(selected);
            Files.write(file, deployed, StandardCharsets.UTF_8);
        }
        send(exchange, 200, names.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        } else {
            send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
