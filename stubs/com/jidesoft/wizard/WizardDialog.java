/*
 * Stand-in for the wizard dialog of the commercial JIDE wizard library (com.jidesoft.wizard),
 * which jide-oss lacks. Built on jide-oss's MultiplePageDialog, with only what the calibration
 * wizard uses: it shows the current page of its page list beside a list of the steps, with Back,
 * Next, Finish and Cancel buttons. Next and Back move through the page list's page change, which
 * fires PageEvent.PAGE_CLOSING on the current page with the button (named "NEXT" or "BACK") as
 * the source and moves only when the page still allows closing. Pages switch Next and Finish on
 * and off through button events. A page taller than the dialog scrolls.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class WizardDialog extends MultiplePageDialog implements ButtonListener {

    private static final long serialVersionUID = 1L;

    /** Whether the current page offers Next (it may still be the last of the list). */
    private boolean nextOffered = true;
    private final JPanel pagePanel = new JPanel(new BorderLayout());
    private final StepsPane stepsPane = new StepsPane();
    private final JButton backButton = createButton(ButtonNames.BACK, "Button.back");
    private final JButton nextButton = createButton(ButtonNames.NEXT, "Button.next");
    private final JButton finishButton = createButton(ButtonNames.FINISH, "Button.finish");
    private final JButton cancelButton = createButton(ButtonNames.CANCEL, "Button.cancel");

    public WizardDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        backButton.addActionListener(e -> move(backButton, -1));
        nextButton.addActionListener(e -> move(nextButton, 1));
    }

    private static JButton createButton(String name, String textKey) {
        JButton button = new JButton(ButtonResources.getResourceBundle(Locale.getDefault()).getString(textKey));
        button.setName(name);
        return button;
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        return setupContentPanel(new JScrollPane(stepsPane), pagePanel);
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        panel.addButton(backButton);
        panel.addButton(nextButton);
        panel.addButton(finishButton);
        panel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        return panel;
    }

    /** The new list keeps the page shown as its current page. */
    @Override
    public void setPageList(PageList pageList) {
        AbstractDialogPage current = getPageList() == null ? null : getCurrentPage();
        super.setPageList(pageList);
        pageList.setSelectedItem(current);
        stepsPane.setPageList(pageList);
        updateMoveButtons();
    }

    /** The source is handed to the closing page; the callers pass false when no button moves. */
    @Override
    public void setCurrentPage(AbstractDialogPage page, Object source) {
        page.removeButtonListener(this);
        page.addButtonListener(this);
        super.setCurrentPage(page, source);
    }

    @Override
    protected void showCurrentPage(AbstractDialogPage page) {
        pagePanel.removeAll();
        page.initialize();
        JScrollPane scrollPane = new JScrollPane(page);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        pagePanel.add(scrollPane, BorderLayout.CENTER);
        pagePanel.revalidate();
        pagePanel.repaint();
        stepsPane.setSelectedPage(page.getFullTitle());
        updateMoveButtons();
    }

    private void move(JButton source, int step) {
        int index = getPageList().getPageIndexByFullTitle(getCurrentPage().getFullTitle()) + step;
        if (index >= 0 && index < getPageList().getPageCount()) {
            setCurrentPage(getPageList().getPage(index), source);
        }
    }

    private void updateMoveButtons() {
        AbstractDialogPage current = getCurrentPage();
        int index = current == null ? -1 : getPageList().getPageIndexByFullTitle(current.getFullTitle());
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(nextOffered && index >= 0 && index < getPageList().getPageCount() - 1);
    }

    /** Switches Next or Finish on or off as the page asks. */
    @Override
    public void buttonEventFired(ButtonEvent event) {
        if (event.getID() != ButtonEvent.ENABLE_BUTTON && event.getID() != ButtonEvent.DISABLE_BUTTON) {
            return;
        }
        boolean enable = event.getID() == ButtonEvent.ENABLE_BUTTON;
        if (ButtonNames.NEXT.equals(event.getButtonName())) {
            nextOffered = enable;
            updateMoveButtons();
        } else if (ButtonNames.FINISH.equals(event.getButtonName())) {
            finishButton.setEnabled(enable);
        }
    }

    /** The button keeps the state the current page gave it. */
    public void setFinishAction(Action action) {
        boolean enabled = finishButton.isEnabled();
        finishButton.setAction(action);
        finishButton.setName(ButtonNames.FINISH);
        finishButton.setEnabled(enabled);
    }

    public void setCancelAction(Action action) {
        cancelButton.setAction(action);
        cancelButton.setName(ButtonNames.CANCEL);
        setDefaultCancelAction(action);
    }

    public StepsPane getStepsPane() {
        return stepsPane;
    }

    /**
     * The list of the wizard's steps, with the current one selected.
     */
    public static class StepsPane extends JList<String> {

        private static final long serialVersionUID = 1L;

        public StepsPane() {
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setFocusable(false);
            setEnabled(false);
        }

        public void setPageList(PageList pageList) {
            setListData(pageList.getPageTitlesAsList().toArray(new String[0]));
        }

        public void setSelectedPage(String fullTitle) {
            setSelectedValue(fullTitle, true);
        }
    }
}
