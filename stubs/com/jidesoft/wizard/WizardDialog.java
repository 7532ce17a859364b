/*
 * Stand-in for the wizard dialog of the commercial JIDE wizard library (com.jidesoft.wizard),
 * which jide-oss lacks. Written from its callers: a dialog that shows the pages of a page list one
 * after the other, with a list of the steps at the left and Back, Next, Finish and Cancel buttons.
 * Next and Back fire PageEvent.PAGE_CLOSING on the current page (with the button, named "NEXT" or
 * "BACK", as the source) and move only when the page still allows closing. Pages switch the
 * buttons on and off through button events.
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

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

public class WizardDialog extends StandardDialog implements ButtonListener {

    private static final long serialVersionUID = 1L;

    private PageList pageList = new PageList();
    private AbstractDialogPage currentPage;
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
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(stepsPane), BorderLayout.WEST);
        panel.add(pagePanel, BorderLayout.CENTER);
        return panel;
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

    public void setPageList(PageList pageList) {
        this.pageList = pageList;
        stepsPane.setPageList(pageList);
        updateMoveButtons();
    }

    public AbstractDialogPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the page. The callers pass false for the flag (no check of the page shown before);
     * the stand-in does no such check.
     */
    public void setCurrentPage(AbstractDialogPage page, boolean validate) {
        if (currentPage != null) {
            currentPage.removeButtonListener(this);
            currentPage.firePageEvent(this, PageEvent.PAGE_CLOSED);
        }
        currentPage = page;
        pagePanel.removeAll();
        page.initialize();
        pagePanel.add(page, BorderLayout.CENTER);
        pagePanel.revalidate();
        pagePanel.repaint();
        stepsPane.setSelectedPage(page.getFullTitle());
        nextOffered = true;
        finishButton.setEnabled(true);
        page.addButtonListener(this);
        page.firePageEvent(this, PageEvent.PAGE_OPENED);
        updateMoveButtons();
    }

    private void move(JButton source, int step) {
        int index = pageList.getPageIndexByFullTitle(currentPage.getFullTitle()) + step;
        if (index < 0 || index >= pageList.getPageCount()) {
            return;
        }
        currentPage.setAllowClosing(true);
        currentPage.firePageEvent(source, PageEvent.PAGE_CLOSING);
        if (currentPage.allowClosing()) {
            setCurrentPage(pageList.getPage(index), false);
        }
    }

    private void updateMoveButtons() {
        int index = currentPage == null ? -1 : pageList.getPageIndexByFullTitle(currentPage.getFullTitle());
        backButton.setEnabled(index > 0);
        nextButton.setEnabled(nextOffered && index >= 0 && index < pageList.getPageCount() - 1);
    }

    /** Switches the button a page names on or off. */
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
