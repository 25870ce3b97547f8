/*
 * Holds the list of OrderJson entries saved as JSON. The list is null until set, and the getter
 * hands out the same list object.
 */
package com.yr.gamesdk.bean;

import java.util.List;

/**订单列表（JSON保存）**/
public class OrderModel {
    private List<OrderJson> orderJsons;

    public List<OrderJson> getOrderJsons() {
        return orderJsons;
    }

    public void setOrderJsons(List<OrderJson> orderJsons) {
        this.orderJsons = orderJsons;
    }
}
