/*
 * Bundles ready-made View click handlers that dismiss a dialog handed in through setCustomAlert,
 * finish the hosting Activity, or forward the click to a callback given at construction.
 * NetworkError builds one with itself as the onDefinitionListener and gives its reconnect and
 * finish handlers to a CustomAlertDialog.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixnevik.GoldenDiskAwards2016.Interface.onDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onGeneriClickListener;

public class Listener
{
	private Context context = null;
	private Dialog AlertDialog = null;
	private onDefinitionListener listener = null;
	private onGeneriClickListener listenerGeneric = null;
	
	public Listener( Context context )
	{
		this.context = context;
	}
	public Listener( Context context, onDefinitionListener listener )
	{
		this.context = context;
		this.listener = listener;
	}
	public Listener( Context context, onGeneriClickListener listener )
	{
		this.context = context;
		this.listenerGeneric = listener;
	}
	
	public void setCustomAlert( Dialog AlertDialog )
	{ this.AlertDialog = AlertDialog; }
	
	/**
	 * Forwards the clicked view and its id, so it needs the constructor taking an
	 * onGeneriClickListener, since listenerGeneric stays null otherwise.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			listenerGeneric.setGenericClickListener( v.getId(), v );
		}
	};
	public View.OnClickListener mOKClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			AlertDialog.dismiss();
		}
	};
	/**
	 * This and mKillClickListener both dismiss the dialog and then finish, so setCustomAlert must
	 * have run first and context must be an Activity.
	 */
	public View.OnClickListener mFinishClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			AlertDialog.dismiss();
			((Activity)context).finish();
		}
	};
	public View.OnClickListener mKillClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			AlertDialog.dismiss();
			((Activity)context).finish();
		}
	};
	/**
	 * Dismisses first, then asks the onDefinitionListener, which only the second constructor sets,
	 * to reconnect.
	 */
	public View.OnClickListener mReconnectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			AlertDialog.dismiss();

			listener.setReconnectListener();
		}
	};
}
