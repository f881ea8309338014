/*
 * Serializable holder for one circle category, with an int id and rank and a String name.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 发现圈子：类别
 */
public class MoreCircleCategory  implements Serializable{

	public int id; // 类别Id
	public String name; // 标签类别名称
	public int rank;//排序权重

}
