/*
 * Builds an options page with three titled sections: automatic updates, autostarter installation,
 * and password management. The page is its own listener for every button, radio and password-field
 * event. Password actions call the LicenseManager fetched in the constructor and report the
 * outcome in message dialogs. After each action, refreshState re-derives which radios, fields and
 * buttons are enabled from the manager's locked and has-password state. Document events identify
 * their source field through a "parent" property stored on each field's document, and the shared
 * reentryGuard counter stops a handler from running while another is still in progress.
 */
package app.options.pages;

import config.PathConstants;
import config.ProxyConfiguration;
import config.ServiceType;

import de.vdo.workshopreport.WorkshopReport;

import context.AppContext;

import app.update.UpdateChecker;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.PartialGradientLineBorder;

import de.vdo.autostarter.AutoStarter;

import license.LicenseException;
import license.LicenseManager;

import theme.ColorTheme;

import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.Proxy;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LicensePage extends BasePage implements ItemListener, ActionListener, DocumentListener
{
	
  private static final long serialVersionUID = -7560302586594082951L;

  /**
   * These action commands are set on the four buttons and matched in actionPerformed's switch. Any
   * other command reaches the default branch and only triggers refreshState.
   */
  private static final String UNLOCK_COMMAND = "CMD_UNLOCK";
  private static final String LOCK_COMMAND = "CMD_LOCK";
  private static final String CHECK_UPDATES_COMMAND = "CMD_CHECK_FOR_UPDATES";
  private static final String AUTOSTARTER_INSTALL_COMMAND = "CMD_AUTOSTARTER_INSTALL";

  private JPasswordField newPasswordField;
  private JPasswordField oldPasswordField;
  private JPasswordField confirmPasswordField;

  /**
   * The single field used for both actions of the right-hand column. When the manager is locked it
   * holds the password to unlock; otherwise it holds the password to confirm its removal.
   */
  private JPasswordField unlockPasswordField;

  private JLabel oldPasswordLabel;
  private JLabel newPasswordLabel;
  private JLabel confirmPasswordLabel;
  private JLabel unlockPasswordLabel;

  private JRadioButton removePasswordRadio;
  private JRadioButton changePasswordRadio;

  private JButton setPasswordButton;
  private JButton unlockButton;
  private JButton checkUpdatesButton;
  private JButton autostarterButton;
  private JCheckBox autoUpdateCheckBox;

  private ButtonGroup buttonGroup;

  private LicenseManager licenseManager;

  /**
   * Counts handlers currently running, with 0 meaning none. Each handler returns at once while it
   * is above 0. For example, setSelected inside refreshState fires itemStateChanged, and that
   * nested call does nothing instead of running refreshState again.
   */
  private Integer reentryGuard = 0;

  /**
   * The owning frame. It is passed on to AutoStarter.install when the autostarter button is
   * pressed.
   */
  private Frame owner;


  public LicensePage(String title, Icon icon, Frame owner)
  {
    super(title, icon);
    // Fetched once here and used by every password action and by refreshState.
    licenseManager = AppContext.getInstance().getLicenseManager();
    this.owner = owner;
  }


  @Override
  public void initContent()
  {
    super.initContent();

    // All widgets are created inside createPanel. Fields such as autoUpdateCheckBox stay null
    // until initContent has run.
    add(createPanel(this), BorderLayout.CENTER);
  }


  private JPanel createPanel(AbstractDialogPage page)
  {

    autoUpdateCheckBox = new JCheckBox(messages.get("OPTION.UPDATER_AUTO_UPDATE"));
    // parseBoolean returns true only for the text "true", ignoring case. A missing preference
    // (default "false") or any other stored text therefore shows the box unchecked.
    autoUpdateCheckBox.setSelected(Boolean.parseBoolean(Preferences.getValue("option.dialog.update.activated", "false")));
    checkUpdatesButton = new JButton(messages.get("OPTION.UPDATER_BUTTON_CHECK_UPDATES"));

    autostarterButton = new JButton(messages.get("OPTION.AUTOSTARTER_BUTTON_SET"));

    changePasswordRadio = new JRadioButton(messages.get("OPTION.PASSWORD_CHANGE"));
    changePasswordRadio.setName("PASSWORD_SET_CHANGE");

    oldPasswordLabel = new JLabel(messages.get("OPTION.PASSWORD_INPUT_OLD"));
    newPasswordLabel = new JLabel(messages.get("OPTION.PASSWORD_INPUT_NEW1"));
    confirmPasswordLabel = new JLabel(messages.get("OPTION.PASSWORD_INPUT_NEW2"));

    oldPasswordField = new JPasswordField();
    oldPasswordField.setName("PASSWORD_INPUT_OLD");
    // Each password document stores its own field under "parent". Because all four documents share
    // this listener, updatePasswordButtons uses the property to tell which field changed.
    oldPasswordField.getDocument().putProperty("parent", oldPasswordField);
    oldPasswordField.getDocument().addDocumentListener(this);

    newPasswordField = new JPasswordField();
    newPasswordField.setName("PASSWORD_INPUT_NEW1");
    newPasswordField.getDocument().putProperty("parent", newPasswordField);
    newPasswordField.getDocument().addDocumentListener(this);

    confirmPasswordField = new JPasswordField();
    confirmPasswordField.setName("PASSWORD_INPUT_NEW2");
    confirmPasswordField.getDocument().putProperty("parent", confirmPasswordField);
    confirmPasswordField.getDocument().addDocumentListener(this);

    setPasswordButton = new JButton(messages.get("OPTION.PASSWORD_BUTTON_SET"));

    removePasswordRadio = new JRadioButton(messages.get("OPTION.PASSWORD_REMOVE"));
    removePasswordRadio.setName("PASSWORD_REMOVE_UNLOCK");

    unlockPasswordLabel = new JLabel(messages.get("OPTION.PASSWORD_INPUT"));
    unlockPasswordField = new JPasswordField();
    unlockPasswordField.setName("PASSWORD_INPUT");
    unlockPasswordField.getDocument().putProperty("parent", unlockPasswordField);
    unlockPasswordField.getDocument().addDocumentListener(this);

    unlockButton = new JButton(messages.get("OPTION.PASSWORD_BUTTON_UNLOCK"));

    // The group makes the two radios exclusive. Selecting one deselects the other, and both
    // changes fire item events to this page.
    buttonGroup = new ButtonGroup();
    buttonGroup.add(removePasswordRadio);
    buttonGroup.add(changePasswordRadio);

    // Item listeners are attached before the initial setSelected call further down. That first
    // selection therefore fires itemStateChanged, and refreshState sets the initial enabled states
    // and labels.
    removePasswordRadio.addItemListener(this);
    changePasswordRadio.addItemListener(this);

    unlockButton.addActionListener(this);
    unlockButton.setActionCommand(UNLOCK_COMMAND);

    setPasswordButton.addActionListener(this);
    setPasswordButton.setActionCommand(LOCK_COMMAND);

    checkUpdatesButton.addActionListener(this);
    checkUpdatesButton.setActionCommand(CHECK_UPDATES_COMMAND);

    autostarterButton.addActionListener(this);
    autostarterButton.setActionCommand(AUTOSTARTER_INSTALL_COMMAND);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

    JPanel panel1 = new JPanel();
    panel1.setLayout(new GridBagLayout());

    JPanel updaterPanel = new JPanel(new BorderLayout());
    updaterPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
            new PartialGradientLineBorder(new Color[] { ColorTheme.GRADIENT_START, UIDefaultsLookup.getColor("control") }, 3, 1)
            , messages.get("OPTION.BORDER_UPDATER"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP)
        , BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    JPanel autoStartPanel = new JPanel(new BorderLayout());
    autoStartPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
            new PartialGradientLineBorder(new Color[] { ColorTheme.GRADIENT_START, UIDefaultsLookup.getColor("control") }, 3, 1)
            , messages.get("OPTION.BORDER_AUTOSTARTER"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP)
        , BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    JPanel passwordPanel = new JPanel(new BorderLayout());
    passwordPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(
            new PartialGradientLineBorder(new Color[] { ColorTheme.GRADIENT_START, UIDefaultsLookup.getColor("control") }, 3, 1)
            , messages.get("OPTION.PASSWORD_HEADING"), TitledBorder.LEFT, TitledBorder.ABOVE_TOP)
        , BorderFactory.createEmptyBorder(0, 0, 0, 0)));

    // The grid has four columns. Section headers span all four columns at rows 0, 2 and 4. The set
    // and change controls fill columns 0 and 1 in rows 5 to 9, and the unlock and remove controls
    // use columns 2 and 3.
    panel1.add(updaterPanel, new GridBagConstraints(0, 0, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    panel1.add(autoUpdateCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(checkUpdatesButton, new GridBagConstraints(2, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    panel1.add(autoStartPanel, new GridBagConstraints(0, 2, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
    // Placed in columns 2 and 3 of row 3, which leaves columns 0 and 1 of that row empty.
    panel1.add(autostarterButton, new GridBagConstraints(2, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    panel1.add(passwordPanel, new GridBagConstraints(0, 4, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

    panel1.add(changePasswordRadio, new GridBagConstraints(0, 5, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(oldPasswordLabel, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(newPasswordLabel, new GridBagConstraints(0, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(confirmPasswordLabel, new GridBagConstraints(0, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    // Both row-9 buttons carry weightx 0.5, so extra horizontal space is split evenly between the
    // two columns of buttons.
    panel1.add(setPasswordButton, new GridBagConstraints(0, 9, 2, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    panel1.add(oldPasswordField, new GridBagConstraints(1, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(newPasswordField, new GridBagConstraints(1, 7, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(confirmPasswordField, new GridBagConstraints(1, 8, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    panel1.add(removePasswordRadio, new GridBagConstraints(2, 5, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(unlockPasswordLabel, new GridBagConstraints(2, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(unlockPasswordField, new GridBagConstraints(3, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    panel1.add(unlockButton, new GridBagConstraints(2, 9, 2, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));

    panel.add(Box.createVerticalStrut(6));
    panel.add(panel1);
    // A 600-pixel strut at the bottom of the vertical box keeps the grid pinned to the top of the
    // page.
    panel.add(Box.createVerticalStrut(600));

    // A locked manager preselects the remove radio. The two remaining branches both select the
    // change radio, so only the locked state differs here.
    if (licenseManager.isLocked())
    {
      removePasswordRadio.setSelected(true);
    }
    else if (!licenseManager.hasPassword())
    {
      changePasswordRadio.setSelected(true);
    }
    else
    {
      changePasswordRadio.setSelected(true);
    }

    return panel;
  }


  @Override
  public void itemStateChanged(ItemEvent e)
  {

    // Marks a handler as running. If another handler is already active, this call returns without
    // touching any state.
    synchronized (reentryGuard)
    {
      if (reentryGuard > 0)
        return;
      reentryGuard++;
    }

    refreshState();

    synchronized (reentryGuard)
    {
      reentryGuard--;
    }
  }


  @Override
  public void changedUpdate(DocumentEvent event)
  {

    synchronized (reentryGuard)
    {
      if (reentryGuard > 0)
        return;
      reentryGuard++;
    }

    // All three document callbacks run the same update, so inserts, removals and attribute changes
    // to any password field are handled alike.
    updatePasswordButtons(event);

    synchronized (reentryGuard)
    {
      reentryGuard--;
    }
  }


  @Override
  public void insertUpdate(DocumentEvent event)
  {

    synchronized (reentryGuard)
    {
      if (reentryGuard > 0)
        return;
      reentryGuard++;
    }

    updatePasswordButtons(event);

    synchronized (reentryGuard)
    {
      reentryGuard--;
    }
  }


  @Override
  public void removeUpdate(DocumentEvent event)
  {

    synchronized (reentryGuard)
    {
      if (reentryGuard > 0)
        return;
      reentryGuard++;
    }

    updatePasswordButtons(event);

    synchronized (reentryGuard)
    {
      reentryGuard--;
    }
  }


  @Override
  public void actionPerformed(ActionEvent e1)
  {

    synchronized (reentryGuard)
    {
      if (reentryGuard > 0)
        return;
      reentryGuard++;
    }

    // Each branch ends with break, so refreshState and the guard decrement below always run after
    // a handled command.
    switch (e1.getActionCommand())
    {
      case UNLOCK_COMMAND:
        // handle password
        if (licenseManager.isLocked())
        {
          // Unlocks the manager with the typed password. A LicenseException shows the error
          // dialog, and the following refreshState then finds the manager still locked.
          try
          {
            licenseManager.unlock(new String(unlockPasswordField.getPassword()));
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_SUCCESS_UNLOCK_MSG"), messages.get("OPTION.PASSWORD_SUCCESS_UNLOCK_HEAD"), JOptionPane.INFORMATION_MESSAGE);
          }
          catch (LicenseException ex)
          {
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_ERROR_UNLOCK_MSG"), messages.get("OPTION.PASSWORD_ERROR_UNLOCK_HEAD"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
          }
        }
        else
        { // not locked: after confirmation the password is removed
          try
          {
            // Any answer other than Yes, including closing the dialog, breaks out of the switch.
            // refreshState and the guard decrement below still run.
            int i = JOptionPane.showConfirmDialog(this, messages.get("OPTION.PASSWORD_ASK_REMOVE_MSG"), messages.get("OPTION.PASSWORD_ASK_REMOVE_HEAD"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (i != JOptionPane.YES_OPTION)
              break;
            // unlock runs with the typed password before removePassword. If unlock throws,
            // removePassword is skipped and the remove-error dialog is shown.
            licenseManager.unlock(new String(unlockPasswordField.getPassword()));
            licenseManager.removePassword();
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_SUCCESS_REMOVE_MSG"), messages.get("OPTION.PASSWORD_SUCCESS_REMOVE_HEAD"), JOptionPane.INFORMATION_MESSAGE);
          }
          catch (LicenseException ex)
          {
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_ERROR_REMOVE_MSG"), messages.get("OPTION.PASSWORD_ERROR_REMOVE_HEAD"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
          }
        }
        break;
      case LOCK_COMMAND:
        // handle password
        if (licenseManager.hasPassword())
        {
          try
          {
            licenseManager.changePassword(new String(oldPasswordField.getPassword()), new String(newPasswordField.getPassword()));
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_SUCCESS_CHANGE_MSG"), messages.get("OPTION.PASSWORD_SUCCESS_CHANGE_HEAD"), JOptionPane.INFORMATION_MESSAGE);
          }
          catch (LicenseException ex)
          {
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_ERROR_CHANGE_MSG"), messages.get("OPTION.PASSWORD_ERROR_CHANGE_HEAD"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
          }

        }
        else
        {
          try
          {
            licenseManager.setPassword(new String(newPasswordField.getPassword()));
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_SUCCESS_SET_MSG"), messages.get("OPTION.PASSWORD_SUCCESS_SET_HEAD"), JOptionPane.INFORMATION_MESSAGE);
          }
          catch (LicenseException ex)
          {
            JOptionPane.showMessageDialog(this, messages.get("OPTION.PASSWORD_ERROR_SET_MSG"), messages.get("OPTION.PASSWORD_ERROR_SET_HEAD"), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
          }

        }
        break;
      case CHECK_UPDATES_COMMAND:
        // The update properties file is located under the runtime store's update directory. The
        // proxy is read from the proxy option store, which is cast to ProxyConfiguration.
        String updateProps = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.UPDATE_DIR).resolve("UpdateProp.prop").toString();
        ProxyConfiguration proxyConfig = (ProxyConfiguration) AppContext.getInstance().getOptionStore(ServiceType.PROXY);
        Proxy proxy = proxyConfig.getProxy();
        UpdateChecker.checkForUpdate(getRootPane(), updateProps, WorkshopReport.VERSION, IconHandler.getInstance().loadIcon(IconSet.UPDATER, IconSizes.ID_ICON_SIZE_L), proxy, true);
        break;
      case AUTOSTARTER_INSTALL_COMMAND:
        installAutostarter();
        break;
      default:
        break;
    }

    // Runs after every command, so the radios and fields reflect any lock or password change the
    // command caused.
    refreshState();

    synchronized (reentryGuard)
    {
      reentryGuard--;
    }
  }


  private void updatePasswordButtons(DocumentEvent event)
  {
    // Returns the field stored under "parent". A document without that property yields null and
    // matches neither branch below.
    Object field = event.getDocument().getProperty("parent");

    if (unlockPasswordField.equals(field))
    {
      // The unlock or remove button is enabled only while at least one character has been typed in
      // the unlock field.
      unlockButton.setEnabled(unlockPasswordField.getPassword().length > 0);
    }
    else if (newPasswordField.equals(field) || confirmPasswordField.equals(field))
    {
      // Enabled only when both fields are non-empty and hold the same text. For example, "abc" and
      // "abc" enables the button, while "abc" and "abd", or "abc" and an empty field, disables it.
      // Edits to oldPasswordField match neither branch and leave the button as it was.
      if (newPasswordField.getPassword().length > 0 && confirmPasswordField.getPassword().length > 0
          && new String(newPasswordField.getPassword()).equals(new String(confirmPasswordField.getPassword())))
      {
        setPasswordButton.setEnabled(true);
      }
      else
      {
        setPasswordButton.setEnabled(false);
      }
    }
  }


  /**
   * Runs in two passes. First, the manager state decides which radios are enabled. Locked enables
   * only the remove radio and selects it. Having no password enables only the change radio and
   * selects it. An unlocked password enables both radios and keeps the current selection. Second,
   * the selected radio decides which fields and buttons are active.
   */
  private void refreshState()
  {

    if (licenseManager.isLocked())
    {
      changePasswordRadio.setEnabled(false);
      removePasswordRadio.setEnabled(true);
      removePasswordRadio.setSelected(true);
    }
    else if (!licenseManager.hasPassword())
    {
      changePasswordRadio.setEnabled(true);
      removePasswordRadio.setEnabled(false);
      changePasswordRadio.setSelected(true);
    }
    else
    {
      changePasswordRadio.setEnabled(true);
      removePasswordRadio.setEnabled(true);
    }

    if (changePasswordRadio.isSelected())
    {
      // The old-password row is shown only when a password exists. The radio and button text
      // switch between change and set accordingly.
      if (licenseManager.hasPassword())
      {
        oldPasswordField.setEnabled(true);
        oldPasswordLabel.setEnabled(true);
        oldPasswordField.setVisible(true);
        oldPasswordLabel.setVisible(true);
        changePasswordRadio.setText(messages.get("OPTION.PASSWORD_CHANGE"));
        setPasswordButton.setText(messages.get("OPTION.PASSWORD_BUTTON_CHANGE"));
      }
      else
      {
        oldPasswordField.setEnabled(false);
        oldPasswordLabel.setEnabled(false);
        oldPasswordField.setVisible(false);
        oldPasswordLabel.setVisible(false);
        changePasswordRadio.setText(messages.get("OPTION.PASSWORD_SET"));
        setPasswordButton.setText(messages.get("OPTION.PASSWORD_BUTTON_SET"));
      }

      newPasswordField.setEnabled(true);
      confirmPasswordField.setEnabled(true);

      newPasswordLabel.setEnabled(true);
      confirmPasswordLabel.setEnabled(true);

      // Same rule as updatePasswordButtons: both new fields must be non-empty and equal.
      if (newPasswordField.getPassword().length > 0 && confirmPasswordField.getPassword().length > 0
          && new String(newPasswordField.getPassword()).equals(new String(confirmPasswordField.getPassword())))
      {
        setPasswordButton.setEnabled(true);
      }
      else
      {
        setPasswordButton.setEnabled(false);
      }

      unlockPasswordField.setEnabled(false);
      unlockPasswordLabel.setEnabled(false);
      unlockButton.setEnabled(false);

    }
    else if (removePasswordRadio.isSelected())
    {
      // The radio and button are labelled for unlocking while the manager is locked, and for
      // removing the password otherwise.
      if (licenseManager.isLocked())
      {
        removePasswordRadio.setText(messages.get("OPTION.PASSWORD_UNLOCK"));
        unlockButton.setText(messages.get("OPTION.PASSWORD_BUTTON_UNLOCK"));
      }
      else
      {
        removePasswordRadio.setText(messages.get("OPTION.PASSWORD_REMOVE"));
        unlockButton.setText(messages.get("OPTION.PASSWORD_BUTTON_REMOVE"));
      }

      oldPasswordField.setEnabled(false);
      oldPasswordLabel.setEnabled(false);

      newPasswordField.setEnabled(false);
      confirmPasswordField.setEnabled(false);

      newPasswordLabel.setEnabled(false);
      confirmPasswordLabel.setEnabled(false);

      setPasswordButton.setEnabled(false);

      unlockPasswordField.setEnabled(true);
      unlockPasswordLabel.setEnabled(true);

      // Re-applies the non-empty rule, so an empty unlock field leaves the button disabled after
      // the switch.
      unlockButton.setEnabled(unlockPasswordField.getPassword().length > 0);
    }
  }


  public void saveUpdateSetting()
  {
    // The null check covers a page whose content was never built. In that case nothing is written
    // and the stored preference keeps its value.
    if (autoUpdateCheckBox != null)
    {
      // Stores "true" or "false" under the same key that createPanel reads, then saves the
      // preferences.
      Preferences.setValue("option.dialog.update.activated", Boolean.toString(autoUpdateCheckBox.isSelected()));
      Preferences.save();
    }
  }


  /**
   * Installiert den AutoStarter dieses Rechners
   */
  private void installAutostarter()
  {

    // The target path is the runtime store's report directory plus a fixed entry name. It is
    // passed to AutoStarter.install together with the owner frame from the constructor.
    String pathToWorkshopReport = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME).getPath(PathConstants.REPORT_DIR).resolve("WorkshopReport").toString();
    AutoStarter.install(owner, pathToWorkshopReport);
  }
}
