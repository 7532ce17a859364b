package gui;

import javax.swing.JFrame;

/**
 * The main frame that hosts the modules: the frame their dialogs open over and the technician
 * who works at it.
 */
public interface ModuleHost {

    /**
     * The owner frame for the modules' dialogs.
     */
    JFrame getFrame();

    /**
     * Holds the technician name used on reports.
     */
    UserProfile getUserProfile();

    /**
     * The technician named on reports, as chosen in the host's technician selection.
     */
    interface UserProfile {

        String getTechnicianName();

        void setTechnicianName(String name);
    }
}
