/*
 * Stand-in for the song-of-the-day server, which cannot be had here. Over HTTPS on this machine
 * it serves /songs/json, the one song object in song.json beside this file (with {host} replaced
 * by the address that was asked), and the files beside it under /songs/NAME. Its certificate is
 * made by keytool when it starts; the run that calls it trusts that key store.
 *
 * Start: java stubs/server/songserver/SongServer.java [port]   (from the project folder)
 */
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SongServer {
    public static final String PASSWORD = "songserver";
    static final File DATA = new File("stubs/server/songserver");

    public static void main(String[] args) throws Exception {
        File keyStore = new File("target/songserver.p12");
        HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, keyStore);
        System.out.printf("Serving https://localhost:%d/songs/json; trust store %s, password %s%n",
                server.getAddress().getPort(), keyStore.getAbsolutePath(), PASSWORD);
    }

    /** Makes a new certificate in keyStore and serves on port (0: any free port). */
    public static HttpsServer start(int port, File keyStore) throws Exception {
        keyStore.getAbsoluteFile().getParentFile().mkdirs();
        keyStore.delete();
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "songserver",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(load(keyStore), PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/songs/", SongServer::handle);
        server.start();
        return server;
    }

    /** The key store that start made, for the server and for a run that trusts it. */
    public static KeyStore load(File keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        byte[] body;
        if (name.equals("json")) {
            String song = new String(Files.readAllBytes(new File(DATA, "song.json").toPath()), StandardCharsets.UTF_8);
            body = song.replace("{host}", exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (new File(DATA, name).isFile()) {
            body = Files.readAllBytes(new File(DATA, name).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
