/*
 * Options page with two tabs whose panels share one InspectionConfig, created each time the tabbed
 * pane is built. The first tab holds a BreachConfigPanel and the second a ToleranceConfigPanel.
 * The tabbed pane fills the center below the banner that the base class adds.
 */
package app.options.pages;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import breach.InspectionConfig;

public class BreachSettingsPage extends BasePage {

    private static final long serialVersionUID = 7230538651154388897L;

    public BreachSettingsPage(String title, Icon icon) {
        super(title, icon);
    }

    public BreachSettingsPage(String title) {
        super(title);
        addPageListener(this);
    }

    @Override
    public void initContent() {
        // This call must come first, because it sets the BorderLayout and the banner that the
        // tabbed pane in CENTER relies on.
        super.initContent();
        add(createTabbedPane(this), BorderLayout.CENTER);
    }

    private JideTabbedPane createTabbedPane(AbstractDialogPage page) {
        InspectionConfig inspectionConfig = new InspectionConfig();
        JideTabbedPane tabbedPane = new JideTabbedPane(JideTabbedPane.TOP);
        // The 25-pixel top gap separates the tab strip from the banner.
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
        tabbedPane.add(Texts.get("OPTION.VDO_BREACH_TAB"), new BreachConfigPanel(inspectionConfig));
        tabbedPane.add(Texts.get("OPTION.REGULATION_TAB"),new ToleranceConfigPanel(inspectionConfig));
        return tabbedPane;
    }
}
