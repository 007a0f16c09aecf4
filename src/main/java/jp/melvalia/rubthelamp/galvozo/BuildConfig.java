package jp.melvalia.rubthelamp.galvozo;

public final class BuildConfig {

    public static final int MANUFACTURER_ID = 0xee33;

    public static final int ZE_BRAND_ID = 3;
    public static final int KDT_BRAND_ID = 4;

    public static final int PRODUCT_ID_ZE500 = 1;
    public static final int PRODUCT_ID_ZE500_PATRA_BK = 2;
    public static final int PRODUCT_ID_ZE500_PATRA_WH = 3;

    public static final String CUSTOM_SPP_UUID = "B6632277-0642-458B-A7A0-23FB1DC92C93";
    public static final String BROADCAST_SERVICE_UUID = "0000fdb3-0000-1000-8000-00805f9b34fb";
}
