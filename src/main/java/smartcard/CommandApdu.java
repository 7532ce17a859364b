package smartcard;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/** Kapselt ein Apdu-Request für die Verschlüsselte Verbindung zur Smartcard */
public final class CommandApdu
{
	private byte[] header=new byte[]{0,0,0,0};
	private byte[] data=null;
	private Integer expectedLength=null;

    /** Konstruktor ohne Daten und ohne Erwartungswert
     * @param cla CLA Byte
     * @param ins INS Byte
     * @param p1 P1 Byte
     * @param p2 P2 Byte
     */
    public CommandApdu(int cla, int ins, int p1, int p2)
	{
		header[0]=(byte)cla;
		header[1]=(byte)ins;
		header[2]=(byte)p1;
		header[3]=(byte)p2;
	}

    /** Konstruktor ohne Erwartungswert
     * @param cla CLA Byte
     * @param ins INS Byte
     * @param p1 P1 Byte
     * @param p2 P2 Byte
     * @param data Befehlsdaten
     */
    public CommandApdu(int cla, int ins, int p1, int p2, byte[] data)
	{
		header[0]=(byte)cla;
		header[1]=(byte)ins;
		header[2]=(byte)p1;
		header[3]=(byte)p2;
		this.data=data;
	}

    /** Konstruktor mit Daten und Erwartungswert
     * @param cla CLA Byte
     * @param ins INS Byte
     * @param p1 P1 Byte
     * @param p2 P2 Byte
     * @param data Befehlsdaten
     * @param ne Erwartungswert
     */
    public CommandApdu(int cla, int ins, int p1, int p2, byte[] data, int ne)
	{
		header[0]=(byte)cla;
		header[1]=(byte)ins;
		header[2]=(byte)p1;
		header[3]=(byte)p2;
		this.data=data;
		this.expectedLength=ne;
	}

    /** Konstruktor mit Erwartungswert und ohne Daten
     * @param cla CLA Byte
     * @param ins INS Byte
     * @param p1 P1 Byte
     * @param p2 P2 Byte
     * @param ne Erwartungswert
     */
    public CommandApdu(int cla, int ins, int p1, int p2,int ne)
	{
		header[0]=(byte)cla;
		header[1]=(byte)ins;
		header[2]=(byte)p1;
		header[3]=(byte)p2;
		this.expectedLength=ne;
	}

