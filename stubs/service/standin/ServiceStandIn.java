// Stand-in (stubs/): the maker's own services cannot be had here. This small server answers the
// calls the app makes, from its settings (service.properties): GET /api/version (the lowest supported
// builds, read as AppVersionDTO) and GET /api/demourl, or /api/demourl/ as the earlier Java screens
// call it (the demo server, user and password, read as DemoInfo and by AccountEditFragment). For the
// earlier screens it also takes the contact form (POST /contact/, form fields: it keeps nothing and
// answers 200, which ContactFragment shows as sent). The app reaches it through the build setting
// service.host (BuildConfig.SERVICE_HOST).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class ServiceStandIn {
  private final Properties settings;
  private HttpServer server;

  public ServiceStandIn(Properties settings) {
    this.settings = settings;
  }

  /** Starts answering on 127.0.0.1 at the given port (0 takes a free one); returns the port. */
  public int start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/version", exchange -> answer(exchange, "{\"android_build_version\":"
        + Integer.parseInt(settings.getProperty("android_build_version")) + ",\"ios_build_version\":"
        + Integer.parseInt(settings.getProperty("ios_build_version")) + "}"));
    server.createContext("/api/demourl", exchange -> answer(exchange, "{\"server\":" + quote("demo_server")
        + ",\"user\":" + quote("demo_user") + ",\"password\":" + quote("demo_password") + "}"));
    server.createContext("/contact/", exchange -> {
      exchange.getRequestBody().readAllBytes();
      answer(exchange, "POST", "text/plain; charset=utf-8", "OK");
    });
    server.start();
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private String quote(String key) {
    return "\"" + settings.getProperty(key).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static void answer(HttpExchange exchange, String json) throws IOException {
    answer(exchange, "GET", "application/json; charset=utf-8", json);
  }

  /** Answers the text to the given method, 405 to any other. */
  private static void answer(HttpExchange exchange, String method, String contentType, String text)
      throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    boolean allowed = method.equals(exchange.getRequestMethod());
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(allowed ? 200 : 405, allowed ? body.length : -1);
    try (OutputStream out = exchange.getResponseBody()) {
      if (allowed) {
        out.write(body);
      }
    }
  }

  /** java stubs/service/standin/ServiceStandIn.java [settings file] */
  public static void main(String[] args) throws IOException {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/service/service.properties")) {
      settings.load(in);
    }
    int port = new ServiceStandIn(settings).start(Integer.parseInt(settings.getProperty("port")));
    System.out.println("service stand-in on 127.0.0.1:" + port);
  }
}
