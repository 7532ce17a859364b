/*
 * Checks a server for a newer application version and, if the user agrees, downloads an updater
 * into the temporary directory, opens it and exits. checkForUpdate builds an instance, loads
 * server URLs and timeouts from a properties file, then runs the check. The version file is
 * fetched from a country-specific folder, falling back to the common folder, and its last
 * non-empty line decides whether an update exists. Whichever base URL answered is kept in a field
 * and reused for the release notes and the updater download, which runs on its own thread.
 */
package app.update;

import i18n.MessageProvider;
import i18n.Messages;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideSwingUtilities;

import context.AppContext;

import download.FileDownloader;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class UpdateChecker {

    /**
     * A missing or unreadable file leaves every setting at its default.
     */
    private String       configFile        = "";
    /**
     * Set by runUpdateCheck to whichever of the two URLs below served the version file; every
     * later download prefixes it to the file name.
     */
    private String       baseUrl           = "";
    private String       localizedBaseUrl  = "";
    private String       defaultBaseUrl    = "";
    /**
     * Passed unchanged to FileDownloader, together with readTimeout; both stay zero until
     * loadConfig runs.
     */
    private int          connectTimeout    = 0;
    private int          readTimeout       = 0;
    private String       versionFile       = "";
    /**
     * Compared as a prefix of the server's version line.
     */
    private String       currentVersion    = "";
    private Messages     messages          = MessageProvider.getMessages();

    /**
     * Combined with DEFAULT_FOLDER; used only when the properties file sets no update.host.
     */
    public static final String DEFAULT_HOST         = "http://ftp2.vendor.example";
    public static final String DEFAULT_VERSION_FILE = "ver_workshopkey";
    public static final String DEFAULT_FOLDER       = "WorkshopReport";
    
    JComponent parentComponent;
    String     iconUrl = "";
    private Proxy proxy;

    /**
     * Diese Klasse prueft, ob auf dem Server eine neue Version
     * existiert und lädt diese auf Wunsch herunter.
     */
    public UpdateChecker(JComponent parent, String configFile, String currentVersion, String iconUrl, Proxy proxy) {

        this.configFile     = configFile;
        this.currentVersion = currentVersion;
       	this.parentComponent = parent;
    	this.iconUrl         = iconUrl;
        this.proxy           = proxy;
        
    }


    /**
     * Returns true only when the user accepted the release notes and the updater thread was
     * started. The download can still fail afterwards, which ends the process with -1.
     */
    public static final boolean checkForUpdate(JComponent parent,
                                               String configFile,
                                               String currentVersion,
                                               String iconUrl,
                                               Proxy proxy,
                                               boolean displayNoUpdateMessage) {
        
        UpdateChecker checker = new UpdateChecker(parent, configFile, currentVersion, iconUrl, proxy);        
        // Must precede the check; without it both base URLs are empty strings and both timeouts
        // are zero.
        checker.loadConfig();
        return checker.runUpdateCheck(displayNoUpdateMessage);
    }


    /**
     * Laedt die Properties-Datei mit dem Server fuer den Updatecheck.
     * 
     */
    private void loadConfig() {

        Properties prop = new Properties();

        // An IOException is swallowed, so the defaults below apply.
        try {
            FileInputStream in = new FileInputStream(configFile);
            prop.load(in);
        } catch (IOException e) {
        }

        Locale locale = Locale.getDefault();
    	// The default locale's country code is appended as a subfolder, e.g. country DE gives the
    	// base URL followed by "DE/". Because file names are appended directly, update.host must
    	// end with a slash.
    	this.localizedBaseUrl = prop.getProperty("update.host",DEFAULT_HOST + "/" + DEFAULT_FOLDER + "/") + locale.getCountry() + "/";
    	this.defaultBaseUrl   = prop.getProperty("update.host",DEFAULT_HOST + "/" + DEFAULT_FOLDER + "/");
        this.versionFile      = prop.getProperty("update.version_file",DEFAULT_VERSION_FILE); 
        // A non-numeric value throws NumberFormatException out of loadConfig and checkForUpdate,
        // since only the file read is guarded.
        this.connectTimeout   = Integer.parseInt(prop.getProperty("update.connectTimeout","1000"));
        this.readTimeout      = Integer.parseInt(prop.getProperty("update.readTimeout","10000"));
    }

    /**
     * Names are resolved against the current baseUrl, so this depends on runUpdateCheck having
     * chosen it; the callers here always pass -1 as size.
     */
    private void downloadFile(String url, String tempFilename, int size) throws IOException {
    	FileDownloader fileRequest = new FileDownloader(parentComponent, this.proxy);
		fileRequest.download(this.baseUrl + url, tempFilename, size, this.connectTimeout, this.readTimeout);
    }

    /**
     * Fuehrt den eigentlichen Update Check aus.
     */
    private boolean runUpdateCheck(boolean displayNoUpdateMsg) {

    	boolean ret = false;
    	boolean noUpdateAvail = false;

    	// Fixed temporary file name, overwritten on each check.
    	String versionFilename = System.getProperty("java.io.tmpdir") + File.separator + "Ver_WorkshopKey.txt";


        try {
            // Any failure on the localized folder, not only a missing file, switches to the
            // default folder. A second failure reaches the outer catch and its no-server message.
            try {
            	this.baseUrl = localizedBaseUrl;
            	downloadFile(this.versionFile, versionFilename, -1);
            }
            catch (Exception e) {
            	this.baseUrl = defaultBaseUrl;
            	downloadFile(this.versionFile, versionFilename, -1);
            }

            BufferedReader reader = new BufferedReader(new FileReader(versionFilename));

            String line = "";
            String verLine = "";
            // Keeps only the last non-empty line, so earlier lines and trailing blank lines are
            // ignored.
            do {
            	line = reader.readLine();
            	if(line != null && line.length() > 0) {
            		verLine = line;
            	}
            } while(line != null);
			reader.close();
			if(verLine != null && verLine.length() > 0) {
				// An update is offered whenever the line does not start with the running version.
				// With current "2.0", the line "2.1;notes.html;setup.exe;20000000" gives index -1
				// and offers an update, while "2.0;..." gives 0 and means no update.
				if(verLine.indexOf(this.currentVersion) != 0) {	 // nur wenn ein neue Version gefunden wurde muss das Update gestartet werden			
		    		String fileVersionHint ="";
		    		String fileUpdaterName ="";
		    		int size = 0;
		          	// After the version come the release-notes name, the updater name and its
		          	// size. Fewer than three of these fields makes nextToken throw
		          	// NoSuchElementException, which lands in the outer catch.
		          	StringTokenizer strTokenizer = new StringTokenizer(verLine, ";");
			    	strTokenizer.nextToken();
		           	fileVersionHint = strTokenizer.nextToken();
			    	fileUpdaterName = strTokenizer.nextToken();
					try {
				        size = Integer.parseInt(strTokenizer.nextToken());
					}
					catch(Exception ex) {
						ex.printStackTrace();
						size = 15728640;  // estimate that updater will be 15 MB large
					}
					// showUpdateInfo blocks on a modal dialog; only OK leads to the download.
					if(showUpdateInfo(fileVersionHint) == StandardDialog.RESULT_AFFIRMED) {
						startUpdate(fileUpdaterName, size);
						ret = true;
					}
	            } else {
	            	noUpdateAvail = true;
	            }                	
            } else {
            	noUpdateAvail = true;
            }
            
            // The no-update notice is shown only when the caller asked for it.
            if (noUpdateAvail && displayNoUpdateMsg) {
            	JideOptionPane.showMessageDialog(parentComponent, messages.get("UPDATE.NO_UPDATE_MSG"), messages.get("UPDATE.NO_UPDATE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            }            
            
        } catch (Exception e) {
            // Homepage not accessible
        	if(displayNoUpdateMsg) { 
                JideOptionPane.showMessageDialog(parentComponent, messages.get("UPDATE.NO_SERVER_GOT") + ":\n" + e.getMessage(), messages.get("UPDATE.NO_SERVER_GOT_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            }
            // Failures are always printed, even when the dialog is suppressed.
            e.printStackTrace();
        }
        
        return ret;
    	
    }

    /**
     * Runs the download on a new thread so the caller returns at once. Every path of that thread
     * ends the process: 0 after opening the updater, -1 on any error, each time after shutting
     * down the application context.
     */
    private void startUpdate(String updateFile, int size) {


		String tempUpdateFile = System.getProperty("java.io.tmpdir") + File.separator + updateFile;

		try {
			Thread th = new Thread() {
				@Override
				public void run() {
				
					FileDownloader fileRequest = new FileDownloader(parentComponent, proxy);
					try {
						// Checked before downloading, so a name from the version line cannot point
						// outside the temporary directory or request a nested server path.
						if (!isPlainFileName(updateFile)) {
							throw new IOException(updateFile);
						}
						fileRequest.download(baseUrl + updateFile, tempUpdateFile, size, connectTimeout, readTimeout, updateFile);
			
						JideOptionPane.showMessageDialog(parentComponent, messages.get("UPDATE.START_MSG"), messages.get("UPDATE.START_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			
						// Update mit Install starten
						Desktop.getDesktop().open(new File(tempUpdateFile));
			
						AppContext.getInstance().shutdown();
						System.exit(0);
					}
					catch(Exception e) {
						JideOptionPane.showMessageDialog(parentComponent, messages.get("UPDATE.FAILED_MSG") + e.getMessage(), messages.get("UPDATE.FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
						AppContext.getInstance().shutdown();
						System.exit(-1);
					}
				}
			};
			th.start();
		} catch (Exception ex) {
			// Reached only if creating or starting the thread fails; errors inside the thread go
			// to its own catch.
			JideOptionPane.showMessageDialog(parentComponent, messages.get("UPDATE.FAILED_MSG") + ex.getMessage(), messages.get("UPDATE.FAILED_TITLE"), JOptionPane.ERROR_MESSAGE);
			AppContext.getInstance().shutdown();
			System.exit(-1);
		}

	
    }
    
    /**
     * True only for a bare name: non-empty, not "." or "..", and unchanged by File.getName, which
     * strips any directory part. For example, "setup.exe" passes, while "sub/setup.exe" becomes
     * "setup.exe" and fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Fetches the release notes named in the version line, shows them as HTML in a modal dialog
     * and returns the dialog result. If the notes cannot be loaded, the dialog shows the fallback
     * text instead.
     */
    private int showUpdateInfo(String fileVersionHint) {
	     
    	String       tempFileVersionHint = System.getProperty("java.io.tmpdir") + File.separator + "fileVersionHint";
    	
    	final StringBuffer buffer = new StringBuffer();

    	try {

    		this.downloadFile(fileVersionHint, tempFileVersionHint, -1);
    		
			BufferedReader reader = new BufferedReader(new FileReader(tempFileVersionHint));

			String line = "";
			while (line != null) {
				line = reader.readLine();
				if (line != null) {
					// Lines are joined with no separator between them.
					buffer.append(line);
				}
			}
            
		} catch (Exception ex) {
			buffer.append("Could not determine data!");
		}

		StandardDialog dialogUpdateData = new StandardDialog() {
            private static final long serialVersionUID = -5590531943518304449L;

            public JComponent createBannerPanel() {
                return new BannerPanel(messages.get("UPDATE.TITLE"), messages.get("UPDATE.MSG"), JideIconsFactory.getImageIcon(iconUrl));
            }

            public ButtonPanel createButtonPanel() {
                ButtonPanel buttonPanel = new ButtonPanel();
                JButton buttonOK = new JButton("OK");
                // Created with the OK label, but setAction below replaces its text with the
                // action's cancel label.
                JButton buttonCancel = new JButton(UIDefaultsLookup.getString("OptionPane.okButtonText"));
                buttonOK.setAction(new AbstractAction("OK") {
                    private static final long serialVersionUID = -3806936683139251230L;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Read by showUpdateInfo through getDialogResult once setVisible returns.
                        setDialogResult(StandardDialog.RESULT_AFFIRMED);
                        setVisible(false);
                        dispose();
                    }
                });
                
                buttonCancel.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.cancelButtonText")) {
                    private static final long serialVersionUID = -6312785851206471909L;

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setDialogResult(StandardDialog.RESULT_CANCELLED);
                        setVisible(false);
                        dispose();
                    }
                });

                buttonPanel.addButton(buttonCancel, ButtonPanel.OTHER_BUTTON);
                buttonPanel.addButton(buttonOK, ButtonPanel.AFFIRMATIVE_BUTTON);
                buttonPanel.setSizeConstraint(ButtonPanel.SAME_SIZE);
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                // Enter triggers OK.
                getRootPane().setDefaultButton(buttonOK);
                setDefaultAction(buttonOK.getAction());
                setDefaultCancelAction(buttonCancel.getAction());
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);                
                return buttonPanel;
            }

            public JComponent createContentPanel() {
                // The HTML content type renders the notes as markup; setCaretPosition(0) keeps the
                // view scrolled to the top.
                JEditorPane textArea = new JEditorPane("text/html", buffer.toString());
                textArea.setEditable(false);
                textArea.setText(buffer.toString());
                textArea.setCaretPosition(0);
                return new JScrollPane(textArea);
            }
        };
        
        dialogUpdateData.setPreferredSize(new Dimension(400, 600));
        dialogUpdateData.pack();
        // Modal, so setVisible blocks until a button hides the dialog, after which getDialogResult
        // reflects the choice.
        dialogUpdateData.setModal(true);
        JideSwingUtilities.centerWindow(dialogUpdateData);
        dialogUpdateData.setVisible(true);
        return dialogUpdateData.getDialogResult();
    }
    

	public static void init() {
		
	}


}
