/*
 * Single subscription key that the vendor extension publisher and its subscribers both report.
 */
package com.qualcomm.qti.gaiaclient.core.publications.vendor;

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription;

public enum VendorExSubscriptions implements Subscription {
    VENDOR_EX_RESPONSE
}
