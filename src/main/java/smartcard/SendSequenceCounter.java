package smartcard;

/** Klasse zum Zählen der Verschlüsselten Datensegmente */
public final class SendSequenceCounter
{
	private byte[] value={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	/** Konstruktor
	    @param data Initialisierungswert (Start-Value)
	    @throws CardException2 	ssc ist kein byte[8]
	                    */
	public SendSequenceCounter(byte[] data) throws CardException2
	{
		if(data.length!=8) throw new CardException2("Length != 8");
		for(int i=0;i<8;i++)
		{
			this.value[i]=data[i];
		}
	}

	/** Erhöht den Zähler und gibt den neuen Sequenzwert zurück
	    @return Nächster Sequenzwert */
	public final byte[] next()
	{
		// Big-endian increment with carry: ..00 FF becomes ..01 00, and all FF wraps to zero.
		for(int i=7;i>=0;i--)
		{
			this.value[i]++;
			if(this.value[i]!=0) break;
		}
		return this.getValue();
	}

	/** Rückgabe des Wertes
	    @return Sequenzwert */
	public final byte[] getValue()
	{
		// Returns a copy, so callers cannot change the counter.
		return this.value.clone();
	}
}
