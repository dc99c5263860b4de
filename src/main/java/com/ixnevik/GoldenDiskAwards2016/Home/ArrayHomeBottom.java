/*
 * Plain holder for one entry of the home screen's bottom video list: title, author, thumbnail,
 * video address and play time, all as strings.
 */
package com.ixnevik.GoldenDiskAwards2016.Home;

public class ArrayHomeBottom {

	public String STR_Title 	= null;
	public String STR_Author 	= null;
	public String STR_Thumbnail 	= null;
	public String STR_VideoUrl = null;
	public String STR_PlayTime = null;
	
	ArrayHomeBottom(String STR_Title, String STR_Author, String STR_Thumbnail, String STR_VideoUrl, String STR_PlayTime) {
		this.STR_Title		= STR_Title;
		this.STR_Author 	= STR_Author;
		this.STR_Thumbnail 	= STR_Thumbnail;
		this.STR_VideoUrl	= STR_VideoUrl;
		this.STR_PlayTime = STR_PlayTime;
	}
}
