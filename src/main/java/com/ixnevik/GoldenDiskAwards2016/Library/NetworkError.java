/*
 * Shows a non-cancelable CustomAlertDialog for a network error code and routes its buttons through
 * a Listener built with this object as the callback. A reconnect click reaches
 * setReconnectListener, which passes it on to the onNextDefinitionListener given to
 * setNextReconnectListener, so that setter must run before such a click.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;

import com.ixnevik.GoldenDiskAwards2016.Interface.onDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.R;

public class NetworkError implements onDefinitionListener
{
	private Context context = null;
	private CustomAlertDialog AlertDialog = null;
	private Listener listener = null;
	
	private onNextDefinitionListener nextListener = null;
	
	public NetworkError( Context context )
	{
		this.context = context;
		listener = new Listener( context, this );
	}
	public NetworkError( Context context, int pointer )
	{
		this.context = context;
		listener = new Listener( context, this );
	}
	
	public void setNetworkErrorCode( int code )
	{
		// While its dialog still shows, a further error adds no second dialog.
		if( AlertDialog != null && AlertDialog.isShowing() )
			return;
		// Codes -1, 0 and 99 offer reconnect or finish, while any other code, such as 404, gets a
		// single OK button that also finishes the Activity.
		switch( code )
		{
			case -1: case 0: case 99: //failed to connect to server( or offline )
				AlertDialog = new CustomAlertDialog( context,
					context.getString( R.string.txt_custom_alert_title ),
					context.getString( R.string.txt_custom_alert_contents_network_error ),
					context.getString( R.string.btn_custom_alert_reconnect ),
					context.getString( R.string.btn_custom_alert_finish ),
					listener.mReconnectClickListener,
					listener.mFinishClickListener );
				// Not cancelable, so the back key cannot close the dialog without one of its
				// buttons.
				AlertDialog.setCancelable(false);
				break;
			default:
				AlertDialog = new CustomAlertDialog( context,
					context.getString( R.string.txt_custom_alert_title ),
					context.getString( R.string.txt_custom_alert_contents_not_access ),
					context.getString( R.string.btn_custom_alert_ok ),
					listener.mFinishClickListener );
				AlertDialog.setCancelable(false);
				break;
		}
		
		// The Listener must hold the new dialog before it is shown, because its handlers dismiss
		// whichever dialog it was last given.
		listener.setCustomAlert( AlertDialog );
		if( !AlertDialog.isShowing() )
		{
			AlertDialog.show();
		}
	}
	
	@Override
	public void setReconnectListener()
	{
		nextListener.setReconnectNextListener();
	}
	
	public void setNextReconnectListener( onNextDefinitionListener nextListener )
	{
		this.nextListener = nextListener;
	}
}
