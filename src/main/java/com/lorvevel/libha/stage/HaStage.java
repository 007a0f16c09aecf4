package com.lorvevel.libha.stage;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libha.LorvevelHaListenerMgr;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The task scheduler for HA module.
 */
public class HaStage implements ILorvevelHaStage, TxScheduler.ITxScheduledData {
    /**
     * Simple name of the class.
     */
    protected String TAG = "AirohaHaStage158x";

    /**
     * Instance for Lorvevel log system module.
     */
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Flag indicates the stage was stopped or not.
     */
    private boolean mIsStopped = false;

    /**
     * Instance for Lorvevel HA callback module.
     */
    public LorvevelHaListenerMgr gLorvevelHaListenerMgr;

    /**
     * Flag indicates any error occurred or not.
     */
    protected boolean mIsErrorOccurred = false;

    /**
     * Flag indicates should stop executing when any part in the stage has error or not.
     */
    protected boolean mFlagStopWhenFail = false;

    /**
     * Maximum of retry count.
     */
    protected int mMaxRetry = 0;

    /**
     * Current retry count.
     */
    protected int mRetryCount = 0;

    /**
     * The response status code from the peer device.
     */
    protected byte mStatusCode = -1;

    /**
     * Race Id.
     */
    protected int mRaceId = 0;

    /**
     * Race response type.
     */
    protected byte mRaceRespType = RacePacket.TYPE_RESPONSE;

    /**
     * Packet queue initialize tasks size.
     */
    private int mInitQueueSize = 0;

    /**
     * Number of completed tasks.
     */
    private int mCompletedTaskCount = 0;

    /**
     * Error reason during executing the stage.
     */
    protected String mStrErrorReason = "Unknown";

    /**
     * Instance for HA module.
     */
    protected LorvevelHaMgr mHaiMgr;

    /**
     * Priority of this stage. This is for {@link TxScheduler} to determine priority of this stage in {@link TxScheduler}.
     */
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;

    /**
     * Flag indicates the stage is waiting for the peer's response or not.
     */
    private boolean mIsWaitingResp = false;

    /**
     * Flag indicates this stage is customized stage or not.
     */
    protected boolean mIsCustomizedStage = false;

    /**
     * Flag indicates the stage will likely receive RELAY_RESP or not.
     */
    protected boolean mIsRelay = false;

    /**
     * Race ID of RELAY_PASS.
     */
    protected int mRelayRaceId = 3329;

    /**
     * The race response type of RELAY_PASS.
     */
    protected  byte mRelayRaceRespType = RacePacket.TYPE_INDICATION;

    /**
     * Number of cmd packets polled at once when the stage starts.
     */
    private static int PRE_POLL_SIZE = 4;

    /**
     * Delay time before each poll in {@link #pollCmdQueue()}.
     */
    private static int DELAY_POLL_TIME = 0;

    /**
     * Queue of cmd packets.
     */
    protected Queue<RacePacket> mCmdPacketQueue;

    /**
     * Map of cmd packets.
     */
    protected Map<String, RacePacket> mCmdPacketMap;

    /**
     * Flag indicates whether RespSuccess occurs.
     */
    protected volatile boolean mIsRespSuccess;

    /**
     * Create HA stage.
     *
     * @param haiMgr Instance of the HA Manager for scheduling all stages.
     */
    public HaStage(LorvevelHaMgr haiMgr) {
        this.gLorvevelHaListenerMgr = haiMgr.gLorvevelHaListenerMgr;
        this.mHaiMgr = haiMgr;
        this.mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        this.mCmdPacketMap = new LinkedHashMap<String, RacePacket>();
        this.mRaceRespType = RacePacket.TYPE_RESPONSE;
        this.TAG = this.getClass().getSimpleName();
    }

    /**
     * Place command to map. Implements this function to custom your command.
     *
     * @param cmd The race packet needs to be placed.
     */
    protected void placeCmd(RacePacket cmd) {}

    /**
     * Place command to map with index. Implements this function to custom your command.
     *
     * @param cmd The race packet needs to be placed.
     * @param idx Index of the mapping.
     */
    protected void placeCmd(RacePacket cmd, final String idx){}

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    @Override
    public final boolean isStopWhenFail() { return mFlagStopWhenFail; }

