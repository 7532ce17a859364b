/*
 * Base for option dialog pages: it puts a colored banner with the page title at the top, offers
 * helpers that lay content out below it, and gives subclasses shared message texts and three
 * option stores. Content is built on demand, because lazyInitialize calls initContent. Subclasses
 * override initContent and call super first, so the BorderLayout and banner exist before they add
 * to CENTER. Page events set the licensed flag from the runtime store.
 */
package app.options.pages;

import config.PathConstants;

import i18n.Messages;
import i18n.MessageProvider;
import context.AppContext;
import config.OptionStore;
import config.ServiceType;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import theme.ColorTheme;

public class BasePage extends AbstractDialogPage implements PageListener {

    private static final long serialVersionUID = 7205674912274607485L;

    /**
     * Each page instance fetches the messages and these three stores once, when it is constructed,
     * from the shared application context.
     */
    protected Messages messages = MessageProvider.getMessages();

    protected OptionStore workshopSettings = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT);
    protected OptionStore runtimeSettings = AppContext.getInstance().getOptionStore(ServiceType.RUNTIME);
    protected OptionStore downloadSettings = AppContext.getInstance().getOptionStore(ServiceType.DOWNLOAD);

    /**
     * Becomes true on the first page event that finds a license key in the runtime store, and
     * nothing in this class sets it back to false.
     */
    protected boolean licensed = false;

    public BasePage(String page) {
        super(page);
        // Only this constructor registers the page as its own listener, so pages built with the
        // title-and-icon constructor get no pageEventFired calls from this registration.
        addPageListener(this);
    }

    public BasePage(String title, Icon icon) {
        super(title, icon);
    }

    public void lazyInitialize() {
        initContent();
    }

    /**
     * Lazy creates the content for this page. This method is to be adopted by subclasses.
     */
    public void initContent() {
        BannerPanel headerPanel = new BannerPanel(getTitle(), null);
        headerPanel.setForeground(Color.WHITE);
        headerPanel.setBackground(ColorTheme.PRIMARY);
        this.setLayout(new BorderLayout());
        // The banner takes the top region, which leaves CENTER free for the panel that addContent
        // or a subclass adds.
        add(headerPanel, BorderLayout.BEFORE_FIRST_LINE);
    }

    @Override
    public void pageEventFired(PageEvent arg0) {

        if (this.runtimeSettings.get(PathConstants.LICENSE_KEY) != null) {
            this.licensed = true;
        }

    }

    /**
     * Puts a label and its field into one row of a GridBagLayout panel.
     */
    protected static void addRow(JPanel panel, int row, String label, JComponent field) {
        // The label goes in column 0 and the field in column 1. Weights 0.2 and 0.8 split spare
        // width 1:4, so 100 spare pixels give 20 to the label and 80 to the field.
        panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0.2, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 0.8, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0));
    }

    /**
     * Adds the content below the banner, kept at the top of the page by a tall strut.
     */
    protected void addContent(JPanel contentPanel) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
        mainPanel.add(Box.createVerticalStrut(6));
        mainPanel.add(contentPanel);
        // The tall strut fills the height below the content, which keeps the content just under
        // the 6-pixel gap below the banner.
        mainPanel.add(Box.createVerticalStrut(600));
        add(mainPanel, BorderLayout.CENTER);
    }
}
