/*
 * The two outcomes a request can report: a timeout, or completion with a success flag.
 */
package jp.melvalia.rubthelamp.galvozo;

/**
 * Standalone callback reporting a timeout or a completion outcome for one request.
 */
public interface RequestOutcomeCallback {

    void onTimeout();

    void onComplete(boolean success);
}
