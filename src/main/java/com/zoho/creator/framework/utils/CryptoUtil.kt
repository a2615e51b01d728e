package com.zoho.creator.framework.utils

import java.math.BigInteger
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher

object CryptoUtil {

    private val upperCaseHexArray: CharArray by lazy {
        "0123456789ABCDEF".toCharArray()
    }

    private val lowerCaseHexArray: CharArray by lazy {
        "0123456789abcdef".toCharArray()
    }

    /**
     * To generate RSA public key
     * @param modulus Modulus as biginteger instance
     * @param exponent Public exponent as biginteger instance
     * @return [PublicKey] instance, or null if it could not be generated
     */
    fun generateRSAPublicKey(modulus: BigInteger, exponent: BigInteger): PublicKey? {
        return try {
            val keyFactory = KeyFactory.getInstance("RSA")
            val keySpecFromModulusAndExponent = RSAPublicKeySpec(modulus,exponent)
            keyFactory.generatePublic(keySpecFromModulusAndExponent)
        }
        catch (ex: Exception) {
            null
        }
    }

    /**
     * To get encrypted bytes from a byte-array
     * @param original Byte-array to encrypt
     * @param key [PublicKey] instance that used to encrypt the byte-array
     * @return Encrypted byte array, or null if encryption failed
     */
    fun getRSAEncryptedBytes(original: ByteArray, key: PublicKey): ByteArray? {
        return try {
            // With PKCS#1 padding the input can be at most the modulus size minus 11 bytes. For a
            // 2048-bit key that is 245 bytes. Longer input makes doFinal throw, and the method
            // then returns null.
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE,key)
            cipher.doFinal(original)
        }catch (ex: Exception){
            null
        }
    }

    /**
     * To get RSA encrypted string
     * @param value String to encrypt
     * @param modulus Modulus as base 16 string
     * @param publicExponent Public exponent as base 16 string
     * @return Encrypted hex string
     */
    fun getRSAEncryptedString(value: String, modulus: String, publicExponent: String): String? {
        // An empty string is returned unchanged, not encrypted.
        if(value.isEmpty()) return value
        // Non-hex input throws NumberFormatException here; nothing in this method catches it.
        val intModulus = BigInteger(modulus,16)
        val intPublicExponent = BigInteger(publicExponent, 16)
        // To generate public key using modulus and public exponent
        val publicKey = generateRSAPublicKey(intModulus,intPublicExponent)
        if (publicKey != null) {
            // To get byte array of string value
            val bytes = value.toByteArray()
            val encBytes = getRSAEncryptedBytes(bytes,publicKey)
            if(encBytes != null){
                // The result is lowercase hex with two characters per byte. Bytes 0x0A and 0xFF
                // become "0aff".
                return encodeBytesToHex(encBytes, false, ByteOrder.BIG_ENDIAN)
            }
        }
        return null
    }

    private fun encodeBytesToHex(bytes: ByteArray, isUpperCase: Boolean, endian: ByteOrder): String{
        val hexChars = CharArray(bytes.size * 2)
        val hexArray = if (isUpperCase) upperCaseHexArray else lowerCaseHexArray
        for (index in bytes.indices) {
            val octet : Int
            if ( endian === ByteOrder.BIG_ENDIAN )
            {
                // Masking with 0xFF stops sign extension. Byte -1 becomes 255, so the shifts below
                // index 0..15 instead of going negative.
                octet = bytes[index].toInt() and 0xFF
            }
            else
            {
                // Little-endian reads the bytes from the end, so the hex digits come out in
                // reverse byte order.
                octet = bytes[bytes.size - index - 1].toInt() and 0xFF
            }
            hexChars[index * 2] = hexArray[octet ushr 4]
            hexChars[index * 2 + 1] = hexArray[octet and 0x0F]
        }
        return String(hexChars)
    }
}
