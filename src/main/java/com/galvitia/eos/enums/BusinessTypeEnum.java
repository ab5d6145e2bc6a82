/*
 * Maps token standards to codes 1 and 2, which the digest builders append into hashed strings;
 * getByCode returns null for other codes.
 */
package com.galvitia.eos.enums;

public enum BusinessTypeEnum {
    ERC721(1),
    ERC1155(2);

    private final int code;

    BusinessTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static BusinessTypeEnum getByCode(int code) {
        for (BusinessTypeEnum item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
