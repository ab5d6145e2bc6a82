/*
 * Request for rows of a contract table: code, table and scope pick the table, and the optional
 * fields bound, order and cap the rows returned. Lombok's @Data supplies the accessors, equals and
 * hashCode, while the hand-written toString takes the place of the generated one. Jackson skips
 * unknown properties when reading it.
 */
package com.galvitia.eos.chain.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * 获取表数据请求
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableRowsReq {

    /**
     * 智能合约名
     */
    @NotNull
    private String code;
    /**
     * 表名
     */
    @NotNull
    private String table;
    /**
     * 数据分区范围
     */
    @NotNull
    private String scope;
    /**
     * 是否以json格式返回数据 <br>
     * 默认为true
     */
    private Boolean json = true;
    /**
     * 最大返回行数 <br>
     * 默认为10
     */
    private int limit = 10;
    /**
     * 获取数据的索引位置
     */
    private String index_position;
    /**
     * index_position的数值类型
     */
    private String key_type;
    /**
     * 获取数据起始index_position下限 <br>
     * 用于分页查询
     */
    private String lower_bound;
    /**
     * 获取数据起始index_position的上限 <br>
     * 用于分页查询
     */
    private String upper_bound;
    /**
     * 是否反向顺序获取数据，如果是false则从index_position的下限开始按升序获取数据 <br>
     * 如果为true则从index_position的上限开始按逆序获取数据
     */
    private Boolean reverse = false;

    /**
     * Sets only the three table fields, so json stays true, limit stays 10, reverse stays false,
     * and the index and bound fields stay null.
     */
    public TableRowsReq(String code, String table, String scope) {
        this.code = code;
        this.table = table;
        this.scope = scope;
    }

    /**
     * Lists every field through its getter in declaration order, so a new field is left out until
     * it is added here by hand.
     */
    @Override
    public String toString() {
        return "TableRowsReq(code=" + this.getCode()
            + ", table=" + this.getTable()
            + ", scope=" + this.getScope()
            + ", json=" + this.getJson()
            + ", limit=" + this.getLimit()
            + ", index_position=" + this.getIndex_position()
            + ", key_type=" + this.getKey_type()
            + ", lower_bound=" + this.getLower_bound()
            + ", upper_bound=" + this.getUpper_bound()
            + ", reverse=" + this.getReverse()
            + ")";
    }
}
