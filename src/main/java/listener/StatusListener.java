package listener;

import java.util.EventListener;

/** Interface für Klassen, die Status-Events überwachen */
public interface StatusListener extends EventListener 
{

/** Wird aufgerufen, wenn eine Karte erkannt wurde */
   public void onCardDetected();

/** Wird zu Beginn des Lesens der Karte aufgerufen */
   public void onReadingStarted();
   
/** Wird bei einem Fehler mit dessen Meldung aufgerufen */
   public void onError (String message);
   
/** Wird beim Entfernen der Karte aufgerufen */
   public void onCardRemoved();
}
