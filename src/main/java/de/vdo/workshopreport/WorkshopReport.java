package de.vdo.workshopreport;

import app.cache.EquipmentManager;
import app.cache.StorageStatusTask;
import app.inspection.OnlineService;
import app.options.pages.Preferences;
import app.update.UpdateChecker;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.status.LabelStatusBarItem;
import config.PathConstants;
import config.ProxyConfiguration;
import config.ServiceType;
import context.AppContext;
import database.DbType;
import gui.ModuleHost;
import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;
import i18n.MessageProvider;
import listener.ReaderEvent;
import theme.ColorTheme;
import ui.buttonbar.ButtonBar;
import ui.buttonbar.ButtonWindow;
import ui.usercard.UserNameStore;
import ui.usercard.UserSelectPanel;
import valrotix.reader.CardDumpReader;
import valrotix.reader.CardReader;
import workshop.WorkshopModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.Proxy;
import java.nio.file.Path;
import java.util.Timer;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The program's start: it opens the shared services and the databases, then shows the main
 * frame with its status bar and the workshop module. Closing the frame shuts the services down.
 */
public class WorkshopReport extends JFrame implements ModuleHost {

    private static final long serialVersionUID = 1L;
    /** The program's version, compared with the update server's version file. */
    public static final String VERSION = "1.0";
    /**
     * Taken when the class loads; it is the zero point of logTiming.
     */
    private static final long START = System.currentTimeMillis();
    /**
     * Set on the event thread in main; null until the frame is built.
     */
    private static WorkshopReport mainFrame;

