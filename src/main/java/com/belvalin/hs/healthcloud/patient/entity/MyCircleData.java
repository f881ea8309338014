/*
 * Holds joined circles and suggested circles; the constructor starts both as empty lists, so they
 * stay non-null until reassigned.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.util.ArrayList;
import java.util.List;

public class MyCircleData {
	public List<CircleItem> joinedList;
	public List<CircleItem> guessLikeList;

	public MyCircleData() {
        joinedList = new ArrayList<>();
        guessLikeList = new ArrayList<>();
	}
}
