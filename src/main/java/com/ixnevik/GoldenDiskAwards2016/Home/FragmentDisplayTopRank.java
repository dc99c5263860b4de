/*
 * Displays one top-ranked candidate: a thumbnail chosen from drawables by the candidate id, plus
 * the name, title and award type passed to the constructor.
 */
package com.ixnevik.GoldenDiskAwards2016.Home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

/**
 * The data lives only in fields set by the four-argument constructor. An instance made with the
 * no-argument constructor, as when the system recreates it, looks up thum_0 and sets null texts.
 */
@SuppressLint("ValidFragment")
public class FragmentDisplayTopRank extends Fragment {

    private int 		INT_CandidateID		= 0;
    private String 	STR_Title			= null;
    private String 	STR_Name			= null;
    private String 	STR_AwardType		= null;
    /**
     * Top Rank View
     */
    private TextView txtDisplayName = null;
    private TextView txtDisplayTitle = null;
    private TextView txtDisplayType = null;
    private ImageView imgThumbnailTopRank=null;

    public FragmentDisplayTopRank(){
    }

    public FragmentDisplayTopRank(int INT_CandidateID, String STR_Title, String STR_Name, String STR_AwardType){
        this.INT_CandidateID 	= INT_CandidateID;
        this.STR_Title 			= STR_Title;
        this.STR_Name 			= STR_Name;
        this.STR_AwardType 			= STR_AwardType;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_display_top_rank, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here, after onCreateView has returned the inflated layout, so
        // getView() is non-null.
        imgThumbnailTopRank = (ImageView) getView().findViewById(R.id.imgThumbnailTopRank);
        txtDisplayName = (TextView) getView().findViewById(R.id.txtDisplayName);
        txtDisplayTitle = (TextView) getView().findViewById(R.id.txtDisplayTitle);
        txtDisplayType = (TextView) getView().findViewById(R.id.txtDisplayType);

        try {
            // Resolves a drawable named thum_ followed by the id, e.g. 12 gives thum_12.
            // getIdentifier returns 0 when no such resource exists, which selects the default
            // thumbnail.
            int id = getResources().getIdentifier("@drawable/thum_"+ INT_CandidateID, "drawable", getActivity().getPackageName());

            if(id == 0) {
                imgThumbnailTopRank.setBackgroundResource(R.mipmap.default_thumbnail);
            } else {
                imgThumbnailTopRank.setBackgroundResource(id);
            }

        } catch (Exception e) {
            // Any lookup failure also falls back to the default thumbnail.
            imgThumbnailTopRank.setBackgroundResource(R.mipmap.default_thumbnail);
        }

        txtDisplayName.setText(STR_Name);
        txtDisplayTitle.setText(STR_Title);
        txtDisplayType.setText(STR_AwardType);

    }

}
