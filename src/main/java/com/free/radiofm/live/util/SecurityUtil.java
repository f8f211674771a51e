/*
 * Offers two encryption schemes. In the AES file round trip, encrypt reads the bundled raw
 * resource and writes it encrypted to datatest/test.txt on external storage, and decrypt(Context)
 * reads that file back as a UTF-8 string. Both take their key from getHashKey, so the key depends
 * on the app's signing certificate. In the DES in-memory path, the decrypt(String, …) overloads
 * delegate to encryptOrDecrypt. It builds a DES key from the password bytes, runs a single doFinal
 * over the whole input and wraps any failure in CryptoException.
 */
package com.free.radiofm.live.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;

import com.free.radiofm.live.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

   /**
    * Returns the Base64 text of the SHA-1 digest of the first signing certificate, or null if the
    * package lookup or digest fails. The 20-byte digest encodes to 28 characters, and DEFAULT
    * flags add a trailing newline, so the 16 bytes taken by callers come from the Base64 text.
    */
   static String getHashKey(Context context) {
        Context appContext = context.getApplicationContext();
        String hashKey = null;
        try {
            Signature signature = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashKey;
    }

    public static void encrypt(Context context) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        // AES takes a 16-byte key: the first 16 bytes of the Base64 hash.
        SecretKeySpec sks = new SecretKeySpec(getHashKey(context).getBytes(), 0, 16, "AES");
        // A bare "AES" transformation uses the provider's default mode and padding;
        // decrypt(Context) requests the same string, so both sides match.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);

        /**Phần data gốc muốn mã hóa*/
        InputStream rawInputStream = context.getResources().openRawResource(R.raw.encryptdata3);

        /**Phần ghi data xuống bộ nhớ bên ngoài*/
        File file = new File(Environment.getExternalStorageDirectory(),
                "datatest");
        // mkdirs also creates missing parents. createNewFile does nothing if test.txt already
        // exists, and FileOutputStream then truncates it.
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(file.getAbsolutePath(), "test.txt");
        file1.createNewFile();
        FileOutputStream fileOutputStream = new FileOutputStream(file1);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                fileOutputStream, cipher);


        /**Phần đọc data gốc viết xuống file đã mã hóa*/
        byte[] buf = new byte[1024];
        int numRead;
        // Copies the data in 1 KB chunks. The cipher stream encrypts as it goes and writes the
        // final padded block when it is closed.
        while ((numRead = rawInputStream.read(buf)) != -1) {
            cipherOutputStream.write(buf, 0, numRead);
        }
        cipherOutputStream.flush();
        cipherOutputStream.close();
        rawInputStream.close();

    }

    /**
     * Reads back the file written by encrypt with the same certificate-derived key. The whole
     * plaintext is gathered in memory before it is decoded as UTF-8.
     */
    public static String decrypt(Context context) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        /**Phần đọc data đã mã hóa ở bộ nhớ bên ngoài*/
        File file1 = new File(Environment.getExternalStorageDirectory(),
                "datatest/" + "test.txt");
        SecretKeySpec sks = new SecretKeySpec(getHashKey(context).getBytes(), 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        FileInputStream fis = new FileInputStream(file1);
        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);


        /**Phần giải mã data sau khi đọc*/
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int numRead;
        // CipherInputStream decrypts as bytes are read, and -1 marks the end of the file.
        while ((numRead = cipherInputStream.read(buf)) != -1) {
            bytes.write(buf, 0, numRead);
        }
        cipherInputStream.close();
        String jsonString = new String(bytes.toByteArray(), "UTF-8");
        cipherInputStream.close();
        return jsonString;
    }


    /**
     * Decrypts a whole stream with a DES key built from password; encryptOrDecrypt closes the
     * stream after a successful doFinal.
     */
    public static byte[] decrypt(String password, InputStream in) throws CryptoException {
        return encryptOrDecrypt(Cipher.DECRYPT_MODE, password, in);
    }

    public static byte[] decrypt(String password, byte[] bytes) throws CryptoException {
        return encryptOrDecrypt(Cipher.DECRYPT_MODE, password, bytes);
    }


    /**
     * mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. DESKeySpec uses only the first 8 bytes
     * of the password and throws InvalidKeyException when there are fewer than 8.
     */
    public static byte[] encryptOrDecrypt(int mode, String password, InputStream data)
            throws CryptoException {
        try {
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, desKey);
            // Precondition: available() reports the whole remaining length and one read fills
            // inBuf, since only the bytes in inBuf reach doFinal.
            byte[] inBuf = new byte[data.available()];
            data.read(inBuf);
            // One doFinal call processes the full input and its padding; in decrypt mode, a wrong
            // key or truncated data typically surfaces as BadPaddingException.
            byte[] output = cipher.doFinal(inBuf);
            data.close();
            return output;
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | InvalidKeySpecException
                | BadPaddingException | IllegalBlockSizeException
                | IOException e) {
            // Every checked failure, including I/O, becomes a single CryptoException with the
            // original cause attached.
            throw new CryptoException("Error encrypting/decrypting file", e);

        }


    }

    /**
     * Same DES setup as the stream overload, but for an array already in memory; there is no I/O
     * here, so IOException is not caught.
     */
    public static byte[] encryptOrDecrypt(int mode, String password, byte[] data)
            throws CryptoException {
        try {
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, desKey);
            return cipher.doFinal(data);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | InvalidKeySpecException
                | BadPaddingException | IllegalBlockSizeException e) {
            throw new CryptoException("Error encrypting/decrypting file", e);

        }
    }
}
