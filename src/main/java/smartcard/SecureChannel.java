package smartcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Verwaltung einer sicheren Verbindung zur Smartcard */
public abstract class SecureChannel
{
/** Schnittstelle zum Sprechen des SmartcardReaders */   
   private CardTransport transport=null;

/** Klasse zur Verschlüsselung und Geheimhaltung der Datenübertragung */   
   private SecureMessaging session=null;

   /** Konstruktor 
       @param transport Schnittstelle zum Sprechen des SmartcardReaders */
   public SecureChannel(CardTransport transport)
   {
      this.transport=transport;
   }

   /** Setzt eine sichere Session auf */
   public final void openSession() throws CardException2
   {
      // rndICC is replaced by the card's reply below; ssc, k1 and sk are filled in later steps.
      byte[] rndICC   =new byte[8];
      byte[] rndIFD   =new byte[8];
      byte[] ssc      =new byte[8];
      byte[] k0       =new byte[16];
      byte[] k1       =new byte[16];
      byte[] sk       =new byte[16];

      try
      {
         SecureRandom sr = new SecureRandom();        
         byte[] initialVector = new byte[] { 0,0,0,0,0,0,0,0 };
         IvParameterSpec iv = new IvParameterSpec(initialVector);

         // The challenge is fetched while no session exists, so sendRequest sends it unprotected.
         rndICC=this.getChallenge();
         sr.nextBytes(rndIFD);
         sr.nextBytes(k0);

         // Layout: bytes 0-7 host random, 8-15 card random, 16-31 host key part k0. The 32 bytes
         // are a multiple of the 8-byte block, as NoPadding requires.
         byte[] plain=new byte[32];
         System.arraycopy(rndIFD   , 0, plain,  0, 8);
         System.arraycopy(rndICC   , 0, plain,  8, 8);
         System.arraycopy(k0       , 0, plain, 16, 16);

         // DESedeKeySpec needs at least 24 bytes here, else it throws InvalidKeyException.
         byte[] keyValue=this.getKeyBytes();
         DESedeKeySpec desKey = new DESedeKeySpec(keyValue);
         SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
         SecretKey key = keyfactory.generateSecret(desKey);
         Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
         cipher.init(Cipher.ENCRYPT_MODE, key, iv);
         byte[] cryptogram=cipher.doFinal(plain);
      
         byte[] keyRef = { (byte) 0x80, (byte) 0x01, (byte) 00 };
         // The card answers with its own cryptogram under the same key. The value 16 is not used
         // inside the called method.
         cryptogram=externalAuthenticate(cryptogram,keyRef,16);

         cipher.init(Cipher.DECRYPT_MODE, key, iv);
         plain=cipher.doFinal(cryptogram);
         
         // The card's reply must carry the host random in bytes 8-15. A mismatch ends
         // authentication before any session is set.
         for(int i=0;i<8;i++)
         {
            if(rndIFD[i]!=plain[8+i]) throw new CardException2("Authentication faild");
         }
       
         System.arraycopy(plain, 16, k1 , 0, 16);
       
         // The session key is k0 XOR k1, byte by byte, so both sides contribute to it.
         for(int i=0;i<16;i++)
         {
            sk[i]=(byte)(k0[i]^k1[i]);
         }
       
         // The counter starts as the last 4 bytes of the card random followed by the last 4 bytes
         // of the host random.
         System.arraycopy(rndICC, 4, ssc   , 0,  4);
         System.arraycopy(rndIFD, 4, ssc   , 4,  4);
          
         // Only from here on are commands wrapped with secure messaging.
         this.session=new SecureMessaging(sk,ssc);
      }
      catch (InvalidKeyException e)
      {
         // Every failure, including crypto setup, surfaces as CardException2.
         throw new CardException2(e);
      } 
      catch (Exception e)
      {
         throw new CardException2(e);
      }
   }

