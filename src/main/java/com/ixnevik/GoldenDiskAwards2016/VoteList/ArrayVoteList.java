/*
 * Holds one candidate's standing for the vote list: ID, rank, page type, season, award type, vote
 * percent, name and title. The values are set once in the constructor and read through getters by
 * AdapterVoteList.
 */
package com.ixnevik.GoldenDiskAwards2016.VoteList;

public class ArrayVoteList
{
    private int INT_CandidateID              = 0;
    private int INT_Rank                     = 0;
    private int INT_PageType                 = 0;
    private String STR_AwardType             = null;
    /**
     * The percent stays a string; the adapter parses it for the progress bar and also shows it
     * unchanged as text.
     */
    private String STR_VotePercent           = null;
    private String STR_Name                  = null;
    private String STR_Title                 = null;
    private String STR_SeasonType            = null;

    /**
     * Package-private, so rows can only be built from within this package; the getters return the
     * values exactly as given.
     */
    ArrayVoteList(int CandidateID, int Rank, int PageType, String SeasonType, String AwardType, String VotePercent, String Name, String Title)
    {
        INT_CandidateID     = CandidateID;
        INT_Rank            = Rank;
        INT_PageType        = PageType;
        STR_SeasonType      = SeasonType;
        STR_AwardType       = AwardType;
        STR_VotePercent     = VotePercent;
        STR_Name            = Name;
        STR_Title           = Title;
    }

    public int      getCandidateID()    { return INT_CandidateID;  }
    public int      getRank()           { return INT_Rank;         }
    public int      getPageType()       { return INT_PageType;     }
    public String   getSeasonType()     { return STR_SeasonType;   }
    public String   getAwardType()      { return STR_AwardType;    }
    public String   getVotePercent()    { return STR_VotePercent;  }
    public String   getName()           { return STR_Name;         }
    public String   getTitle()          { return STR_Title;        }
}
