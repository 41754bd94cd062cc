/*
 * A checked exception carrying only a message; Sha1Hasher.hashSha1 declares it.
 */
package com.obreza.youyuan.utility;

public class EncryptionException extends Exception {

    public EncryptionException(String message) {
        super(message);
    }
}