   /** Muss den 3DES-Schlüssel zurückgeben */   
   protected abstract byte[] getKeyBytes();
   
   
   /** Sendet/Empfängt ein Datenpaket
       @param request Command-Apdu-Anforderung
       @return        Response-Apdu zurückkommend
       @throws CardException2  Fehler bei den Übertragen der Daten
       */
   protected ResponseApdu sendRequest(CommandApdu request) throws CardException2
   {
      ResponseApdu ret=null;
      try
      {
         // With session null, the command and reply travel unprotected. Otherwise both are wrapped
         // and MAC-checked.
         byte[] responseData=transport.transceive(request.encodeSecure(this.session));
         ret=ResponseApdu.parse(responseData,this.session);
         // Throws for any status word other than 9000, 63Cx and 61xx.
         ret.checkStatus();
      }
      catch (IllegalBlockSizeException e)
      {
         throw new CardException2(e);
      }
      catch (BadPaddingException e)
      {
         throw new CardException2(e);
      }
      return ret;
   }

   /** Fordert eine Zufallszahl von der Smartcard an
    * @return die Zufallszahl als byte-array
    * @throws CardException2 Fehler bei der Übertragung
    */
   private final byte[] getChallenge() throws CardException2
   {
      // GET CHALLENGE asking for 8 bytes.
      CommandApdu request=new CommandApdu(0,0x84,0,0,8);
      ResponseApdu response=this.sendRequest(request);
      byte[] challenge=response.getData();
      return challenge;
   }
   
   /** Sendet einen an die Schlüsselgeheimnisse gebunden Verschlüsselten Datenblock
    * und bekommt eine mit demselben Schlüssel verschlüsselte Antwort zurück
    * @param cryptogram Den Verschlüsselten Datenblock
    * @param keyRef Die Referenz zum 3DES-Schlüssel  
    * @return Die mit demselben Schlüssel verschlüsselte Antwort zurückkommend
    * @throws CardException2 Fehler bei der Übertragung
    */
   private final byte[] externalAuthenticate(byte[] cryptogram,byte[] keyRef,int k1Length) throws CardException2
   {
      byte[] data=new byte[cryptogram.length+keyRef.length];
      System.arraycopy(cryptogram, 0, data, 0,                  cryptogram.length);
      System.arraycopy(keyRef    , 0, data, cryptogram.length, keyRef.length);
      // An Ne of 0 is encoded as an Le byte of 00.
      CommandApdu request=new CommandApdu(0,0x82,0,0,data,0);
      ResponseApdu response=this.sendRequest(request);
      byte[] ret=response.getData();
      return ret;
   }
   
   /** select-Befehl für das Auswählen von Dateien
       @param p1   CardOS-P1-Parameter
       @param p2   CardOS-P2-Parameter
       @param fileId  Zwei-Byte Datei-ID zur Auswahl
       @throws CardException2 Fehler bei der Übertragung
       */
   public final void selectFile(byte p1, byte p2, int fileId) throws CardException2
   {
      byte[] data=new byte[2];
      // High byte first, e.g. 0x3F00 gives 3F 00.
      data[0]=(byte)((fileId>>8) & 0xFF);
      data[1]=(byte)((fileId>>0) & 0xFF);
      this.select(p1,p2,data);
   }
   
   /** Wählt eine Datei aus
    * @param p1 Steuerungsparameter P1
    * @param p2 Steuerungsparameter P2
    * @param fileId FileID als zweibytiger Array
    * @throws CardException2 Fehler bei der Übertragung
    */
   public final void select(byte p1, byte p2,byte[] fileId) throws CardException2
   {
      CommandApdu request=new CommandApdu(0,0xA4,p1,p2,fileId);
      this.sendRequest(request);
   }

   /** Prüft die PIN
    * @param p1 Steuerungsparameter P1
    * @param p2 Steuerungsparameter P2
    * @param data PIN
    * @throws CardException2 Fehler bei der Übertragung
    */
   public final void verify(byte p1, byte p2,byte []data) throws CardException2
   {
      CommandApdu request=new CommandApdu(0,0x20,p1,p2,data);
      this.sendRequest(request);
   }

   /** Übertragung von Daten auf die Smartcard
    * @param p1 Steuerungsparameter P1
    * @param p2 Steuerungsparameter P2
    * @param data Zu übertragende Daten
    * @throws CardException2 Fehler bei der Übertragung
    */
   public final void transmitData(byte p1, byte p2,byte []data) throws CardException2
   {
      CommandApdu request=new CommandApdu(0,0x5E,p1,p2,data);
      this.sendRequest(request);
   }

