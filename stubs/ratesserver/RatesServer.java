// Stand-in for the outside exchange-rates server: serves rates read from a local table file.
package ratesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers ExchangeRateLoader's GET /currency/latest.json?key=... with
 * {"timestamp": seconds, "rates": {"KRW": 1300, "JPY": 150, ...}}, every rate in units of that
 * currency per US dollar. The key parameter is accepted and not checked.
 *
 * The table file is read again on every request. Each line holds an ISO code and a rate
 * separated by blanks ("KRW 1300"); blank lines and lines starting with # are skipped.
 *
 * Run: java -cp target/classes ratesserver.RatesServer PORT TABLE_FILE
 * (PORT 0 picks a free port). It listens on 127.0.0.1 only.
 */
public class RatesServer {
    public static final String PATH = "/currency/latest.json";

    private final File table;
    private final HttpServer server;

    public RatesServer(int port, File table) throws IOException {
        this.table = table;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to store under "rates_url" in the app's "pref" settings. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (!exchange.getRequestURI().getPath().equals(PATH)) {
            status = 404;
            type = "text/plain; charset=utf-8";
            body = "not found\n";
        } else if (!exchange.getRequestMethod().equals("GET")) {
            status = 405;
            type = "text/plain; charset=utf-8";
            body = "GET only\n";
        } else {
            try {
                body = ratesJson(readTable());
            } catch (IOException | RuntimeException e) {
                status = 500;
                type = "text/plain; charset=utf-8";
                body = "rates table: " + e.getMessage() + "\n";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Map<String, BigDecimal> readTable() throws IOException {
        Map<String, BigDecimal> rates = new LinkedHashMap<String, BigDecimal>();
        int lineNumber = 0;
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length != 2 || !parts[0].matches("[A-Z]{3}")) {
                throw new IOException(table + " line " + lineNumber + ": expected \"ISO rate\", got \"" + line + "\"");
            }
            try {
                rates.put(parts[0], new BigDecimal(parts[1]));
            } catch (NumberFormatException e) {
                throw new IOException(table + " line " + lineNumber + ": bad rate \"" + parts[1] + "\"");
            }
        }
        return rates;
    }

    private static String ratesJson(Map<String, BigDecimal> rates) {
        StringBuilder json = new StringBuilder();
        json.append("{\"timestamp\": ").append(System.currentTimeMillis() / 1000L).append(", \"rates\": {");
        boolean first = true;
        for (Map.Entry<String, BigDecimal> rate : rates.entrySet()) {
            if (!first) {
                json.append(", ");
            }
            first = false;
            json.append('"').append(rate.getKey()).append("\": ").append(rate.getValue().toPlainString());
        }
        json.append("}}\n");
        return json.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ratesserver.RatesServer PORT TABLE_FILE");
            System.exit(2);
        }
        File table = new File(args[1]);
        if (!table.isFile()) {
            System.err.println("no rates table: " + table);
            System.exit(2);
        }
        RatesServer server = new RatesServer(Integer.parseInt(args[0]), table);
        server.start();
        System.out.println("Rates server at " + server.getUrl() + " serving " + table);
    }
}
