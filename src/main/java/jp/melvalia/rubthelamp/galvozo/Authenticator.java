/*
 * Contract for a handshake that produces, checks and tracks authentication data.
 */
package jp.melvalia.rubthelamp.galvozo;

public interface Authenticator {
    byte[] getAuthData();

    boolean handleAuthData(byte[] data);

    boolean isAuthPassed();

    void reset();
}
