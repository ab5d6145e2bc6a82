/*
 * Holds per-caller chain settings that override the process-wide ChainConfig statics. Each getter
 * checks its own field and, when that field is null, returns the ChainConfig value current at the
 * moment of the call. ChainUtil reads the gateway, contract and key through these getters, so one
 * instance can target another gateway or signer while its unset items keep tracking later changes
 * to ChainConfig.
 */
package com.galvitia.eos.chain;

/**
 * 由调用方传入对应token的链配置参数,未设置的项回退到ChainConfig
 */
public class BaseChainConfig {

    private String gatewayUrl;
    private String blockGatewayUrl;
    private String gatewayApiKey;
    private String pk;
    private String ddcContractAndAccount;
    /**
     * Unset (null) like the other items, so getPermission falls back to ChainConfig.permission.
     */
    public String permission;


    /**
     * Fallback is decided on every read, not at construction, and only null triggers it: an empty
     * string is returned as is.
     */
    public String getGatewayUrl() {
        if (gatewayUrl == null) return ChainConfig.gatewayUrl;
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getBlockGatewayUrl() {
        if (blockGatewayUrl == null) return ChainConfig.blockGatewayUrl;
        return blockGatewayUrl;
    }

    public void setBlockGatewayUrl(String blockGatewayUrl) {
        this.blockGatewayUrl = blockGatewayUrl;
    }

    public String getGatewayApiKey() {
        if (gatewayApiKey == null) return ChainConfig.gatewayApiKey;
        return gatewayApiKey;
    }

    public void setGatewayApiKey(String gatewayApiKey) {
        this.gatewayApiKey = gatewayApiKey;
    }

    public String getPk() {
        if (pk == null) return ChainConfig.pk;
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDdcContractAndAccount() {
        if (ddcContractAndAccount == null) return ChainConfig.ddcContractAndAccount;
        return ddcContractAndAccount;
    }

    public void setDdcContractAndAccount(String ddcContractAndAccount) {
        this.ddcContractAndAccount = ddcContractAndAccount;
    }

    /**
     * Because the field is public, direct assignment bypasses the setter but still goes through
     * this same null check.
     */
    public String getPermission() {
        if (permission == null) return ChainConfig.permission;
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public BaseChainConfig() {
    }

    /**
     * Any null argument means "use ChainConfig".
     */
    public BaseChainConfig(String gatewayUrl, String blockGatewayUrl, String gatewayApiKey, String pk, String ddcContractAndAccount, String permission) {
        this.gatewayUrl = gatewayUrl;
        this.blockGatewayUrl = blockGatewayUrl;
        this.gatewayApiKey = gatewayApiKey;
        this.pk = pk;
        this.ddcContractAndAccount = ddcContractAndAccount;
        this.permission = permission;
    }
}
