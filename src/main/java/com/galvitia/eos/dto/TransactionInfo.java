/*
 * Lombok record of a transaction id, per-action maps and a string timestamp.
 */
package com.galvitia.eos.dto;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class TransactionInfo {
    private String trxId;
    private List<Map<String, Object>> actionsInfos;
    private String timestamp;
}
