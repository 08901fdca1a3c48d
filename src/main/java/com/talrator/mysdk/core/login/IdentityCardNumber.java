package com.talrator.mysdk.core.login;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed 18-character ID number: a 6-digit address code, an 8-digit birthday, a 3-digit order code
 * and a check character. Construction throws IllegalArgumentException unless length, format and
 * checksum all pass.
 */
public class IdentityCardNumber {

    /**
     * The order of ASCII digits is from 0 to 9
     * 0x30 ~ 0x39
     * Therefore \d means [0-9]
     * This regular expression cannot detect all the illegal inputs
     */
    private static final Pattern PATTERN = Pattern.compile("\\d{3}\\d{3}\\d{4}\\d{2}\\d{2}\\d{3}[\\dXx]");

    private final int addressCode;
    private final int birthday;
    private final int orderCode;
    private final char checksum;

    public IdentityCardNumber(@NonNull String cardId) throws IllegalArgumentException {
        /*
         * We always verify that the cardId is correct while constructing to make sure that
         * no one has inserted an incorrect number.
         * Once an instance of this class has been created, we already know that the number
         * is correct
         */
        verify(cardId);
        this.addressCode = Integer.parseInt(cardId.substring(0, 6));
        this.birthday = Integer.parseInt(cardId.substring(6, 14));
        this.orderCode = Integer.parseInt(cardId.substring(14, 17));
        // A lowercase 'x' is kept as 'X', so equals and toString match the 'X' form of the same
        // number.
        this.checksum = Character.toUpperCase(cardId.charAt(17));
    }

    public int getAddressCode() {
        return addressCode;
    }

    public int getBirthday() {
        return birthday;
    }

    public int getOrderCode() {
        return orderCode;
    }

    public char getChecksum() {
        return checksum;
    }

    public static IdentityCardNumber fromId(@NonNull String cardId) throws IllegalArgumentException {
        return new IdentityCardNumber(cardId);
    }

    /*
     * This is the verification method for IdentityCardNumber
     */
    private void verify(@NonNull String cardId) throws IllegalArgumentException {

        // Length is checked first, so calculateChecksum always receives exactly 17 characters.
        if (18 != cardId.length()) {
            throw new IllegalArgumentException("Invalid length");
        }

        Matcher matcher = PATTERN.matcher(cardId);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid format");
        }

        char lastCharacter = cardId.charAt(cardId.length() - 1);
        // A lowercase 'x' is accepted by normalising it before comparing it with the computed 'X'.
        lastCharacter = 'x' == lastCharacter ? 'X' : lastCharacter;

        char calculation = calculateChecksum(cardId.substring(0, cardId.length() - 1));

        if (lastCharacter != calculation) {
            throw new IllegalArgumentException("Incorrect checksum");
        }
    }

    /*
     * This method gets the first 17 digits of id and calculates checksum
     */
    private char calculateChecksum(String cardId) throws IllegalArgumentException {
        if (17 != cardId.length()) {
            throw new IllegalArgumentException("Invalid length");
        }

        /*
         * According to the definition of GB 11643-1999, the checksum is calculated
         * as follow
         */
        final int factor = 2;
        final int base = 11;
        final int checksum = 12;
        final int sentinel = 10;
        final int[] weights = asIntArray(cardId.toCharArray());
        int weightedSum = 0;
        // Weights run from 2^17 down to 2^1, each taken mod 11. The first digit gets 131072 % 11 =
        // 7 and the last gets 2.
        int currentWeight = weights.length + 1;
        for (int weight : weights) {
            int coefficient = (int) Math.pow(factor, currentWeight - 1);
            int product = weight * (coefficient % base);
            weightedSum += product;
            currentWeight--;
        }
        int reminder = weightedSum % base;
        // Worked values: remainder 0 gives 12 % 11 = 1, remainder 1 gives 0, and remainder 2 gives
        // 10, which is returned as 'X'.
        int output = (checksum - reminder) % base;

        if (sentinel == output) {
            return 'X';
        } else {
            return Character.forDigit(output, sentinel);
        }
    }

    /*
     * For the use of calculation, convert to int[]
     */
    private int[] asIntArray(char[] source) {
        int[] output = new int[source.length];
        for (int i = 0, len = source.length; i < len; i++) {
            // After the pattern check only digits reach here, so each maps to 0–9.
            output[i] = Character.getNumericValue(source[i]);
        }
        return output;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdentityCardNumber that = (IdentityCardNumber) o;
        if (addressCode != that.addressCode) return false;
        if (birthday != that.birthday) return false;
        if (orderCode != that.orderCode) return false;

        return checksum == that.checksum;
    }

    @Override
    public int hashCode() {
        int result = addressCode;
        result = 31 * result + birthday;
        result = 31 * result + orderCode;
        result = 31 * result + (int) checksum;
        return result;
    }

    @Override
    public String toString() {
        // Zero-padding restores leading zeros lost by storing the parts as ints. For example,
        // order code 7 prints as "007".
        return String.format("%06d%08d%03d%s", addressCode, birthday, orderCode, checksum);
    }
}
