package listener;

import java.util.EventListener;

/** Interface für Klassen, die Status-Events überwachen */
public interface StatusListener extends EventListener 
{

/** Wird beim Start aufgerufen */
   public void onStart();

/** Wird beim Stopp aufgerufen */
   public void onStop();
   
/** Wird bei neuer Statusmeldung aufgerufen */
   public void onMessage (String message);
   
/** Wird beim Schließen aufgerufen */
   public void onClose();
}
