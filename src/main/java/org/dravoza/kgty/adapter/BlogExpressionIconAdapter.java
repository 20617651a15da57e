/*
 * Shows each data item as a 20dp-square view in an AbsListView, with the item's drawable resource
 * as its background, reusing the recycled view when one is given.
 */
package org.dravoza.kgty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.List;

import org.dravoza.kgty.utils.AndroidUtils;

public class BlogExpressionIconAdapter extends KaguAdapter {

	public BlogExpressionIconAdapter(List<? extends Object> datas, int layoutId, Context context) {
		super(datas, layoutId, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = new ImageView(context);
		}
		
		convertView.setLayoutParams(new AbsListView.LayoutParams(AndroidUtils.dip2px(context, 20),
				AndroidUtils.dip2px(context, 20)));
		
		// Each element must be an Integer resource id; any other type fails this cast.
		convertView.setBackgroundResource((Integer)datas.get(position));
		
		return convertView;
	}

}
