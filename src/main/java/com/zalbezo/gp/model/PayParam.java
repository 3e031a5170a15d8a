package com.zalbezo.gp.model;

/**
 * One payment as the game hands it to EyouSDK.eyouPay: server, role and SDK user, the product
 * with its amount, the game's order id, the Google Play sku and the game's extra text.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String cpOrderId;
    public String googleSku;
    public String ctext;

    /** The ids, amount and order id every pay path sends must be set. */
    public boolean checkParam() {
        // product, googleSku and ctext may be empty. An empty string counts as unset, the same as
        // null.
        return !isEmpty(serverId) && !isEmpty(roleid) && !isEmpty(sdkuid)
                && !isEmpty(amount) && !isEmpty(cpOrderId);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
