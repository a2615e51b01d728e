/*
 * Provides the RSA and AES helpers used during sign-in. generateKeys creates an RSA key pair once
 * and keeps both halves in stored preferences. decryptWithRSA rebuilds the private key from those
 * preferences on every call, so generateKeys must have run before any decryption. encryptWithAES
 * draws its key from a native library that is loaded when the class is first used.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {


    /**
     * Makes a new 2048-bit pair only when either stored half is missing. Both halves are then
     * overwritten together, so the stored public and private keys always belong to the same pair.
     * Keys are stored as unwrapped, URL-safe Base64 of their standard encodings: X.509 for the
     * public key and PKCS#8 for the private key.
     */
    static void generateKeys(Context context) throws Exception{

        if(PrefHelper.getFromStoredPref(context, "publickey") == null || PrefHelper.getFromStoredPref(context, "privatekey") == null) {
            String publicKeyString, privateKeyString;
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            KeyPair keyPair = keyGen.generateKeyPair();
            publicKeyString = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE);
            privateKeyString = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE);

            PrefHelper.setIntoStoredPref(context, "publickey", publicKeyString);
            PrefHelper.setIntoStoredPref(context, "privatekey", privateKeyString);
        }
    }

    /**
     * The private key is decoded with the same URL-safe flags it was stored with. The cipher text
     * is decoded with the standard Base64 alphabet instead. If no private key is stored, or either
     * input is malformed, the call throws and nothing is returned.
     */
    static String decryptWithRSA(Context context, String s64Cipher) throws Exception{

        String dataMsg;

        PrivateKey privateKey = null;
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec pkcs8PrivateKeySpec = new PKCS8EncodedKeySpec(Base64.decode(PrefHelper.getFromStoredPref(context, "privatekey"), Base64.NO_WRAP | Base64.URL_SAFE));
        privateKey = keyFactory.generatePrivate(pkcs8PrivateKeySpec);

        // The "BC" provider must be registered. When it is not, Security.getProvider returns null
        // and Cipher.getInstance rejects the null provider.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", Security.getProvider("BC"));
        c.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decodedVal = Base64.decode(s64Cipher, Base64.NO_WRAP);

        // The plaintext bytes are turned into a String with the platform default charset.
        dataMsg = new String(c.doFinal(decodedVal));

        return dataMsg;
    }

    static {
        // Runs once, when the class is first used. If the library cannot be loaded, class
        // initialisation fails and no method here can be called.
        System.loadLibrary("native-clientportal-lib");
    }

    private static native String getkey();

    static void setCipherKey(String cipherkey){

    }

    /**
     * The key is built from the bytes of the native getkey() string, so it must be 16, 24 or 32
     * bytes long. The IV is the first 16 characters of the configured client ID. A shorter or null
     * client ID, a bad key length or any cipher error is logged, and the method returns null. On
     * success it returns the cipher text as unwrapped, URL-safe Base64.
     */
    public static String encryptWithAES(String Data, Context context) {
        String encryptedData = null;
        SecretKeySpec secretKey = null;
        Cipher aesCipher;
        byte[] byteCipherText;
        try {
            secretKey = new SecretKeySpec(getkey().getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(IAMClientSDKImpl.getInstance(context).getClientID().substring(0,16).getBytes());
            aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
            // StandardCharsets exists only from KitKat on. Both branches produce the same UTF-8
            // bytes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                byteCipherText = aesCipher.doFinal(Data.getBytes(StandardCharsets.UTF_8));
            } else {
                byteCipherText = aesCipher.doFinal(Data.getBytes(Charset.forName("UTF-8")));
            }

            encryptedData = Base64.encodeToString(byteCipherText, Base64.NO_WRAP | Base64.URL_SAFE);
        }
        catch (Exception e) {
            Log.e("CryptoUtil", "AES encryption failed", e);
            return null;
        }
        return encryptedData;
    }
}
