package com.belrovel.airplaneotp.totp;

/**
 * Thrown when no code can be made for an account.
 */
public class OtpSourceException extends Exception {

    /**
     * The one use shown names the account in the message, not its secret.
     */
    public OtpSourceException(String message) {
        super(message);
    }
}
