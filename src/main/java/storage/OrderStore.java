/*
 * Persists purchase orders keyed by onlyCpOrderID as a fastjson OrderModel, encrypted through
 * RsaKeyStore and written to its own cache file. Each lookup or change reloads and decrypts the
 * full list, and each save or removal rewrites it whole. Saving an order replaces any earlier
 * entry with the same onlyCpOrderID and stamps the stored copy with the current time.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.bean.OrderModel;
import com.yr.gamesdk.utils.CacheFileUtil;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import security.RsaKeyStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存的信息被RSA公钥加密过了。其中私钥已经保存在用户的设备里
 */
public class OrderStore {

    private static final String ORDER_DATA_KEY = "orderData";
    private static String orderFileName = "jo_Data";
    private static SharedPreferences preferences = null;
    private static volatile OrderStore instance = null;

    /**
     * Requires ContextUtil to hold the application context before the first getInstance call.
     */
    private OrderStore() {
        init(ContextUtil.getApplicationContext());
    }

    private void init(Context context) {
    }

    public static OrderStore getInstance() {
        if (instance == null) {
            synchronized (OrderStore.class) {
                if (instance == null) {
                    instance = new OrderStore();
                }
            }
        }
        return instance;
    }

    /**
     * 获取保存的订单
     */
    public List<OrderJson> getOrders() {
        // Returns null when the file is missing, cannot be decrypted, parses to null, or holds an
        // empty list, so callers never receive an empty list.
        String orderJson = readOrders();

        if (!Utility.isNullOrEmpty(orderJson)) {
            SDKLoggerUtil.getLogger().i("begin parser order json");
            OrderModel orderModel = JSON.parseObject(orderJson, OrderModel.class);
            if (orderModel != null) {
                List<OrderJson> orderJsons = orderModel.getOrderJsons();
                SDKLoggerUtil.getLogger().i("parser order json  success");
                if (orderJsons != null && orderJsons.size() > 0) {
                    return orderJsons;
                } else {
                    SDKLoggerUtil.getLogger().e("parser order list num is zero ");
                }
            }
        }
        return null;
    }

    /**
     * 保存订单信息
     */
    public void saveOrder(OrderJson orderJson) {

        // buildOrderList returns at least the new order, so each call rewrites the file.
        List<OrderJson> orderJsons = buildOrderList(orderJson);
        if (orderJsons != null && orderJsons.size() > 0) {
            OrderModel orderModel = new OrderModel();
            orderModel.setOrderJsons(orderJsons);
            writeOrders(JSON.toJSONString(orderModel));
        }
    }

    /**
     * 删除订单数据
     */

    public void removeOrder(String onlyCpOrderID) {
        SDKLoggerUtil.getLogger().e("need query remove onlyCpOrderID:" + onlyCpOrderID);
        // Nothing is written when no orders are stored; otherwise the file is rewritten even if no
        // entry matched. Removing the only order leaves an empty list, which getOrders later
        // reports as null.
        List<OrderJson> orderList = getOrders();
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                OrderJson orderJson = orderList.get(i);
                if (orderJson.getOnlyCpOrderID().equals(onlyCpOrderID)) {
                    SDKLoggerUtil.getLogger().e("remove Order:" + orderJson.getOnlyCpOrderID());
                    orderList.remove(orderJson);
                }
            }

            OrderModel orderModel = new OrderModel();
            orderModel.setOrderJsons(orderList);

            writeOrders(JSON.toJSONString(orderModel));
        }
    }


    /**
     * @description: 根据唯一的订单号获取数据
     */
    public OrderJson findOrder(String onlyCpOrderID) {
        SDKLoggerUtil.getLogger().i("need query  onlyCpOrderID:" + onlyCpOrderID);
        // Returns the first entry whose onlyCpOrderID equals the argument, or null if none match
        // or nothing is stored.
        List<OrderJson> orders = getOrders();
        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                OrderJson orderJson = orders.get(i);
                if (orderJson.getOnlyCpOrderID().equals(onlyCpOrderID)) {
                    SDKLoggerUtil.getLogger().i("查询到了:" + onlyCpOrderID + "这个订单的信息，并将信息返回");
                    return orderJson;
                }
            }
        }
        return null;
    }

    /**
     * 更新订单组
     */
    private List<OrderJson> buildOrderList(OrderJson orderJson) {
        // Only the last entry with the same onlyCpOrderID is removed, and the new entry is
        // appended at the end. Example: with [o1, o2], saving o1 again gives [o2, o1'], where o1'
        // carries a fresh createTime.
        List<OrderJson> orderList = getOrders();
        if (orderList != null && orderList.size() > 0) {
            int exist_index = -1;
            for (int i = 0; i < orderList.size(); i++) {
                OrderJson find = orderList.get(i);
                if (find.getOnlyCpOrderID().equals(orderJson.getOnlyCpOrderID())) {
                    exist_index = i;
                }
            }
            if (exist_index >= 0) {
                orderList.remove(exist_index);
                SDKLoggerUtil.getLogger().e("remove exist order data json");
            }
        } else {
            orderList = new ArrayList<>();
            SDKLoggerUtil.getLogger().e("create order list");
        }
        // A new object is built field by field, so only these fields are persisted and the
        // caller's createTime is replaced by the current time.
        OrderJson saveJson = new OrderJson();
        saveJson.setOnlyCpOrderID(orderJson.getOnlyCpOrderID());
        saveJson.setGooglePayOrderID(orderJson.getGooglePayOrderID());
        saveJson.setPrice(orderJson.getPrice());
        saveJson.setOrderDataJson(orderJson.getOrderDataJson());
        saveJson.setCreateTime(System.currentTimeMillis());
        saveJson.setCurrency(orderJson.getCurrency());
        saveJson.setExt(orderJson.getExt());
        saveJson.setUserID(orderJson.getUserID());
        saveJson.setCpOrderID(orderJson.getCpOrderID());
        orderList.add(saveJson);
        return orderList;
    }


    /**
     * @description:写入与复原订单JSON
     */

    private void writeOrders(String jsonData) {
        // Same encryption path as MemberStore, but written to a separate file so orders and
        // members are stored apart.
        boolean status = CacheFileUtil.saveCacheText(orderFileName, RsaKeyStore.getInstance().encrypt(jsonData), "utf-8");

        SDKLoggerUtil.getLogger().e("save order info commit status:" + status);
    }

    //读取订单数据
    private String readOrders() {

        // Returns an empty string when the file is empty or decryption fails; getOrders treats
        // that as no orders.
        String pref_V = CacheFileUtil.loadCacheText(orderFileName, "utf-8");

        String pref_JSON = "";
        if (!Utility.isNullOrEmpty(pref_V)) {
            String decryptV = RsaKeyStore.getInstance().decrypt(pref_V);
            if (!Utility.isNullOrEmpty(decryptV)) {
                pref_JSON = decryptV;
            }
        } else {
            SDKLoggerUtil.getLogger().e("reader order json is null");
        }
        return pref_JSON;
    }


}
