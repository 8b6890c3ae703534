/*
 * Lists the text of saved PhotoText entries for one play id, one TextView per row. The constructor
 * loads the entries once from PhotoTextKeeperUtil, and a null result becomes an empty list, so
 * getCount is zero rather than throwing.
 */
package com.calnelor.wallpaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnelor.wallpaper.R;
import com.calnelor.wallpaper.entities.PhotoText;
import com.calnelor.wallpaper.utils.PhotoTextKeeperUtil;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends BaseAdapter {

	private List<PhotoText> dataList;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * List adapter over the saved PhotoText entries for playId.
	 */
	public TextAdapter(Context context, String playId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		dataList = PhotoTextKeeperUtil.getPhotoTextList(context, playId, 10);

		if (dataList == null) {
			dataList = new ArrayList<PhotoText>();
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		// getItem never returns null: a null entry or empty content gives an empty string.
		String content = "";
		if (dataList.get(position) != null) {
			PhotoText photoText = dataList.get(position);
			if (photoText != null && !TextUtils.isEmpty(photoText.content)) {
				content = photoText.content;
			}
		}
		return content;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflated with a null root and given a holder once; a recycled view reuses the holder
			// from its tag.
			convertView = inflater.inflate(R.layout.photo_text_listview_item, null);
			vh = new ViewHolder();
			vh.text = (TextView) convertView.findViewById(R.id.context);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PhotoText photoText = dataList.get(position);
		// Unlike getItem, this reads content directly, with no fallback to an empty string.
		vh.text.setText(photoText.content);
		return convertView;
	}

	private static class ViewHolder {
		TextView text;
	}
}
