package smartcard;

/** Interface für den Transport */
public interface CardTransport 
{
	/** Sendet/Empfängt Daten. Muss von der Implementienden Klasse implementiert werden
	 * @param command Command-APDU zum Senden
	 * @return Response-APDU
	 * @throws CardException2 Fehler bei den Transfer
	 */
	public byte[] transceive(byte[] command) throws CardException2;

}
