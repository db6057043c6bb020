import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the upload server, which can't be had: serves POST /sketcheffect/abc.aspx on a port
 * of this machine, saves the multipart body's file part under its file name in a folder, and
 * answers with the file's name and size. Anything it can't read gets an error status.
 * Usage: java UploadServer PORT FOLDER
 */
public class UploadServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sketcheffect/abc.aspx", exchange -> {
            try {
                String answer = save(exchange, folder);
                reply(exchange, answer == null ? 400 : 200, answer == null ? "Bad upload" : answer);
            } catch (IOException e) {
                reply(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    private static String save(HttpExchange exchange, File folder) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || !"POST".equals(exchange.getRequestMethod()) || !type.startsWith("multipart/form-data")) {
            return null;
        }
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("filename=\"");
            if (name >= 0) {
                String fileName = new File(headers.substring(name + 10, headers.indexOf('"', name + 10))).getName();
                try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    out.write(body, headersEnd + 4, next - headersEnd - 4);
                }
                String answer = "Saved " + fileName + " (" + (next - headersEnd - 4) + " bytes)";
                System.out.println("Upload server: " + answer);
                return answer;
            }
            start = next + 2;
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        folder.mkdirs();
        start(Integer.parseInt(args[0]), folder);
        System.out.println("Upload server on 127.0.0.1:" + args[0] + ", saving to " + folder);
    }
}
