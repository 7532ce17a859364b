package download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JComponent;
import javax.swing.ProgressMonitorInputStream;

/**
 * Downloads a file over HTTP through the given proxy. A download with a display name shows its
 * progress in a monitor over the parent component.
 */
public class FileDownloader {

    private final JComponent parent;
    private final Proxy proxy;

    public FileDownloader(JComponent parent, Proxy proxy) {
        this.parent = parent;
        this.proxy = proxy;
    }

    public void download(String url, String file, int size, int connectTimeout, int readTimeout) throws IOException {
        download(url, file, size, connectTimeout, readTimeout, null);
    }

    /**
     * Saves the answer of url to file; size is the expected length in bytes, or -1 when unknown.
     * An answer other than 200 OK is an IOException.
     */
    public void download(String url, String file, int size, int connectTimeout, int readTimeout, String displayName)
            throws IOException {
        // Every request goes through the given proxy; Proxy.NO_PROXY connects directly.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
        // Timeouts are in milliseconds; 0 waits without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        try {
            // Any answer but 200, a redirect that was not followed included, ends in the
            // IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            if (displayName != null) {
                ProgressMonitorInputStream monitored = new ProgressMonitorInputStream(parent, displayName, in);
                // A size of 0 or less falls back to the length header. When that is missing too,
                // the maximum is -1.
                monitored.getProgressMonitor().setMaximum(size > 0 ? size : connection.getContentLength());
                in = monitored;
            }
            // Closing body also closes the stream the monitor wraps.
            try (InputStream body = in) {
                Files.copy(body, Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Runs on the error paths as well.
            connection.disconnect();
        }
    }
}
