/*
 * Builds and runs the modal options dialog. show creates the dialog, builds five pages, appends
 * them to a PageList, and computes the initial edit state from the license check and
 * LicenseDialogs before the modal setVisible call. While the dialog is open it is registered with
 * LicenseDialogs as an EditStateListener, so lockEditing and unlockEditing re-apply the edit state
 * to the workshop and setup pages. After setVisible returns, saveChanges runs only on an affirmed
 * result. The two listeners added before showing are then removed again.
 */
package app.options;

import i18n.MessageProvider;
import i18n.Messages;

import app.options.pages.BreachSettingsPage;
import app.options.pages.CalibrationPage;
import app.options.pages.LicensePage;
import app.options.pages.SetupPage;
import app.options.pages.KipasImportPage;

import context.AppContext;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;

import editing.EditStateListener;
import edit.LicenseDialogs;

import ui.usercard.UserNameStore;

public class OptionDialog extends MultiplePageDialog implements EditStateListener
{
	private static final long serialVersionUID = 5430156925019220634L;

	/**
	 * These page fields are filled only inside show, before setPageList. saveChanges and
	 * applyEditState dereference them without null checks, so neither may run before show has
	 * assigned them.
	 */
	private KipasImportPage workshopPage = null;
	private SetupPage setupPage = null;
	private LicensePage workshopKeyPage = null;
	private BreachSettingsPage inspectionPage = null;
	private CalibrationPage calibrationPage = null;

	/**
	 * Kept static because the constructor passes a translated title to super(), and an argument to
	 * super() cannot read instance fields.
	 */
	private static Messages translator = MessageProvider.getMessages();