   /** Setzt einen PUT-DATA-Befehl ab */
   public final void putData() throws CardException2
   {
      CommandApdu request=new CommandApdu(0,0xDA,2,1,new byte[]{(byte)8});
      this.sendRequest(request);
   }

   /** Liest Daten aus der aktuell ausgewählten Datei
    * @param offset um so viele Bytes versetzt wird angefangen zu lesen
    * @param readLength Anzahl der zu lesenden Bytes
    * @return Die Ausgelesenen Bytes als byte-Array
    * @throws CardException2 Fehler bei der Übertragung
    */
   public final byte[] readBinary(int offset,int readLength) throws CardException2
   {
      // The offset goes into P1/P2, e.g. 0x0123 gives P1 01 and P2 23. 0x7FFF is the highest value
      // accepted here.
      if(offset>0x7FFF) throw new CardException2("Bad offset");
      byte p1=(byte)((offset>>8) & 0xFF);
      byte p2=(byte)((offset>>0) & 0xFF);
      CommandApdu request=new CommandApdu(0,0xB0,p1,p2,readLength);
      ResponseApdu response=this.sendRequest(request);
      byte[] ret=response.getData();
      return ret;
   }
   
   /** Schreibt Daten in die aktuell ausgewählte Datei
    * @param offset Position an welcher Geschrieben werden soll
    * @param data zu schreibende Daten
    * @throws CardException2 Fehler bei der Übertragung*/
   public final void updateBinary(int offset,byte[] data) throws CardException2
   {
      if(offset>0x7FFF) throw new CardException2("Bad offset");
      // 173 bytes is the per-command data limit; writeBinary and readBinaryChunked split into
      // pieces of this size.
      if(data.length>173) throw new CardException2("Data length error");
      byte p1=(byte)((offset>>8) & 0xFF);
      byte p2=(byte)((offset>>0) & 0xFF);
      CommandApdu request=new CommandApdu(0,0xD6,p1,p2,data);
      this.sendRequest(request);
   }
   
   /** Schreibt Blöckeweise Daten in die aktuell ausgewählte Datei
    * @param offset Position an welcher Geschrieben werden soll
    * @param data zu schreibende Daten
    * @throws CardException2 Fehler bei der Übertragung*/
   public final void writeBinary(int offset,byte[] data) throws CardException2
   {
      if(offset>0x7FFF) throw new CardException2("Bad offset");
      byte[] temp;
      int pos=0;
      int len;
      do
      {
         // Writes in 173-byte pieces: 400 bytes go as 173, 173 and 54 at offset, offset+173 and
         // offset+346. Empty data still sends one empty update, since the loop runs at least once.
         len=(data.length-pos>173) ? 173 : data.length-pos;
         temp=new byte[len];
         System.arraycopy(data, pos, temp, 0, len);
         this.updateBinary(offset+pos,temp);
         pos+=len;
      }
      while(pos<data.length);
   }

   /** Liest Blöckeweise Daten aus der aktuell ausgewählten Datei
    * @param offset um so viele Bytes versetzt wird angefangen zu lesen
    * @param totalLength Anzahl der insgesamt zu lesenden Bytes
    * @return Die Ausgelesenen Bytes als byte-Array
    * @throws CardException2 Fehler bei der Übertragung*/
   public final byte[] readBinaryChunked(int offset,int totalLength) throws CardException2
   {
      if(offset>0x7FFF) throw new CardException2("Bad offset");
      ByteArrayOutputStream bout=new ByteArrayOutputStream();
      byte[] temp;
      int pos=0;
      int len;
      try
      {
         do
         {
            // Reads in the same pieces. A totalLength of 0 still issues one read of length 0.
            // Chunk offsets past 0x7FFF are rejected by readBinary.
            len=(totalLength-pos>173) ? 173 : totalLength-pos;
            temp=new byte[len];
            // The array allocated above is replaced by the card's reply.
            temp=readBinary(offset+pos,len);
            bout.write(temp);
            pos+=len;
         }
         while(pos<totalLength);
      }
      catch (IOException e)
      {
         throw new CardException2("Can not Write to byteStream ",e);
      }
      return bout.toByteArray();
   }

   
   /** Bricht die sichere Verbindung ab durch Löschen des Secure-Messaging-Objektes */
   public final void closeSession()
   {
      // After this, requests go out without secure messaging.
      this.session=null;
   }

}
