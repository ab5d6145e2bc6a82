/*
 * Maps account states to integer codes, Frozen 1 and Active 2; getByCode scans all values and
 * returns null for any other code.
 */
package com.galvitia.eos.enums;

public enum AccountStateEnum {
    Frozen(1),
    Active(2);

    private final int code;

    AccountStateEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AccountStateEnum getByCode(int code) {
        for (AccountStateEnum item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
