/*
 * Shared base for the QTIL requests. Each subclass gives a plugin getter and the error for when
 * the plugin is missing, and writes only run(context, plugin). The final run looks the plugin up,
 * calls it and then ends the request.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

import java.util.function.Function;

/**
 * A request that runs on one QTIL plugin and completes once it has asked the plugin; the device's
 * answer comes through the plugin's publisher. Without that plugin (no device connected, or a
 * device without the feature) it ends in onError with the given error.
 */
abstract class PluginRequest<P, E> extends Request<Void, Void, E> {

    /**
     * The getter is applied to the QTILManager when the request runs, so whether the plugin is
     * present is judged at run time, not when the request is built.
     */
    private final Function<QTILManager, P> plugin;
    private final E missingPlugin;

    PluginRequest(RequestListener<Void, Void, E> listener, Function<QTILManager, P> plugin, E missingPlugin) {
        super(listener);
        this.plugin = plugin;
        this.missingPlugin = missingPlugin;
    }

    @Override
    public final void run(Context context) {
        P current = plugin.apply(GaiaClientService.getQtilManager());
        // A null plugin ends the request with missingPlugin, which is itself null for the Void
        // error types.
        if (current == null) {
            onError(missingPlugin);
            return;
        }
        run(context, current);
        // Completion only means the plugin was asked, since run(context, plugin) returns before
        // any answer.
        onComplete(null);
    }

    protected abstract void run(Context context, P plugin);

    @Override
    protected void onEnd() {
        // nothing to release
    }
}
