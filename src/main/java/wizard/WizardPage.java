package wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;

import theme.ColorTheme;

/**
 * One step of a wizard: a banner with the step's title and description above its pane. When the
 * page opens it tells the wizard whether Next and Finish may be used on it.
 */
public class WizardPage extends AbstractDialogPage {

    private static final long serialVersionUID = 1L;

    private final WizardPane pane;
    private boolean optional;
    private boolean lastPage;
    /**
     * Finish stays enabled unless a caller turns it off.
     */
    private boolean finishEnabled = true;

    public WizardPage(String title, String description, WizardPane pane) {
        super(title, description);
        this.pane = pane;
        addPageListener(event -> {
            if (event.getID() == PageEvent.PAGE_OPENED) {
                // Sent each time the page opens, so flags set before opening take effect; a later
                // change shows only when the page opens again.
                fireButtonEvent(lastPage ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON, ButtonNames.NEXT);
                fireButtonEvent(finishEnabled ? ButtonEvent.ENABLE_BUTTON : ButtonEvent.DISABLE_BUTTON, ButtonNames.FINISH);
            }
        });
    }

    @Override
    public void lazyInitialize() {
        // The banner takes the title and description as they are when the page is first built, and
        // the pane appears only from then on.
        BannerPanel banner = new BannerPanel(getTitle(), getDescription());
        banner.setForeground(Color.WHITE);
        banner.setBackground(ColorTheme.PRIMARY);
        setLayout(new BorderLayout());
        add(banner, BorderLayout.BEFORE_FIRST_LINE);
        add(pane, BorderLayout.CENTER);
    }

    public WizardPane getPane() {
        return pane;
    }

    /** Marks a page whose data the calibration can do without. */
    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    /** The last page offers no Next button. */
    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setFinishEnabled(boolean finishEnabled) {
        this.finishEnabled = finishEnabled;
    }
}
