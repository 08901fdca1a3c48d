package com.talrator.mysdk.core.login;

/**
 * What a login system knows of the player: the age, -1 when unknown.
 */
public class UserData {
    private final int age;

    public UserData(int age) {
        this.age = age;
    }
}
