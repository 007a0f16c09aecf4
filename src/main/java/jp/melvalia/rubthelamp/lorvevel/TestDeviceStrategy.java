/*
 * Connection strategy for testing with no scan window or interval, no retries, no offline timeout
 * and a connect timeout of 1000. It also refuses Java serialization.
 */
package jp.melvalia.rubthelamp.lorvevel;

import com.lorvevel.sdk.api.device.ApiStrategy;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TestDeviceStrategy extends ApiStrategy {

    /**
     * Generates a new testing Strategy
     */
    public TestDeviceStrategy() {
        setNextScanWindow(0);
        setNextScanInterval(0);
        setConnectTimeout(1000);
        setMaxRetryOnFail(0);
        setOfflineTimeout(0);
    }

    /**
     * Both hooks throw, so serializing or deserializing an instance fails with
     * NotSerializableException.
     */
    private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
        throw new NotSerializableException("com.lorvevel.earbuds.hearbetter.presenter.TestDeviceStrategy");
    }
    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
        throw new NotSerializableException("com.lorvevel.earbuds.hearbetter.presenter.TestDeviceStrategy");
    }
}
