/*
 * Keeps two queues of byte arrays between a link and its users. Outgoing frames are split into
 * pieces and queued for sending. Incoming bytes are buffered until whole frames can be queued.
 * Consumers read a queue front with the get method and remove it with the pop method, so an item
 * stays queued until it has been handled.
 */
package com.lorvevel.liblinker.transport;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Frames the byte stream of a link. H4 carries RACE frames as they are:
 * [0]=0x05 [1]=type 0x5A..0x5D [2..3]=length LE [4..]=length bytes (race id + payload).
 * TX splits a frame into pieces of at most the link's packet length; RX gathers the stream and
 * cuts it into whole frames, skipping bytes that cannot start a frame.
 */
public abstract class AbstractTransport {
    public enum Type { H4 }

    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected final ConcurrentLinkedQueue<byte[]> mTxPacketQueue = new ConcurrentLinkedQueue<>();
    protected final ConcurrentLinkedQueue<byte[]> mRxPacketQueue = new ConcurrentLinkedQueue<>();

    public static AbstractTransport create(Type type) {
        // Type has only H4, so every call returns a new H4Transport with its own queues and
        // buffer.
        return new H4Transport();
    }

    public abstract Type getType();
    public abstract boolean parseTxDataToPacket(byte[] data, int maxPacketLength);
    public abstract boolean parseRxDataToPacket(byte[] data);
    public abstract void clearRxBuffer();

    public final void setLogger(LorvevelLogger logger) { gLogger = logger; }
    public final int getTxPacketQueueSize() { return mTxPacketQueue.size(); }
    public final byte[] getTxPacketFront() { return mTxPacketQueue.peek(); }
    public final void popTxPacketFront() { mTxPacketQueue.poll(); }
    public final int getRxPacketQueueSize() { return mRxPacketQueue.size(); }
    public final byte[] getRxPacketFront() { return mRxPacketQueue.peek(); }
    public final void popRxPacketFront() { mRxPacketQueue.poll(); }
    public final void clearRxPacketQueue() { mRxPacketQueue.clear(); }

    static final class H4Transport extends AbstractTransport {
        static final byte RACE_CHANNEL = 0x05;
        /**
         * Holds bytes received but not yet cut into frames; the two synchronized methods below
         * guard it.
         */
        private final ByteArrayOutputStream mRxBuffer = new ByteArrayOutputStream();

        @Override
        public Type getType() { return Type.H4; }

        @Override
        public boolean parseTxDataToPacket(byte[] data, int maxPacketLength) {
            // For null or empty data or a non-positive limit, nothing is queued and false is
            // returned.
            if (data == null || data.length == 0 || maxPacketLength <= 0) return false;
            // Pieces are queued in order; for example, 10 bytes with a limit of 4 become pieces of
            // 4, 4 and 2 bytes.
            for (int off = 0; off < data.length; off += maxPacketLength) {
                mTxPacketQueue.add(Arrays.copyOfRange(data, off, Math.min(data.length, off + maxPacketLength)));
            }
            return true;
        }

        @Override
        public synchronized boolean parseRxDataToPacket(byte[] data) {
            mRxBuffer.write(data, 0, data.length);
            byte[] buf = mRxBuffer.toByteArray();
            int pos = 0;
            // A header takes four bytes, so with fewer left the loop waits for more data.
            while (buf.length - pos >= 4) {
                int type = buf[pos + 1] & 0xFF;
                // A byte that cannot start a header is dropped one at a time, until a 0x05
                // followed by a type in 0x5A..0x5D is found.
                if (buf[pos] != RACE_CHANNEL || type < 0x5A || type > 0x5D) {
                    pos++;
                    continue;
                }
                // The length is little-endian and counts the bytes after the 4-byte header; for
                // example, 02 00 gives 2, so the frame is 6 bytes.
                int len = (buf[pos + 2] & 0xFF) | ((buf[pos + 3] & 0xFF) << 8);
                // An incomplete frame stays in the buffer, header included, for the next call.
                if (buf.length - pos < 4 + len) break;
                mRxPacketQueue.add(Arrays.copyOfRange(buf, pos, pos + 4 + len));
                pos += 4 + len;
            }
            // Only the unconsumed tail is kept. For example, input 00 05 5B 02 00 AA BB 05 drops
            // 00, queues the 6-byte frame and keeps the lone 05.
            mRxBuffer.reset();
            mRxBuffer.write(buf, pos, buf.length - pos);
            // Always returns true.
            return true;
        }

        @Override
        public synchronized void clearRxBuffer() {
            // Drops a partial frame; frames already queued stay until clearRxPacketQueue.
            mRxBuffer.reset();
        }
    }
}
