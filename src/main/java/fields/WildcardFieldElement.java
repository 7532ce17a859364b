package fields;

import document.LimitedTextDocument;

import i18n.MessageProvider;

import wizard.WizardTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One element of a wildcard (country) form definition: a page with its input fields, or one
 * field. A definition file reads
 * <pre>
 * &lt;wildcard&gt;
 *   &lt;page id="AT" title="WILDCARD.AT.TITLE"&gt;
 *     &lt;text key="WILDCARD.AT.TITLE"&gt;Austria&lt;/text&gt;
 *     &lt;field id="TEXTFIELD_P3_E18" label="WILDCARD.AT.PLACE" maxLength="40" required="true"/&gt;
 *   &lt;/page&gt;
 * &lt;/wildcard&gt;
 * </pre>
 * Titles and labels are message keys, looked up in the page's texts and then in the program's
 * messages.
 */
public class WildcardFieldElement {

    private final Definition definition = new Definition();
    /**
     * Shared by a page and its fields. The page's texts are stored before its title or any label
     * is translated, and a field's own texts before its label.
     */
    private final Properties translations;
    private final ArrayList<WildcardFieldElement> children = new ArrayList<>();
    private final String title;
    private final JComponent panel;
    private WizardTextField editor;

    /** Reads the pages of a definition file; the listener (may be null) hears every field change. */
    public static ArrayList load(File file, ActionListener listener)
            throws IOException, SAXException, ParserConfigurationException {
        try (InputStream in = new FileInputStream(file)) {
            return load(in, listener);
        }
    }

    public static ArrayList load(InputStream in, ActionListener listener)
            throws IOException, SAXException, ParserConfigurationException {
        // Only page elements directly under the root are read. Each page gets its own text table,
        // so pages do not share texts.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        ArrayList pages = new ArrayList();
        for (Element page : elements(root, "page")) {
            pages.add(new WildcardFieldElement(page, new Properties(), listener));
        }
        return pages;
    }

    private WildcardFieldElement(Element element, Properties translations, ActionListener listener) {
        // Every attribute is kept, not only the known ones, so getProperties also hands out custom
        // ones.
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            definition.attributes.setProperty(attribute.getNodeName(), attribute.getNodeValue());
        }
        this.translations = translations;
        for (Element text : elements(element, "text")) {
            translations.setProperty(text.getAttribute("key"), text.getTextContent().trim());
        }
        if ("field".equals(element.getTagName())) {
            title = translate(element.getAttribute("label"));
            editor = new WizardTextField();
            // Without maxLength the field keeps its default document. A value that is not a whole
            // number throws NumberFormatException.
            if (!element.getAttribute("maxLength").isEmpty()) {
                editor.setDocument(new LimitedTextDocument(Integer.parseInt(element.getAttribute("maxLength"))));
            }
            // Anything but "true" (in any case), including a missing attribute, makes the field
            // optional.
            editor.setRequired(Boolean.parseBoolean(element.getAttribute("required")), true);
            if (listener != null) {
                // Inserts and removals go through changedUpdate. Each edit therefore sends one
                // ActionEvent, with this element as source and the field id as command.
                editor.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    @Override
                    public void removeUpdate(DocumentEvent e) {
                        changedUpdate(e);
                    }

                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        listener.actionPerformed(new ActionEvent(WildcardFieldElement.this,
                                ActionEvent.ACTION_PERFORMED, definition.getId()));
                    }
                });
            }
            panel = editor;
        } else {
            // A page lays out only the field elements directly under it, one row each. The label
            // goes in column 0; the input goes in column 1 and takes all the spare width.
            title = translate(element.getAttribute("title"));
            JPanel fields = new JPanel(new GridBagLayout());
            Insets insets = new Insets(2, 4, 2, 4);
            int row = 0;
            for (Element field : elements(element, "field")) {
                WildcardFieldElement child = new WildcardFieldElement(field, translations, listener);
                children.add(child);
                fields.add(new JLabel(child.title), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
                fields.add(child.panel, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            }
            // the empty last row takes the spare height, so the fields stay at the top
            fields.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
            panel = fields;
        }
    }

    /**
     * Direct children only, with the exact tag name. Deeper elements and text nodes are skipped.
     */
    private static ArrayList<Element> elements(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(tag)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private String translate(String key) {
        // A key missing from the page texts falls back to the program's messages, which give the
        // key itself when they lack it too.
        return translations.getProperty(key, MessageProvider.getMessages().get(key));
    }

    /** The page title or the field label, translated. */
    public String getTitle() {
        return title;
    }

    /** The page's panel with all its fields, or the field's input. */
    public JComponent[] getPanels() {
        // A new one-element array on each call.
        return new JComponent[] {panel};
    }

    /** The fields of a page; none for a field. */
    public Collection<WildcardFieldElement> getChildren() {
        // The live list of fields, built from the definition file.
        return children;
    }

    public Definition getDefinition() {
        return definition;
    }

    /** The text of a field; null for a page. */
    public Object getValue() {
        return editor == null ? null : editor.getText();
    }

    /** Shows the value in a field (null empties it); a page ignores it. */
    public void setValue(Object value) {
        if (editor != null) {
            editor.setText(value == null ? "" : value.toString());
        }
    }

    /** The values of this field or of all fields of this page, by field id. */
    public Map getValueMap() {
        Map values = new HashMap();
        if (editor != null) {
            // A field without an id is stored under the empty string.
            values.put(definition.getId(), editor.getText());
        }
        for (WildcardFieldElement child : children) {
            // Where two fields share an id, the later one in the page wins.
            values.putAll(child.getValueMap());
        }
        return values;
    }

    /** The attributes the definition file gives this element. */
    public Properties getProperties() {
        return definition.attributes;
    }

    /** The texts of the page, by message key. */
    public Properties getTranslations() {
        return translations;
    }

    /** False while a mandatory field is empty or a field holds a value it does not take. */
    public boolean isInputValid() {
        // verify() being true marks a missing or wrong value. The &= runs every child's check
        // rather than stopping at the first invalid one.
        boolean valid = editor == null || !editor.verify();
        for (WildcardFieldElement child : children) {
            valid &= child.isInputValid();
        }
        return valid;
    }

    /** True when every field holds a value. */
    public boolean isComplete() {
        // Text of only whitespace counts as empty. A page without fields is complete.
        boolean complete = editor == null || !editor.getText().trim().isEmpty();
        for (WildcardFieldElement child : children) {
            complete &= child.isComplete();
        }
        return complete;
    }

    /**
     * The definition of an element: the attributes its file gives it.
     */
    public static class Definition {

        private final Properties attributes = new Properties();

        public String getId() {
            // An element without an id attribute gets the empty string.
            return attributes.getProperty("id", "");
        }
    }
}
