/*
 * Backs a list of local album files, binding each ListItem's name, formatted size, date heading
 * and thumbnail into a recycled row. Check state lives in checkMap keyed by position, and the
 * boxes are visible only after showCheck. Pressing a checkbox updates mCheckedData and reports it
 * to the single listener that was set. paixu builds strs, the per-row headings, and removeItem
 * keeps checkMap and strs aligned with the rows after a deletion.
 */
package com.tortetec.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediaCut.utils.TrimVideoUtil;
import com.tortetec.Lenovo.R;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListLocalFileAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		TextView headlineView;
		ImageView imageView;
		TextView tv_size;
		ImageView dowMovie;
		ImageView dowPhoto;
		CheckBox showChoose;
		TextView type_time;
		TextView reslution;
		TextView movie_time;
	}
	
	private ArrayList<ListItem> listData;
	 /**
	  * Check state keyed by row position; removeItem shifts it with the rows.
	  */
	 private Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();//检查的地图
	private Context context;
	private boolean showCh = false;
	private OnCheckedDataListener mOnCheckedDataListener;
	private List<ListItem> mCheckedData = new ArrayList<>();
	/**
	 * Filled by paixu with one entry per row: a row's nine-character name prefix if no earlier row
	 * has it, and null otherwise.
	 */
	List<String> strs = new ArrayList<>();
	
	/**
	 * Seeds checkMap with false for every starting row.
	 */
	public AlbumListLocalFileAdapter(Context context, ArrayList<ListItem> al) {
		this.listData = al;
		this.context = context;
		Util.checkLocalFolder();
		for (int i = 0; i < al.size(); i++) {
			checkMap.put(i, false);
		}

	}

	/**
	 * Example: names 2017_0223_A, 2017_0223_B and 2017_0224_C give the prefixes 2017_0223,
	 * 2017_0223 and 2017_0224. strs becomes [2017_0223, null, 2017_0224], so only the first and
	 * third rows show a heading. A name shorter than nine characters makes substring throw. Empty
	 * input leaves strs empty, which getView treats as having no headings.
	 */
	public void paixu(ArrayList<ListItem> items) {
			List<String> strArr = new ArrayList<>();;
			// strs is replaced rather than appended to, so each call rebuilds the headings from
			// scratch.
			strs = new ArrayList<>();
			if (items.size() != 0){
				for (int j = 0;j < items.size(); j++){
					strArr.add(items.get(j).getName().substring(0,9));
				}
				for(String str:strArr){
					if (strs.contains(str)){
						str = null;
					}
					strs.add(str);
				}
			}

	}


	/**
	 * notifyDataSetChanged rebinds the visible rows so their checkboxes pick up the new
	 * visibility.
	 */
	public void showCheck() {
		showCh = true;
		notifyDataSetChanged();
	}
	public void noShowCheck() {
		showCh = false;
		notifyDataSetChanged();
	}
	/**
	 * After clearing, getView finds no entry for any position and shows every box unchecked.
	 * mCheckedData keeps its contents.
	 */
	public void clearCheckedMap(){
		this.checkMap.clear();
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each entry after the removed row moves down one key, and then the surplus last key is
	 * dropped. Example: with rows 0 to 3 and row 1 removed, keys 1 and 2 take the old values of
	 * keys 2 and 3, and key 3 is removed. An empty list returns early, and an out-of-range
	 * position throws from remove.
	 */
	public void removeItem(int position) {
		if (listData.isEmpty())
			return;
		listData.remove(position);
		for (int i = position; i < listData.size(); i++) {
			checkMap.put(i, checkMap.get(i + 1));
		}
		checkMap.remove(listData.size());
		// Headings are recomputed because the removed row may have been the first one carrying its
		// prefix.
		paixu(listData);
		notifyDataSetChanged();
	}

	public void removeAll() {
		if (listData.isEmpty())
			return;
		listData.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. Otherwise the holder stored in
		// the view's tag is reused.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_row_layout, null);
			holder = new ViewHolder();
			holder.headlineView = (TextView) view.findViewById(androidx.media.R.id.title);  
			holder.imageView = (ImageView) view.findViewById(R.id.thumbImage);
			holder.tv_size = (TextView) view.findViewById(R.id.size);
			holder.dowMovie = (ImageView) view.findViewById(R.id.dow_movie);
			holder.dowPhoto = (ImageView) view.findViewById(R.id.dow_photo);
			holder.showChoose = (CheckBox) view.findViewById(R.id.show_choose);
			holder.type_time = (TextView)view.findViewById(R.id.type_time);
			holder.reslution = (TextView)view.findViewById(R.id.reslution);
			holder.movie_time = (TextView)view.findViewById(R.id.movie_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final ListItem item = listData.get(position);
		holder.dowMovie.setVisibility(View.GONE);
		holder.dowPhoto.setVisibility(View.GONE);
		holder.headlineView.setText(item.getName());
		// When headings exist, the row shows its prefix or hides the heading where strs holds
		// null. strs needs an entry for every position, or get throws.
		if (strs.size()!=0){
			if (strs.get(position) == null){
				holder.type_time.setVisibility(View.GONE);
			}else{
				holder.type_time.setVisibility(View.VISIBLE);
				holder.type_time.setText(strs.get(position));
			}
		}
		// A size that is not a number makes Long.valueOf throw, and the size text keeps whatever
		// the recycled row last showed.
		try {
			String newSize = Formatter.formatFileSize(context, Long.valueOf(item.getSize()));
			if (!TextUtils.isEmpty(newSize)) {
				holder.tv_size.setText(newSize);
			}
		} catch (Exception e) {
			
		}
		
		boolean flag = item.getIsChoose();
		if(flag){
			holder.showChoose.setChecked(true);
		}else{
			holder.showChoose.setChecked(false);
		}
		
		// checkMap overrides the item's isChoose state set just above. A position missing from the
		// map shows as unchecked.
		if(checkMap.get(position) == null)
		{
			holder.showChoose.setChecked(false);
		}else
		{
			holder.showChoose.setChecked(checkMap.get(position));
		}
		// The listener captures this call's position, so each rebind replaces it with one for the
		// row now shown.
		holder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setChecked calls above reach the listener left from this view's earlier
				// binding. This check ignores any change not made by a press, so rebinding does
				// not alter checkMap or mCheckedData.
				if (!buttonView.isPressed()) {
					return;
				}
				checkMap.put(position, isChecked);
				if (isChecked) {
					mCheckedData.add(listData.get(position));
				} else {
					mCheckedData.remove(listData.get(position));
				}
				if (mOnCheckedDataListener != null) {
					// The whole current selection is passed on after each press, not just the row
					// that changed.
					mOnCheckedDataListener.checkedData(mCheckedData);
				}
			}
		});
		
		if (!showCh) {
			holder.showChoose.setVisibility(View.GONE);
		} else {
			holder.showChoose.setVisibility(View.VISIBLE);
		}
		
		if (holder.imageView != null) {
			// A cached thumbnail is used when it exists. Otherwise a JPG is decoded at full size
			// from the photo folder, and a video has a frame cut into the cache while the row shows
			// the placeholder, as a new row does.
			File file = new File(Util.local_thumbnail_path+"/"+item.getName());
			// The cache is looked up by the item name alone under the thumbnail folder.
			if(!file.exists()) {
				if(Util.isContainExactWord(item.getName(),"JPG"))
				{
					File files = new File(Util.local_photo_path+"/"+item.getName());
					Bitmap bitv = BitmapFactory.decodeFile(files.getAbsolutePath());
					holder.imageView.setImageBitmap(bitv);
				}else
				{
					TrimVideoUtil.makeScreenCut(context,Util.local_movie_path+"/"+item.getName(),item.getName());
					holder.imageView.setImageResource(R.drawable.placeholder);
				}
			} else {
				Bitmap bitv = BitmapFactory.decodeFile(file.getAbsolutePath());
				holder.imageView.setImageBitmap(bitv);
			}

		}
		
		return view;
	}

	/**
	 * Only the first listener is kept, and later calls are ignored while one is set.
	 */
	public void setOnCheckedDataListener(OnCheckedDataListener listener) {
		if (mOnCheckedDataListener == null) {
			mOnCheckedDataListener = listener;
		}
	}

	/**
	 * 	checkbox 选项 选中的照片或视频
	 */
	public interface OnCheckedDataListener {
		/**
		 * 	返回选中的视频或照片
		 * @param mCheckedData
		 */
		public void checkedData(List<ListItem> mCheckedData);
	}

}
