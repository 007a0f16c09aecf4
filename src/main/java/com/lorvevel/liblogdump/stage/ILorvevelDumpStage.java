/*
 * Lists what the dump manager asks of each stage: starting and stopping it, queuing and sending
 * its commands, matching and handling answers, retrying, and reporting progress, status and
 * errors.
 */
package com.lorvevel.liblogdump.stage;

/** A stage of the dump manager. */
public interface ILorvevelDumpStage {
    boolean isStopWhenFail();
    void start();
    void pollCmdQueue();
    void prePoolCmdQueue();
    void handleResp(int raceId, byte[] payload, int raceType);
    boolean isCompleted();
    boolean isCmdQueueEmpty();
    boolean isRetryUpToLimit();
    byte getRespType();
    boolean isExpectedResp(int raceId, int raceType, byte[] payload);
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
}
