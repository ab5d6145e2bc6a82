/*
 * Numbers six operation kinds 1 to 6 in declaration order; getByCode scans every value and returns
 * null for 0, 7 or any other unlisted code.
 */
package com.galvitia.eos.enums;

public enum HashTypeEnum {
    MINT(1),
    MINTBATCH(2),
    TRANSFER(3),
    BATCHTRANS(4),
    BURN(5),
    BURNBATCH(6);

    private final int code;

    HashTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static HashTypeEnum getByCode(int code) {
        for (HashTypeEnum item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
