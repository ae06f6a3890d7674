/*
 * Checked exception that wraps any failure handed to HLSubscriber.failure.
 */
package com.vallatia.supernest.manager;

/**
 * 交给 HLSubscriber.failure 的错误, 保留原始异常的信息
 */
public class HLError extends Exception {

    public HLError(Throwable throwable) {
        // Copies the cause's message and keeps the cause for its stack trace.
        super(throwable.getMessage(), throwable);
    }
}
