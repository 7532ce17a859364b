/*
 * Shows the card and user-selection area: a prompt, a card icon, an auto-completing combo box of
 * user names with a remove button, a progress bar and a text area describing the card. A single
 * instance subscribes to UserNameStore, and every handled card event calls refreshUi. refreshUi
 * reads the store's static state instead of the event arguments and picks one of three modes:
 * reading, card loaded or manual entry. While a card is read or loaded, the holder's "first name,
 * surname" is added to the stored names and selected, and the combo is locked; with no card the
 * combo becomes editable so that any name can be typed.
 */
package ui.usercard;

import i18n.MessageProvider;
import i18n.Messages;

import formatting.CardNumberFormatter;

import app.equipment.CardInfo;
import app.equipment.CompanyCardInfo;
import ident.Identification;
import calibration.CalibrationRecord;

import com.jidesoft.swing.AutoCompletion;
import com.jidesoft.swing.JideButton;

import common.DateFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import icons.IconHandler;
import icons.IconSet;
import icons.IconSizes;

public class UserSelectPanel extends JPanel implements CardStatusListener, ActionListener { 
 	
	private static final long serialVersionUID = 3530638802757046568L;
	
	static UserSelectPanel instance = null;
	
	private JLabel promptLabel = null;
	private JLabel cardIconLabel = null;
	private JTextArea infoArea = null;
	
	private ImageIcon cardIcon = null;
	private JideButton removeButton = null;
	
	private JPanel cardPanel  = null;
	private JComboBox userCombo = null;
	private AutoCompletion autoCompletion = null;
	
	/**
	 * Formatted card number of the last card shown; the manual-entry branch does not clear it, so
	 * it keeps the previous card's value after removal.
	 */
	private String serialNumber = null;
	
	private JProgressBar progressBar = null;
	
	private Messages translation = MessageProvider.getInstance();
	
	private UserSelectPanel() { 
		
		 // Builds the store first, which creates its database semaphore and its card reader
		 // registration, before initComponents asks it for the user names.
		 UserNameStore.getInstance();
		
		 setMinimumSize(new Dimension(100, 180));
		 setMaximumSize(new Dimension(100, 180));
		 setPreferredSize(new Dimension(100, 180));
		 setLayout(new GridBagLayout());
		 setOpaque( false );
		 initComponents();
	}
	
	/**
	 * The listener is registered only after construction, so the refreshUi call inside
	 * initComponents is what shows any state that existed beforehand.
	 */
	public static UserSelectPanel getInstance() { 
		
		if(instance == null) { 
			
			instance = new UserSelectPanel();
			
			UserNameStore.addListener(instance);
			
		}
		
		return instance;
	}
	
	
	public void initComponents() { 
		
		
		cardPanel = new JPanel();
		cardPanel.setLayout(new GridBagLayout());
		cardPanel.setBackground(Color.white);
		
		IconHandler iconHandling = IconHandler.getInstance();
		
		cardIcon = iconHandling.getIcon(IconSet.WORKSHOPCARD, IconSizes.ID_ICON_SIZE_XL);
		
		promptLabel = new JLabel();
		
		promptLabel.setText(translation.get("EQUIPMENT.USER.CHOOSE_USER"));
		
		
		cardIconLabel = new JLabel(cardIcon);
		cardIconLabel.setVerticalTextPosition(JLabel.TOP);
		cardIconLabel.setHorizontalTextPosition(JLabel.CENTER);
		userCombo = new JComboBox();
		// Non-strict completion lets the user type names that are not yet in the list.
		autoCompletion = new AutoCompletion(userCombo);
		autoCompletion.setStrict(false);
		autoCompletion.setStrictCompletion(true);
		// Loads the names before the first refreshUi so that manual-entry mode starts with the
		// stored list.
		reloadUserNames();
		
		
		infoArea = new JTextArea();
		infoArea.setFont(infoArea.getFont().deriveFont(Font.BOLD));
		infoArea.setBorder(BorderFactory.createEmptyBorder() );
		infoArea.setOpaque(false);
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);
		infoArea.setEditable(false);
		
		progressBar = new JProgressBar();
		progressBar.setVisible(false);
		
		removeButton = new JideButton(IconHandler.getInstance().getIcon(IconSet.ERROR, IconSizes.ID_ICON_SIZE_S));
		removeButton.addActionListener(this);
		
