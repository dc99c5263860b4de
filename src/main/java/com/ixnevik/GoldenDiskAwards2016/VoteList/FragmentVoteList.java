/*
 * Shows one award tab's ranked candidate list for a season in a RecyclerView, loaded from a server
 * request. newInstance stores the tab position and season in the arguments, and onActivityCreated
 * reads them, builds the views and adapter, and sends the first request through ConnectData.
 * ConnectData posts the sort type, season and award key on a new AsyncThread; its completion
 * listener runs asyncResultData, which refills arrayVoteList and redraws the list.
 * Swipe-to-refresh, the network-error reconnect callback and the sort toggle all re-request
 * through ConnectData, and INT_PageType carries the chosen sort index between those calls.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.Interface.onAsyncExecuteListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onNextDefinitionListener;
import com.ixnevik.GoldenDiskAwards2016.Interface.onScrollingListener;
import com.ixnevik.GoldenDiskAwards2016.Library.AsyncThread;
import com.ixnevik.GoldenDiskAwards2016.Library.CustomAlertDialog;
import com.ixnevik.GoldenDiskAwards2016.Library.Listener;
import com.ixnevik.GoldenDiskAwards2016.Library.NetworkError;
import com.ixnevik.GoldenDiskAwards2016.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    차트 프래그먼트 [SubTab]
 */

