/*
 * Feeds a list of payment method names to a list or spinner view, one TextView per row. Each row
 * is inflated once from the given layout and then reused through a view holder kept in the view's
 * tag.
 */
package com.ixnevik.GoldenDiskAwards2016.Charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.List;

public class AdapterChargeList extends BaseAdapter{

	Context context = null;
	int	layout = -1;
	/**
	 * A single instance field that every getView call overwrites; it only holds the holder of the
	 * row being bound.
	 */
	private AdapterHolder holder = null;
	LayoutInflater Inflater = null;
	List<ChargeListColumn> list = null;
	

	@SuppressWarnings("static-access")
	public AdapterChargeList(Context context, int layout, List<ChargeListColumn> list){
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.Inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChargeListColumn getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change whenever the list order changes.
		return position;
	}
	
	/**
	 * A recycled convertView already carries its holder in the tag, so only new rows pay for
	 * inflating and findViewById.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			
			if (convertView == null) {
				convertView = Inflater.inflate(layout, null);
				
				holder = new AdapterHolder();
				holder.txtSpinerItem = (TextView) convertView.findViewById(R.id.txtSpinerItem);

				//Listitem Tag(Holder)설정
				convertView.setTag(holder);
				
			} else {
				
				//item View를 Viewholder로 설정 
				holder = (AdapterHolder) convertView.getTag();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// The row shows the STR_Payment_Name of the item at this position.
		holder.txtSpinerItem.setText(list.get(position).STR_Payment_Name);

		return convertView;
	}
	
	static class AdapterHolder{

		TextView		txtSpinerItem		= null;		// 결제방법 Name
	}
	

	/**
	 * One row of data, holding only the payment method's display name.
	 */
	public static class ChargeListColumn {

		public String STR_Payment_Name		= null;		// 결제방법 명 


		ChargeListColumn (String PaymentName) {

			this.STR_Payment_Name		= PaymentName;
		}
	}
}
