/*
 * Immutable value built only through the four static factories, since the constructor is private,
 * and the type decides which getters matter. Fields a type does not use keep fixed defaults:
 * uploadProgress 0, confirmation and options null. Readers must therefore switch on getType before
 * reading any other field.
 */
package com.qualcomm.qti.gaiaclient.core.upgrade.data;

import com.qualcomm.qti.libraries.upgrade.data.ConfirmationOptions;

import java.util.Arrays;
import java.util.List;

/**
 * One step of an upgrade as published: a state change, an upload percentage, a confirmation to
 * answer (with its options) or the end (with the final state).
 */
public class UpgradeProgress {
    private final UpgradeInfoType type;
    private final UpgradeState state;
    private final double uploadProgress;
    private final UpgradeConfirmation confirmation;
    private final List<ConfirmationOptions> options;

    private UpgradeProgress(UpgradeInfoType type, UpgradeState state, double uploadProgress,
                            UpgradeConfirmation confirmation, List<ConfirmationOptions> options) {
        this.type = type;
        this.state = state;
        this.uploadProgress = uploadProgress;
        this.confirmation = confirmation;
        this.options = options;
    }

    public static UpgradeProgress state(UpgradeState state) {
        return new UpgradeProgress(UpgradeInfoType.STATE, state, 0, null, null);
    }

    /**
     * The state is always UPLOAD, so code that tracks states sees every upload step in that state;
     * the percentage is passed on as given, with no range check.
     */
    public static UpgradeProgress upload(double percentage) {
        return new UpgradeProgress(UpgradeInfoType.UPLOAD_PROGRESS, UpgradeState.UPLOAD, percentage, null, null);
    }

    public static UpgradeProgress confirmation(UpgradeState state, UpgradeConfirmation confirmation,
                                               ConfirmationOptions... options) {
        // Arrays.asList wraps the varargs array as a fixed-size list: calling with no options
        // gives an empty list, not null, and add or remove on it throws.
        return new UpgradeProgress(UpgradeInfoType.CONFIRMATION, state, 0, confirmation, Arrays.asList(options));
    }

    public static UpgradeProgress end(UpgradeState state) {
        return new UpgradeProgress(UpgradeInfoType.END, state, 0, null, null);
    }

    public UpgradeInfoType getType() {
        return type;
    }

    public UpgradeState getState() {
        return state;
    }

    public double getUploadProgress() {
        return uploadProgress;
    }

    public UpgradeConfirmation getConfirmation() {
        return confirmation;
    }

    public List<ConfirmationOptions> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // Options are left out of the text.
        return "UpgradeProgress{" + type + ", " + state + ", " + uploadProgress + ", " + confirmation + "}";
    }
}
