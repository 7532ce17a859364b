/*
 * Shows the first panel of one wildcard element filling the wizard pane, and reports the element's
 * validity and completeness to the wizard.
 */
package pelverio;

import fields.WildcardFieldElement;

import wizard.WizardPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

public class PelveRioPanel extends WizardPane{

    private static final long serialVersionUID = 5844908237835269046L;
	private WildcardFieldElement element;

    public PelveRioPanel(WildcardFieldElement element) {
        super(null,false);
        this.element = element;
        setLayout(new GridBagLayout());
        setOpaque(true);
        
        // The panel sits in the single grid cell with weight 1.0 both ways and BOTH fill, so it
        // grows with the pane; insets are 2 above and below and 4 at the sides.
        Insets insets = new Insets(2,4,2,4);
        // Only the first panel of the element is shown.
        add(element.getPanels()[0],new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                      insets, 0, 0));  
    }    
    
    public Properties getProperties() {
        return element.getProperties();
    }
    
    public Properties getTranslation() {
       return element.getTranslations();
    }
    
    public WildcardFieldElement getElement() {
        return element;
    }

    public void setElement(WildcardFieldElement element) {     
       // The current element's first panel must be removed before the swap, since the new one goes
       // into the same cell; this requires a non-null current element.
       remove(this.element.getPanels()[0]);
       this.element = element;  
       Insets insets = new Insets(2,4,2,4);
       // Only the first panel of the element is shown.
       add(element.getPanels()[0],new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                                     insets, 0, 0));
       // Revalidate and repaint are needed so the swapped panel is laid out and drawn while the
       // pane is already on screen.
       revalidate();
       repaint();
    }

    @Override
    public boolean hasMissingMandatoryFields(){
        // Fields count as missing whenever the element reports its input as not valid.
        return !element.isInputValid();
    }

    @Override
    public String getVerificationMessage(){
        // The verification message is the text "true" or "false", taken from isComplete.
        return Boolean.toString(element.isComplete());
    }

    
}
