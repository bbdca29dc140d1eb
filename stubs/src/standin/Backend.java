// Stand-in for the app's own backend, which can't be had here: see stubs/README.md.
// It serves every URL the app calls from the data files in stubs/data, on this machine: HTTP on
// port 80 and HTTPS on port 443 (certificate in backend.p12). The app's JVM reaches it through
// the hosts file stubs/data/hosts (-Djdk.net.hosts.file) and trusts it through truststore.p12.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
  public static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));
  private static final char[] PASSWORD = "standin".toCharArray();

  /** The operator's settings, as read from settings.json; a run may change them. */
  public final JsonObject settings;
  /** Every request, as its path and query, in the order received. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  /** Reports received, by "kind:id" (like, unlike, set, download). */
  public final Map<String, Integer> reports = new ConcurrentHashMap<>();

  private final JsonArray wallpapers;
  private final JsonArray exitMessages;
  private final Map<String, Integer> counts = new ConcurrentHashMap<>();
  private HttpServer http;
  private HttpsServer https;

  public Backend() throws IOException {
    settings = read("settings.json").getAsJsonObject();
    wallpapers = read("wallpapers.json").getAsJsonArray();
    exitMessages = read("exit_messages.json").getAsJsonArray();
    for (JsonElement wallpaper : wallpapers) {
      JsonObject w = wallpaper.getAsJsonObject();
      counts.put(w.get("id").getAsString(), w.get("count").getAsInt());
    }
  }

  public Backend start() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(new File(DATA, "backend.p12"))) {
      keyStore.load(in, PASSWORD);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), null, null);
    http = HttpServer.create(new InetSocketAddress(80), 0);
    https = HttpsServer.create(new InetSocketAddress(443), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    for (HttpServer server : new HttpServer[] {http, https}) {
      server.createContext("/", this::handle);
      server.start();
    }
    return this;
  }

  public void stop() {
    if (http != null) {
      http.stop(0);
      https.stop(0);
    }
  }

  /** Ids newest first. */
  public List<String> listNew() {
    List<JsonObject> list = new ArrayList<>();
    wallpapers.forEach(w -> list.add(w.getAsJsonObject()));
    list.sort(Comparator.comparing((JsonObject w) -> w.get("added").getAsString()).reversed());
    return list.stream().map(w -> w.get("id").getAsString()).collect(Collectors.toList());
  }

  /** Ids by what was counted for them (likes, sets, downloads), most first. */
  public List<String> listTop() {
    List<String> list = new ArrayList<>(listNew());
    list.sort(Comparator.comparing((String id) -> counts.get(id)).reversed());
    return list;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    requests.add(exchange.getRequestURI().toString());
    if (path.equals("/android/serwery.php")) {
      JsonObject response = settings.deepCopy();
      response.addProperty("new", String.join(",", listNew()));
      response.addProperty("top", String.join(",", listTop()));
      json(exchange, response);
    } else if (path.equals("/android/serwery.php/wallpapers")) {
      json(exchange, new Gson().toJsonTree(listNew()));
    } else if (path.startsWith("/images/")) {
      String id = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
      JsonObject wallpaper = find(id);
      if (wallpaper == null) {
        send(exchange, 404, "text/plain", "no such wallpaper".getBytes(StandardCharsets.UTF_8));
      } else {
        File image = new File(new File(DATA, "images"), wallpaper.get("image").getAsString());
        send(exchange, 200, "image/jpeg", Files.readAllBytes(image.toPath()));
      }
    } else if (path.startsWith("/report/")) {
      String id = query.get("id");
      String kind = path.substring("/report/".length());
      if ("like".equals(kind) && "false".equals(query.get("like"))) {
        kind = "unlike";
      }
      if (id == null || find(id) == null) {
        send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        return;
      }
      int count = reports.merge(kind + ":" + id, 1, Integer::sum);
      counts.merge(id, "unlike".equals(kind) ? -1 : 1, Integer::sum);
      JsonObject answer = new JsonObject();
      answer.addProperty("id", id);
      answer.addProperty(kind, count);
      json(exchange, answer);
    } else if (path.equals("/exit")) {
      json(exchange, exitMessages);
    } else if (path.equals("/status")) {
      send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    } else {
      send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private JsonObject find(String id) {
    for (JsonElement wallpaper : wallpapers) {
      if (wallpaper.getAsJsonObject().get("id").getAsString().equals(id)) {
        return wallpaper.getAsJsonObject();
      }
    }
    return null;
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

  private static void json(HttpExchange exchange, JsonElement body) throws IOException {
    send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static JsonElement read(String name) throws IOException {
    return new JsonParser().parse(Files.readString(new File(DATA, name).toPath()));
  }

  public static void main(String[] args) throws Exception {
    new Backend().start();
    System.out.println("Backend stand-in serving on ports 80 and 443");
  }
}
