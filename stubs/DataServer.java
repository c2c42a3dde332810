/*
 * Stand-in for the vendor's weather and currency data server, which can't be had. It answers a GET
 * of /data on 127.0.0.1 with one text line per city it holds and one per currency, worked out from
 * its own data files (cities.txt, rates.txt beside this file) and today's date:
 *   KEY|FIRSTDAY|high|low|code|x|...   seven days from today, FIRSTDAY = Calendar.DAY_OF_WEEK,
 *                                      temperatures in Celsius, weather code 0-7
 *   CODE,rate                          units per US dollar
 * Any other path answers 404. Run: java stubs/DataServer.java [port] (default 8765).
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class DataServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Path.of(System.getProperty("stubs.dir", "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            int status = 404;
            if (exchange.getRequestURI().getPath().equals("/data")) {
                body = String.join("\n", lines(folder, LocalDate.now())).concat("\n").getBytes(StandardCharsets.US_ASCII);
                status = 200;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("data server on http://127.0.0.1:" + port + "/data");
    }

    static List<String> lines(Path folder, LocalDate today) throws java.io.IOException {
        List<String> lines = new ArrayList<>();
        for (String[] city : table(folder.resolve("cities.txt"))) {
            StringBuilder line = new StringBuilder(city[0]).append('|').append(today.getDayOfWeek().getValue() % 7 + 1);
            for (int day = 0; day < 7; day++) {
                LocalDate date = today.plusDays(day);
                // share of January's climate: 1 in mid-January, 0 in mid-July
                double january = (1 + Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0)) / 2;
                int spread = Math.floorMod((city[0] + date).hashCode(), 100);
                int shift = spread % 7 - 3;
                int high = (int) Math.round(january * num(city[1]) + (1 - january) * num(city[3])) + shift;
                int low = (int) Math.round(january * num(city[2]) + (1 - january) * num(city[4])) + shift;
                line.append('|').append(high).append('|').append(low).append('|')
                        .append(code(spread, num(city[5]), low)).append("|x");
            }
            lines.add(line.toString());
        }
        for (String[] rate : table(folder.resolve("rates.txt"))) {
            lines.add(rate[0] + "," + rate[1]);
        }
        return lines;
    }

    /** 0 sunny, 1 partly cloudy, 2 cloudy, 3 rain, 4 showers, 5 thunderstorms, 6 snow, 7 fog */
    static int code(int spread, int rainDays, int low) {
        if (spread < rainDays) {
            return low < 0 ? 6 : 3 + spread % 3;
        }
        if (spread < rainDays + 5) {
            return 7;
        }
        return spread < rainDays + 20 ? 2 : (spread < rainDays + 40 ? 1 : 0);
    }

    static int num(String text) {
        return Integer.parseInt(text);
    }

    static List<String[]> table(Path file) throws java.io.IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\s+"));
            }
        }
        return rows;
    }
}
