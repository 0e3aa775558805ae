/*
 * A mutable holder the game fills before paying. Strings start null and ints start at 0 until set.
 */
package com.u8.sdk;

/**
 * What the game pays for: the product, its price in whole yuan, the order and the role.
 */
public class PayParams {
    private String productId;
    /**
     * JYSDKTest expects a price of 6 to be sent as amount 6.00 and as mj_num 6.
     */
    private int price;
    /**
     * JYSDKTest uses it as both cpOrderId and callbackInfo, and pay results echo it back, as in
     * result 11 o1.
     */
    private String orderID;
    private String roleId;
    private String roleName;
    /**
     * An int here, while UserExtraData keeps its role level as a String. JYSDKTest expects it sent
     * as grade.
     */
    private int roleLevel;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
