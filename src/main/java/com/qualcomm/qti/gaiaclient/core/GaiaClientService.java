/*
 * Keeps one process-wide set of managers in static finals created when the class loads, plus a
 * flag that tells whether the GAIA manager has been prepared. prepare and release are synchronized
 * and do nothing when the flag already has the target value. The managers are never recreated, so
 * a prepare after release reuses the same instances, and the getters return them whether or not
 * prepare has run.
 */
package com.qualcomm.qti.gaiaclient.core;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.bluetooth.RfcommTransport;
import com.qualcomm.qti.gaiaclient.core.gaia.GaiaManager;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;

/**
 * Entry of the GAIA client: prepare before use and release when done. It holds the request
 * manager, the publication manager, the GAIA manager (link, sender, vendors) and the QTIL plugin
 * manager.
 */
public final class GaiaClientService {

    private static final PublicationManager PUBLICATION_MANAGER = new PublicationManager();
    private static final RequestManager REQUEST_MANAGER = new RequestManager();
    private static final GaiaManager GAIA_MANAGER = new GaiaManager();
    private static boolean prepared;

    private GaiaClientService() {
    }

    public static synchronized void prepare(Context context) {
        if (!prepared) {
            prepared = true;
            // The application context is passed on instead of the caller's, so the managers hold a
            // context that is not tied to a single Activity.
            GAIA_MANAGER.prepare(context.getApplicationContext(), PUBLICATION_MANAGER);
        }
    }

    public static synchronized void release(Context context) {
        if (prepared) {
            prepared = false;
            // Pending requests are cleared before the GAIA manager is released.
            REQUEST_MANAGER.clear();
            GAIA_MANAGER.release(PUBLICATION_MANAGER);
        }
    }

    public static RequestManager getRequestManager() {
        return REQUEST_MANAGER;
    }

    public static PublicationManager getPublicationManager() {
        return PUBLICATION_MANAGER;
    }

    public static GaiaManager getGaiaManager() {
        return GAIA_MANAGER;
    }

    public static QTILManager getQtilManager() {
        return GAIA_MANAGER.getQtilManager();
    }

    public static RfcommTransport getTransport() {
        return GAIA_MANAGER.getTransport();
    }
}
