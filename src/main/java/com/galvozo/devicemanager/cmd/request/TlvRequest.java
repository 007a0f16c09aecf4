/*
 * Base for requests whose payload is a run of type-length-value records. A subclass supplies a map
 * from type byte to value through getTlvObjectMap and then calls generatePayload. That method
 * converts each value to bytes, keeps the byte map in tlvDataMap and stores the encoded records in
 * preGeneratedPayload. Both fields stay null until generatePayload runs.
 */
package com.galvozo.devicemanager.cmd.request;

import com.galvozo.devicemanager.cmd.Request;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class TlvRequest extends Request {

    protected byte[] preGeneratedPayload;
    private Map<Byte, byte[]> tlvDataMap;

    public TlvRequest(byte command) {
        super(command);
    }

    public Map<Byte, byte[]> getTlvDataMap() {
        return tlvDataMap;
    }

    protected byte[] getPreGeneratedPayload() {
        return preGeneratedPayload;
    }

    protected abstract Map<Byte, Object> getTlvObjectMap();

    /**
     * A Byte becomes one byte and a Boolean becomes 1 or 0. A byte[] is used as is, and any other
     * type yields null.
     */
    protected byte[] objectToByteArray(Object obj) {
        byte[] res = null;
        if (obj instanceof Byte) {
            res = new byte[] { ((Byte) obj).byteValue() };
        } else if (obj instanceof Boolean) {
            res = new byte[] { (byte) (((Boolean) obj) ? 1 : 0) };
        } else if (obj instanceof byte[]) {
            res = (byte[]) obj;
        }
        return res;
    }

    protected void generatePayload() {
        Map<Byte, Object> tlvObjectMap = getTlvObjectMap();
        tlvDataMap = tlvObjectMap.entrySet().stream()
            .collect(HashMap::new, (map, entry) -> {
                Object obj = entry.getValue();
                // Null values and values of unsupported types are dropped, so their type bytes
                // never appear in the payload.
                if (obj != null) {
                    byte[] data = objectToByteArray(entry.getValue());
                    if (data != null) {
                        map.put(entry.getKey(), data);
                    }
                }
            }, HashMap::putAll);
        preGeneratedPayload = generateTlvData(tlvDataMap);
    }

    /**
     * Each record is the type byte, one length byte, then the value; for example, key 2 with value
     * {7, 8} writes 02 02 07 08. Records follow HashMap iteration order, not the order the
     * subclass built them in.
     */
    protected byte[] generateTlvData(Map<Byte, byte[]> map) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        map.forEach((k, v) -> {
            bos.write(k);
            bos.write(v.length);
            bos.write(v, 0, v.length);
        });
        return bos.toByteArray();
    }

    protected byte[] emptyByteArray() {
        return new byte[0];
    }
}
