package smartcard;

/**
 * Fehlermeldungen für die Klassen aus diesem Package
 */
public final class CardException2 extends Exception
{
    /** Serialisierungsversion */
    private static final long serialVersionUID = -8419462083967916712L;
    /** Init für Fehlerobjekt */
    public CardException2()
    {
        super();
    }
    /** Init für Fehlerobjekt
        @param message Fehlermeldung
        @param cause Auslöser des Fehlers */
    public CardException2(String message, Throwable cause)
    {
        super(message, cause);
    }
    /** Init für Fehlerobjekt
        @param message Fehlermeldung */
    public CardException2(String message)
    {
        super(message);
    }
    /** Init für Fehlerobjekt
        @param cause Ursache der Exception */
    public CardException2(Throwable cause)
    {
        // Wraps any cause; SecureChannel uses this to turn crypto and transport errors into this
        // one type.
        super(cause);
    }
}
