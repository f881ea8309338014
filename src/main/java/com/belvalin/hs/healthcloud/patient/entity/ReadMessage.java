/*
 * Holds one read flag, which is false until set.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 用于标记一条消息是否已读
 */
public class ReadMessage implements Serializable{
    public boolean read;
}