    /** Codiert dieses Objekt zum senden an den Smartcard-Reader
    @param icc Smartcard-Verbindungsklasse
    @return Codierte Befehlsdaten
    @throws CardException2 solte die Verschlüsselung fehlschlagen
    @throws BadPaddingException muss geworfen werden
    @throws IllegalBlockSizeException muss geworfen werden */
	public final byte[] encodeSecure(SecureMessaging icc) throws 
		CardException2, IllegalBlockSizeException, BadPaddingException 
	{
		byte[] ret=null;

		if(icc!=null)
		{
			int lengthCH	=   4; 
			int lengthLC	=   1; 
			// Each length is the byte count of one TLV object, covering tag, length field and
			// value.
			int lengthTLV_PV=   0; int lengthTLV_LPV=0;
			int lengthTLV_LE= 	0;
			int lengthTLV_CC= 	6;
			int lengthLE	=   1;
	  
			if(data!=null)
			{
				// The length field is 1 byte below 0x80, 81 xx below 0x100, and 82 xx xx below
				// 0x10000.
				if(data.length<0x80)
				{
					lengthTLV_PV=2+data.length;
					lengthTLV_LPV  =1;
				}
				else if(data.length<0x100)
				{
					lengthTLV_PV=3+data.length;
					lengthTLV_LPV =2;
				}
				else if(data.length<0x10000)
				{
					lengthTLV_PV=4+data.length;
					lengthTLV_LPV =3;
				}
				else 
					throw new CardException2("Data block to large "+data.length);
			}
	 
			if(expectedLength!=null)
			{
				// The Le object is 97 01 Le.
				lengthTLV_LE= 3;
			}
			// An Lc above 255 takes the extended form 00 xx xx, which makes the trailing Le two
			// bytes as well.
			if(lengthTLV_PV+lengthTLV_LE+lengthTLV_CC>0xFF)
			{
				lengthLC=3;
				lengthLE=2;
			}

			// MAC input is the header, data object and Le object, each padded to its own 8-byte
			// multiple. The local roundUp turns 4 into 8 and leaves 0 at 0.
			int pTlvLength  =
				roundUp(lengthCH,8) +
				roundUp(lengthTLV_PV,8) +
				roundUp(lengthTLV_LE,8) ; // Ohne Padding, Ohne Header, Ohne MAC
			// Example: 5 data bytes with Le gives 4+1+7+3+6+1 = 22 bytes.
			int requestLength=lengthCH+lengthLC+lengthTLV_PV+lengthTLV_LE+lengthTLV_CC+lengthLE;

			byte[] pTlv     =new byte[pTlvLength];
			
			for(int i=0;i<pTlv.length;i++) pTlv[i]=0;
			int pTlvPos=0;
			
			System.arraycopy(header, 0, pTlv, 0, 4);
			// 0x0C in CLA marks secure messaging. It is set both here and in the sent header, so
			// the MAC matches what is sent.
			pTlv[0]|=(byte)0xC;  //SecureMessaging-Flag
			pTlv[4]=(byte)0x80;  // Padding ab hier
			pTlvPos+=roundUp(lengthCH,8);
			
			if(data!=null)
			{
				pTlv[pTlvPos]=(byte)0x81;
				if(data.length<0x80)
				{
					pTlv[pTlvPos+1]=(byte)data.length;
				}
				else if(data.length<0x100)
				{
					pTlv[pTlvPos+1]=(byte)0x81;
					pTlv[pTlvPos+2]=(byte)data.length;
				}
				else if(data.length<0x10000)
				{
					pTlv[pTlvPos+1]=(byte)0x82;
					pTlv[pTlvPos+2]=(byte)((data.length>>8)&0xFF);
					pTlv[pTlvPos+3]=(byte)((data.length>>0)&0xFF);
				}
				System.arraycopy(data, 0, pTlv, pTlvPos+1+lengthTLV_LPV, data.length);
				// The padding marker goes right after the value; the remaining bytes stay zero.
				pTlv[pTlvPos+1+lengthTLV_LPV+data.length]=(byte)0x80;  // Padding ab hier
				pTlvPos+=roundUp(lengthTLV_PV,8);
			}
			
			if(expectedLength!=null)
			{
				// Only the low byte of Ne is sent, so 256 becomes 00.
				byte value=this.expectedLength.byteValue();
				pTlv[pTlvPos  ]=(byte)0x97;    
				pTlv[pTlvPos+1]=(byte)0x01; 
				pTlv[pTlvPos+2]=value;  
				pTlv[pTlvPos+3]=(byte)0x80;         
			}
				
			// Consumes the next counter value, so every encode advances the counter.
			byte[] mac=icc.computeMac(pTlv);
			
	
			int requestPos=0;
			ret=new byte[requestLength];
			for(int i=0;i<ret.length;i++) ret[i]=0;
			
			System.arraycopy(header, 0, ret, 0, 4);
			ret[0]|=(byte)0xC;  //SecureMessaging-Flag
			// Lc counts the data, Le and MAC objects only; the header and the trailing Le are
			// excluded.
			int lc=lengthTLV_PV+lengthTLV_LE+lengthTLV_CC;
			if(lengthLC==3)
			{
				// ret[4] stays 00 in the extended form.
				ret[5]=(byte)(lc>>8);
				ret[6]=(byte)lc;
			}
			else ret[4]=(byte)lc; 
			requestPos+=4+lengthLC;
			
			if(data!=null)
			{
				ret[requestPos]=(byte)0x81;
				if(data.length<0x80)
				{
					ret[requestPos+1]=(byte)data.length;
				}
				else if(data.length<0x100)
				{
					ret[requestPos+1]=(byte)0x81;
					ret[requestPos+2]=(byte)data.length;
				}
				else if(data.length<0x10000)
				{
					ret[requestPos+1]=(byte)0x82;
					ret[requestPos+2]=(byte)((data.length>>8)&0xFF);
					ret[requestPos+3]=(byte)((data.length>>0)&0xFF);
				}
				System.arraycopy(data, 0, ret, requestPos+1+lengthTLV_LPV, data.length);
				requestPos+=(1+lengthTLV_LPV+data.length);
			}
			if(expectedLength!=null)
			{
				byte value=this.expectedLength.byteValue();

				ret[requestPos  ]=(byte)0x97;    
				ret[requestPos+1]=(byte)0x01; 
				ret[requestPos+2]=value;  
				requestPos+=3;
			}
			// 8E 04 is followed by the first four MAC bytes. The last byte (two in the extended
			// form), left as 00, is the Le.
			ret[requestPos]=(byte)0x8E;
			ret[requestPos+1]=(byte)0x04;
			System.arraycopy(mac, 0, ret, requestPos+2, 4);
		}
		else 
		{
			int requestLength=4;
			// In plain form, Lc is a single byte up to 255 data bytes, above that the extended 00 xx xx
			// with a two-byte Le.
			boolean extended=data!=null && data.length>0xFF;
			if(data!=null) requestLength+=((extended?3:1)+data.length);
			if(expectedLength!=null) requestLength+=(extended?2:1);
			
			ret=new byte[requestLength];
			for(int i=0;i<ret.length;i++) ret[i]=0;
			
			int requestPos=0;
			for(int i=0;i<4;i++) ret[i]=header[i];
			requestPos+=4;

			if(data!=null)
			{
				if(extended)
				{
					ret[requestPos+1]=(byte)(data.length>>8);
					requestPos+=2;
				}
				ret[requestPos]=(byte)data.length;
				System.arraycopy(data, 0, ret, requestPos+1, data.length);
				requestPos+=(1+data.length);
			}
			if(expectedLength!=null)
			{
				if(extended) ret[requestPos++]=(byte)(expectedLength.intValue()>>8);
				ret[requestPos]=expectedLength.byteValue();
			}
		}
		return ret;
	}

	/** Muss auf ein Vielfaches gerundet werden
    @param x Zahl
    @param signum Skalierung für Rundung
    @return gerundeter Wert */
	private final int roundUp(int x,int signum)
	{
		int ret=0;
		if(x>0)
		{
			// Rounds to the next multiple strictly above x, so 8 becomes 16 and 0 stays 0.
			ret=((x/signum)+1)*signum;
		}
		return ret;
	}
}
