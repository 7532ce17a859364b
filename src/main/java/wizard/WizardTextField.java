package wizard;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * An input field of a wizard page. It may hold free text or a value of a format (a number in a
 * range, a date); a mandatory field that is empty, or a value that does not fit, is shown in the
 * warning colour and counted by verify().
 */
public class WizardTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    static final Color MISSING_COLOR = new Color(255, 220, 200);

    private final Format format;
    private Number min;
    private Number max;
    private boolean required;
    private boolean enforced;

    public WizardTextField() {
        this((Format) null);
    }

    public WizardTextField(NumberFormat format) {
        this((Format) format);
    }

    public WizardTextField(DecimalFormat format, Double min, Double max) {
        this((Format) format);
        setValueRange(min, max);
    }

    protected WizardTextField(Format format) {
        // A null format makes a free-text field: any text that is not blank passes.
        this.format = format;
    }

    public void setValueRange(Number min, Number max) {
        this.min = min;
        this.max = max;
        // Repaints at once so the colour fits the new range.
        refresh();
    }

    /**
     * @param required whether the field may be mandatory (the feature settings)
     * @param enforced whether the page enforces it in its current mode; the field is mandatory
     *                 only when both are true
     */
    public void setRequired(boolean required, boolean enforced) {
        this.required = required;
        this.enforced = enforced;
        refresh();
    }

    /** Shows the value in the field's format; null empties the field. */
    public void setValue(Object value) {
        if (value == null) {
            setText("");
        } else {
            setText(format != null ? format.format(value) : value.toString());
        }
    }

    /**
     * True when the field is enabled and either mandatory and empty, or holds text that its format
     * cannot read or whose number lies outside the range.
     */
    public boolean verify() {
        if (!isEnabled()) {
            return false;
        }
        if (getText().trim().isEmpty()) {
            // Blank text fails only when mandatory; format and range apply only to text that is
            // present.
            return required && enforced;
        }
        if (format == null) {
            return false;
        }
        Object value = parse();
        if (value == null) {
            return true;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // Both bounds are inclusive, and a null bound is open: with min 0 and max 100, 100
            // passes and 100.5 fails.
            return (min != null && number < min.doubleValue()) || (max != null && number > max.doubleValue());
        }
        // A value that is not a number, such as a Date, passes once the format can read it.
        return false;
    }

    /** Shows the warning colour while verify() finds a fault. */
    public void refresh() {
        setBackground(verify() ? MISSING_COLOR : UIManager.getColor("TextField.background"));
    }

    @Override
    public void setDocument(Document document) {
        super.setDocument(document);
        // JTextField's own constructor calls this too, so its first document is watched as well. A
        // null document throws here.
        document.addDocumentListener(refresher(this::refresh));
    }

    /** A listener that runs refresh whenever text is inserted or removed. */
    static DocumentListener refresher(Runnable refresh) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                refresh.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                refresh.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        };
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled field never fails verify(), so disabling clears the warning colour.
        refresh();
    }

    /** The number in the field, or null when it holds none. */
    Number getNumber() {
        Object value = parse();
        // A date or other non-number value gives null.
        return value instanceof Number ? (Number) value : null;
    }

    /** The whole text read by the format, or null when it cannot be read. */
    Object parse() {
        String text = getText().trim();
        if (format == null || text.isEmpty()) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Object value = format.parseObject(text, position);
        // Only text read to its end counts: with a number format, "12abc" stops at index 2 and
        // gives null, where the bare parse would return 12.
        return position.getIndex() == text.length() ? value : null;
    }
}
