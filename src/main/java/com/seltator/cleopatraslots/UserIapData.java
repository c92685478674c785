/*
 * Holds one Amazon user's id and marketplace, which are fixed at construction, and two counts that
 * can be changed afterwards. Both counts start at zero until a caller sets them.
 */
package com.seltator.cleopatraslots;

/**
 * The Amazon user's in-app data: who the user is, the marketplace, and the counts that
 * MyPurchasingManager keeps in SharedPreferences.
 */
public class UserIapData {
    private final String amazonUserId;
    private final String amazonMarketplace;
    private int remainingOranges;
    private int consumedOranges;

    public UserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }

    public String getAmazonMarketplace() {
        return amazonMarketplace;
    }

    public int getRemainingOranges() {
        return remainingOranges;
    }

    public void setRemainingOranges(int remainingOranges) {
        this.remainingOranges = remainingOranges;
    }

    public int getConsumedOranges() {
        return consumedOranges;
    }

    public void setConsumedOranges(int consumedOranges) {
        this.consumedOranges = consumedOranges;
    }
}
