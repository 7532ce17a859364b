/*
 * Turns each wildcard element into a wizard page backed by a PelveRioPanel, and merges every
 * panel's translations into the shared message provider. It registers itself as listener on each
 * panel, then relays every action event to all registered wizard action listeners in the order
 * they were added.
 */
package pelverio;

import fields.WildcardFieldElement;

import i18n.MessageProvider;

import wizard.WizardActionListener;
import wizard.WizardPage;

import com.jidesoft.dialog.PageListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Properties;

public class PelveRioController implements WildcardListener{
    
    /**
     * The three lists hold raw objects: wizard action listeners, the built panels and their pages,
     * in matching order.
     */
    private ArrayList listeners;
    private ArrayList containers;
    private ArrayList pages;  
    
    public PelveRioController(ArrayList wildcardPanels) {
        listeners = new ArrayList();
        containers = new ArrayList();       
        pages = new ArrayList();
        // Pages are built in the constructor, so getPages and addPageListener see the full set
        // from the start.
        buildPages(wildcardPanels);      
    }
    
    public ArrayList getPages() {
        return pages;
    }  
    
    public void addWizardActionListener(WizardActionListener l) {
        listeners.add(l);      
    }
    
    /**
     * The listener is attached to each page built so far; the same listener added twice is
     * attached twice.
     */
    public void addPageListener(PageListener l){
        for(int i = 0; i< pages.size();i++){
            ((WizardPage)pages.get(i)).addPageListener(l);
        }        
    }   
    
    /** This method is invoked, when some text in the wildcard page changes
     * 
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {               
        // One panel text change reaches every listener with the same event object.
        for(int i =0;i < listeners.size();i++){
            ((WizardActionListener)listeners.get(i)).actionPerformed(e);
        }        
    }
    
    private void buildPages(ArrayList wildcardPanels) {
        
        // A null list produces no pages and adds no translations.
        if(wildcardPanels!=null) {
            WizardPage page;
            Properties wildcardTranslation = new Properties();
            
            for(int i =0; i < wildcardPanels.size(); i++ ) {      
                PelveRioPanel container = new PelveRioPanel((WildcardFieldElement)wildcardPanels.get(i));
                // Translations of later panels overwrite earlier ones with the same key.
                wildcardTranslation.putAll(container.getTranslation());
                containers.add(container);
                page = createPage(container);
                pages.add(page);
            }
                        
            // update message provider with translations
            MessageProvider.getInstance().addTranslations(wildcardTranslation);
        }
    }
    
    private WizardPage createPage(PelveRioPanel container) {
        String msg = "";
        String title = container.getElement().getTitle();
        WizardPage retVal = new WizardPage(title, msg, container);
        
        // The controller becomes the panel's listener, which routes the panel's text changes into
        // actionPerformed.
        container.setListener(this);
        
        // Every wildcard page starts with Finish disabled.
        retVal.setFinishEnabled(false);
        container.setWizardPage(retVal);
        return retVal;
    }
}
