package smartcard;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/** Kapselt die Response von der Smartcard nach Prüfung der MAC */
public final class ResponseApdu
{
	private byte[] data=null;
	private byte sw1;
	private byte sw2;
	
	private ResponseApdu(byte sw1, byte sw2, byte[] data)
	{
	    this.data=data;
	    this.sw1=sw1;
	    this.sw2=sw2;
	}

	/** Rückgabe des Statuscodes Wort 1
	    @return Statuscode Wort 1 */
	public final byte getSw1()
	{
		return this.sw1;
	}

	/** Rückgabe des Statuscodes Wort 2
	    @return Statuscode Wort 2 */
	public final byte getSw2()
	{
		return this.sw2;
	}

	/** Rückgabe der Daten aus der Response
	    @return Daten aus Response */
	public final byte[] getData()
	{
		if(data!=null)
			return data.clone();
		else
			return null;
	}

    /** Nimmt eine Response von der Smartcard entgegen und kapselt diese
       @param response Erhaltene Antwort
       @param icc Smartcardverbindung
       @throws CardException2 Fehler beim öffnen der Antwort
       @throws BadPaddingException Muss geworfen worden
       @throws IllegalBlockSizeException Muss geworfen werden
     */
    public static ResponseApdu parse (byte [] response,SecureMessaging icc) throws 
		CardException2, IllegalBlockSizeException, BadPaddingException
    {
		ResponseApdu ret=null;

		if(icc!=null)
		{
			// A secured reply holds at least a tag, the 8E MAC object and the status word.
			if(response.length<10) throw new CardException2("Response Length");
			// Tag 99 carries only the status word, so the reply must be exactly 12 bytes: 99 02
			// SW1 SW2, 8E 04 plus four MAC bytes, then SW1 SW2.
			if(response[0]==(byte)0x99) // SW1,SW2
			{
				if(response.length!=12) throw new CardException2("Response Length");
				ret=new ResponseApdu(response[2], response[3],null);
			}
			else if(response[0]==(byte)0x81) //Secure Messaging
			{
				if(response.length<10+response[1]) throw new CardException2("Response Length");
				// A length byte below 0x80 is the length itself. 81 means one length byte follows,
				// and 82 means two.
				int dataLength=response[1] & 0xFF;
				int dataOffset=2;
				if(response[1]==(byte)0x81)
				{
					dataLength=response[2] & 0xFF;
					dataOffset=3;
				} 
				else if(response[1]==(byte)0x82)
				{
					// E.g. 82 01 20 gives 288 data bytes starting at offset 4.
					dataLength=(response[2]<<8 & 0xFF00) | response[3] & 0xFF;
					dataOffset=4;
				}
				byte[] temp=new byte[dataLength];
				System.arraycopy(response, dataOffset, temp, 0, dataLength);
				
				// The status is taken from the trailing plain status word.
				ret=new ResponseApdu(response[response.length-2], response[response.length-1],temp);
			}
			else
				throw new CardException2("Illegal Response Tag ");
	
			byte[] data=response.clone();
			// The MAC covers everything except the final 8 bytes: 8E 04, the four MAC bytes, and
			// SW1 SW2.
			int tlvLength=data.length-8;
			// Always leaves room for the 0x80 padding marker: 20 becomes 24, and 24 becomes 32.
			byte[] temp=new byte[roundUp(tlvLength,8)];
			System.arraycopy(data, 0, temp, 0, tlvLength);
			temp[tlvLength]=(byte)0x80;
			byte[] mac=icc.computeMac(temp);
		    for(int i=0;i<4;i++)
		    {
		        if(mac[i]!=data[tlvLength+2+i])
				{
				    // A failed MAC marks the session invalid before throwing.
				    icc.invalidate();
					throw new CardException2("Authentification error");
				}
		    }
		}
		else
		{
			if(response.length<2) throw new CardException2("Response Length");
			byte[] temp=null;
			// Unsecured: the data is everything before the last two status bytes. It is null when
			// only the status is present.
			if(response.length>2)
			{
			    temp=new byte[response.length-2];
			    System.arraycopy(response, 0, temp, 0, temp.length);
			}
			ret=new ResponseApdu(response[response.length-2], response[response.length-1],temp);
		}
		return ret;
    }

	/** Dient zum Aufrunden auf ein Vielfaches
	 * @param x Zahl
	 * @param signum Gewünschte Skalierung
	 * @return Zahl gerundet auf Skalierung
	 */
	private static int roundUp(int x,int signum)
	{
		return ((x+signum)/signum)*signum;	
	}
	
	/** Prüft den Statuscode und wirft bei einem Fehlerstatus eine Ausnahme
	    @throws CardException2 Fehlerstatus der Smartcard */
	public void checkStatus() throws CardException2
	{
		short sw=(short)((((short)sw1 <<8) & 0xFF00) | ((short)sw2 & 0xFF));
		if((sw==(short) 0x9000) ||
			((short)(sw & 0xFFF0)==(short) 0x63C0) ||
			((short)(sw & 0xFF00)==(short) 0x6100))
		{
			// alles korrekt. Keine Ausnahme
		}
		else
			throw new CardException2(String.format("Response Error %1$04X",sw));
	}
}
