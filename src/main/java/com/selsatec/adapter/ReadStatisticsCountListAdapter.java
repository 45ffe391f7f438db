/*
 * Shows one row per member with an avatar, a name and three reading counts (month, year, all
 * time). Tapping a count area opens that member's library through UIHelper.showLibrary, with a
 * filter text matching that count. Rows are recycled through a ViewHolder, so every bind sets the
 * texts, listeners and avatar load again for the current position.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.app.R;
import com.selsatec.bean.StatisticsCountList;
import com.selsatec.common.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ReadStatisticsCountListAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's argument and kept by reference, so the caller's changes show
	 * after notifyDataSetChanged.
	 */
	private List<StatisticsCountList.StatisticsCount> statisticsCounts=new ArrayList<StatisticsCountList.StatisticsCount>();
	private Context context;
	private DisplayImageOptions options;
	
	public ReadStatisticsCountListAdapter(Context context, List<StatisticsCountList.StatisticsCount>statisticsCounts){
		this.statisticsCounts=statisticsCounts;
		this.context=context;
		
		// Avatars show ic_user while loading, for an empty URI and on failure. They are cached in
		// memory and on disk, decoded as RGB_565 and drawn with a corner radius of 100.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_user)
		.showImageForEmptyUri(R.drawable.ic_user)
		.showImageOnFail(R.drawable.ic_user)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();		
	}
	
	
	@Override
	public int getCount() {
		return statisticsCounts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the statistics entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder=null;
		// The three tap areas and their count texts are looked up once per new row; reused rows
		// take them from the tag.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.listview_read_statistics_count, null);
			holder=new ViewHolder();
			holder.memberImage=(ImageView) convertView.findViewById(R.id.member_image);
			holder.memberNameText=(TextView) convertView.findViewById(R.id.member_name_text);
			
			holder.readMonthLinear=(LinearLayout)convertView.findViewById(R.id.read_month_linear);
			holder.readYearLinear=(LinearLayout)convertView.findViewById(R.id.read_year_linear);
			holder.readAllLinear=(LinearLayout)convertView.findViewById(R.id.read_all_linear);
			
			holder.readMonthText=(TextView) convertView.findViewById(R.id.read_month_text);
			holder.readYearText=(TextView) convertView.findViewById(R.id.read_year_text);
			holder.readAllText=(TextView) convertView.findViewById(R.id.read_all_text);
			
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.memberNameText.setText(statisticsCounts.get(position).getMemberName());
		holder.readMonthText.setText(statisticsCounts.get(position).getReadMonthCount());
		holder.readYearText.setText(statisticsCounts.get(position).getReadYearCount());
		holder.readAllText.setText(statisticsCounts.get(position).getReadAllCount());
		//单击-查看藏书
		holder.readMonthLinear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Passes the title "藏书", the member's uid, member id and name, and the filter
				// "月已读" for the month count.
				UIHelper.showLibrary(context,"藏书",statisticsCounts.get(position).getUid(),
						statisticsCounts.get(position).getMemberId(),statisticsCounts.get(position).getMemberName(),"月已读");
			}
		});
		
		holder.readYearLinear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Same call with the filter "年已读" for the year count.
				UIHelper.showLibrary(context,"藏书",statisticsCounts.get(position).getUid(),
						statisticsCounts.get(position).getMemberId(),statisticsCounts.get(position).getMemberName(),"年已读");
			}
		});
		
		holder.readAllLinear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Same call with the filter "全部已读" for the all-time count.
				UIHelper.showLibrary(context,"藏书",statisticsCounts.get(position).getUid(),
						statisticsCounts.get(position).getMemberId(),statisticsCounts.get(position).getMemberName(),"全部已读");
			}
		});
		
		//显示人头像
		ImageLoader.getInstance().displayImage(statisticsCounts.get(position).getMemberPhoto(),
				holder.memberImage,options,new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}		
				});
		return convertView;
	}
	
	/**
	 * One row's views, found once at inflation and stored as the tag; each count TextView has its
	 * own LinearLayout tap area.
	 */
	class ViewHolder{	
		ImageView memberImage;
		TextView memberNameText;
		LinearLayout readMonthLinear;
		TextView readMonthText;
		LinearLayout readYearLinear;
		TextView readYearText;
		LinearLayout readAllLinear;
		TextView readAllText;
	}

}
