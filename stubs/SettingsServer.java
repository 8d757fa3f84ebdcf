// Stand-in for the academy server (https://academy.example), which can't be had here: HTTPS on 127.0.0.1:443 with
// the key in stubs/academy.jks. /api/settings/public answers {"settings": ...} holding the JSON of the settings
// file, read on each request; 500 when it can't be read. Alone, from the project root:
//   java stubs/SettingsServer.java stubs/settings.json
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SettingsServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        start(Path.of(args[0]));
    }

    public static HttpsServer start(Path settingsFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("stubs/academy.jks")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/settings/public", exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = ("{\"settings\": " + Files.readString(settingsFile) + "}").getBytes(StandardCharsets.UTF_8);
            } catch (IOException e) {
                status = 500;
                body = new byte[0];
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
