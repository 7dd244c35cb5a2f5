/*
 * Adapts a raw list of UserInfo entries to popup rows. Each row shows the entry's uname and gets
 * three click listeners, on the name, the portrait and the forget icon. Each listener is given
 * this adapter and the row position, so m_listener can be reached for the row that was tapped.
 */
package com.yy.udbsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MyPopAdapter extends BaseAdapter {
	private Context m_context = null;
	private List m_list = null;
	MyPopAdapterListener m_listener = null;
	
	MyPopAdapter(Context ctxt, List list, MyPopAdapterListener listener) {
		m_context = ctxt;
		m_list = list;
		m_listener = listener;
	}
	
	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View v = convertView;
		// A recycled row is reused and inflation happens only when there is none; listeners are
		// still attached again on every call, so a reused row reports its current position.
		if (convertView == null) {
			v = inflater.inflate(R.layout.udbsdk_pop_list_item, null); 
		}
		
		TextView tv = (TextView)v.findViewById(R.id.tv_pop_list_item_uname);
		// Every element must be a UserInfo, or this cast throws.
		UserInfo user_info = (UserInfo)m_list.get(position);
		tv.setText(user_info.uname);
		tv.setOnClickListener(new PopUnameClickListener(this, position));
		
		ImageView img_portrait = (ImageView)v.findViewById(R.id.img_pop_list_item_portrait);
		img_portrait.setOnClickListener(new PopPortraitClickListener(this, position));
		
		ImageView img_forget = (ImageView)v.findViewById(R.id.img_pop_list_item_forget);
		img_forget.setOnClickListener(new PopForgetClickListener(this, position));
		
		return v;
	}
}
