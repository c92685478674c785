package com.seltator.cleopatraslots.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the Play Store holds for this user and that are not consumed yet.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
