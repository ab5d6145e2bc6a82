/*
 * Account roles with the integer codes used on chain; getByCode finds a role by scanning values()
 * in declaration order.
 */
package com.galvitia.eos.enums;

public enum RoleEnum {
    Operator(1),
    PlatformManager(2),
    Consumer(3);

    private final int code;

    RoleEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static RoleEnum getByCode(int code) {
        for (RoleEnum item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
