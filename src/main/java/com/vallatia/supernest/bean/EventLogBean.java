/*
 * Response model that Gson fills by field name through reflection; there are no setters, so field
 * names must stay equal to the JSON keys. status and message describe the request, and result
 * holds the matching log entries.
 */
package com.vallatia.supernest.bean;

import java.util.List;

/**
 * Etherscan's logs/getLogs answer: {"status","message","result":[…]}. Gson fills result with an
 * ArrayList, which the caller reverses in place.
 */
public class EventLogBean {
    private String status;
    private String message;
    /**
     * Null if the response lacks a result array.
     */
    private List<ResultBean> result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /**
     * One log entry, with every value kept as the string the response gives, so callers parse
     * numbers such as blockNumber and timeStamp themselves.
     */
    public static class ResultBean {
        private String address;
        /**
         * Topics are kept in response order.
         */
        private List<String> topics;
        private String data;
        private String blockNumber;
        private String timeStamp;
        private String transactionHash;

        public String getAddress() {
            return address;
        }

        public List<String> getTopics() {
            return topics;
        }

        public String getData() {
            return data;
        }

        public String getBlockNumber() {
            return blockNumber;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getTransactionHash() {
            return transactionHash;
        }
    }
}