    private final JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));

    private WorkshopReport() {
        super(MessageProvider.getInstance().get("APPLICATION.TITLE"));
        // Closing is left to the window listener, which shuts the services down first.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        statusBar.setBackground(ColorTheme.statusBarBackground);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        getContentPane().add(UserSelectPanel.getInstance(), BorderLayout.NORTH);
        addStatusItem(UserNameStore.getInstance().getStatusItem());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The frame goes first, then the databases, and System.exit comes last, so the
                // Derby shutdown runs before the JVM ends.
                dispose();
                AppContext.getInstance().shutdown();
                System.exit(0);
            }
        });
        setSize(1024, 768);
        setLocationRelativeTo(null);
    }

    public static Component getMainFrame() {
        return mainFrame;
    }

    /** Prints a step of the program's work with the seconds since the start. */
    public static void logTiming(String step) {
        // E.g. 1234 ms after start this prints "   1.234 s  step".
        System.out.printf("%8.3f s  %s%n", (System.currentTimeMillis() - START) / 1000.0, step);
    }

    private void addStatusItem(Component item) {
        statusBar.add(item);
    }

    @Override
    public JFrame getFrame() {
        return this;
    }

    /** The technician is the one chosen in the technician selection. */
    @Override
    public UserProfile getUserProfile() {
        // A new view on each call; it reads and sets the selection live and holds no name of its
        // own.
        return new UserProfile() {
            @Override
            public String getTechnicianName() {
                return UserSelectPanel.getInstance().getSelectedUserName();
            }

            @Override
            public void setTechnicianName(String name) {
                UserSelectPanel.getInstance().selectUser(name);
            }
        };
    }

    /**
     * Hosts the workshop module: its equipment list on the left, its buttons with its tabs beside
     * it. The window comes before the button bar, and both before any event reaches the module.
     */
    private void addWorkshopModule() {
        WorkshopModule module = new WorkshopModule(this);
        ButtonWindow window = module.getWindow();
        ButtonBar buttonBar = module.getButtonBar();
        window.getPanel().setBorder(BorderFactory.createTitledBorder(window.getTitle()));
        window.getPanel().setPreferredSize(new Dimension(300, 600));
        getContentPane().add(window.getPanel(), BorderLayout.WEST);
        getContentPane().add(buttonBar, BorderLayout.CENTER);
    }

    /** Shows each database's status in the status bar, polled twice a second. */
    private void addStorageStatus() {
        for (DbType type : DbType.values()) {
            StorageStatusTask task = new StorageStatusTask(IconHandler.getInstance().getIcon(IconSet.ONLINE,
                    IconSizes.ID_ICON_SIZE_S), type);
            ((LabelStatusBarItem) task.getStatusItem()).setText(
                    MessageProvider.getInstance().get("STATUSBAR." + type.name().substring("DB_TYPE_".length())));
            addStatusItem(task.getStatusItem());
            // One daemon timer per database, so none keeps the program alive. The first poll runs
            // at once, then every 500 ms.
            new Timer("storage-status", true).schedule(task, 0, 500);
        }
    }

    public static void main(String[] args) throws Exception {
        // Table owners registered before context.start are handed the databases by start; any that
        // register later get them when they register.
        AppContext context = AppContext.getInstance();
        OnlineService.getInstance().start();
        EquipmentManager.init(context);
        UserNameStore.getInstance();
        context.start();
        logTiming("Databases opened");
        // main waits here, so mainFrame is set before the card threads and the update check begin.
        SwingUtilities.invokeAndWait(() -> {
            LookAndFeelFactory.installJideExtension();
            mainFrame = new WorkshopReport();
            mainFrame.addWorkshopModule();
            mainFrame.addStorageStatus();
            mainFrame.setVisible(true);
        });
        logTiming("Main frame shown");
        watchCardTerminals();
        replayCardDump();
        // The update check runs only when it is switched on in the preferences; it is off by
        // default.
        if (Boolean.parseBoolean(Preferences.getValue("option.dialog.update.activated", "false"))) {
            // getPath creates the update folder when it is missing.
            String updateProps = context.getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.UPDATE_DIR)
                    .resolve("UpdateProp.prop").toString();
            Proxy proxy = ((ProxyConfiguration) context.getOptionStore(ServiceType.PROXY)).getProxy();
            SwingUtilities.invokeLater(() -> UpdateChecker.checkForUpdate(mainFrame.getRootPane(), updateProps, VERSION,
                    IconHandler.getInstance().loadIcon(IconSet.UPDATER, IconSizes.ID_ICON_SIZE_L), proxy, false));
        }
    }

    /**
     * Replays the card image the system property workshopreport.carddump names once, in the
     * background, through the card reader's listeners as a live read.
     */
    private static void replayCardDump() {
        String cardDump = System.getProperty("workshopreport.carddump");
        // Without the property, nothing is replayed.
        if (cardDump != null) {
            // A dump is read without a reader event, so onCardInserted is given null.
            new Thread(() -> logTiming("Card dump " + cardDump
                    + (new CardDumpReader(Path.of(cardDump)).onCardInserted(null) ? " read" : " not read")),
                    "card-dump").start();
        }
    }

    /**
     * Hands card insertions and removals to the card reader, in the background. The terminals are
     * the PC/SC service's, or those of the CardTerminals class the system property
     * workshopreport.terminals names (a stand-in without a reader).
     */
    private static void watchCardTerminals() {
        Thread watcher = new Thread(() -> {
            CardReader reader = new CardReader();
            try {
                String terminalsClass = System.getProperty("workshopreport.terminals");
                // The named class needs a no-argument constructor. A wrong name or type ends the
                // watch through the catch below.
                CardTerminals terminals = terminalsClass == null ? TerminalFactory.getDefault().terminals()
                        : (CardTerminals) Class.forName(terminalsClass).getDeclaredConstructor().newInstance();
                while (true) {
                    // Removals are handled before insertions, so a card swapped between two waits
                    // is removed before the new one is read.
                    for (CardTerminal terminal : terminals.list(CardTerminals.State.CARD_REMOVAL)) {
                        reader.onCardRemoved(new ReaderEvent(terminal));
                    }
                    for (CardTerminal terminal : terminals.list(CardTerminals.State.CARD_INSERTION)) {
                        boolean read = reader.onCardInserted(new ReaderEvent(terminal));
                        logTiming("Card in " + terminal.getName() + (read ? " read" : " not read"));
                    }
                    // Blocks until a terminal changes. Any exception in the loop ends the watch
                    // for good, and the program runs on without cards.
                    terminals.waitForChange();
                }
            } catch (CardException | IllegalStateException | ReflectiveOperationException e) {
                logTiming("No card terminal watched: " + e.getMessage());
            }
        }, "card-terminals");
        // Daemon, so the endless loop does not keep the JVM running.
        watcher.setDaemon(true);
        watcher.start();
    }
}
