package wizard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date field of a wizard page (day.month.year), read and shown in the given time zone.
 */
public class WizardDateChooser extends WizardTextField {

    private static final long serialVersionUID = 1L;

    /** A field that starts on today's date. */
    public WizardDateChooser(TimeZone zone) {
        this(zone, false);
    }

    /**
     * @param startEmpty whether the field starts empty rather than on today's date
     */
    public WizardDateChooser(TimeZone zone, boolean startEmpty) {
        super(createFormat(zone));
        if (!startEmpty) {
            setDate(new Date());
        }
    }

    private static SimpleDateFormat createFormat(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        format.setTimeZone(zone);
        // Not lenient, so a day past the end of its month is rejected rather than rolled into the
        // next month.
        format.setLenient(false);
        return format;
    }

    /** The date in the field, or null when it is empty or cannot be read. */
    public Date getDate() {
        // The format yields a Date, so the cast holds; parse() gives null for empty text or text
        // not read to its end.
        return (Date) parse();
    }

    public void setDate(Date date) {
        setValue(date);
    }
}
