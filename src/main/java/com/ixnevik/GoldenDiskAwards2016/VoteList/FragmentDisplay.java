/*
 * Fragment that shows a title and a subtitle passed through its arguments bundle. The two-argument
 * constructor stores the texts, onCreate reads them into fields, and onActivityCreated writes them
 * into the two text views once the layout from onCreateView exists.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.GoldenDiskAwards2016.R;

/**
 * Lint is suppressed for the constructor that takes the texts; it keeps them in the arguments, so
 * the system recreates the fragment with the same texts.
 */
@SuppressLint("ValidFragment")
public class FragmentDisplay extends Fragment
{
    private String          STR_Title           = null;
    private String          STR_SubTitle        = null;
    private TextView        txtDisplaySubTitle  = null;
    private TextView        txtDisplayTitle     = null;

    /**
     * The system uses this no-argument constructor when it recreates the fragment, and the texts
     * then come back from the saved arguments.
     */
    public FragmentDisplay()
    {
    }

    public FragmentDisplay(String SubTitle, String Title)
    {
        Bundle args = new Bundle();
        args.putString("Title", Title);
        args.putString("SubTitle", SubTitle);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the no-argument constructor is used without setArguments;
        // the fields then stay null and the text views show nothing.
        if (getArguments() != null)
        {
            STR_Title    = getArguments().getString("Title");
            STR_SubTitle = getArguments().getString("SubTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout parameters on the root element of the layout are
        // not applied.
        return inflater.inflate(R.layout.fragment_display, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView is valid here because onCreateView has already returned the layout.
        txtDisplayTitle     = (TextView)getView().findViewById(R.id.txtDisplayTitle);
        txtDisplaySubTitle  = (TextView)getView().findViewById(R.id.txtDisplaySubTitle);

        txtDisplaySubTitle.setText(STR_Title);
        txtDisplayTitle.setText(STR_SubTitle);
    }
}
