/*
 * Maps store product identifiers to a fixed set of purchasable packs: six coin packs, six diamond
 * packs and one first-purchase pack, each paired with a marketplace code. Each constant keeps its
 * sku string and marketplace in final fields set by the private constructor. fromSku reverses that
 * pairing by testing the constants one after another until both strings match. Every constant
 * shown carries the marketplace "US".
 */
package com.seltator.cleopatraslots;

public enum MySku
{
    // 金币
    COIN_PACK_A("slot_vegasjackpot_coin_a","US"),
    COIN_PACK_B("slot_vegasjackpot_coin_b","US"),
    COIN_PACK_C("slot_vegasjackpot_coin_c","US"),
    COIN_PACK_D("slot_vegasjackpot_coin_d","US"),
    COIN_PACK_E("slot_vegasjackpot_coin_e","US"),
    COIN_PACK_F("slot_vegasjackpot_coin_f","US"),

    // 钻石
    DIAMOND_PACK_A("slot_vegasjackpot_diamond_a","US"),
    DIAMOND_PACK_B("slot_vegasjackpot_diamond_b","US"),
    DIAMOND_PACK_C("slot_vegasjackpot_diamond_c","US"),
    DIAMOND_PACK_D("slot_vegasjackpot_diamond_d","US"),
    DIAMOND_PACK_E("slot_vegasjackpot_diamond_e","US"),
    DIAMOND_PACK_F("slot_vegasjackpot_diamond_f","US"),

    // 首次购买
    FIRST_PURCHASE("slot_vegasjackpot_first_purchase","US");


    // Returns the entry whose sku and marketplace both match, or null if none does
    public static MySku fromSku(String strSku, String availableMarketplace)
    {
        // The marketplace test tries reference identity first, then equals; a null strSku or null
        // marketplace fails both checks, because every stored string is a non-null literal and
        // equals returns false for null.
        if(MySku.COIN_PACK_A.getSku().equals(strSku)
                && (MySku.COIN_PACK_A.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_A.getAvailableMarketplace().equals(availableMarketplace))) {
            // Constants are tested in declaration order, coin packs first, and the first one whose
            // sku and marketplace both match is returned.
            return MySku.COIN_PACK_A;
        } else if(MySku.COIN_PACK_B.getSku().equals(strSku)
                && (MySku.COIN_PACK_B.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_B.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.COIN_PACK_B;
        } else if(MySku.COIN_PACK_C.getSku().equals(strSku)
                && (MySku.COIN_PACK_C.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_C.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.COIN_PACK_C;
        } else if(MySku.COIN_PACK_D.getSku().equals(strSku)
                && (MySku.COIN_PACK_D.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_D.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.COIN_PACK_D;
        } else if(MySku.COIN_PACK_E.getSku().equals(strSku)
                && (MySku.COIN_PACK_E.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_E.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.COIN_PACK_E;
        } else if(MySku.COIN_PACK_F.getSku().equals(strSku)
                && (MySku.COIN_PACK_F.getAvailableMarketplace()==availableMarketplace || MySku.COIN_PACK_F.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.COIN_PACK_F;
        } else if(MySku.DIAMOND_PACK_A .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_A.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_A.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_A;
        } else if(MySku.DIAMOND_PACK_B .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_B.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_B.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_B;
        } else if(MySku.DIAMOND_PACK_C .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_C.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_C.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_C;
        } else if(MySku.DIAMOND_PACK_D .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_D.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_D.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_D;
        } else if(MySku.DIAMOND_PACK_E .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_E.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_E.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_E;
        } else if(MySku.DIAMOND_PACK_F .getSku().equals(strSku)
                && (MySku.DIAMOND_PACK_F.getAvailableMarketplace()==availableMarketplace || MySku.DIAMOND_PACK_F.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.DIAMOND_PACK_F;
        } else if(MySku.FIRST_PURCHASE.getSku().equals(strSku)
                && (MySku.FIRST_PURCHASE.getAvailableMarketplace()==availableMarketplace || MySku.FIRST_PURCHASE.getAvailableMarketplace().equals(availableMarketplace)))  {
            return MySku.FIRST_PURCHASE;
        } else {
            // For example, "slot_vegasjackpot_coin_a" with "GB" matches the sku of COIN_PACK_A but
            // not its "US" marketplace, so it falls through every branch to here.
            return null;
        }
    }

    public String getSku()
    {
        return m_sku;
    }
    public String getAvailableMarketplace() {
        return m_availableMarketplace;
    }
    /**
     * Both fields are assigned once in the constructor and only read afterwards, by the getters
     * and by fromSku.
     */
    private final String m_sku;
    private final String m_availableMarketplace;
    private MySku(String sku, String availableMarketplace) {
        m_sku = sku;
        m_availableMarketplace = availableMarketplace;
    }
}
