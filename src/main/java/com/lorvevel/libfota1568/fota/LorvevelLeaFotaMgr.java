/*
 * Adds nothing to LorvevelFotaMgr1568: construction passes straight through, so stages, battery
 * check and callbacks are the same.
 */
package com.lorvevel.libfota1568.fota;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

/** FOTA over an LE Audio (GATT) link: the same exchange as the 1568 FOTA, driven by LorvevelLeaFotaStateMachine. */
public class LorvevelLeaFotaMgr extends LorvevelFotaMgr1568 {
    public LorvevelLeaFotaMgr(LorvevelLinker linker, LinkParam linkParam) {
        super(linker, linkParam);
    }
}
