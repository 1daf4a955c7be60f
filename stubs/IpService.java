// IpService: a stand-in for the IP service host used by the app (ApiServer.getIp), for local runs and
// tests; not the real service. Usage: java stubs/IpService.java [port=80]
// GET /cgi-bin/api.pl?action=ip answers {"data":"<caller's IP address>"}; another action answers
// {"error":1}; any other path answers 404.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

public class IpService {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", IpService::handle);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        server.start();
        System.out.println("listening on " + port);
        System.out.flush();
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        System.out.println("request " + exchange.getRequestMethod() + " " + uri + " from " + caller);
        if (!uri.getPath().equals("/cgi-bin/api.pl")) send(exchange, 404, "{\"error\":404}");
        else if ("action=ip".equals(uri.getRawQuery())) send(exchange, 200, "{\"data\":\"" + caller + "\"}");
        else send(exchange, 200, "{\"error\":1}");
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        System.out.println("  answer " + status + " " + json);
    }
}
