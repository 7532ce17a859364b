package modules;

import gui.ModuleHost;
import i18n.MessageProvider;
import i18n.Messages;
import ui.buttonbar.ButtonBar;
import ui.buttonbar.ButtonWindow;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A module of the main frame: its equipment list window, its button bar with the content below
 * it, and what the host's module chooser shows of it.
 */
public abstract class ModuleBase {

    /**
     * Taken from the shared provider when the module is constructed.
     */
    protected Messages messages = MessageProvider.getInstance();
    protected JFrame frame;
    private final ModuleHost host;

    protected ModuleBase(ModuleHost host) {
        this.host = host;
        // The frame is taken once from the host; a later change of the host's frame is not seen.
        this.frame = host.getFrame();
    }

    public ModuleHost getContext() {
        return host;
    }

    public abstract String getName();

    public abstract ImageIcon getIcon();

    public abstract ButtonWindow getWindow();

    public abstract ButtonBar getButtonBar();

    public abstract String getLabel();

    public abstract String getTooltip();

    public abstract boolean isAvailable();
}
