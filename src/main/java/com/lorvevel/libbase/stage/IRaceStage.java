/*
 * Sets the terms between a stage manager and one stage. The manager calls start, passes each
 * received packet through isExpectedResp and then handleResp, and then reads isContinueReceiving,
 * isRespStatusSuccess, isCmdQueueEmpty, doRetry and isStopWhenFail to decide whether to wait, poll
 * the next packet, retry, move on or stop the queue.
 */
package com.lorvevel.libbase.stage;

/** A step of a manager's queue: sends its packets through the host's scheduler and checks the answers. */
public interface IRaceStage {
    void start();
    void pollCmdQueue();
    void prePoolCmdQueue();
    void handleResp(int raceId, byte[] rawData, int raceType);
    boolean isCompleted();
    boolean isCmdQueueEmpty();
    boolean isRetryUpToLimit();
    byte getRespType();
    boolean isExpectedResp(int raceId, int raceType, byte[] rawData);
    boolean isRespStatusSuccess();
    byte getStatus();
    void stop();
    boolean isStopped();
    int getTotalTaskCount();
    int getCompletedTaskCount();
    boolean isErrorOccurred();
    String getErrorReason();
    String getSimpleName();
    boolean doRetry();
    boolean isWaitingResp();
    boolean isStopWhenFail();
    boolean isCustomizedStage();
    /** True while the stage still expects a further packet for the same command. */
    default boolean isContinueReceiving() {
        return false;
    }
}
