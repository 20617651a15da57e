/*
 * Answers count, item and id from the list given to the constructor and leaves getView to
 * subclasses, which get layoutId and context for inflating rows.
 */
package org.dravoza.kgty.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：子类只写 getView，数据就是传入的那个 list
 */
public abstract class KaguAdapter extends BaseAdapter {

	protected List<? extends Object> datas;
	protected int layoutId;
	protected Context context;

	public KaguAdapter(List<? extends Object> datas, int layoutId, Context context) {
		this.datas = datas;
		this.layoutId = layoutId;
		this.context = context;
	}

	public int getCount() {
		// The list is read live, so later changes to it show after the adapter is notified; a null
		// list would throw here.
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// The item id is just the position, so ids do not follow an item when the list reorders.
		return position;
	}
}
