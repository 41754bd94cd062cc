/*
 * Lazily created singleton that hashes text. hashSha1 encodes the string as UTF-8, digests it with
 * the standard "SHA" MessageDigest (SHA-1) and returns the bytes in the hex form made by
 * HexEncoder. Both lookup failures are rethrown as EncryptionException carrying only the original
 * exception's message.
 */
package com.obreza.youyuan.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Hasher
{

    private static Sha1Hasher instance;

    private Sha1Hasher(){}

    public static synchronized Sha1Hasher getInstance()
    {
        if(instance == null)
            return instance = new Sha1Hasher();
        else
            return instance;
    }

    /**
     * Synchronized on the single instance, so concurrent callers hash one at a time, and a fresh
     * MessageDigest is made on every call, so no digest state carries over between calls. A null s
     * throws NullPointerException at getBytes.
     */
    public final synchronized String hashSha1(String s)
        throws EncryptionException
    {
        MessageDigest messagedigest;
        try
        {
            messagedigest = MessageDigest.getInstance("SHA");
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            throw new EncryptionException(nosuchalgorithmexception.getMessage());
        }
        try
        {
            messagedigest.update(s.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            throw new EncryptionException(unsupportedencodingexception.getMessage());
        }
        return HexEncoder.encode(messagedigest.digest());
    }
}
