package com.ixnevik.GoldenDiskAwards2016.VoteList;

/**
 * Holds one received title string.
 */
public class ListYesterDayToTitle {

    /*******************************************************************
     getter, setter 없음. (퍼블릭)
     기타 설명
     =====================================================
     [ STR_YesterDayTopTitle ]       수신한 데이터, 제목 텍스트 (String)
     ******************************************************************/

    public String STR_YesterDayTopTitle = null;

    /**
     * Package-private, so only classes in this package can create it.
     */
    ListYesterDayToTitle( String STR_YesterDayTopTitle ) {
        this.STR_YesterDayTopTitle = STR_YesterDayTopTitle;
    }
}