		add(promptLabel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		add(cardIconLabel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
		add(userCombo, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
		
		add(progressBar, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		add(infoArea, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
		// Row 6 is the only row with vertical weight, so the card panel takes all spare height,
		// and row 5 stays empty.
		add(cardPanel, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		
		// The remove button shares row 2 with the combo, in column 1, so it stays beside the name
		// field.
		add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 10), 0, 0));
		
		refreshUi();
		
		
	} 
	
	/**
	 * An editable combo returns the typed text, which need not be in the list; a locked one
	 * returns the selected entry, which is the empty string when the blank first item is chosen.
	 */
	public String getSelectedUserName() { 
		
		if(userCombo.isEditable()) { 
			
			return (String) userCombo.getEditor().getItem();
		}
		
		return (String) userCombo.getSelectedItem();
		
	}
	
	public String getSerialNumber() { 
		
		return serialNumber;
		
	}
	
	/**
	 * Stores the name, trimmed and ignored if already present in any case, and rebuilds the list
	 * before selecting so the combo holds the entry to select.
	 */
	public void selectUser(String name) { 
		
		UserNameStore.addUserName(name);
		
		reloadUserNames();
		userCombo.setSelectedItem(name);
		refreshUi();
		
	}
	
	
	private void refreshUi() { 
		
		boolean isProgressVisible = false;
		
		if(UserNameStore.isReading()) { 
			
			// During a read the identification file may already have arrived; if so this branch
			// fills in the card details from it, otherwise the panel only warns not to unplug.
			if(UserNameStore.hasIdentification()) { 
				
				userCombo.setEditable(false);
				userCombo.setEnabled(false);
				removeButton.setEnabled(false);
				progressBar.setIndeterminate(true);
				progressBar.setVisible(true);
				
				Identification efIdent = UserNameStore.getIdentification();
				
				String expiry = DateFormatter.getInstance().format(efIdent.getExpiry());
	        	String issue =  DateFormatter.getInstance().format(efIdent.getIssue());
	        	serialNumber = CardNumberFormatter.format(efIdent.getCardNumber());
	        	String name =  efIdent.getName();
	        	String address =  efIdent.getAddress();
	        
	        	infoArea.setText(serialNumber+"\n"+name+"\n" + address +"\n" + issue +" - "+expiry );
	        	
	        	
	        	// Repeated refreshes add the same name again, which addUserName ignores as a
	        	// case-insensitive duplicate.
	        	String techName = efIdent.getFirstName()+", "+efIdent.getSurname();
	        	UserNameStore.addUserName(techName);
	        	reloadUserNames();
	        	userCombo.setSelectedItem(techName);
				
				
			} else { 
				
				userCombo.removeAllItems();
				userCombo.setEditable(false);
				userCombo.setEnabled(false);
				removeButton.setEnabled(false);
				progressBar.setIndeterminate(true);
				progressBar.setVisible(true);
				
				infoArea.setText(translation.get("EQUIPMENT.USER.INFO_TEXT_DO_NOT_UNPLUG"));
					
				
			}
			
		} else if(UserNameStore.isCardReady()) { 
			
			userCombo.setEditable(false);
			userCombo.setEnabled(false);
			removeButton.setEnabled(false);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			// Leaves the hidden bar at its maximum after a finished read, against its minimum in
			// manual-entry mode.
			progressBar.setValue(progressBar.getMaximum());
			
			CardInfo cardInfo = UserNameStore.getCardInfo();
			if(cardInfo != null) { 
				
				// card dates are stored in seconds
				String expiry = DateFormatter.getInstance().format(cardInfo.getExpiry() * 1000L);
				String issue =  DateFormatter.getInstance().format(cardInfo.getIssue() * 1000L);
				
				serialNumber = CardNumberFormatter.format(cardInfo.getCardNumber());
				
				// Company cards also show the company name and address; other cards show only the
				// number and the validity period.
				if(cardInfo instanceof CompanyCardInfo) { 
				
					String name =  ((CompanyCardInfo)cardInfo).getCompanyName();
					String address =  ((CompanyCardInfo)cardInfo).getCompanyAddress();
					infoArea.setText(serialNumber+"\n"+name+"\n" + address +"\n" + issue +" - "+expiry );
				} else { 
					infoArea.setText(serialNumber+"\n" + issue +" - "+expiry );
				}
				
				
				String techName = cardInfo.getFirstName()+", "+cardInfo.getSureName();
				UserNameStore.addUserName(techName);
	        	reloadUserNames();
	        	userCombo.setSelectedItem(techName);
			}
			
		} else { 
			
			// With no card the combo becomes editable and enabled so that a name can be typed or
			// picked.
			userCombo.setEditable(true);
			userCombo.setEnabled(true);
			removeButton.setEnabled(true);
			progressBar.setIndeterminate(false);
			progressBar.setVisible(false);
			progressBar.setValue(progressBar.getMinimum());
			
			infoArea.setText(translation.get("EQUIPMENT.USER.INFO_TEXT_CHOOSE_ANALOG_USER"));
			
		} 
		
	}
	
	private void reloadUserNames() { 
		userCombo.removeAllItems();
		ArrayList presetUserNames = UserNameStore.getUserNames();
		// The blank first entry is the "no user" choice, which the remove action ignores.
		userCombo.addItem("");
		// The store returns a raw list, hence the unchecked cast; the store adds only Strings to
		// it.
		for(String userName : (ArrayList<String>) presetUserNames) { 
			userCombo.addItem(userName);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{ 
		if(e.getSource() instanceof JideButton) 
		{ 
			JideButton button = (JideButton)e.getSource();
			if(button.equals(removeButton)) 
			{ 
				String name = getSelectedUserName();
				if(!name.equals("")) { 
					// The list is rebuilt only when the user confirmed the deletion in the store's
					// dialog.
					if(UserNameStore.removeUserName(name)) { 
						reloadUserNames();
					}
				}
			} 
		} 
	}

    /**
     * Detection changes no store state, so the panel waits for onReadingStarted.
     */
    @Override
    public void onCardDetected() { 
    	
    	
    }

    @Override
    public void onReadingStarted() { 
    	refreshUi(); 
    	
    }
	
	@Override
	public void onCardLoaded(CardInfo cardInfo) 
	{   
		refreshUi();
	}
	
	@Override
	public void onIdentificationLoaded(Identification identification) 
	{   
		refreshUi();
	}

	@Override
	public void onCalibrationRecordLoaded(CalibrationRecord calibrationRecord, int pos) 
	{   
		
	}

	/**
	 * The store has reset its flags before relaying, so this refresh falls into manual-entry mode,
	 * and the message itself is not shown.
	 */
	@Override
	public void onError(String message) 
	{  
		refreshUi();
	}
    
    

	@Override
	public void onCardRemoved()
	{   
		refreshUi();
		
		
	}

	

}
