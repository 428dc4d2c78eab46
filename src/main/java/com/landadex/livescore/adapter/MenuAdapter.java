/*
 * Supplies the rows of a one-entry menu list, each row showing an icon and a label chosen by
 * position. getView inflates menu_item_row only when no view is passed in and keeps a ViewHolder
 * in the view's tag. getMenuText and getMenuImage map position 0 to the football string and
 * drawable.
 */
package com.landadex.livescore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.R;

public class MenuAdapter extends BaseAdapter{

	private Context context;
	private static final int MENU_COUNT=1;
	
	public MenuAdapter(Context context){
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return MENU_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_item_row, null);
			holder=new ViewHolder();
			holder.menuImage=(ImageView)convertView.findViewById(R.id.menu_row_image);
			holder.menuName=(TextView)convertView.findViewById(R.id.menu_row_text);
			convertView.setTag(holder);
		}
		// Reads the holder back from the tag for both new and recycled rows; this works because
		// the branch above stores the holder there first.
		holder=(ViewHolder)convertView.getTag();
		holder.menuName.setText(getMenuText(context, position));
		int tResId=getMenuImage(position);
		if(tResId!=-1){
			holder.menuImage.setImageResource(tResId);
		}
		return convertView;
	}

	static class ViewHolder{
		ImageView menuImage;
		TextView menuName;
	}
	
	/**
	 * Returns -1 for positions without an icon, and getView then leaves the image as it was.
	 */
	private int getMenuImage(int pos){
		switch(pos){
		case 0:
			return R.drawable.ms_football;
		default:
			return -1;
		}
	}
	
	private String getMenuText(Context context,int position){
		switch(position){
		case 0:
			return context.getString(R.string.football);
		default:
			return "";
		}
	}
	
}
