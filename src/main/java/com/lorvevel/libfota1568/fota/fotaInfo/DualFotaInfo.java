/*
 * Pairs the agent's and the partner's SingleFotaInfo in final fields. The constructor stores both
 * references as given, with no null checks.
 */
package com.lorvevel.libfota1568.fota.fotaInfo;

/** FOTA state and versions of both earbuds. */
public class DualFotaInfo {
    public final SingleFotaInfo agent;
    public final SingleFotaInfo partner;

    public DualFotaInfo(SingleFotaInfo agent, SingleFotaInfo partner) {
        this.agent = agent;
        this.partner = partner;
    }
}
