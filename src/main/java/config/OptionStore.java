/*
 * Holds one service type's settings as Properties. They are read from their file once, at
 * construction, and written back by save, which then calls every registered listener with an event
 * naming the store and its type. The getters read memory only, and setString changes memory only
 * until save runs. getPath turns a PathConstants entry into a folder, creating default folders as
 * it goes.
 */
package config;

import service.OptionChangeListener;
import service.OptionChangeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of one service type, kept as a properties file in the program's home. Listeners
 * hear of every save.
 */
public class OptionStore {

    private final ServiceType type;
    private final Path file;
    private final Properties properties = new Properties();
    private final List<OptionChangeListener> listeners = new CopyOnWriteArrayList<>();

    public OptionStore(ServiceType type, Path file) {
        this.type = type;
        this.file = file;
        // A missing file leaves the store empty, so every getter falls back to its default. A read
        // error is only printed.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String.valueOf turns the key into text, so a PathConstants key is looked up by its constant
     * name, e.g. REPORT_DIR.
     */
    public String get(Object key) {
        return properties.getProperty(String.valueOf(key));
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * The folder a path setting names, or its default folder below the program's home, created
     * when missing. Settings without a folder give null when unset.
     */
    public Path getPath(PathConstants key) {
        String value = get(key);
        // LICENSE_KEY has no folder, so it gives null while unset. An unset folder setting
        // resolves beside the properties file, e.g. REPORT_DIR gives the sibling folder reports.
        if (value == null && key.getFolder() == null) {
            return null;
        }
        Path path = value != null ? Paths.get(value) : file.resolveSibling(key.getFolder());
        // Only settings that have a default folder are created as directories. A creation error is
        // printed, and the path is still returned.
        if (key.getFolder() != null) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public void save() {
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, type.name());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listeners are told even when writing the file failed.
        notifyListeners();
    }

    public void addListener(OptionChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * AppContext.start also calls this, without a save. The copy-on-write list lets listeners be
     * added while an event is being delivered.
     */
    public void notifyListeners() {
        OptionChangeEvent event = new OptionChangeEvent(this, type);
        for (OptionChangeListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
