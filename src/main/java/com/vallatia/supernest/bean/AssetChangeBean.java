/*
 * Holds one asset movement in a transaction: a label, an amount kept as text, and the token's
 * contract address, decimal count and symbol. All values are fixed in the constructor and exposed
 * only through getters.
 */
package com.vallatia.supernest.bean;

/**
 * 资产变动：一笔交易中的一项金额，随 AssetChangeList 以 JSON 存入消息表
 */
public class AssetChangeBean {

    private String label;

    /**
     * Stored as a string, not a number, so no precision is lost before display.
     */
    private String amount;

    private String contractAddress;

    private int decimals;

    private String symbol;

    public AssetChangeBean(String label, String amount, String contractAddress, int decimals, String symbol) {
        this.label = label;
        this.amount = amount;
        this.contractAddress = contractAddress;
        this.decimals = decimals;
        this.symbol = symbol;
    }

    public String getLabel() {
        return label;
    }

    public String getAmount() {
        return amount;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getSymbol() {
        return symbol;
    }
}