	/**
	 * Builds the dialog, shows it modally, and saves the pages only when the dialog returns
	 * RESULT_AFFIRMED.
	 */
	public static void show(Frame owner)
	{
		OptionDialog dialog = new OptionDialog(owner);
		dialog.setStyle(MultiplePageDialog.ICON_STYLE);
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		IconHandler iconHandling = IconHandler.getInstance();

		Icon iconOption = iconHandling.getIcon(IconSet.OPTION, IconSizes.ID_ICON_SIZE_XL);
		Icon iconWorkshop = iconHandling.getIcon(IconSet.WORKSHOP, IconSizes.ID_ICON_SIZE_XL);
		Icon iconCalibration = iconHandling.getIcon(IconSet.OPTION_CALIBRATION, IconSizes.ID_ICON_SIZE_XL);

		boolean hasLicense = false;
		// This is the same license query that lockEditing and unlockEditing repeat. Its result is
		// passed to the workshop page and decides whether editing also needs LicenseDialogs'
		// permission below.
		hasLicense = AppContext.getInstance().getLicenseManager().hasLicense(21, 2);

		dialog.workshopPage = new KipasImportPage(translator.get("OPTION.HEADING_WORKSHOP"), iconOption, dialog,
				hasLicense);
		dialog.setupPage = new SetupPage(dialog.workshopPage, translator.get("OPTION.HEADING_SETUP"), iconOption);
		dialog.workshopKeyPage = new LicensePage(translator.get("OPTION.HEADING_WORKSHOPKEY"), iconOption, owner);
		dialog.inspectionPage = new BreachSettingsPage(translator.get("OPTION.HEADING_INSPECTION"), iconCalibration);
		dialog.calibrationPage = new CalibrationPage(translator.get("OPTION.HEADING_CALIBRATION"), iconWorkshop);

		// Listen to change of user data
		UserNameStore.addListener(dialog.workshopPage);

		// Pages appear in the order they are appended, so reordering these calls reorders the
		// index buttons.
		PageList model = new PageList();

		model.append(dialog.workshopPage);
		model.append(dialog.setupPage);
		model.append(dialog.workshopKeyPage);
		model.append(dialog.inspectionPage);
		model.append(dialog.calibrationPage);

		dialog.setPageList(model);

		// pack sizes the window from getPreferredSize, which is fixed at 790 by 600. centerWindow
		// needs that final size, so it must come after pack.
		dialog.pack();
		JideSwingUtilities.centerWindow(dialog);

		boolean isEditable = false;

		LicenseDialogs.prepareEditing();

		// with a license, editing has to be allowed explicitly
		if (hasLicense)
		{
			if (LicenseDialogs.isEditingAllowed())
				isEditable = true;
		}
		else
		{
			isEditable = true;
		}

		// Registered before the modal call, so lock or unlock events that arrive while the dialog
		// is open reach this dialog. The matching removal runs only after setVisible returns.
		LicenseDialogs.addEditStateListener(dialog);
		dialog.applyEditState(hasLicense, isEditable);

		// The dialog is modal, so this call does not return until the dialog closes. Everything
		// below therefore runs after the user has finished.
		dialog.setVisible(true);

		// Only a dialog result of RESULT_AFFIRMED saves the pages; any other result leaves every
		// page unsaved, and the restart notice is skipped as well.
		if (dialog.getDialogResult() == RESULT_AFFIRMED)
		{
			dialog.saveChanges();

			// Checked after saveChanges, so the restart notice reflects the values the setup page
			// has just saved.
			if (dialog.setupPage.needsRestart())
			{
				JideOptionPane.showMessageDialog(null,
					translator.get("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_MESSAGE"),
					translator.get("OPTION.MESSAGE_DIALOG_CHANGE_LANGUAGE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// Stop listening to user data
		UserNameStore.removeListener(dialog.workshopPage);
		LicenseDialogs.removeEditStateListener(dialog);
	}

	private OptionDialog(Frame owner) throws HeadlessException
	{
		super(owner, translator.get("OPTION.HEADLINE"));
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();

		// Drops the content panel border and gives the page and button areas 10-pixel margins
		// instead.
		getContentPanel().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		getIndexPanel().setBackground(Color.white);

		getButtonPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getPagesPanel().setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
	}

	@Override
	public ButtonPanel createButtonPanel()
	{
		ButtonPanel buttonPanel = super.createButtonPanel();

		// The Apply button is hidden, so changes are written only through saveChanges after the
		// dialog closes with RESULT_AFFIRMED.
		getApplyButton().setVisible(false);

		return buttonPanel;
	}

	/**
	 * Builds a toolbar-style button with its text centred under the icon. Focus is disabled, so
	 * clicking it does not take focus from the page contents.
	 */
	protected JideButton createIconButton(String name, Icon icon)
	{
		JideButton button = new JideButton(name, icon);
		button.setName(name);
		button.setHorizontalAlignment(JideButton.CENTER);
		button.setVerticalTextPosition(JideButton.BOTTOM);
		button.setHorizontalTextPosition(JideButton.CENTER);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.setButtonStyle(JideButton.TOOLBAR_STYLE);

		return button;
	}

	protected ButtonPanel createIconButtonPanel()
	{
		return new ButtonPanel(SwingConstants.LEFT, ButtonPanel.SAME_SIZE);
	}

	/**
	 * Places the index panel across the top and the pages in the centre. A null argument is
	 * skipped, so either panel may be absent.
	 */
	protected JComponent setupContentPanel(JComponent indexPanel, JComponent pagesPanel)
	{
		JPanel middlePanel = new JPanel(new BorderLayout(10, 10));

		if (indexPanel != null)
			middlePanel.add(indexPanel, BorderLayout.PAGE_START);

		if (pagesPanel != null)
		{
			middlePanel.add(pagesPanel, BorderLayout.CENTER);
		}

		return middlePanel;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Returns a fixed size whatever the pages contain, and pack in show uses it directly.
		return new Dimension(790, 600);
	}

	private void saveChanges()
	{
		// The workshop page is reloaded rather than saved, while the setup, license and
		// calibration pages each persist their own settings.
		workshopPage.reloadData();
		setupPage.save();
		workshopKeyPage.saveUpdateSetting();
		calibrationPage.save();
	}

	private void applyEditState(boolean hasLicnese, boolean isEditable)
	{
		// Only the workshop and setup pages follow the edit state. The other pages are left as
		// built.
		workshopPage.applyLicense(hasLicnese, isEditable);
		setupPage.applyEditState(hasLicnese, isEditable);
	}

	@Override
	public void lockEditing()
	{
		// The lock event is ignored when the license query fails. For example, without that
		// license the pages stay editable as show set them, even after LicenseDialogs reports a
		// lock.
		if (AppContext.getInstance().getLicenseManager().hasLicense(21, 2))
			applyEditState(true, false);
	}

	@Override
	public void unlockEditing()
	{
		if (AppContext.getInstance().getLicenseManager().hasLicense(21, 2))
			applyEditState(true, true);
	}

}
