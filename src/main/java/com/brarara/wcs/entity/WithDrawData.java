/*
 * Holds one withdrawal's balance, requested amount and remaining amount as strings, exactly as
 * they were passed in. Nothing parses the values or checks that they are consistent with each
 * other.
 */
package com.brarara.wcs.entity;

public class WithDrawData {
    private String balance;
    private String withDrawMoney;
    private String leftMoney;

    /**
     * Stores the three values as given, including null. The setters later replace each value
     * independently.
     */
    public WithDrawData(String balance, String withDrawMoney, String leftMoney) {
        this.balance = balance;
        this.withDrawMoney = withDrawMoney;
        this.leftMoney = leftMoney;
    }

    public String getBalance() {
        return balance;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public String getWithDrawMoney() {
        return withDrawMoney;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public void setWithDrawMoney(String withDrawMoney) {
        this.withDrawMoney = withDrawMoney;
    }
}
