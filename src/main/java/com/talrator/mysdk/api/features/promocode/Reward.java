package com.talrator.mysdk.api.features.promocode;

import androidx.annotation.NonNull;

/**
 * What a promo code gives: an amount of a type of goods.
 */
public class Reward {
    private final String type;
    private final int amount;

    public Reward(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    @NonNull
    @Override
    public String toString() {
        return "Reward{type=" + type + ", amount=" + amount + "}";
    }
}
