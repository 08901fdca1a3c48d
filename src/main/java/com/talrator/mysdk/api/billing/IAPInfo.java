/*
 * Immutable product description passed into a payment; the price is an int count of fen,
 * hundredths of a yuan.
 */
package com.talrator.mysdk.api.billing;

import androidx.annotation.NonNull;

/**
 * The product the player buys: its price in fen, its name and its description.
 */
public class IAPInfo {
    /**
     * For example, a price of 6 yuan is stored as 600; there is no fractional part.
     */
    private final int amountFen;
    private final String name;
    private final String desc;

    public IAPInfo(int amountFen, String name, String desc) {
        this.amountFen = amountFen;
        this.name = name;
        this.desc = desc;
    }

    public int getAmountFen() {
        return amountFen;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    @NonNull
    @Override
    public String toString() {
        return "IAPInfo{amountFen=" + amountFen + ", name='" + name + "', desc='" + desc + "'}";
    }
}
