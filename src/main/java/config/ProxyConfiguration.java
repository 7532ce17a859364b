package config;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Path;

/**
 * The PROXY store: an HTTP proxy given by the keys proxy.host and proxy.port, or none.
 */
public class ProxyConfiguration extends OptionStore {

    public ProxyConfiguration(Path file) {
        super(ServiceType.PROXY, file);
    }

    public Proxy getProxy() {
        String host = getString("proxy.host", "");
        // An empty or unset host means a direct connection.
        if (host.isEmpty()) {
            return Proxy.NO_PROXY;
        }
        // The port defaults to 8080; a value that is not a number throws NumberFormatException.
        int port = Integer.parseInt(getString("proxy.port", "8080"));
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}
