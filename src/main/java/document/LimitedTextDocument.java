package document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a given number of characters; input beyond that is cut off.
 * It may turn all input to upper case (vehicle identification and registration numbers).
 */
public class LimitedTextDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int maxLength;
    private final boolean upperCase;

    public LimitedTextDocument(int maxLength) {
        this(maxLength, false);
    }

    public LimitedTextDocument(int maxLength, boolean upperCase) {
        this.maxLength = maxLength;
        this.upperCase = upperCase;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        // Room is counted before the insert: with maxLength 10 and 8 characters held, pasting
        // "abcd" inserts "ab".
        int room = maxLength - getLength();
        // A full document, or a maxLength of 0 or less, drops the input silently.
        if (room <= 0) {
            return;
        }
        if (text.length() > room) {
            text = text.substring(0, room);
        }
        super.insertString(offset, upperCase ? text.toUpperCase() : text, attributes);
    }
}
