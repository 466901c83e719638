/*
 * Packs one decimal setting per address system into an int code, each instance owning the digit at
 * its index position; fromName maps a stored name back to KOREA or throws.
 */
package com.teltedex.sdk.core.model;

public class AddressSystem {

    public static final AddressSystem KOREA = new AddressSystem("KoreaAddress", 0);

    private final String name;
    private final int digitScale;

    public static AddressSystem fromName(String name) {
        if (KOREA.name.equals(name)) {
            return KOREA;
        }
        throw new IllegalArgumentException("invalid address system");
    }

    private AddressSystem(String name, int index) {
        this.name = name;
        digitScale = (int) Math.pow(10, index);
    }

    public String getName() {
        return name;
    }

    public int digitAt(int addressCode) {
        return (addressCode / digitScale) % 10;
    }

    /**
     * Example at scale 1: 4321 with newDigit 7 gives 4320 + 0 + 7 = 4327; a newDigit above 9
     * carries into the higher digits.
     */
    public int withDigit(int addressCode, int newDigit) {
        return (addressCode / (10 * digitScale)) * (10 * digitScale) // higher digits
                + addressCode % (digitScale)                         // lower digits
                + digitScale * newDigit;
    }
}
