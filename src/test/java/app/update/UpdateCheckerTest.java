/*
 * Runs UpdateChecker against a local HTTP server and checks that only a version newer than the
 * running 1.0 leads to the update hint. The server records each requested path, answers the
 * version file and the hint page at fixed paths and gives 404 for everything else; the check runs
 * on the event thread while its dialogs are answered from the test thread.
 */
package app.update;

import static app.options.SwingDriver.find;
import static app.options.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jidesoft.dialog.StandardDialog;
import com.sun.net.httpserver.HttpServer;

import i18n.MessageProvider;

import java.awt.Container;
import java.awt.Window;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    @TempDir
    Path dir;

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile because the server's handler thread reads the value each test sets.
     */
    private volatile String versionLine;

    @BeforeEach
    void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.equals("/WorkshopReport/ver_workshopkey") ? versionLine.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/WorkshopReport/hint.html") ? "<b>new</b>".getBytes(StandardCharsets.UTF_8) : null;
            // A length of -1 sends the 404 without a body.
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
        // The update host points at the local server's actual port and is written into the
        // property file the checker reads.
        Files.writeString(file, "update.host=http://127.0.0.1:" + server.getAddress().getPort() + "/WorkshopReport/\n");
        return file.toString();
    }

    /** Runs the check on the event thread, as the program does. */
    private CompletableFuture<Boolean> check(boolean displayNoUpdateMessage) throws Exception {
        String config = config();
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The check shows modal dialogs, so it runs in a queued task and its result arrives
        // through the future.
        SwingUtilities.invokeLater(() -> result.complete(
                UpdateChecker.checkForUpdate(null, config, "1.0", "/icons/updater.png", Proxy.NO_PROXY, displayNoUpdateMessage)));
        return result;
    }

    @Test
    void onlyANewerVersionLeadsToTheUpdateHint() throws Exception {
        // Neither line is newer than 1.0, so with displayNoUpdateMessage on, the no-update message
        // appears and the result is false.
        versionLine = "0.9;old.html;old.exe;1\n1.0;hint.html;setup.exe;100\n";
        CompletableFuture<Boolean> result = check(true);
        Window notice = waitFor(w -> find((Container) w, JOptionPane.class, null) != null);
        assertEquals(MessageProvider.getMessages().get("UPDATE.NO_UPDATE_MSG"),
                find((Container) notice, JOptionPane.class, null).getMessage());
        SwingUtilities.invokeAndWait(() -> find((Container) notice, AbstractButton.class, null).doClick());
        assertFalse(result.get(10, TimeUnit.SECONDS));
        // the country folder is missing, so the check falls back to the folder without it
        assertEquals(2, requests.size());
        assertEquals("/WorkshopReport/ver_workshopkey", requests.get(1));

        requests.clear();
        // 1.1 is newer than 1.0, so the hint page named in the line is fetched and shown.
        versionLine = "1.1;hint.html;setup.exe;100\n";
        result = check(false);
        // the hint of the newer version is shown; Cancel leaves the program as it is
        StandardDialog hint = (StandardDialog) waitFor(w -> w instanceof StandardDialog);
        SwingUtilities.invokeAndWait(() -> hint.getDefaultCancelAction().actionPerformed(null));
        assertFalse(result.get(10, TimeUnit.SECONDS));
        assertEquals("/WorkshopReport/hint.html", requests.get(requests.size() - 1));
    }
}
