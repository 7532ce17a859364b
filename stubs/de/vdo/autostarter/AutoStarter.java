/*
 * Stand-in for the autostarter library's AutoStarter, which registers a program to start with the
 * operating system. This one writes a desktop autostart entry (XDG) for the given program path.
 */
package de.vdo.autostarter;

import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

public final class AutoStarter {

    private AutoStarter() {
    }

    /**
     * Writes $XDG_CONFIG_HOME/autostart/WorkshopReport.desktop (~/.config by default) that starts
     * program, and tells the user the outcome.
     */
    public static void install(Frame owner, String program) {
        String config = System.getenv("XDG_CONFIG_HOME");
        Path folder = (config != null ? Paths.get(config) : Paths.get(System.getProperty("user.home"), ".config"))
                .resolve("autostart");
        try {
            Files.createDirectories(folder);
            Path entry = folder.resolve("WorkshopReport.desktop");
            Files.writeString(entry, "[Desktop Entry]\nType=Application\nName=WorkshopReport\nExec=\"" + program
                    + "\"\nX-GNOME-Autostart-enabled=true\n");
            JOptionPane.showMessageDialog(owner, "Autostart entry written: " + entry, "Autostart",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner, "Autostart entry not written: " + e.getMessage(), "Autostart",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
