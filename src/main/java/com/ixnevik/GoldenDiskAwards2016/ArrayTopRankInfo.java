/*
 * Plain data holder for one ranked candidate: an id, award type, name, title and rolling title and
 * subtitle, all set through the package-private constructor and read through public fields.
 */
package com.ixnevik.GoldenDiskAwards2016;

public class ArrayTopRankInfo {
	public int INT_CandidateID = 0;
	public String AwardType = null;
	public String STR_Name = null;
	public String STR_Title = null;
	public String STR_Rolling_Title = null;
	public String STR_Rolling_SubTitle = null;
	ArrayTopRankInfo(
            int CandidateID,
            String AwardType,
            String Name,
            String Title,
            String Rolling_Title,
            String Rolling_SubTitle
    ) {
		this.INT_CandidateID = CandidateID;
        this.AwardType = AwardType;
		this.STR_Name = Name;
		this.STR_Title = Title;
		this.STR_Rolling_Title = Rolling_Title;
		this.STR_Rolling_SubTitle = Rolling_SubTitle;
	}
}