public class FragmentVoteList extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onActivityCreated; both sides must use
     * the same constants.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_SEASON_TYPE = "SeasonType";

    /**
     * Static, so one listener is shared by every instance; mScrollChangeListener calls it with no
     * null check, so setOnScrollingListener has to run before any list scrolls.
     */
    private static onScrollingListener Scrolllistener = null;
    private SwipeRefreshLayout                  swipeRefreshLayout                  = null;
    private RecyclerView                        recyclerView                        = null;
    private TextView                            txtVoteListCurrentTime              = null;
    private TextView                            txtVoteListSortType                 = null;
    private TextView                            txtVoteListSort                     = null;

    private CustomAlertDialog                   AlertDialog                         = null;
    private Listener                            Listener                            = null;
    private NetworkError                        networkVoteList                     = null;
    private AsyncThread                         asyncVoteListThread                 = null;
    private ArrayList<ListYesterDayToTitle>     ArrayYesterDayToTitle               = null;
    /**
     * Created once with the fragment and passed to the adapter; asyncResultData clears and refills
     * this same object in place before each notifyDataSetChanged.
     */
    private List<ArrayVoteList>                 arrayVoteList                       = new ArrayList<>();
    private AdapterVoteList                     adapter                             = null;

    /**
     * Tab index from the arguments; it picks the award key in ConnectData, and 0 marks the overall
     * tab, which hides the sort toggle and shows network errors.
     */
    private int                                 INT_Position                        = 0;
    /**
     * Sort index into the order arrays; ConnectData stores every index it sends here so that
     * refreshItems repeats the last sort.
     */
    private int                                 INT_PageType                        = 0;
    private int                                 INT_AwardTypeLength                 = 0;
    private String                              STR_SeasonType                      = null;
    private String                              STR_SeasonTitle                     = null;


    /**
     * Fresh instance whose arguments hold position and season, so the values are read back when
     * the system recreates the fragment.
     */
    public static FragmentVoteList newInstance( int position, String SeasonType ) {
        FragmentVoteList f = new FragmentVoteList();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString( ARG_SEASON_TYPE, SeasonType );
        f.setArguments(b);
        return f;
    }

    @Override
    @Nullable
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflated with a null root, so the layout's own root layout_ attributes are not resolved
        // against the container.
        return inflater.inflate( R.layout.fragment_vote_list, null );
    }

    @TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // getView() is the view returned by onCreateView, so it is non-null by the time this runs.
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById( R.id.swipeRefreshLayout );
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        txtVoteListCurrentTime = (TextView)getView().findViewById(R.id.txtVoteListCurrentTime);
        txtVoteListSortType = (TextView)getView().findViewById(R.id.txtVoteListSortType);
        txtVoteListSort = (TextView)getView().findViewById(R.id.txtVoteListSort);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayYesterDayToTitle = new ArrayList<>();
        Listener = new Listener( getActivity() );
        networkVoteList = new NetworkError( getActivity() );
        networkVoteList.setNextReconnectListener( nextListener );
        // Both values are read from the arguments, so they must have been set through newInstance.
        INT_Position = getArguments().getInt( ARG_POSITION );
        STR_SeasonType = getArguments().getString( ARG_SEASON_TYPE );
        // Season "s1" picks title index 0; any other season, or none, picks index 1.
        int pos = 1;
        if( null != STR_SeasonType ) {
            pos = ( "s1".equals( STR_SeasonType ) ) ? 0 : 1;
        }
        STR_SeasonTitle = getContext().getResources().getStringArray( R.array.array_vote_tab_season_title )[ pos ];

        // Initial sort index is 1, matching the labels set for non-zero tabs below.
        INT_PageType = 1;

        adapter = new AdapterVoteList( getActivity(), arrayVoteList, R.layout.adapter_cardview, STR_SeasonType, INT_Position );
        recyclerView.setAdapter( adapter );
        swipeRefreshLayout.setColorSchemeResources( android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light );
        swipeRefreshLayout.setSize( SwipeRefreshLayout.DEFAULT );

        String[] OrderType = getResources().getStringArray( R.array.array_vote_tab_order_txt2 );
        String[] Order = getResources().getStringArray( R.array.array_vote_tab_order_txt );
        String[] awardType = getResources().getStringArray( R.array.array_vote_tab );
        INT_AwardTypeLength = awardType.length;
        // The overall tab always requests sort 1 with a fixed subtitle; other tabs show the labels
        // at INT_PageType so the toggle can compare against them later.
        if( INT_Position == 0 ) {
            txtVoteListSortType.setText( R.string.txt_vote_total_sub_title );
            txtVoteListSort.setVisibility( View.GONE );
            ConnectData( 1 );
        }
        else{
            txtVoteListSortType.setText( OrderType[ INT_PageType ] );
            txtVoteListSort.setText( Order[ INT_PageType ] );
            ConnectData( INT_PageType );
        }
        // Listeners are attached only after the first request has started.
        recyclerView.setOnScrollListener( mScrollChangeListener );
        swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        txtVoteListSort.setOnClickListener( mClickListener );

    }

    /**
     * Builds the request body from three string arrays indexed by PageType and INT_Position; an
     * index past an array's end throws here.
     */
    private void ConnectData( int PageType ) {
        // Saved before the request so the response rows and later refreshes use the same sort.
        INT_PageType = PageType;
        String[] sortType = getResources().getStringArray( R.array.array_vote_tab_order );
        String[] awardType = getResources().getStringArray( R.array.array_vote_tab_key );

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("sortType", sortType[PageType]); //일자 Date
            jsonData.put("voteType", STR_SeasonType ); //시즌 Type
            jsonData.put("awardType", awardType[INT_Position]); // 부분 Position
        } catch( JSONException e ) {
            e.printStackTrace();
        }
        // Each call replaces the field with a new thread, and asyncResultData reads its result
        // through this field.
        asyncVoteListThread = new AsyncThread( getActivity(), getString( R.string.Function_candidate ), jsonData,
                                               asyncExecuteListener, "GET" );
        asyncVoteListThread.execute();
    }

    // network 쓰레드로부터 data 를 받아오는 곳
    private void asyncResultData() {
        // Skipped once the fragment is detached, and for an earlier request whose newer one has
        // not answered yet (that one's answer comes next).
        if( asyncVoteListThread != null && asyncVoteListThread.getThreadData() != null && isAdded() ) {
            // Cleared before parsing, so any failure below leaves an empty list on screen.
            arrayVoteList.clear();
            Log.d("nh", "asyncResultData jsonObject : " + asyncVoteListThread.getThreadData());

            try {
                JSONObject jsonObject = new JSONObject( asyncVoteListThread.getThreadData() );

                int INT_ResponseCode = jsonObject.getInt( "ResponseCode" );
                JSONObject jsonData = jsonObject.getJSONObject( "Data" );
                String STR_Data = jsonData.getString( "data" );
                String STR_Today = jsonData.getString( "today" );
                // The date label is set before the response code is checked; "data" is parsed into
                // an array before the check as well, so a missing or malformed field skips to the
                // catch.
                txtVoteListCurrentTime.setText( getString( R.string.txt_vote_current_date, STR_Today ) );
                JSONArray jsonArray = new JSONArray( STR_Data );
                // Rows keep the server's order, and rank is the index plus one: the first element
                // gets rank 1.
                if( INT_ResponseCode == 200 ) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectVoteList = (JSONObject) jsonArray.get(i);
                        int INT_CandidateID = jsonObjectVoteList.getInt( "CandidateID" );
                        String STR_AwardType  = jsonObjectVoteList.getString( "AwardType" );
                        String STR_VotePercent = jsonObjectVoteList.getString( "VotePercent" );
                        JSONObject jsonObjectCandiInfo = new JSONObject( jsonObjectVoteList.getString( "CandidateInfo" ) );
                        String STR_Name = jsonObjectCandiInfo.getString( "Name" );
                        String STR_Title = jsonObjectCandiInfo.getString( "Title" );

                        arrayVoteList.add(new ArrayVoteList(INT_CandidateID, i + 1, INT_PageType, STR_SeasonType,
                                                            STR_AwardType, STR_VotePercent, STR_Name, STR_Title) );
                    }

                } else if( INT_ResponseCode == -1 ) {
                    if( INT_Position == 0 ) {
                        networkVoteList.setNetworkErrorCode( INT_ResponseCode );
                        adapter.notifyDataSetChanged();
                        onItemsLoadComplete();
                        return;
                    }
                } else {
                    // Other codes carry their own code and message; -500 shows a fixed text, any
                    // other code shows the server message with HTML markup removed by
                    // Html.fromHtml.
                    int code = jsonData.getInt( "code" );
                    String message = jsonData.getString( "message" );

                    if (code == -500) {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), getString(R.string.txt_custom_alert_contents_exception_error2),
                                getString(R.string.btn_custom_alert_ok), Listener.mOKClickListener);
                        Listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ) AlertDialog.show( );
                    } else {
                        AlertDialog = new CustomAlertDialog(getActivity(), getString(R.string.txt_custom_alert_title), Html.fromHtml(message).toString(),
                                getString(R.string.btn_custom_alert_ok), Listener.mOKClickListener);
                        Listener.setCustomAlert(AlertDialog);
                        if( !AlertDialog.isShowing() ) AlertDialog.show();
                    }
                }

            } catch( JSONException e ) {
                // On other tabs a parse failure falls through to the redraw below, showing an
                // empty list.
                Log.d("nh", "JSONException : " + e.toString());
                // For position 0 this shows the network error; the cleared list is redrawn and the
                // swipe spinner stopped before it returns.
                if( INT_Position == 0 ) {
                    networkVoteList.setNetworkErrorCode( -1 );
                    adapter.notifyDataSetChanged();
                    onItemsLoadComplete();
                    return;
                }
            }

            // Also stops the swipe spinner started by a pull-to-refresh.
            adapter.notifyDataSetChanged();
            onItemsLoadComplete();
        }
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            switch( v.getId() ) {
                case R.id.txtVoteListSort : {

                    String[] OrderType = getResources().getStringArray( R.array.array_vote_tab_order_txt2 );
                    String[] Order = getResources().getStringArray( R.array.array_vote_tab_order_txt );

                    // Flips between sorts 1 and 0 by comparing the shown label with the two order
                    // strings; a label matching neither leaves everything unchanged.
                    if( txtVoteListSort.getText().equals( Order[1] ) ) {
                        txtVoteListSortType.setText( OrderType[0] );
                        txtVoteListSort.setText( Order[0] );
                        ConnectData( 0 );
                    } else if( txtVoteListSort.getText().equals( Order[0] ) ) {
                        txtVoteListSortType.setText( OrderType[1] );
                        txtVoteListSort.setText( Order[1] );
                        ConnectData( 1 );
                    }

                } break;
            }
        }
    };

    /**
     * Called back by NetworkError on reconnect; it repeats the last request with the current sort.
     */
    onNextDefinitionListener nextListener = new onNextDefinitionListener( ) {
        @Override
        public void setReconnectNextListener( ) {
            refreshItems( );
        }
    };

    /**
     * Passed to every AsyncThread that ConnectData creates; its callback runs asyncResultData.
     */
    onAsyncExecuteListener asyncExecuteListener = new onAsyncExecuteListener( ) {
        @Override
        public void setOnAsyncExecuteListener( ) {
            asyncResultData( );
        }
    };

    RecyclerView.OnScrollListener mScrollChangeListener = new RecyclerView.OnScrollListener( ) {
        @Override
        public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
            super.onScrolled( recyclerView, dx, dy );
            // Forwards raw scroll deltas, for example dy > 0 while scrolling down, to the static
            // listener.
            Scrolllistener.setOnScrollingListener( dx, dy );
        }
    };

    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener( ) {
        @Override
        public void onRefresh( ) {
            refreshItems( );
        }
    };

    /**
     * Static setter; the listener it stores serves every instance until it is replaced.
     */
    public static void setOnScrollingListener( onScrollingListener listeners ) {
        Scrolllistener = listeners;
    }

    /**
     * Public entry for refreshing; it reuses INT_PageType, so the sort last chosen is kept.
     */
    public void refreshItems( ) {
        ConnectData( INT_PageType );
    }

    /**
     * Called after both success and error results, so a pull-to-refresh spinner never stays
     * visible after a response.
     */
    private void onItemsLoadComplete( ) {
        swipeRefreshLayout.setRefreshing( false );
    }
}
