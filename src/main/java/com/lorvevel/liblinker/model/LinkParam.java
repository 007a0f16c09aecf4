/*
 * Holds the settings of one link: its address, its type, an MTU floored at 23, and an optional
 * related address that starts as null and changes only through setRelatedAddress.
 */
package com.lorvevel.liblinker.model;

import com.lorvevel.liblinker.constant.LinkTypeEnum;

public class LinkParam {

    String LinkAddress;
    LinkTypeEnum LinkType;
    int Mtu;
    String RelatedAddress = null;
    public LinkParam(String address, LinkTypeEnum linkType, int mtu)
    {
        this.LinkAddress = address;
        this.LinkType = linkType;
        // Values below 23 are raised, so 10 becomes 23, while anything larger, such as 600, is
        // kept as given.
        if(mtu < 23) this.Mtu = 23;
        else this.Mtu = mtu;
    }
    public final void updateLinkAddress(String address)
    {
        this.LinkAddress = address;
    }

    public final String getLinkAddress() {return this.LinkAddress;}
    public final LinkTypeEnum getLinkType() {return this.LinkType;}
    public final int getMtu() {return this.Mtu;}
    public final String getRelatedAddress() { return this.RelatedAddress;}
    public final void setRelatedAddress(String value) {this.RelatedAddress = value;}
}
