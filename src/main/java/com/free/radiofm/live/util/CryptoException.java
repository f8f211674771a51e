/*
 * Checked exception that wraps failures from the DES encrypt/decrypt helpers.
 */
package com.free.radiofm.live.util;

public class CryptoException extends Exception
{

    public CryptoException() {}

    public CryptoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
