/*
 * Holds three strings set once by the package-private constructor and read back through getters;
 * there are no setters and nothing checks the values, so any of them may be null.
 */
package com.ixnevik.GoldenDiskAwards2016.Setting;

public class ArrayHistoryList
{
	private String STR_Colum01			= null;
	private String STR_Colum02			= null;
	private String STR_Colum03			= null;

	ArrayHistoryList(String STR_Colum01, String STR_Colum02, String STR_Colum03)
	{
		this.STR_Colum01	= STR_Colum01;
		this.STR_Colum02	= STR_Colum02;
		this.STR_Colum03	= STR_Colum03;
	}

	public String getColum01()				{return STR_Colum01;}
	public String getColum02()				{return STR_Colum02;}
	public String getColum03()				{return STR_Colum03;}
}
