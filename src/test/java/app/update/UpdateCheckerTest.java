package app.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    @TempDir
    Path dir;

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String versionLine;

    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.equals("/WorkshopReport/ver_workshopkey") ? versionLine.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/WorkshopReport/hint.html") ? "<b>new</b>".getBytes(StandardCharsets.UTF_8) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private String config() throws Exception {
        Path file = dir.resolve("UpdateProp.prop");
        Files.writeString(file, "update.host=http://127.0.0.1:" + server.getAddress().getPort() + "/WorkshopReport/\n");
        return file.toString();
    }

    @Test
    void onlyANewerVersionLeadsToTheUpdateHint() throws Exception {
        versionLine = "0.9;old.html;old.exe;1\n1.0;hint.html;setup.exe;100\n";
        assertFalse(UpdateChecker.checkForUpdate(null, config(), "1.0", "", Proxy.NO_PROXY, false));
        // the country folder is missing, so the check falls back to the folder without it
        assertEquals(2, requests.size());
        assertEquals("/WorkshopReport/ver_workshopkey", requests.get(1));

        requests.clear();
        versionLine = "1.1;hint.html;setup.exe;100\n";
        // the hint is fetched for a newer version; the dialog that follows cannot show headless
        assertFalse(UpdateChecker.checkForUpdate(null, config(), "1.0", "", Proxy.NO_PROXY, false));
        assertEquals("/WorkshopReport/hint.html", requests.get(requests.size() - 1));
    }
}
