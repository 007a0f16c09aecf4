/*
 * Mutable record tying a category id and a status to an optional payload. With the no-argument
 * constructor the category starts at 0, the off value per the class comment, and the payload
 * starts at null.
 */
package com.lorvevel.sdk.api.message;

/** One EQ record: category (0 off, 1..100 preset, 101..104 custom), status (1 = running) and payload. */
public class LorvevelEQSettings {
    private int categoryId;
    private int status;
    private LorvevelEQPayload eqPayload;

    public LorvevelEQSettings() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LorvevelEQPayload getEqPayload() {
        return eqPayload;
    }

    public void setEqPayload(LorvevelEQPayload eqPayload) {
        this.eqPayload = eqPayload;
    }
}
