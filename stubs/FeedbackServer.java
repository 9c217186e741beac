// Stand-in for HuangJinTong's feedback server, which can't be had here (see README.md).
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.StringJoiner;

public class FeedbackServer {
    public static void main(String[] args) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", exchange -> {
            int status = 404;
            if ("POST".equals(exchange.getRequestMethod())
                    && "/public/index.php/savefeedback".equals(exchange.getRequestURI().getPath())) {
                StringJoiner line = new StringJoiner("\t", "", "\n");
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : form.split("&")) {
                    line.add(URLDecoder.decode(field, StandardCharsets.UTF_8).replace("\n", "\\n"));
                }
                Files.writeString(Path.of("feedback.txt"), line.toString(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.print(line);
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Feedback server on " + address);
    }
}
