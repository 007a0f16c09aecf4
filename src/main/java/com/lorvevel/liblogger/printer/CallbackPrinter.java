/*
 * Forwards text log entries to a callback supplied at construction, formatting each as tag, colon,
 * text and newline. Both init methods accept any input and report success, and entries of any
 * other type are dropped.
 */
package com.lorvevel.liblogger.printer;

import com.lorvevel.liblogger.LogInfo;

import java.util.HashMap;

public class CallbackPrinter implements IPrinter {
    static final String TAG = "CallbackPrinter";
    private ILogCallback mLogCallback;

    public CallbackPrinter(ILogCallback logCallback) {
        this.mLogCallback = logCallback;
    }

    @Override
    public final boolean init(HashMap<String, String> nameAndVersion) {
        return true;
    }

    @Override
    public final boolean init(String caller, HashMap<String, String> nameAndVersion) {
        return true;
    }

    @Override
    public final void print(LogInfo logInfo) {
        String str;
        switch (logInfo.getLogType()) {
            case TEXT:
                // For example, tag "Net" and text "up" give "Net:up\n"; every non-TEXT type falls
                // to default and produces no output.
                str = logInfo.getTag() + ":" + logInfo.getText() + "\n";
                mLogCallback.outputLog(str);
                break;
            default:
                break;
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public final String getPrinterName() {
        return TAG;
    }

    public interface ILogCallback {
        void outputLog(String text);
    }
}
