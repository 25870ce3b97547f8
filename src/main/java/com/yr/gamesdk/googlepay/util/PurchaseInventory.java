/*
 * Holds product details and owned purchases in two maps keyed by SKU. Code in this package fills
 * them with addSkuDetails and addPurchase, and callers read them through the public lookups. The
 * list getters return new copies, so changing a returned list leaves the inventory unchanged.
 */
package com.yr.gamesdk.googlepay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品详情与交易的清单
 */
public class PurchaseInventory {


    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();


    /**
     * Package-private, so only code in this package creates inventories.
     */
    PurchaseInventory() { }


    /**
     * 返回有关所提供产品的详细信息。
     *
     * @param sku 我们感兴趣的产品的SKU。
     * @return 指定产品的 {@link SkuDetails} 对象，如果清单中没有产品信息，则为null。
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns null when no purchase is stored for the SKU.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** 如果提供的SKU有交易，则返回true，否则返回false。*/
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /** 如果提供的 SKU 的详细信息可用，则返回true；否则返回false。 */
    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    /** 从清单中删除交易（即，将其标记为不再拥有）*/
    public void removePurchase(String sku) {
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /** 返回清单中的交易的所有拥有的 SKU。 */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }


    /**
     * Keeps only purchases whose item type equals itemType exactly. Order follows HashMap
     * iteration, so it is not fixed.
     */
    public List<String> getOwnedSkusByType(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    /** 返回清单中的所有交易。 */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    public void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * A second purchase with the same SKU replaces the first.
     */
    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
