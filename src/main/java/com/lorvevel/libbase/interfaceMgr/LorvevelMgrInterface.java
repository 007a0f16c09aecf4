/*
 * Gives an owner one call, destroy, that releases everything a manager holds.
 */
package com.lorvevel.libbase.interfaceMgr;

/** What every manager of the SDK offers to its owner. */
public interface LorvevelMgrInterface {
    void destroy();
}
