package com.talrator.mysdk.api.advertising;

/**
 * What a completed rewarded video gives: an amount of a type of goods, as a promo code's reward.
 */
public class Reward extends com.talrator.mysdk.api.features.promocode.Reward {

    public Reward(String type, int amount) {
        super(type, amount);
    }
}
