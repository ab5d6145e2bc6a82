/*
 * Request body for fetching one block, serialized by Gson with its single field named block_num.
 */
package com.galvitia.eos.chain.ext;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ExtGetBlockRequest {
    @SerializedName("block_num")
    @NotNull
    private String blockNumOrId;

    /**
     * Stores the string unchanged, with no parsing or validation here.
     */
    public ExtGetBlockRequest(@NotNull String blockNumOrId) {
        this.blockNumOrId = blockNumOrId;
    }

    @NotNull
    public String getBlockNumOrId() {
        return blockNumOrId;
    }

    public void setBlockNumOrId(@NotNull String blockNumOrId) {
        this.blockNumOrId = blockNumOrId;
    }
}
