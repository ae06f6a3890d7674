/*
 * Gson model wrapping a status, a message and the list of transaction rows; fields are filled by
 * name and read through getters.
 */
package com.vallatia.supernest.bean;

import java.util.List;

/**
 * Etherscan's account/txlist and account/tokentx answer: {"status","message","result":[…]}.
 */
public class TxRecordReponseBean {
    private String status;
    private String message;
    /**
     * Null when the response has no result array.
     */
    private List<TxRecordBean> result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<TxRecordBean> getResult() {
        return result;
    }
}
