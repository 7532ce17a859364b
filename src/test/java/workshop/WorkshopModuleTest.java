package workshop;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import context.AppContext;
import gui.ModuleHost;
import ui.buttonbar.ButtonBar;
import ui.usercard.UserNameStore;

class WorkshopModuleTest {

    static WorkshopModule module;
    static ButtonBar bar;

    @BeforeAll
    static void startModuleAsTheHostDoes() throws Exception {
        UserNameStore.getInstance();
        AppContext.getInstance().start();
        module = new WorkshopModule(new ModuleHost() {
            @Override
            public JFrame getFrame() {
                return null;
            }

            @Override
            public UserProfile getUserProfile() {
                return null;
            }
        });
        module.getWindow();
        bar = module.getButtonBar();
    }

    static Component button(String id) {
        for (Component component : module.getFunctionPanel().getComponents()) {
            if (id.equals(component.getName())) {
                return component;
            }
        }
        throw new AssertionError(id);
    }

    static List<String> tabs() {
        List<String> titles = new ArrayList<>();
        com.jidesoft.swing.JideTabbedPane pane = (com.jidesoft.swing.JideTabbedPane) ((java.awt.Container) bar
                .getComponent(1)).getComponent(0);
        for (int i = 0; i < pane.getTabCount(); i++) {
            titles.add(pane.getTitleAt(i));
        }
        return titles;
    }

    @Test
    void withoutLicenceNoCalibrationTabAndTabButtonsFollowTheSelectedTab() {
        // hasLicense(21, 2) is false: the calibration tab stays out, whatever the archive status
        assertEquals(List.of("Quick check", "Mass memory", "Report"), tabs());
        assertTrue(button(WorkshopModule.OPTION).isVisible());
        assertTrue(button(WorkshopModule.ONLINE_PART).isVisible());
        assertFalse(button(WorkshopModule.ONLINE_PART).isEnabled(), "no inspection server runs");
        // the first tab, quick check: its buttons show, disabled until a quick check is selected
        assertTrue(button(WorkshopModule.QUICKCHECK_WIZARD).isVisible());
        assertFalse(button(WorkshopModule.QUICKCHECK_WIZARD).isEnabled());
        assertFalse(button(WorkshopModule.DOWNLOAD_WIZARD).isVisible());

        com.jidesoft.swing.JideTabbedPane pane = (com.jidesoft.swing.JideTabbedPane) ((java.awt.Container) bar
                .getComponent(1)).getComponent(0);
        pane.setSelectedIndex(1);
        assertFalse(button(WorkshopModule.QUICKCHECK_WIZARD).isVisible());
        assertTrue(button(WorkshopModule.DOWNLOAD_WIZARD).isVisible());
        assertFalse(button(WorkshopModule.DOWNLOAD_WIZARD).isEnabled(), "certificates need a card");
        assertTrue(button(WorkshopModule.SIGNATURE_CHECKING).isEnabled());
        assertFalse(module.getWorkshopView().isVisible(), "the list shows in the mass memory tab only with a card");

        // a removed card, or an archive going offline, keeps the tabs as they are
        module.onCardRemoved();
        module.onStatusChanged(database.DbType.DB_TYPE_ARCHIVE, app.cache.DbStatus.OFFLINE);
        module.onStatusChanged(database.DbType.DB_TYPE_ARCHIVE, app.cache.DbStatus.ONLINE);
        assertEquals(List.of("Quick check", "Mass memory", "Report"), tabs());
        assertEquals(WorkshopModule.ANALOG, module.getCardId());
    }
}
