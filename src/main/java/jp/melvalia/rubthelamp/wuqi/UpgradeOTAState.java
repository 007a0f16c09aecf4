/*
 * Base for upgrade steps: initMethod binds the context, resets upgradeStatus and the step timer
 * and reports progress. sendData writes through the context and arms a per-state ReSendListen,
 * which UpgradeContext cancels when the reply arrives and nextState cancels on leaving. Static
 * fields carry times, device information and the double-device flag from one step to the next and
 * across runs.
 */
package jp.melvalia.rubthelamp.wuqi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import kotlin.reflect.KClass;

/**
 * One step of the upgrade. A step sends its command with sendData, gets the matching reply through
 * receiveDeblockingResponse (header and footer removed) and moves the context on in nextState.
 * upgradeStatus: 0 running, -2 paused, -1 exit.
 */
public abstract class UpgradeOTAState {
    /** Time taken by each finished step, shown with status 100016. */
    public static ArrayList<String> upgradePartTimeStr = new ArrayList<>();

    /** Device information shown with status 100015. */
    public static String[] messages = new String[2];

    /**
     * Static so the step that sets it and the step that reads it need not be the same object; it
     * keeps its value across upgrades until set again.
     */
    private static boolean doubleDeviceBranchReady = false;

    /** A command with no reply is sent again after this long, at most MAX_RESEND times. */
    static final long RESEND_TIMEOUT_MS = 5000;
    /**
     * With 3 resends at 5000 ms each, a command gets up to 20 seconds: resends at 5, 10 and 15 s,
     * failure reported at 20 s.
     */
    static final int MAX_RESEND = 3;

    protected UpgradeContext context;
    /**
     * Written from outside the step by UpgradeContext.cancel and pause.
     */
    protected int upgradeStatus = 0;
    protected long thisStepStartTime;
    protected final ReSendListen reSendListen = new ReSendListen();

    public static ArrayList<String> getUpgradePartTimeStr() {
        return upgradePartTimeStr;
    }

    public UpgradeContext getContext() {
        return context;
    }

    public void initMethod(UpgradeContext upgradeContext) {
        context = upgradeContext;
        // A new step always starts running, whatever the previous step's status was.
        upgradeStatus = 0;
        thisStepStartTime = System.currentTimeMillis();
        handlerProgress();
    }

    public abstract void receiveDeblockingResponse(byte[] response);

    public abstract void handlerProgress();

    public void nextState() {
        // Subclasses call this first so no resend of the old command fires after the next step
        // starts.
        reSendListen.reSendCancel();
    }

    public void resume() {
        // Subclasses send again or move on themselves; this only clears the pause.
        upgradeStatus = 0;
    }

    /**
     * True when the step must not go on: paused (-2), or exited (-1), which reports -100001.
     */
    protected boolean isStopped(String tag) {
        if (upgradeStatus == -2) {
            WuQiLogHelper.INSTANCE.writeLogE(tag, "暂停升级", true, WuQiLogUtil.UPGRADE_LOG_KEY);
            return true;
        } else if (upgradeStatus == -1) {
            WuQiLogHelper.INSTANCE.writeLogE(tag, tag + " 退出升级", true, WuQiLogUtil.UPGRADE_LOG_KEY);
            if (context.updateUI != null) {
                context.updateUI.updateUI(-100001, null);
            }
            return true;
        }
        return false;
    }

    /** Records the time this step took and shows the list with status 100016. */
    protected void recordStepTime(String text) {
        // Elapsed seconds as a float, e.g. 2500 ms gives "text 2.5".
        upgradePartTimeStr.add(text + " " + ((System.currentTimeMillis() - thisStepStartTime) / 1000f));
        if (context.updateUI != null) {
            // The whole list is sent each time, wrapped in a one-element array.
            context.updateUI.updateUI(100016, new Object[]{upgradePartTimeStr});
        }
    }

    protected void sendData(byte[] data) {
        // Writing first sets lastCommand, so the reply is matched against this command's byte.
        context.write(data);
        reSendListen.waitReply(data);
    }

    protected void writeCheckSNResultToLog(KClass<?> state) {
        WuQiLogHelper.INSTANCE.writeLogE(state.getSimpleName() + "", "序列号检查结果", true, WuQiLogUtil.UPGRADE_LOG_KEY);
    }

    protected void setDoubleDeviceBranchReady(boolean ready) {
        doubleDeviceBranchReady = ready;
    }

    protected static boolean isDoubleDeviceBranchReady() {
        return doubleDeviceBranchReady;
    }

    /** Sends the last command again while no reply comes, then reports status 200000. */
    public class ReSendListen {
        /**
         * Main-looper handler, so timeouts and resends run on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private byte[] pending;
        private int resent;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // pending is null after a cancel or a final failure, so a late run does nothing.
                if (pending == null) {
                    return;
                }
                if (resent >= MAX_RESEND) {
                    // Cleared before reporting so no later run resends or reports again.
                    pending = null;
                    if (context.updateUI != null) {
                        context.updateUI.updateUI(200000, UpgradeOTAState.this.getClass().getSimpleName() + " 命令超时");
                    }
                    return;
                }
                resent++;
                // The resend goes through context.write, so lastCommand still matches and a reply
                // to any copy is accepted.
                context.write(pending);
                handler.postDelayed(this, RESEND_TIMEOUT_MS);
            }
        };

        void waitReply(byte[] data) {
            // Removing an earlier timeout first keeps one timer per state and restarts the count
            // at 0.
            handler.removeCallbacks(timeout);
            pending = data;
            resent = 0;
            handler.postDelayed(timeout, RESEND_TIMEOUT_MS);
        }

        public void reSendCancel() {
            pending = null;
            handler.removeCallbacks(timeout);
        }
    }
}
