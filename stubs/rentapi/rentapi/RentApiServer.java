package rentapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the land ministry's apartment rent open API server, which can't be reached here.
 * It answers getRTMSDataSvcAptRent?LAWD_CD=&DEAL_YMD= from a tab-separated data file whose first
 * line names the item's fields, in the API's XML envelope: the amounts with commas and padded,
 * the dong name padded, as the API sends them.
 * Run: java -cp target/test-classes rentapi.RentApiServer DATA_FILE PORT
 */
public class RentApiServer {

    static final String[] FIELDS = {"건축년도", "년", "법정동", "보증금액", "아파트", "월", "월세금액", "일", "전용면적", "지번", "지역코드", "층"};

    public static HttpServer start(Path dataFile, int port) throws IOException {
        List<Map<String, String>> rows = read(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getRTMSDataSvcAptRent", exchange -> answer(exchange, rows));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("rent API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/getRTMSDataSvcAptRent");
    }

    static List<Map<String, String>> read(Path dataFile) throws IOException {
        List<String> lines = Files.readAllLines(dataFile, StandardCharsets.UTF_8);
        List<String> header = Arrays.asList(lines.get(0).split("\t"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] values = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.size(); i++) row.put(header.get(i), i < values.length ? values[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static void answer(HttpExchange exchange, List<Map<String, String>> rows) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String lawdCd = query.get("LAWD_CD");
        String dealYmd = query.get("DEAL_YMD");
        if (lawdCd == null || dealYmd == null) {
            send(exchange, 400, envelope("10", "INVALID REQUEST PARAMETER ERROR.", ""));
            return;
        }
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (Map<String, String> row : rows) {
            String ym = row.get("년") + String.format(Locale.ROOT, "%02d", Integer.parseInt(row.get("월").trim()));
            if (!lawdCd.equals(row.get("지역코드")) || !dealYmd.equals(ym)) continue;
            items.append("<item>");
            for (String field : FIELDS) {
                items.append('<').append(field).append('>').append(escape(sent(field, row.getOrDefault(field, ""))))
                        .append("</").append(field).append('>');
            }
            items.append("</item>");
            count++;
        }
        // The public service also takes serviceKey, pageNo and numOfRows and returns one page of
        // items at a time; this stub ignores those parameters and sends every matching row as page
        // 1, with numOfRows and totalCount both equal to the match count.
        send(exchange, 200, envelope("00", "NORMAL SERVICE.", "<items>" + items + "</items><numOfRows>" + count
                + "</numOfRows><pageNo>1</pageNo><totalCount>" + count + "</totalCount>"));
    }

    /** The value as the API sends it: amounts with commas, right-aligned; the dong name after a space. */
    static String sent(String field, String value) {
        if (field.equals("보증금액") || field.equals("월세금액")) {
            return String.format(Locale.ROOT, "%,10d", Long.parseLong(value.replace(",", "").trim()));
        }
        return field.equals("법정동") ? " " + value : value;
    }

    static String envelope(String code, String message, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><response><header><resultCode>" + code
                + "</resultCode><resultMsg>" + message + "</resultMsg></header><body>" + body + "</body></response>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
