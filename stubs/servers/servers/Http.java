// Stand-in for the maker's servers: the HTTP/1.1 layer of the stand-in. Each port may take TLS (told from plain
// HTTP by the first byte of a connection, so one port carries both), and a proxy port takes CONNECT tunnels and
// absolute-URI requests for the outside host names that the app's JVM sends through its proxy settings. Requests
// go to the handler whose route (authority "host:port" and path prefix) matches, the longest prefix first.
package servers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Http {
    public interface Handler {
        /** Answers a request below the route's prefix ({@link Request#rest}); null means 404. */
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String authority;
        final String prefix;
        final Handler handler;

        Route(String authority, String prefix, Handler handler) {
            this.authority = authority.toLowerCase(Locale.ROOT);
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final SSLContext tls;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public Http(SSLContext tls) {
        this.tls = tls;
    }

    /** Serves requests for {@code authority} (e.g. "localhost:10443") whose path starts with {@code prefix}. */
    public synchronized void route(String authority, String prefix, Handler handler) {
        routes.add(new Route(authority, prefix, handler));
    }

    /** Listens on the loopback address; {@code proxy}: also a proxy for outside names (CONNECT, absolute URIs). */
    public void listen(int port, boolean proxy) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    threads.execute(() -> connection(socket, "localhost:" + port, proxy));
                } catch (IOException e) {
                    System.err.println("port " + port + ": " + e);
                }
            }
        }, "accept " + port);
        accept.start();
        System.out.println("listening on localhost:" + port + (proxy ? " (also a proxy)" : ""));
    }

    private void connection(Socket raw, String authority, boolean proxy) {
        try (Socket socket = raw) {
            InputStream in = socket.getInputStream();
            int first = in.read();
            if (first < 0) return;
            exchange(socket, in, first, authority, proxy);
        } catch (IOException e) {
            // the client went away
        }
    }

    /** One connection (or tunnel): TLS when its first byte opens a handshake, then requests until it closes. */
    private void exchange(Socket raw, InputStream in, int first, String authority, boolean proxy) throws IOException {
        InputStream input;
        OutputStream output;
        ByteArrayInputStream consumed = new ByteArrayInputStream(new byte[] {(byte) first});
        if (first == 0x16) {
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, consumed, true);
            ssl.setUseClientMode(false);
            input = new BufferedInputStream(ssl.getInputStream());
            output = ssl.getOutputStream();
        } else {
            input = new SequenceInputStream(consumed, in);
            output = raw.getOutputStream();
        }
        while (true) {
            String line = readLine(input);
            if (line == null) return;
            if (line.isEmpty()) continue;
            String[] requestLine = line.split(" ");
            if (requestLine.length < 3) return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String header; (header = readLine(input)) != null && !header.isEmpty(); ) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            String method = requestLine[0];
            String target = requestLine[1];
            if (proxy && method.equals("CONNECT")) {
                output.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                output.flush();
                int next = input.read();
                if (next >= 0) exchange(raw, input, next, target.toLowerCase(Locale.ROOT), false);
                return;
            }
            String requestAuthority = authority;
            if (proxy && (target.startsWith("http://") || target.startsWith("https://"))) {
                URI uri = URI.create(target);
                requestAuthority = uri.getHost() + ":" + (uri.getPort() > 0 ? uri.getPort() : target.startsWith("https") ? 443 : 80);
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                output.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                output.flush();
            }
            byte[] body = readBody(input, headers);
            Request request = new Request(method, requestAuthority.toLowerCase(Locale.ROOT), target, headers, body);
            Response response = dispatch(request);
            System.out.println(method + " " + requestAuthority + target + " -> " + response.status);
            write(output, method, response);
            if ("close".equalsIgnoreCase(headers.get("connection"))) return;
        }
    }

    private Response dispatch(Request request) {
        Route best = null;
        synchronized (this) {
            for (Route route : routes) {
                if (route.authority.equals(request.authority) && request.path.startsWith(route.prefix)
                        && (best == null || route.prefix.length() > best.prefix.length())) best = route;
            }
        }
        if (best == null) return Response.error(404, "not_found", "nothing is served at " + request.path);
        request.rest = request.path.substring(best.prefix.length());
        try {
            Response response = best.handler.handle(request);
            return response != null ? response : Response.error(404, "not_found", "nothing is served at " + request.path);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(500, "server_error", String.valueOf(e));
        }
    }

    private static void write(OutputStream output, String method, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n\r\n");
        output.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!method.equals("HEAD")) output.write(response.body);
        output.flush();
    }

    private static byte[] readBody(InputStream input, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(input);
                if (size == null) break;
                int length = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (length == 0) {
                    while (true) {
                        String trailer = readLine(input);
                        if (trailer == null || trailer.isEmpty()) break;
                    }
                    break;
                }
                body.write(input.readNBytes(length));
                readLine(input);
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : input.readNBytes(Integer.parseInt(length.trim()));
    }

    private static String readLine(InputStream input) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = input.read()) >= 0 && c != '\n') if (c != '\r') line.write(c);
        return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            case 422: return "Unprocessable Entity";
            case 501: return "Not Implemented";
            case 503: return "Service Unavailable";
            default: return status < 400 ? "OK" : "Error";
        }
    }
}
