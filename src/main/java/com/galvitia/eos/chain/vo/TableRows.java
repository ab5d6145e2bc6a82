package com.galvitia.eos.chain.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 获取表数据响应
 */
@Data
public class TableRows {
    /**
     * 表数据行
     */
    private List<Map<String, Object>> rows;
    /**
     * 是否还有更多数据
     */
    private Boolean more;
    /**
     * 下一页的起始键
     */
    private String next_key;
}
