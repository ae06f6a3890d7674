/*
 * Gson model of the version check answer; code and the nested DataBean fields are all strings
 * filled by key name.
 */
package com.vallatia.supernest.bean;

/**
 * The version server's answer: {"code":"200","data":{"versionCode","versionName","downloadUrl","content"}}.
 */
public class VersionBean {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as text, so callers parse it before any numeric comparison.
         */
        private String versionCode;
        private String versionName;
        private String downloadUrl;
        private String content;

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getContent() {
            return content;
        }
    }
}
