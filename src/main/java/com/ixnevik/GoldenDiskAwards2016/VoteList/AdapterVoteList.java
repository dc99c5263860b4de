/*
 * Binds a list of ArrayVoteList rows into a RecyclerView of vote standings. Each row shows a
 * thumbnail looked up by candidate ID, then either a rank badge for the first three positions or a
 * plain rank number below them, then a progress bar and a percent text. onCreateViewHolder
 * inflates the layout passed to the constructor, the ViewHolder caches its child views, and
 * onBindViewHolder fills them and attaches a click handler. When awardType is not 0, a click opens
 * ActivityVoteDetail with the row's data; with no saved access token it shows a dialog whose login
 * button runs mLoginClickListener and opens ActivityLogin. The dialog, the preferences and the
 * listener live in adapter fields shared by all rows.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.R;
import com.ixnevik.GoldenDiskAwards2016.Setting.ActivityLogin;

import java.util.List;

public class AdapterVoteList extends RecyclerView.Adapter<AdapterVoteList.ViewHolder>
{
    private Context                 context                 = null;
    private List<ArrayVoteList>     list                    = null;
    private int                     layout                  = 0;
    private int                     lastPosition            = -1;

    /**
     * An awardType of 0 makes rows display-only: the vote icon is hidden and row clicks do
     * nothing.
     */
    private int                     awardType               = 0;
    private int                     awardTypeLength         = 0;
    private String                  seasonType              = "";
    private String                  firstVoteType           = "";

    private String                  packageName             = "";           // Badge Image File
    private String                  badgeFirstName          = "";           // Badge Image File
    /**
     * pref, AlertDialog and listener are not set by the constructor. Each new ViewHolder sets pref
     * and listener, and each click without a token sets AlertDialog, which mLoginClickListener
     * later dismisses.
     */
    private SharedPreferences       pref                    = null;
    private CustomAlertDialog       AlertDialog             = null;
    private Listener                listener                = null;            // Event Listener Class

    /**
     * The list is held by reference, and getItemCount and binding read it directly, so it must not
     * be null.
     */
    public AdapterVoteList(Context context, List<ArrayVoteList> list, int layout, String seasonType, int awardType)
    {
        this.context            = context;
        this.list               = list;
        this.layout             = layout;
        this.seasonType         = seasonType;
        this.awardType          = awardType;

        this.packageName        = context.getPackageName();
        // A badge name is this prefix plus the rank, so rank 2 is looked up as the mipmap badge_2
        // in this app's package.
        this.badgeFirstName     = "badge_";

        // Check Season Type
        firstVoteType = context.getResources().getStringArray(R.array.array_vote_tab_season_type)[0];

        String[] awardTypes = context.getResources().getStringArray(R.array.array_vote_tab_key);
        awardTypeLength     = awardTypes.length;
    }

    // Set Each Row
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView       imgColumnVoteListThumb      = null;
        ImageView       imgColumnVoteListBadge      = null;
        ImageView       imgVote                     = null;
        TextView        txtColumnVoteListName       = null;
        TextView        txtColumnVoteListTitle      = null;
        TextView        txtColumnVoteListPercent    = null;
        TextView        txtColumVoteListRank        = null;
        ProgressBar     pbColumnVoteListPercent     = null;
        LinearLayout    layoutColumnVoteList        = null;
        FrameLayout     layoutVoteRow               = null;

        /**
         * Finds each child view once, so binding does not repeat the lookups for recycled rows.
         */
        public ViewHolder(View view)
        {
            super(view);

            imgColumnVoteListThumb      = (ImageView)  view.findViewById(R.id.imgColumnVoteListThumb);
            imgColumnVoteListBadge      = (ImageView)  view.findViewById(R.id.imgColumnVoteListBadge);
         
            imgVote                     = (ImageView)  view.findViewById(R.id.imgVote);

            txtColumnVoteListName       = (TextView)   view.findViewById(R.id.txtColumnVoteListName);
            txtColumnVoteListTitle      = (TextView)   view.findViewById(R.id.txtColumnVoteListTitle);
            txtColumnVoteListPercent    = (TextView)   view.findViewById(R.id.txtColumnVoteListPercent);
            txtColumVoteListRank        = (TextView)   view.findViewById(R.id.txtColumVoteListRank);

            pbColumnVoteListPercent     = (ProgressBar)view.findViewById(R.id.pbColumnVoteListPercent);

            layoutColumnVoteList        = (LinearLayout)view.findViewById(R.id.layoutColumnVoteList);
            // imgVote is hidden only here, when the holder is created, and binding never changes
            // it; this works because awardType is fixed for the adapter's lifetime.
            if(awardType == 0)
            {
            	imgVote.setVisibility(View.INVISIBLE);
            }
            layoutVoteRow               = (FrameLayout)  view.findViewById(R.id.layoutVoteRow);

            // These assignments write adapter fields, so each new holder replaces the shared
            // preferences and Listener, and the click handler uses whichever was created last.
            pref                        = context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);

            listener                    = new Listener(context);   // Event Listener Class for User
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {
        final ArrayVoteList item = list.get(position);
        // The percent string is parsed and truncated toward zero for the bar, so "45.7" gives 45.
        // A null or non-numeric string throws here, outside the try below.
        int VotePercent = (int) Double.parseDouble( item.getVotePercent() );

        try
        {
            // Thumbnails are drawables named thum_ plus the candidate ID. getIdentifier returns 0
            // when no resource matches, which selects the default thumbnail, and any exception
            // from the lookup also falls back to the default.
            int thumbResources = context.getResources().getIdentifier("@drawable/thum_" + item.getCandidateID(), "drawable", context.getPackageName());
            if(thumbResources == 0)
            {
            	viewHolder.imgColumnVoteListThumb.setBackgroundResource(R.mipmap.default_thumbnail);
            }
            else
            {
            	viewHolder.imgColumnVoteListThumb.setBackgroundResource(thumbResources);
            }
        }
        catch(Exception e)
        {
        	viewHolder.imgColumnVoteListThumb.setBackgroundResource(R.mipmap.default_thumbnail);
        }

        // Rows are recycled, so badge and rank visibility are reset to the top-row state before
        // the branch below changes them. Without this reset, a reused row that once showed a rank
        // number would keep showing it.
        viewHolder.imgColumnVoteListBadge.setVisibility(View.VISIBLE);
        viewHolder.txtColumVoteListRank.setVisibility(View.GONE);

        int lastOrder = 3;         		// ---> Show Top3

        if(firstVoteType.equals(seasonType))
        {
            lastOrder = 3;
        }

        // Positions 0 to 2 get a badge, but the image is chosen by the item's rank rather than its
        // position, so a first row with rank 1 uses badge_1. If no badge resource matches, the id
        // is 0 and setBackgroundResource(0) clears the background.
        if(0 <= position && position < lastOrder)
        {
            int resWinnerRank = context.getResources().getIdentifier(badgeFirstName + Integer.toString(item.getRank()), "mipmap", packageName);

            viewHolder.imgColumnVoteListBadge .setBackgroundResource(resWinnerRank);
            viewHolder.layoutColumnVoteList                     .setBackgroundColor(Color.WHITE);
        }
        else
        {
            // Lower rows get a light gray background and show the rank as text instead of a badge.
            viewHolder.layoutColumnVoteList.setBackgroundColor(Color.parseColor("#FFf7f7f7"));
            viewHolder.imgColumnVoteListBadge.setVisibility(View.GONE);
            viewHolder.txtColumVoteListRank.setVisibility(View.VISIBLE);
            viewHolder.txtColumVoteListRank.setText(String.valueOf(item.getRank()));
        }

        // Raised so the badge draws above its sibling views in the same parent.
        viewHolder.imgColumnVoteListBadge.bringToFront();

        viewHolder.pbColumnVoteListPercent.setIndeterminate(false);
        // The custom progress drawable is applied only above API 10; older versions keep the
        // default bar.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            Drawable draw = context.getResources().getDrawable(R.drawable.background_progress);
            viewHolder.pbColumnVoteListPercent.setProgressDrawable(draw);
        }
        // With a max of 100 the truncated percent maps straight onto the bar, while the text below
        // shows the unparsed string, for example a bar at 45 and the text 45.7%.
        viewHolder.pbColumnVoteListPercent.setMax(100);
        viewHolder.pbColumnVoteListPercent.setProgress(VotePercent);

        viewHolder.txtColumnVoteListName.setText(item.getName());
        viewHolder.txtColumnVoteListTitle.setText(item.getTitle());
        viewHolder.txtColumnVoteListPercent.setText(item.getVotePercent() + "%");

     // layoutVoteRow --> FrameLayout
        viewHolder.layoutVoteRow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new listener is set on every bind, replacing the one from the row's previous
				// item. It reads the token at click time, so a login made after binding is seen.
				String STR_AccessToken = pref.getString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
				
				if(awardType != 0)
				{
					// An empty or missing token counts as not logged in. The dialog's first
					// listener leads to the login screen, and the second is handed to Listener
					// together with the dialog.
					if("".equals(STR_AccessToken))
					{
	                    AlertDialog =  new CustomAlertDialog(context, context.getString(R.string.txt_custom_alert_title) , context.getString(R.string.txt_custom_alert_login),
	                    															context.getString(R.string.btn_custom_alert_ok),
	                    															context.getString(R.string.btn_custom_alert_cancel),
	                    															mLoginClickListener,
	                    															listener.mOKClickListener);
	                    listener.setCustomAlert(AlertDialog);
	                    if(!AlertDialog.isShowing())
	                    {
	                        AlertDialog.show();
	                    }
					}
					else
					{
                        // These extra names and types form the contract with ActivityVoteDetail,
                        // which must read the same keys.
                        Intent intent = new Intent(context, ActivityVoteDetail.class);
                        intent.putExtra("CandidateID"   , item.getCandidateID());
                        intent.putExtra("AwardType"     , item.getAwardType());
                        intent.putExtra("Name"          , item.getName());
                        intent.putExtra("Title"         , item.getTitle());
                        intent.putExtra("VotePercent"   , item.getVotePercent());
                        intent.putExtra("Rank"          , item.getRank());
                        intent.putExtra("PageType"      , item.getPageType());
                        intent.putExtra("SeasonType"    , item.getSeasonType());
                        context.startActivity(intent);
					}
				}
			}

		});
        
    }

    // "Yes" Button Click Event (If there is no log-in information)
    View.OnClickListener mLoginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismisses the dialog last stored in the adapter field, which is the one the row
            // click just showed, before opening the login screen.
            AlertDialog.dismiss();
            // Redirect Log-In Page
            context.startActivity(new Intent(context, ActivityLogin.class));
        }
    };

    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition)
        {
            // If the bound view wasn't previously displayed on screen,
            // it's animated.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts every item in the list; positions passed to onBindViewHolder fall within this
        // size.
        return list.size();
    }

}
