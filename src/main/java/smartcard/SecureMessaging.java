package smartcard;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Klasse zur Verschlüsselung und Geheimhaltung der Datenübertragung */
public final class SecureMessaging
{
    /** Zählt die Übertragenen Datensegmente */
    private SendSequenceCounter sendCounter;
    /** Objekt für die Verschlüsselung mit dem ersten Schlüsselteil */
    private Cipher encryptCipher;
    /** Objekt für die Entschlüsselung mit dem zweiten Schlüsselteil */
    private Cipher decryptCipher;
    /** Wird auf 'wahr' gesetzt, wenn die Verbindung ungültig ist */
    private boolean invalid;

    /**
     * Konstruktor
     *
     * @param sk
     *            16 Byte geheimer Schlüssel
     * @param ssc
     *            8 Byte Startwert für den Sequenzzähler
     * @throws CardException2 Fehler beim Initialisieren des Sequenzzählers
     */
    public SecureMessaging(byte[] sk, byte[] ssc) throws
        NoSuchAlgorithmException,
        NoSuchPaddingException,
        InvalidKeyException,
        InvalidAlgorithmParameterException,
        CardException2
    {
        // Zero IV is used; chaining starts from the encrypted counter block.
        byte[] initialVector = new byte[] { 0,0,0,0,0,0,0,0 };
        IvParameterSpec iv = new IvParameterSpec(initialVector);
        byte[] desKeyMacA=new byte[8];
        byte[] desKeyMacB=new byte[8];

        System.arraycopy(sk, 0, desKeyMacA, 0, 8);
        System.arraycopy(sk, 8, desKeyMacB, 0, 8);

        // The first 8 key bytes encrypt and the last 8 decrypt. Single DES runs over the chain,
        // then the result is decrypted with B and encrypted with A.
        Key kA = new SecretKeySpec(desKeyMacA,"DES");
        Key kB = new SecretKeySpec(desKeyMacB,"DES");
        this.encryptCipher = Cipher.getInstance("DES/CBC/NoPadding");
        this.decryptCipher = Cipher.getInstance("DES/CBC/NoPadding");

        encryptCipher.init(Cipher.ENCRYPT_MODE,kA,iv);
        decryptCipher.init(Cipher.DECRYPT_MODE,kB,iv);

        this.sendCounter= new SendSequenceCounter(ssc);
        this.invalid=false;
    }

    /**
     * Berechnet den MAC zu einem Datenarray
     *
     * @param data
     *            Daten
     * @return CHECKSUM
     * @throws CardException2 Datenlänge ist kein Vielfaches von 8
     * @throws BadPaddingException Muss geworfen werden
     * @throws IllegalBlockSizeException Muss geworfen werden
     */
    public final byte[] computeMac(byte[] data) throws
        CardException2,
        IllegalBlockSizeException,
        BadPaddingException
    {
        int pos=0;
        byte[] y=null;
        byte[] mac=new byte[4];

        // Input must already be padded to a multiple of 8; null or any other length throws.
        if((data!=null) && (data.length%8==0))
        {
            // The counter is advanced before use, so each MAC takes a fresh value and both ends
            // must stay in step.
            y=this.encryptCipher.doFinal(this.sendCounter.next());

            while(pos<data.length)
            {
                for(int i=0;i<y.length;i++) y[i]^=data[pos++];
                y=this.encryptCipher.doFinal(y);
            }
            y=this.decryptCipher.doFinal(y);
            y=this.encryptCipher.doFinal(y);

            // Only the first 4 bytes form the MAC.
            System.arraycopy(y, 0, mac, 0, 4);
        }
        else
            throw new CardException2("IllegalDatalength for MAC Calculation");

        return mac;
    }

    /** Macht die Session ungültig */
    public final void invalidate()
    {
        // This only sets the flag; computeMac does not check it.
        this.invalid=true;
    }

    /** Testet, ob diese Session ungültig ist */
    public final boolean isInvalid()
    {
        return this.invalid;
    }
}
