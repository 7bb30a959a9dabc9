/*
 * Carries no data; only its type signals a message refresh.
 */
package com.galretec.buckle.beans;

/**
 * 消息刷新事件
 */
public class MessageRefreshEvent {
    public MessageRefreshEvent() {
    }
}
