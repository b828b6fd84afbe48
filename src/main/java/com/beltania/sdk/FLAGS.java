package com.beltania.sdk;

/**
 * The operations of IGHelperActivity, set as the flags of the intent that starts it. They use only
 * flag bits that have no effect on starting an activity (FLAG_FROM_BACKGROUND,
 * FLAG_DEBUG_LOG_RESOLUTION and FLAG_EXCLUDE_STOPPED_PACKAGES), so the started activity reads them
 * back unchanged.
 */
public class FLAGS {
    public static final int LOGIN = 0x04;
    public static final int TOPUP = 0x08;
    /**
     * 0x0C is the LOGIN and TOPUP bits together, and 0x14 is LOGIN and TOPUP_RETRY, so compare
     * whole values, not single bits.
     */
    public static final int TOPUP_ITEMCODE = 0x0C;
    public static final int TOPUP_RETRY = 0x10;
    public static final int TOPUP_ITEMCODE_SELECT = 0x14;
}
