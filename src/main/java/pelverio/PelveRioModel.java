/*
 * Loads wildcard field definitions and keeps all their child fields in one flat list for reading
 * and writing values by field id. The constructor first loads the elements, then collects their
 * children, and the other methods work on that flat list. Values can be written as id=value lines,
 * loaded from Properties, set by id, gathered into one map, or copied into a fresh model by
 * position.
 */
package pelverio;

import fields.WildcardFieldElement;

import config.ServiceType;
import config.PathConstants;

import context.AppContext;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class PelveRioModel {
    
    private boolean analog =false;
    private ArrayList wildcardPanels;
    private ArrayList fieldElements = new ArrayList();
    
    public PelveRioModel (boolean isAnalog) {
        analog = isAnalog;
        // Loading may return null; addPanels then leaves the field list empty.
        wildcardPanels = loadWildcardFields();
        addPanels(wildcardPanels);
    }
    
    public ArrayList getWildcardPanels() {
        return wildcardPanels;
    }
    
    /**
     * Each field gives one line, and a null value gives an empty one; for example, fields "a" with
     * 5 and "b" with null give "a=5\nb=\n".
     */
    public String toPropertyString() {
        String property = "";
        for(int i =0; i < fieldElements.size(); i++ ) {
            String id = ((WildcardFieldElement)fieldElements.get(i)).getDefinition().getId();
            Object data = ((WildcardFieldElement)fieldElements.get(i)).getValue();
            if(data !=null) {
                property += id + "=" + data.toString() + "\n";
            } else {
                property += id + "=" + "\n";
            }
        }
        return property;
    }
    
    public void loadValues(Properties properties) {
        for(int i =0; i < fieldElements.size(); i++ ) {
            String id = ((WildcardFieldElement)fieldElements.get(i)).getDefinition().getId();
            // A field missing from the properties gets null from getProperty, and null is passed
            // to setValue.
            String data = properties.getProperty(id);
            ((WildcardFieldElement)fieldElements.get(i)).setValue(data);
        }
    }
    
    /**
     * Every field with a matching id is updated, not just the first; an unknown id changes
     * nothing.
     */
    public void setValue(String id, String data) {
        for(int i =0; i < fieldElements.size(); i++ ) {
            if(((WildcardFieldElement)fieldElements.get(i)).getDefinition().getId().equals(id)) {
                ((WildcardFieldElement)fieldElements.get(i)).setValue(data);
            }
        }
    }
    
    /**
     * Keys from later fields replace equal keys from earlier ones.
     */
    public Map getAllProperties() {
        Map map = new HashMap();
        
        for(int i =0; i < fieldElements.size(); i++ ) {
            Map valueMap = ((WildcardFieldElement)fieldElements.get(i)).getValueMap();
            if(valueMap!=null) {
                map.putAll(valueMap);
            }
        }
        
        return map;
    }
    
    @Override
    public PelveRioModel clone() {
        // The copy loads its fields again from file or resource and then copies values by
        // position, so only the first min(sizes) fields are copied.
        PelveRioModel retVal = new PelveRioModel(analog);
        for(int i=0; i< fieldElements.size() && i < retVal.fieldElements.size(); i++) {
            Object data = ((WildcardFieldElement)fieldElements.get(i)).getValue();            
            ((WildcardFieldElement)retVal.fieldElements.get(i)).setValue(data);
        }
        return retVal;
    }
    
    private ArrayList loadWildcardFields()
    {
        InputStream is = null;
        ArrayList list =  null;
        
        try {
            
            // The runtime calibration directory is checked first, so a file placed there replaces
            // the bundled definitions.
            Path path =  AppContext.getInstance().getOptionStore(ServiceType.RUNTIME)
                    .getPath(PathConstants.CALIBRATION_DIR).resolve("PelveRio.xml");
            
            File pelveRioFile = path.toFile();
            
            if(pelveRioFile!=null && pelveRioFile.exists()) {
                list = WildcardFieldElement.load(pelveRioFile, null);
            }
            
            // if nothing was loaded from the runtime file
            // use the bundled resource PelveRio.xml
            if(list == null) {
                                
                Locale locale;
                if(analog) {
                    // The language code is "an" for analog and "di" for digital, with the default
                    // country; for country DE this gives "an_DE", so the resource ends in
                    // PelveRio_an_DE.xml.
                    locale = new Locale("an",Locale.getDefault().getCountry());
                } else {
                    locale = new Locale("di",Locale.getDefault().getCountry());
                }   
                
                String resource = "/de/vdo/workshopreport/modules/workshop/calibration/fieldctrl/PelveRio_" + locale+".xml";
                
                is = this.getClass().getResourceAsStream(resource);
                // If no resource matches the locale, the list stays null.
                if(is!=null){
                    list = WildcardFieldElement.load(is, null);
                }
            }

           
        } catch (Exception e1) {
            // Any exception is only printed, and the method returns whatever list was assigned
            // before it, possibly null.
            e1.printStackTrace();
        }
        
        return list;
    }
    
    private void addPanels(ArrayList wildcardPanels) {
        if(wildcardPanels!=null) {
            for(int i =0; i < wildcardPanels.size(); i++ ) {      
                // Children of each element are appended in element order; that order is the field
                // index used by clone.
                fieldElements.addAll(((WildcardFieldElement)wildcardPanels.get(i)).getChildren());
            }
        }
    }
    
    
    /** Return true if the wildcard panels are not null
     * and not empty.
     *
     * @return true if the wildcard panels are not null
     * and not empty.
     */
    public boolean hasWildcardPanels(){
        
        boolean ret = false;
        
        if(wildcardPanels!=null){
            ret=!wildcardPanels.isEmpty();
        }
        return ret;
    }
    
}
