// Stand-in for the torrent index site that DownloadTask reads, which can't be reached here. It
// serves the entries of catalogue.tsv beside it in the markup that DownloadTask.FiltraRisultati
// parses. Start it with: java -cp target/classes standin.IndexSite [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexSite {
    static final String CATALOGUE = "stubs/standin/catalogue.tsv";
    static final int PER_PAGE = 10;
    /** Index N is the type that "type=N" asks for. */
    static final String[] TYPES = {"", "RAW", "English Translated", "Non English Translated", "Music"};

    /** Serves /en/torrents on 127.0.0.1 at the given port, or at a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        List<String[]> catalogue = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty())
                catalogue.add(line.split("\t"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/en/torrents", exchange -> answer(exchange, catalogue));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> catalogue) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            parameters.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String search = parameters.getOrDefault("search", "");
        String type = parameters.get("type");
        int page = Integer.parseInt(parameters.getOrDefault("page", "1"));

        List<String[]> found = new ArrayList<>();
        for (String[] entry : catalogue) {
            if (entry[0].toLowerCase().contains(search.toLowerCase())
                    && (type == null || entry[1].equals(TYPES[Integer.parseInt(type)])))
                found.add(entry);
        }

        StringBuilder html = new StringBuilder("<html><body><div class=\"torrents\">");
        for (String[] entry : found.subList(Math.min((page - 1) * PER_PAGE, found.size()), Math.min(page * PER_PAGE, found.size()))) {
            // Each entry here always reports one seeder, a fixed value, whereas the index site
            // reports each torrent's own seeder count.
            html.append("<div class=\"torrents__item\"><div><a href=\"").append(entry[4]).append("\">")
                    .append(entry[0]).append("</a><span>Type: ").append(entry[1]).append(" | Seeders: 1</span></div>")
                    .append("<div><span>").append(entry[2]).append("</span><div><span title=\"").append(entry[3])
                    .append("\">").append(entry[3]).append("</span></div></div></div>");
        }
        html.append("</div>");
        if (page * PER_PAGE < found.size()) {
            html.append("<a class=\"pagination__link\" href=\"/en/torrents?search=")
                    .append(URLEncoder.encode(search, "UTF-8")).append(type == null ? "" : "&amp;type=" + type)
                    .append("&amp;page=").append(page + 1).append("\">Next page</a>");
        }
        byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in index site at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
