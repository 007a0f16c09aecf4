package com.lorvevel.libpeq;

import com.lorvevel.libbase.ListenerFanout;

/** The PEQ manager's listeners. */
public class LorvevelPeqListenerMgr extends ListenerFanout<LorvevelPeqListener> {
    public LorvevelPeqListenerMgr() {
        super(LorvevelPeqListener.class);
    }

    public final void OnLoadBackupPeqSubContent() {
        all().OnLoadBackupPeqSubContent();
    }
}
