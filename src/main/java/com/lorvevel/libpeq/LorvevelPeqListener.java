package com.lorvevel.libpeq;

import com.lorvevel.libpeq.model.PeqUiDataStru;
import com.lorvevel.libpeq.model.PeqUiExtDataStru;

/** Results of the PEQ manager. */
public interface LorvevelPeqListener {
    void OnActionCompleted(LorvevelPeqMgr.Action action);
    void OnActionError(LorvevelPeqMgr.Action action);
    void OnLoadPeqUiData(PeqUiDataStru peqUiDataStru);
    void OnLoadPeqUiExtData(PeqUiExtDataStru peqUiExtDataStru);
    void OnLoadBackupPeqSubContent();
    void OnResponseTimeout(String stageName);
}
