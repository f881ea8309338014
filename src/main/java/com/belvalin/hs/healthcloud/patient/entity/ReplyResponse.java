/*
 * Reply post result: the new comment's id and its floor.
 */
package com.belvalin.hs.healthcloud.patient.entity;

/**
 * 回复
 */

public class ReplyResponse {
    public int floor;
    public String commentId;
}
