package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils;

import java.util.Locale;

/**
 * <p>Representation of the "application version" metadata related to an application running on the device.</p>
 */
public class ApplicationVersion {

    /**
     * Defines the index at which the vendor identifier source can be found.
     */
    private static final int VENDOR_ID_SOURCE_OFFSET = 0;

    /**
     * Defines the index at which the vendor identifier can be found.
     */
    private static final int VENDOR_ID_OFFSET = 2;

    /**
     * Defines the index at which the product identifier can be found.
     */
    private static final int PRODUCT_ID_OFFSET = 4;

    /**
     * Defines the index at which the version identifier can be found.
     */
    private static final int PRODUCT_VERSION_OFFSET = 6;

    /**
     * Defines the index at which the human readable identifier can be found.
     */
    private static final int HUMAN_READABLE_ID_OFFSET = 8;

    /**
     * The 2 bytes containing the vendor identifier of this application version.
     * <p>This parameter usually refers to a worldwide identifier of a company but can have other meaning. It is implied by
     * the {@link #vendorIdSource}.</p>
     */
    private final int vendorId;

    /**
     * The source of the {@link #vendorId}. Usually the source is the worldwide company identifier value.
     */
    private final int vendorIdSource;

    /**
     * The product identifier value of the application version.
     */
    private final int productId;

    /**
     * The product version of the application version.
     */
    private final int productVersion;

    /**
     * The readable identifier of the application version.
     */
    private final byte[] readableId;

    /**
     * @param applicationVersionData The byte array containing the data of the application version used to create an
     *                               {@link ApplicationVersion}.
     */
    public ApplicationVersion(byte[] applicationVersionData) {
        // Each identifier is a big- or little-endian 16-bit field read through BytesUtils at fixed
        // offsets 0, 2, 4 and 6, so the payload must hold at least 8 bytes before the readable
        // identifier starts.
        this.vendorIdSource = BytesUtils.getUINT16(applicationVersionData, VENDOR_ID_SOURCE_OFFSET);
        this.vendorId = BytesUtils.getUINT16(applicationVersionData, VENDOR_ID_OFFSET);
        this.productId = BytesUtils.getUINT16(applicationVersionData, PRODUCT_ID_OFFSET);
        this.productVersion = BytesUtils.getUINT16(applicationVersionData, PRODUCT_VERSION_OFFSET);
        // Everything from offset 8 to the end of the payload becomes the readable identifier, so a
        // payload of exactly 8 bytes gives an identifier with no bytes.
        this.readableId = BytesUtils.getSubArray(applicationVersionData, HUMAN_READABLE_ID_OFFSET);
    }

    /**
     * <p>The vendor identifier used with this version of application.</p>
     * <p>The vendor identifier refers to a worldwide identifier of a company. Usually, the vendor identifier source
     * corresponds to the SIG vendor identifier source. An other source may have a different meaning.</p>
     *
     * @return A {@link Integer} representing the vendor identifier value of the application version.
     */
    public int getVendorId() {
        return vendorId;
    }

    /**
     * <p>The source of the vendor identifier used with this version of application.</p>
     * <p>The vendor identifier source usually corresponds to the SIG vendor identifier source. An other source may have
     * a different meaning.</p>
     *
     * @return A {@link Integer} representing the vendor identifier source value of the application version.
     */
    public int getVendorIdSource() {
        return vendorIdSource;
    }

    /**
     * <p>The product identifier associated to this version of application.</p>
     *
     * @return A {@link Integer} representing the product identifier value of the application version.
     */
    public int getProductId() {
        return productId;
    }

    /**
     * <p>The product version of this version of application.</p>
     *
     * @return A {@link Integer} representing the product version value of the application version.
     */
    public int getProductVersion() {
        return productVersion;
    }

    /**
     * <p>The product version converted to text of this version of application.</p>
     * <p>The text is composed as X.Y.Z: X is read from the first two hexadecimal digits of the product version, Y and
     * Z from the third and fourth ones.</p>
     *
     * @return A {@link String} representing the product version value of the application version, or "-.-.-" if it
     * cannot be parsed.
     */
    public String getProductVersionText() {
        // The product version is read as 16 bits, so its hexadecimal text is expected to carry
        // four digits, which the substrings below index directly.
        String hexVersion = BytesUtils.getHexadecimalStringFromInt(this.productVersion);

        try {
            // The first two hex digits form the major number, the third the minor and the fourth
            // the revision: 0x0123 gives "01", "2", "3" and the text 1.2.3.
            int major = Integer.parseInt(hexVersion.substring(0, 2), 16);
            int minor = Integer.parseInt(hexVersion.substring(2, 3), 16);
            int revision = Integer.parseInt(hexVersion.substring(3, 4), 16);

            // The default locale is used for formatting, so digit shapes can follow the device
            // language settings.
            return String.format(Locale.getDefault(), "%d.%d.%d", major, minor, revision);

        } catch (NumberFormatException nfe) {
            // Only a NumberFormatException is caught here; a hexadecimal string shorter than four
            // characters makes substring throw StringIndexOutOfBoundsException, which this catch
            // does not cover.
            return "-.-.-";
        }
    }

    /**
     * <p>The readable identifier of the application version.</p>
     * <p><b>The data stored in this array are only the "human readable identifier" bytes without the first 8 bytes
     * used to store {@link #vendorId}, {@link #vendorIdSource}, {@link #productId} and {@link #productVersion}.</b></p>
     *
     * @return A byte array representing the readable identifier value of the application version.
     */
    public byte[] getReadableId() {
        // The stored array is returned as it is, so callers that change its contents also change
        // this object's readable identifier.
        return readableId;
    }

    /**
     * Converts this {@link ApplicationVersion} to a String representation.
     *
     * @return The String representation of this {@link ApplicationVersion}.
     */
    @Override
    public String toString() {
        // The readable identifier is printed as hexadecimal, because its bytes are not decoded as
        // text anywhere in this class.
        return "ApplicationVersion{" +
                "vendorIdSource=" + vendorIdSource +
                ", vendorId=" + vendorId +
                ", productId=" + productId +
                ", productVersion=" + productVersion +
                ", readableId='" + BytesUtils.getHexadecimalStringFromBytes(readableId) + '\'' +
                '}';
    }
}
