/*
 * Runs the modal calibration wizard in a loop and decides from the online registration outcome
 * whether to finish, save or reopen the wizard. Each pass shows the same wizard instance and reads
 * its dialog result. On OK it registers the inspection online, or offline when there is no
 * connection. Each result code then maps to a finish, save or reopen decision, sometimes after
 * asking the user. The edited calibration is returned only when a branch marked it for saving, and
 * null is returned otherwise, including after a confirmed cancel.
 */
package calibration2;

import app.inspection.OnlineService;

import app.vehicle.CalibrationData;

import i18n.MessageProvider;

import i18n.Messages;

import wizard.AutoCompletion2;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Dimension;

import javax.swing.JFrame;

public class CalibrationWizardHelper {
    
    public static CalibrationData showWizard(JFrame owner,CalibrationData calibration, AutoCompletion2 autoCompletion, boolean isUpdate) {
        
        // Translations are fetched once and used for every confirm and message dialog in the loop.
        Messages translation = MessageProvider.getMessages();
        CalibrationWizard wizardCalibration = new CalibrationWizard(owner,calibration, autoCompletion);
        // Modality makes setVisible block until the wizard closes, so the result read right after
        // it belongs to that showing.
        wizardCalibration.setModal(true);
        wizardCalibration.setPreferredSize(new Dimension(800,700));
        wizardCalibration.pack();
        JideSwingUtilities.globalCenterWindow(wizardCalibration);
        
        // The loop runs until a branch sets finishDialog, and saveCalibration alone decides the
        // return value.
        boolean finishDialog = false;
        boolean saveCalibration = false;        
        int result = -1;
        while(finishDialog==false) {
            // Reopening shows the same wizard object again rather than building a new one.
            wizardCalibration.setVisible(true);
            
            result = wizardCalibration.getDialogResult();
            // Any result other than OK is treated as a cancel, not only an explicit Cancel button.
            if (result != JideOptionPane.OK_OPTION) {
                //Cancel button pressed                
                int confirmResult = JideOptionPane.showConfirmDialog(owner,translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_DATA_CHANGED_NOT_STORED_TITLE"), JideOptionPane.YES_NO_OPTION);
                // NO keeps finishDialog false, so the loop shows the wizard again; any other
                // answer, including closing the confirm box, ends the loop without saving.
                if (confirmResult == JideOptionPane.NO_OPTION) {
                    //No pressed, back into the wizard
                    finishDialog=false;
                } else {
                    //Yes pressed, discard all changes and finish!
                    finishDialog=true;
                }
            } else {
                //OK button pressed
                if (result == JideOptionPane.OK_OPTION) {
                    // The calibration and auto-completion are taken from the wizard; the local
                    // variables replace the caller's arguments only inside this method.
                    calibration = wizardCalibration.getCalibrationData();
                    autoCompletion = wizardCalibration.getAutoCompletion();
                    
                    // Save calibration on server
                    OnlineService onlineReport = OnlineService.getInstance();
                    
                    // Card number, seal number and VIN are the three keys the server check uses to
                    // classify the inspection.
                    String cardid = calibration.getWorkshop().getCardNumber();
                    String sealNo = calibration.getManipulationData().getSealNo();
                    String vin = calibration.getVehicleData().getVin();
                    
                    OnlineService.ReportResult onlineReportResult;
                    
                    // Register or update OnlineInspection
                    if (onlineReport.isOnline()) {
                        // check if WorkshopCard id is new/update/sealNo/vin is wrong
                        OnlineService.ReportResult onlineResult = OnlineService.getInstance().checkInspection(cardid, sealNo, vin);
                        
                        // If all ok, write inspection, store on server
                        if (onlineResult == OnlineService.ReportResult.ALL_OK) {                            
                            // The second argument is false here and true for IS_UPDATE, so when
                            // online the server's answer decides between a new registration and an
                            // update, and the isUpdate parameter is not used.
                            onlineReportResult = onlineReport.registerInspection(calibration, false);
                            // If it is really an inspection for an existing workshop card file
                            // Set isUpdate to true
                        } else if (onlineResult == OnlineService.ReportResult.IS_UPDATE) {
                            onlineReportResult = onlineReport.registerInspection(calibration, true);
                        } else {
                            // Any other check result, such as a wrong seal number, skips
                            // registration and goes straight to the decision chain below.
                            onlineReportResult = onlineResult;
                        }
                    } else {
                        // Only the offline path uses the caller's isUpdate flag.
                        onlineReportResult = onlineReport.registerOffline(calibration, isUpdate);
                    }
                    
                    // --- What should we do from here on?
                    if (onlineReportResult == OnlineService.ReportResult.ALL_OK || onlineReportResult == OnlineService.ReportResult.NEW_WORKSHOP_ID) {
                        // close wizard with ok button and save data in database
                        finishDialog = true;
                        // A NEW_WORKSHOP_ID result is accepted the same way as ALL_OK.
                        saveCalibration = true;
                        // The calibration is marked as registered even when the registration was
                        // only recorded offline.
                        calibration.setOnlineRegistered(true);
                        
                        // When offline, the user is told the count of inspections waiting,
                        // formatted into the message with String.format.
                        if (onlineReport.isOnline() == false) {
                            // Online registration not possible while offline
                            JideOptionPane.showMessageDialog(owner, String.format(translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_MSG"), onlineReport.getOfflineInspectionCount()), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_REGISTER_INPOSSIBLE_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
                        }
                    } else if (onlineReportResult == OnlineService.ReportResult.ERROR_SEALNO_WRONG) {
                        //Seal id is wrong
                        result = JideOptionPane.showConfirmDialog(owner, translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBE_WRONG_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_PLOMBE_WRONG_TITLE"), JideOptionPane.YES_NO_OPTION);
                        // YES keeps the data locally but marks it as not registered online; NO or
                        // closing the box reopens the wizard.
                        if (result == JideOptionPane.YES_OPTION) {
                            // Only save offline (data will save on the next connection)
                            // Don't store in database.
                            finishDialog = true;
                            saveCalibration = true;
                            calibration.setOnlineRegistered(false);
                        } else {
                            finishDialog = false;
                        }
                    } else if (onlineReportResult == OnlineService.ReportResult.ERROR_SAVEING_ONLINE_INSPECTION) {
                        //Server error
                        result = JideOptionPane.showConfirmDialog(owner, translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_ERROR_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_ERROR_TITLE"), JideOptionPane.YES_NO_CANCEL_OPTION);
                        
                        // This is a three-way choice: YES reopens the wizard, NO saves without
                        // online registration, and Cancel or closing the box finishes without
                        // saving.
                        if (result == JideOptionPane.YES_OPTION) {
                            //Yes pressed, back into wizard
                            finishDialog = false;
                        } else if (result == JideOptionPane.NO_OPTION) {
                            //No, don't store data on server (data will save on the next connection)
                            finishDialog = true;
                            saveCalibration = true;
                            calibration.setOnlineRegistered(false);
                        } else {
                            //Cancel pressed, cancel all actions
                            finishDialog = true;
                        }
                    } else if (onlineReportResult == OnlineService.ReportResult.ERROR_WORKSHOPID_WRONG) {
                        //Workshop id is Wrong
                        result = JideOptionPane.showConfirmDialog(owner, translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOPID_ERROR_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_WORKSHOPID_ERROR_TITLE"), JideOptionPane.YES_NO_OPTION);
                        // Any answer other than YES saves the calibration as not registered
                        // online.
                        if (result == JideOptionPane.YES_OPTION) {
                            //back into wizard
                            finishDialog = false;
                        } else {
                            //No, don't store data on server (data will save on the next connection)
                            finishDialog = true;
                            saveCalibration = true;
                            calibration.setOnlineRegistered(false);
                        }
                    } else if (onlineReportResult == OnlineService.ReportResult.ERROR_SERVER_OFFLINE) {
                        // Server offline
                        result = JideOptionPane.showConfirmDialog(owner, translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_OFFLINE_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_SERVER_OFFLINE_TITLE"), JideOptionPane.OK_CANCEL_OPTION);
                        // OK reopens the wizard; Cancel or closing the box finishes and returns
                        // null.
                        if (result == JideOptionPane.OK_OPTION) {
                            // Back into wizard
                            finishDialog = false;
                        } else {
                            // Finish without saving
                            finishDialog = true;
                        }
                    } else if (onlineReportResult == OnlineService.ReportResult.ERROR_OFFLINE_INSPECTIONS_EXPIRED) {
                        // OnlineInspection gets only stored in database
                        JideOptionPane.showMessageDialog(owner, translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_INSPECTIONS_MSG"), translation.getText("WORKSHOP.CALIBRATION.WIZARD.MOD_CAL_OFFLINE_INSPECTIONS_TITLE"), JideOptionPane.INFORMATION_MESSAGE);
                        // Only an information message is shown here, with no choice; the
                        // calibration is saved as not registered online.
                        finishDialog = true;
                        saveCalibration = true;
                        calibration.setOnlineRegistered(false);
                    }
                }
            }
        }
        
        // A result code matched by no branch above leaves finishDialog false, so the wizard opens
        // again instead of reaching this point.
        if (saveCalibration) {
            return calibration;
        } else {
            return null;
        }
    }
}
