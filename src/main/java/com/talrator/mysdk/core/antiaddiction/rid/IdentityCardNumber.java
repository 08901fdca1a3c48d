/*
 * Validates an 18-character identity number and keeps its parts: six digits of address code, eight
 * of birthday, three of order code and a check character. The constructor runs verify first, which
 * checks the length, then the digit pattern, then the weighted checksum. It throws
 * IllegalArgumentException at the first failure, so an instance exists only for a number that
 * passed all three. Equality, hashing and toString all use the four stored parts.
 */
package com.talrator.mysdk.core.antiaddiction.rid;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

public class IdentityCardNumber {
    private final int addressCode;
    private final int birthday;
    private final int orderCode;
    private final char checksum;
    /**
     * Eighteen characters in all: seventeen digits, then a digit or X/x as the check character.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d{3}\\d{3}\\d{4}\\d{2}\\d{2}\\d{3}[\\dXx]");

    public IdentityCardNumber(@NonNull String id) throws IllegalArgumentException {
        verify(id);
        addressCode = Integer.parseInt(id.substring(0, 6));
        // Eight digits fit in an int, since the largest value, 99999999, is below
        // Integer.MAX_VALUE.
        birthday = Integer.parseInt(id.substring(6, 14));
        orderCode = Integer.parseInt(id.substring(14, 17));
        // A lowercase 'x' is kept as 'X', so both forms give equal numbers.
        checksum = Character.toUpperCase(id.charAt(17));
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
    public static IdentityCardNumber fromId(@NonNull String id) throws IllegalArgumentException {
        return new IdentityCardNumber(id);
    }

    /**
     * Package-private, so RIDCheckDialog can run just the length test on partly typed input.
     */
    static void verifyIDLength(@NonNull String id) throws IllegalArgumentException {
        if (id.length() != 18) {
            throw new IllegalArgumentException("Invalid length");
        }
    }
    private void verify(@NonNull String id) throws IllegalArgumentException {
        verifyIDLength(id);
        if (!PATTERN.matcher(id).matches()) {
            throw new IllegalArgumentException("Invalid format");
        }
        char checksum = id.charAt(id.length() - 1);
        // Lowercase x is normalized because calculateChecksum only ever returns an uppercase 'X'.
        checksum = checksum == 'x' ? 'X' : checksum;
        if (checksum != calculateChecksum(id.substring(0, id.length() - 1))) {
            throw new IllegalArgumentException("Incorrect checksum");
        }
    }
    private char calculateChecksum(String number) throws IllegalArgumentException {
        if (number.length() != 17) {
            throw new IllegalArgumentException("Invalid length");
        }
        // weight of each digit is 2^(17 - position) mod 11
        int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        // The pattern check in verify has already made all 17 characters digits, so each numeric
        // value is 0 to 9.
        int[] id = asIntArray(number.toCharArray());
        int weightIndex = weight.length;
        int sum = 0;
        for (int digit :
                id) {
            // weightIndex counts down from 17, so weight.length - weightIndex runs 0, 1, ..., 16
            // and pairs digit i with weight[i].
            sum += digit * weight[weight.length - weightIndex];
            weightIndex -= 1;
        }
        // For a sum of 167: 167 % 11 = 2 and (12 - 2) % 11 = 10, giving 'X'. For a sum of 12: 12 %
        // 11 = 1 and (12 - 1) % 11 = 0, giving '0'.
        int checksum = (12 - (sum % 11)) % 11;
        if (checksum == 10) {
            return 'X';
        } else {
            return Character.forDigit(checksum, 10);
        }
    }
    private int[] asIntArray(char[] number) {
        int[] id = new int[number.length];
        for (int i = 0; i < number.length; i++) {
            id[i] = Character.getNumericValue(number[i]);
        }
        return id;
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
        result = 31 * result + (int)checksum;
        return result;
    }
    @Override
    public String toString() {
        // Zero-padding restores the leading zeros lost by storing the parts as ints.
        return String.format("%06d%08d%03d%s", addressCode, birthday, orderCode, checksum);
    }
}
