/*
 * Stand-in for the JMLink server, which can't be had here (the README names it). A small working
 * replacement, not the real service: every request is a POST of a JSON object to /<path> and every
 * reply is a JSON object whose "status" is 200 on success. It serves the app config and the links
 * of a data file (stubs/jmlink.json), keeps landing-page clicks and received events in memory, and
 * prints one line per request.
 */
package jmlinkstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubServer {

    private static final class Click {
        String addr;
        String model;
        String url;
        String code;
        boolean used;
    }

    private final JsonObject data;
    private final List<Click> clicks = new ArrayList<>();
    private int nextCode = 1000;
    /** Every event received through "event", oldest first. */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer stub = new StubServer(args.length > 1 ? args[1] : "stubs/jmlink.json");
        HttpServer server = stub.start(port);
        System.out.println("JMLink stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    public StubServer(String dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
    }

    /** Starts serving on the port (0 takes a free one). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            String addr = exchange.getRemoteAddress().getAddress().getHostAddress();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply;
            try {
                reply = handle(path, JsonParser.parseString(body).getAsJsonObject(), addr);
            } catch (RuntimeException e) {
                reply = status(400);
            }
            System.out.println(addr + " /" + path + " " + body + " -> " + reply);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        return server;
    }

    private synchronized JsonObject handle(String path, JsonObject body, String addr) {
        JsonObject reply = status(200);
        switch (path) {
            case "config":
                reply = data.getAsJsonObject("config").deepCopy();
                reply.addProperty("status", 200);
                return reply;
            case "remote":
                String url = remoteUrl(URI.create(body.get("uri").getAsString()));
                if (url == null) {
                    return status(404);
                }
                reply.addProperty("url", url);
                return reply;
            case "click":
                Click click = new Click();
                click.addr = addr;
                click.model = string(body, "model");
                click.url = body.get("url").getAsString();
                click.code = String.valueOf(nextCode++);
                clicks.add(click);
                reply.addProperty("code", click.code);
                return reply;
            case "code":
                reply.addProperty("allow", 0);
                for (Click c : clicks) {
                    if (c.code.equals(string(body, "code"))) {
                        reply.addProperty("allow", 1);
                        reply.addProperty("url", c.url);
                    }
                }
                return reply;
            case "replay":
                for (int i = clicks.size() - 1; i >= 0; i--) {
                    Click c = clicks.get(i);
                    if (!c.used && c.addr.equals(addr) && (c.model == null || c.model.equals(string(body, "model")))) {
                        c.used = true;
                        reply.addProperty("url", c.url);
                        return reply;
                    }
                }
                return status(404);
            case "deferred":
                for (Click c : clicks) {
                    if (c.url.equals(string(body, "uri"))) {
                        c.used = true;
                    }
                }
                return reply;
            case "event":
                for (JsonElement event : body.getAsJsonArray("events")) {
                    events.add(event.getAsJsonObject());
                }
                return reply;
            default:
                return status(404);
        }
    }

    /** The link's target: the links entry for its mw_slk, else for its last path segment, with the link's query. */
    private String remoteUrl(URI uri) {
        String query = uri.getRawQuery();
        String key = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("mw_slk=")) {
                    key = pair.substring(7);
                }
            }
        }
        if (key == null && uri.getPath() != null) {
            String[] segments = uri.getPath().split("/");
            key = segments.length > 0 ? segments[segments.length - 1] : "";
        }
        JsonObject links = data.getAsJsonObject("links");
        if (key == null || !links.has(key)) {
            return null;
        }
        String target = links.get(key).getAsString();
        return query == null ? target : target + (target.contains("?") ? "&" : "?") + query;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static JsonObject status(int status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }
}
