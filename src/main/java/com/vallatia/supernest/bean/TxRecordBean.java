/*
 * Plain holder filled from JSON by field name, so each field must keep the exact key it is read
 * from. Every value is kept as a string, including numbers, amounts and flags, and callers convert
 * them. The class has getters only, and its fields are all String, so Java serialization can copy
 * it between screens.
 */
package com.vallatia.supernest.bean;

import java.io.Serializable;

/**
 * One row of Etherscan's account/txlist or account/tokentx result, with Etherscan's field names.
 * Serializable because it travels in the "txDetail" extra.
 */
public class TxRecordBean implements Serializable {
    /**
     * Numeric values stay as text so large values are not cut down by a fixed-width type.
     */
    private String blockNumber;
    private String timeStamp;
    private String hash;
    private String from;
    private String to;
    private String value;
    private String gasUsed;
    private String gasPrice;
    private String contractAddress;
    private String tokenSymbol;
    private String tokenDecimal;
    private String isError;
    /**
     * The underscore matches the JSON key; renaming the field would leave it null.
     */
    private String txreceipt_status;

    public String getBlockNumber() {
        return blockNumber;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getHash() {
        return hash;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getValue() {
        return value;
    }

    public String getGasUsed() {
        return gasUsed;
    }

    public String getGasPrice() {
        return gasPrice;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public String getTokenSymbol() {
        return tokenSymbol;
    }

    public String getTokenDecimal() {
        return tokenDecimal;
    }

    public String getIsError() {
        return isError;
    }

    public String getTxreceipt_status() {
        return txreceipt_status;
    }
}