    public static int getPrePollSize() {
        // Static, so a change affects every stage instance.
        return PRE_POLL_SIZE;
    }

    /**
     * Set size of {@link #prePoolCmdQueue()} to change the number of prepolling cmd packets.
     *
     * @param prePollSize The size of the pre poll.
     */
    public static void setPrePollSize(int prePollSize) {
        // Shared by all stages; a value of zero or less makes prePoolCmdQueue send nothing when
        // two or more packets are queued.
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    /**
     * Set time of {@link #pollCmdQueue()} to change the response pooling time.
     *
     * @param delayTime The time of the delay pool.
     */
    public static void setDelayPollTime(int delayTime) {
        // The sleep runs on the calling thread before each send; zero or less disables it.
        DELAY_POLL_TIME = delayTime;
    }

    /**
     * The executing method of stage scheduler.
     * In this method, all cmd packets should be generated and schedulable.
     */
    protected void genRacePackets() {}

    /**
     * Generate Read NVDM key packet.
     *
     * @param nvKey The NV Key in byte array.
     * @return Race packet which is wrapped with the {@code nvKey}.
     */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        // Define the RACE command
        final byte race_query = (byte)0x5A;
        final short race_id = 2560;
        mRaceId = race_id;
        mRaceRespType = RacePacket.TYPE_RESPONSE;
        final short DEFAULT_DATA_LENGTH = 1000;

        RacePacket racePacket = new RacePacket((byte) 0, race_query, mRaceId);

        // common payload part
        byte[] dataLen = Converter.shortToBytes(DEFAULT_DATA_LENGTH);
        byte[] byteCmd = new byte[4];
        byteCmd[0] = nvKey[0];
        byteCmd[1] = nvKey[1];
        byteCmd[2] = dataLen[0];
        byteCmd[3] = dataLen[1];

        // Set payload
        racePacket.setPayload(byteCmd);

        return racePacket;
    }

    /**
     * Start the stage scheduler.
     */
    @Override
    public final void start() {
        // A stopped stage never generates packets, so start after stop does nothing.
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }

        // Prepare all race packets to be sent to the partner(s).
        genRacePackets();

        // Captured before any poll so the total stays the full generated count.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG,"mInitQueueSize: " + mInitQueueSize);

