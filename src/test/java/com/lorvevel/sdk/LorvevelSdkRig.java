/*
 * Wraps the package-private rig so tests in other packages can build, connect and close it, reach
 * its earbud and wait on conditions; every method forwards to the rig unchanged.
 */
package com.lorvevel.sdk;

import java.util.function.BooleanSupplier;

import lorvevel.LorvevelEarbud;

/** Public face of LorvevelRig for tests of the SDK's libraries in other packages. */
public final class LorvevelSdkRig {
    private final LorvevelRig mRig;

    public LorvevelSdkRig(String chipName) {
        mRig = new LorvevelRig(chipName);
    }

    public LorvevelSdkRig connect() {
        mRig.connect();
        return this;
    }

    public LorvevelEarbud earbud() {
        return mRig.earbud;
    }

    public void close() {
        mRig.close();
    }

    public static void await(BooleanSupplier condition) {
        LorvevelRig.await(condition);
    }
}
