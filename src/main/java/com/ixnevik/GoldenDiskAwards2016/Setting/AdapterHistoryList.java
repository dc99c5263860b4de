/*
 * Binds a caller-held list of ArrayHistoryList entries to RecyclerView rows: each row is inflated
 * from the layout passed in and its three text views take the entry's first, second and third
 * columns.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.List;

/**
 * One history row per ArrayHistoryList entry: date, product (or candidate) name, and the point or
 * amount value, which FragmentHistory labels in the header by tab type.
 */
public class AdapterHistoryList extends RecyclerView.Adapter<AdapterHistoryList.ViewHolder>
{
	private Activity				activity			= null;
	private List<ArrayHistoryList>	list				= null;
	/**
	 * Layout resource inflated for every row; it must contain txtHistoryDate, txtHistoryName and
	 * txtHistoryPoint.
	 */
	private int						layout				= 0;

	public AdapterHistoryList(Activity activity, List<ArrayHistoryList> list, int type, int layout)
	{
		this.activity	= activity;
		// The list is held, not copied, so the caller's later changes show once the adapter is
		// notified.
		this.list		= list;
		this.layout		= layout;
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView	txtHistoryDate		= null;
		TextView	txtHistoryName		= null;
		TextView	txtHistoryPoint		= null;

		public ViewHolder(View view)
		{
			super(view);

			txtHistoryDate		= (TextView) view.findViewById(R.id.txtHistoryDate);
			txtHistoryName		= (TextView) view.findViewById(R.id.txtHistoryName);
			txtHistoryPoint		= (TextView) view.findViewById(R.id.txtHistoryPoint);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
	{
		// Not attached to the parent here; the RecyclerView adds the row itself.
		return new ViewHolder(LayoutInflater.from(activity).inflate(layout, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		// position runs from 0 to getItemCount() - 1.
		ArrayHistoryList item = list.get(position);

		viewHolder.txtHistoryDate.setText(item.getColum01());
		viewHolder.txtHistoryName.setText(item.getColum02());
		viewHolder.txtHistoryPoint.setText(item.getColum03());
	}

	@Override
	public int getItemCount()
	{
		return list.size();
	}
}