        // Only requests sends here; the scheduler later pulls each packet through getData.
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        // Log
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());

        if (mCmdPacketQueue.size() != 0) {
            // Add delay time between pools.
            if (DELAY_POLL_TIME > 0) {
                // Blocks the current thread, which is the main thread when reached through
                // doRetry.
                SystemClock.sleep(DELAY_POLL_TIME);
            }
            poolCmdToSend();
        }
    }

    @Override
    public final void prePoolCmdQueue() {
        if (mCmdPacketQueue.size() != 0) {
            // With two or more packets it requests PRE_POLL_SIZE sends regardless of queue size;
            // extra requests make getData return null.
            if (mCmdPacketQueue.size() >= 2) {
                gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
                for (int i = 0; i < getPrePollSize(); i++) {
                    poolCmdToSend();
                }
            } else {
                poolCmdToSend();
            }
        }
    }

    /**
     * Send cmd packet to scheduler for sending to the partner(s).
     */
    private void poolCmdToSend(){
        gLogger.d(TAG,"pollCmdQueue: sendToScheduler");
        //Pool TxScheduler for the request from this to send packet
        mHaiMgr.getHost().sendToScheduler(this);
    }

    /**
     * Handles the response from the peer.
     *
     * @param raceId The RACE ID of the packet.
     * @param rx Payload from {@code raceId}.
     * @param type The RACE type of the packet.
     * @see RacePacket
     */
    @Override
    public final void handleResp(int raceId, byte[] rx, int type) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(rx));

        // Responses for other IDs or types are ignored and leave the status and success flag
        // unchanged.
        if (raceId != mRaceId)
            return;

        if (type != mRaceRespType)
            return;

        byte[] packet = rx;

        mIsRespSuccess = false;

        // Get status code
        if (mIsRelay) {
            // In relay mode the inner packet is unwrapped and must carry the relayed ID and type,
            // not the outer RELAY_PASS ones.
            packet = RelayRespExtracter.extractRelayRespPacket(packet);

            int tmpRaceType = RelayRespExtracter.extractRaceType(packet);
            int tmpRaceId = RelayRespExtracter.extractRaceId(packet);

            if (tmpRaceType != mRelayRaceRespType || tmpRaceId != mRelayRaceId)
                return;

            // Continue with the relayed packet's id and type
            raceId = tmpRaceId;
            type = tmpRaceType;

            mStatusCode = RelayRespExtracter.extractStatus(tmpRaceId, packet);

        } else {
            // These two IDs carry their status byte two positions later than other responses.
            if (raceId == 2304 || raceId == 2305) {
                mStatusCode = packet[8];
            } else {
                mStatusCode = packet[6];
            }
        }

        // Subclasses run before the status check below and may overwrite mStatusCode, which then
        // decides success and the completed count.
        parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, type);

        if (mStatusCode == 0) {
            mIsRespSuccess = true;
            mCompletedTaskCount++;
        } else {
            mIsRespSuccess = false;
        }

        gLogger.d(TAG, "mStatusCode =" + mStatusCode);
        gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
    }

    /**
     * Parse the response packet from the {@link #handleResp(int, byte[], int)} for further processing.
     *
     * @param raceId The RACE ID of the packet.
     * @param payloadData Response packet.
     * @param statusCode Response packet's status code.
     * @param type The RACE type of the packet.
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payloadData, byte statusCode, int type) {}

    /**
     * Indicates whether all cmd packets in the map have been sent successfully.
     *
     * @return true:completed, false: not completed yet.
     */
    @Override
    public final boolean isCompleted() {
        // An empty map counts as completed.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates whether the cmd packet queue is empty.
     *
     * @return true: empty, false: not empty.
     */
    @Override
    public final boolean isCmdQueueEmpty() { return mCmdPacketQueue.isEmpty(); }

    /**
     * Indicates whether any cmd packet reach the retry limit or not for retrying.
     *
     * @return true: retry limit, false: not retry limit yet.
     */
    @Override
    public final boolean isRetryUpToLimit() {
        // Rebuilds the queue from the map, so only packets still NotSend are resent, each with its
        // retry counter bumped.
        mCmdPacketQueue.clear();

        for (RacePacket packet : mCmdPacketMap.values()) {
            // One packet at its limit ends the check at once, leaving later packets unqueued.
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            }

            if (packet.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                packet.increaseRetryCounter();
                mCmdPacketQueue.offer(packet);
            }
        }
        return false;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    /**
     * Check the response's {@code HeraderRaceId} and {@code RacePktType} is matched with the sent packet from this package.
     *
     * @param payloadRaceId Race ID in payload's header.
     * @param rawRaceType The race type from the RawData.
     * @param payload The payload which contains Race header and surfing data.
     * @return Matched: true, Or false.
     */
    @Override
    public final boolean isExpectedResp(int payloadRaceId, int rawRaceType, byte[] payload) {
        try {
            if (mIsRelay) {
                // Shorter payloads cannot hold a relay wrapper and are rejected before extraction.
                if (payload.length < 9) return false;

                byte[] packet = RelayRespExtracter.extractRelayRespPacket(payload);
                byte tmpRaceType = RelayRespExtracter.extractRaceType(packet);
                int tmpRaceId = RelayRespExtracter.extractRaceId(packet);

                return tmpRaceType == mRelayRaceRespType && tmpRaceId == mRelayRaceId;
            } else {
                return rawRaceType == mRaceRespType && payloadRaceId == mRaceId;
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
        return false;
    }

    /**
     * Check whether cmd response packet return success. (Status code is SUCCESS)
     *
     * @return true: response success, false: response not success yet.
     */
    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    /**
     * Gets the status code.
     *
     * @return The status code.
     */
    @Override
    public final byte getStatus() {
        return mStatusCode;
    }

    /**
     * Ask the stage scheduler to stop.
     */
    @Override
    public final void stop() {
        // Clears pending packets so getData returns null afterwards; packets already in the map
        // are kept.
        if (mCmdPacketQueue != null) {
            mCmdPacketQueue.clear();
        }
        mIsStopped = true;
    }

    /**
     * Indicate this stage scheduler stopped or not.
     *
     * @return false: if stop() isn't called yet. true: if stop() has been called.
     */
    @Override
    public final boolean isStopped() { return mIsStopped; }

    /**
     * Get total task count in the stage.
     *
     * @return The count of initial queue size.
     */
    @Override
    public final int getTotalTaskCount() { return mInitQueueSize; }

    /**
     * Get number of completed task in the stage.
     *
     * @return The completed task count.
     */
    @Override
    public final int getCompletedTaskCount() { return mCompletedTaskCount; }

    /**
     * Indicate whether error occurs or not.
     *
     * @return If error occurs, return true, Or return false.
     */
    @Override
    public final boolean isErrorOccurred() { return mIsErrorOccurred; }

    /**
     * Get the reason of the error.
     *
     * @return The message of the reason.
     */
    @Override
    public final String getErrorReason() { return mStrErrorReason; }

    /**
     * Get this simple name of class.
     *
     * @return The name String.
     */
    @Override
    public final String getSimpleName() { return TAG; }

    /**
     * Do the retry job when error occurs.
     *
     * @return If retry job succeeds, return true, Or return false.
     */
    @Override
    public final boolean doRetry() {
        boolean success = true;
        // Pre-increment: with mMaxRetry 0 the first call already fails.
        if (++mRetryCount > mMaxRetry) {
            success = false;
        } else {
            // Regenerates only when the queue is empty; subclasses also put the new packet into
            // the map under the same key, replacing the old one.
            if(isCmdQueueEmpty()) {
                // Prepare all race packet to be sent
                genRacePackets();
            }
            gLogger.d(TAG, "start to retry");
            // It make sure that pollCmdQueue() is executed in main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pollCmdQueue();
                }
            });
        }
        return success;
    }

    /**
     * Check HA is waiting for the stage task completes or not.
     *
     * @return true: it's waiting, false: nothing need to wait.
     */
    @Override
    public final boolean isWaitingResp() { return mIsWaitingResp; }

    /**
     * Wrap the {@code raceCmd} with Race Cmd Relay Pass packet.
     *
     * @param raceCmd Race packet.
     * @return Wrapped race packet.
     */
    protected final RacePacket createWrappedRelayPacket(RacePacket raceCmd) {
        RacePacket wrappedCmd;

        // Without a known peer destination, a default Dst of type 6 and id -1 is used.
        if (mHaiMgr.getAwsPeerDst() != null)
            wrappedCmd = new RaceCmdRelayPass(mHaiMgr.getAwsPeerDst(), raceCmd);
        else {
            Dst defaultDst = new Dst();
            defaultDst.Type = 6;
            defaultDst.Id = -1;
            wrappedCmd = new RaceCmdRelayPass(defaultDst, raceCmd);
        }

        return wrappedCmd;
    }

    /**
     * Gets the packet instance's inner packet data. If cmd map has more than one cmd packet, the
     * data will be from {@link #mCmdPacketQueue} in FIFO sequence.
     *
     * @return The packet data. null: if all data of mCmdPacketQueue is packet out and no more cmd packet.
     */
    @Override
    public final byte[] getData() {
        gLogger.d(TAG,"getData()");

        RacePacket cmd = mCmdPacketQueue.poll();

        if (cmd != null) {
            // Only packets that need a response set the waiting flag and start the manager's
            // response timer.
            if (cmd.isNeedResp()) {
                mIsWaitingResp = true;
                mHaiMgr.startRspTimer();
            }
            return cmd.getRaw();
        } else {
            gLogger.d(TAG,"getData(): cmd is null");
            return null;
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    /**
     * Gets the key for occupying the packet sending part by this scheduler.
     *
     * @return The Key of Locker
     */
    @Override
    public final String getLockerKey() {
        // Every HA stage returns the same key, so all of them share one lock.
        return "LorvevelHA";
    }
}
