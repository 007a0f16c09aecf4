/*
 * An authenticator that does nothing: it offers no data and rejects any incoming data, yet always
 * reports authentication as passed.
 */
package jp.melvalia.rubthelamp.galvozo;

public final class NullAuthenticator implements Authenticator {

    @Override
    public byte[] getAuthData() {
        return null;
    }

    @Override
    public boolean handleAuthData(byte[] data) {
        return false;
    }

    @Override
    public boolean isAuthPassed() {
        return true;
    }

    @Override
    public void reset() {
    }
}
