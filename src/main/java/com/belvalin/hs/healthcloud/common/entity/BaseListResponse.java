/*
 * Wraps a paged list response: the list in content, whether more pages exist, the parameters for
 * fetching the next page, and any extra JSON. refresh merges a newly loaded page into this
 * instance, either appending it or replacing the current state. getList always gives callers a
 * non-null list. setContent fills the list from a JSON array, using the element class taken from a
 * subclass's generic superclass.
 */
package com.belvalin.hs.healthcloud.common.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * item为列表的数据体响应类
 */
public class BaseListResponse<T> {
	
	/**
	 * May be null; read it through getList so callers never see null.
	 */
	private List<T> content;					// 数据模型
	public boolean more;                  // 是否有更多数据 true 有
	public HashMap<String, String> more_params;    // 加载更多数据需要传的参数

	public JSONObject extras;                     // 额外的数据 因为有些后台返回的不仅仅只有list 还有一些其他额外的数据 比如科室描述

	/**
	 * 该方法仅获取额外的数据 非必要 一般不需要调用
	 */
	public <T> T getExtraData(Class<T> clazz) {
		// Converts the raw extras object into the requested class with fastjson on every call, and
		// returns null when no extras were received.
		if (extras == null) {
			return null;
		}
		return JSON.toJavaObject(extras, clazz);
	}

	/**
	 * Marked so fastjson neither reads nor writes a "list" property for this getter, which keeps
	 * content the only serialized list.
	 */
	@JSONField(deserialize = false, serialize = false)
	public List<T> getList() {
		// A null content yields a new empty list on each call, so adding to that result stores
		// nothing; this is why refresh creates content before it appends.
		return content == null ? new ArrayList<T>() : content;
	}

	public boolean isListEmpty() {
		return getList() == null || getList().isEmpty();
	}

	/**
	 * 刷新数据现实界面
	 *
	 * @param orientation 上下滑动标识 如果orientation==2 则追加数据并记录增量
	 * @param other       加载到的数据 如果为空且orientation!=2 则 more设置为false content设置为null
	 * @return 追加的数据条数
	 */
	public int refresh(int orientation, BaseListResponse<T> other) {
		// Orientation 2 means append and any other value means replace. When other is null, an
		// append leaves everything unchanged and a replace clears all four fields; both return 0.
		int incrementCount = 0;
		if (other == null) {
			if (orientation != 2) {
				more = false;
				more_params = null;
				content = null;
				extras = null;
			}
		} else {
			more = other.more;
			more_params = other.more_params;
			extras = other.extras;
			// Example: content holds 10 items and other holds 5; appending gives 15 items and
			// returns 5.
			if (orientation == 2) {
				if (content == null) content = new ArrayList<T>();
				getList().addAll(other.getList());
				incrementCount = other.getList().size();
			} else {
				// Takes other's list object itself, not a copy, so later changes to either one
				// show in the other.
				content = other.getList();
			}
		}
		return incrementCount;
	}

	public void setContent(JSONArray jsonArray) {
		// Works only when a subclass declares a concrete type argument, as in extends
		// BaseListResponse<Foo>. Otherwise the generic superclass is not parameterized and content
		// is left unchanged.
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			ParameterizedType parameterizedType = (ParameterizedType) type;
			Class<T> clazz = (Class<T>) parameterizedType.getActualTypeArguments()[0];
			// Round-trips through a JSON string so that fastjson builds elements typed as clazz.
			this.content = JSON.parseArray(jsonArray.toString(), clazz);
		}
	}
}
