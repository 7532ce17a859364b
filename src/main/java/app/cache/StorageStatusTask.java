/*
 * Timer task that polls EquipmentManager for one database type on each run and turns the result
 * into a blinking status-bar label. With one icon, status shows only through enabling and
 * disabling the label. With two icons, the icons swap while storage is available, and the task
 * otherwise falls back to enabling and disabling. blinkOn carries the blink phase between runs,
 * and lastStatus ensures listeners in the shared static list hear only real status changes.
 */
package app.cache;

import database.DbType;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBarItem;

import theme.ColorTheme;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

public class StorageStatusTask extends TimerTask {
    
	/**
	 * Blink phase kept across runs; SCANNING flips it on every run, so the label alternates once
	 * per timer period.
	 */
	private boolean blinkOn = false;
    /**
     * Set by the constructor, false for the one-icon form and true for the two-icon form, and
     * never changed afterwards.
     */
    private boolean alternateIcons = false;
    private LabelStatusBarItem statusItem = null;
    private DbType dbType;
    private Icon onIcon;
    private Icon offIcon;
    /**
     * Static, so every task instance notifies the same listeners; created on the first addListener
     * call.
     */
    private static Vector listeners;

    /**
     * Starts at OFFLINE, so a first poll returning OFFLINE fires nothing; the first differing
     * status fires once.
     */
    private DbStatus lastStatus = DbStatus.OFFLINE;
    
    /**
     * One-icon form: onIcon and offIcon are the same icon, and the label stays disabled until the
     * first run.
     */
    public StorageStatusTask(Icon icon, DbType dbTypeId) {

    	this.dbType = dbTypeId;
    	this.onIcon = icon;
    	this.offIcon = icon;

    	statusItem = new LabelStatusBarItem();
    	statusItem.setPreferredSize(new Dimension(100, 30));
    	statusItem.setAlignment(JLabel.LEFT);
    	statusItem.setBackground(ColorTheme.statusBarBackground);
    	statusItem.setIcon(icon);
    	statusItem.setBorder(BorderFactory.createEmptyBorder());
    	alternateIcons = false;
        statusItem.setEnabled(false);
    }

    /**
     * Two-icon form: icon1 becomes onIcon and is shown first, icon2 becomes offIcon.
     */
    public StorageStatusTask(Icon icon1, Icon icon2, DbType dbTypeId) {

    	this.dbType = dbTypeId;
    	this.onIcon = icon1;
    	this.offIcon = icon2;

    	statusItem = new LabelStatusBarItem();
    	statusItem.setPreferredSize(new Dimension(100, 30));
    	statusItem.setAlignment(JLabel.LEFT);
    	statusItem.setBackground(ColorTheme.statusBarBackground);
    	statusItem.setIcon(icon1);
    	statusItem.setBorder(BorderFactory.createEmptyBorder());
    	alternateIcons = true;
    	statusItem.setEnabled(false);
    }
    
    /**
     * Does nothing until a listener is registered; listeners are called on the thread executing
     * run.
     */
    protected synchronized void fireStatusChanged(DbType dbTypeId, DbStatus status) {
        if (listeners != null && !listeners.isEmpty()) {
            for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                StatusListener l = (StatusListener)iter.next();
                l.onStatusChanged(dbTypeId, status);
            }
        }
    }

    public static void addListener(StatusListener l) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(l);
    }

    @Override
    public void run() {
        try {
        	DbStatus tempStatus = DbStatus.OFFLINE;
        	
        	if(alternateIcons) { // different icons in status
        		// Icons alternate only while storage is available; otherwise the else branch
        		// toggles the enabled flag like the one-icon form.
        		if (EquipmentManager.isAvailable()) {
            		statusItem.setEnabled(true);
                    tempStatus = EquipmentManager.getStatus(dbType);
            		switch (tempStatus) {
            		case OFFLINE:
            			statusItem.setIcon(offIcon);
            			blinkOn = false;
            			break;
            		// SCANNING and ONLINE blink identically here. Starting from blinkOn false, the
            		// next run sets it true and shows offIcon, and the run after sets it false and
            		// shows onIcon.
            		case SCANNING:
            			blinkOn = !blinkOn;
            			if (blinkOn) {
            				statusItem.setIcon(offIcon);
            			} else {
            				statusItem.setIcon(onIcon);
            			}
            			break;
            		case ONLINE:
            			blinkOn = !blinkOn;
            			if (blinkOn) {
            				statusItem.setIcon(offIcon);
            			} else {
            				statusItem.setIcon(onIcon);
            			}
            			break;
            		}
            	} else {
            		// onIcon is restored so an offIcon left by an earlier available phase does not
            		// stay on the label.
            		statusItem.setIcon(onIcon);
                    tempStatus = EquipmentManager.getStatus(dbType);
            		switch (tempStatus) {
            		case OFFLINE:
            			blinkOn = false;
            			break;
            		case SCANNING:
            			blinkOn = !blinkOn;
            			break;
            		case ONLINE:
            			blinkOn = true;
            			break;
            		}
            		// OFFLINE disables the label, ONLINE enables it, and SCANNING toggles it on
            		// each run.
            		statusItem.setEnabled(blinkOn);
            	}
        	} else { // statusItem is enabled or disabled depending on status
            	tempStatus = EquipmentManager.getStatus(dbType);
        		switch (tempStatus) {
        		case OFFLINE:
        			blinkOn = false;
        			break;
        		case SCANNING:
        			blinkOn = !blinkOn;
        			break;
        		case ONLINE:
        			blinkOn = true;
        			break;
        		}
        		statusItem.setEnabled(blinkOn);
        	}
        	
        	// Compares statuses, not blink phases, so blinking alone raises no event.
        	if(tempStatus != lastStatus) { // notify listeners, status has changed
        		lastStatus = tempStatus;
        		this.fireStatusChanged(dbType, lastStatus);
        		System.out.println("Storage status changed: " + dbType.name() + ": " + lastStatus.name());
        	}
        	
        } catch (Exception e) {
            // Catching everything keeps exceptions from escaping run, which would end the Timer's
            // thread and stop all later polls.
            e.printStackTrace();
        }
    }
    
    /**
     * The same label object is updated in place by every run.
     */
    public StatusBarItem getStatusItem() {
        return statusItem;
    }

}
