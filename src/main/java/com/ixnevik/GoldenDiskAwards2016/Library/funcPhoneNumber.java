/*
 * Works out a country for phone input and checks a typed number with libphonenumber. The country
 * comes from the SIM or network, else DEFAULT_COUNTRY_CODE, and is matched against the
 * arrays_country_code entries to pick a spinner row. setPhoneNumber parses a number and stores its
 * parts in fields that the _SetAfter getters return, so those getters only have meaning after that
 * call.
 */
package com.ixnevik.GoldenDiskAwards2016.Library;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ixnevik.GoldenDiskAwards2016.R;

public class funcPhoneNumber
{
	private Context context = null;

	private String cNumber = null;
	private String cCode = null;
	private boolean cIsPossible = false;
	private String cPhoneNumber = null;

	private String DEFAULT_COUNTRY_CODE = "TW";

	public funcPhoneNumber( Context context )
	{
		this.context = context;
	}

	/**
	 * 국가코드 확인
	 * @return
	 */
	public String getCountryCodeByTelephonyManager()
	{
		// Prefers the SIM's ISO country, then the network's, upper-cased so that "tw" becomes
		// "TW", and any exception keeps the default.
		String vCountryCode = DEFAULT_COUNTRY_CODE;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );

			if( tm.getSimCountryIso() != null && !tm.getSimCountryIso().equals( "" ) )
			{
				vCountryCode = tm.getSimCountryIso().toUpperCase();
				Log.d( "nh", "USIM Country Code : " + vCountryCode );
			}
			else if( tm.getNetworkCountryIso() != null && !tm.getNetworkCountryIso().equals( "" ) )
			{
				vCountryCode = tm.getNetworkCountryIso().toUpperCase();
				Log.d( "nh", "Network Country Code : " + vCountryCode );
			}
			else
				Log.d( "nh", "Default Country Code : " + vCountryCode );
		}
		catch( Exception e )
		{}
		return vCountryCode;
	}

	/**
	 * 스핀너에서 선택된 국가의 코드 리턴
	 * @param spin
	 * @return
	 */
	public int getCountryNumberOnSpinner( Spinner spin )
	{
		// Keeps only the digits of the selected item, so an entry such as "Taiwan +886" gives 886,
		// and an item with no digits makes parseInt throw.
		return Integer.parseInt( ((String)spin.getSelectedItem()).replaceAll( "[^0-9]+", "" ) );
	}

	/**
	 * 국가 코드에 맞게 스핀너 선택
	 * @param spin
	 * @param vCountryCode
	 */
	public int selectOnSpinner( Spinner spin, String vCountryCode )
	{
		int spinIdx = getCountryCodeIndex( vCountryCode );

		if( spinIdx >= 0 )
			spin.setSelection( spinIdx );
		else
		{
			Log.d( "nh", "없는 국가코드 입니다." + vCountryCode );
			// An unknown code retries with DEFAULT_COUNTRY_CODE and returns the index found for
			// that.
			spinIdx = selectOnSpinner( spin, DEFAULT_COUNTRY_CODE );
		}

		return spinIdx;
	}

	/**
	 * 국가코드에 등록된 국가인지 확인
	 * @param vCountryCode
	 * @return
	 */
	public int getCountryCodeIndex( String vCountryCode )
	{
		String[] country_codes = context.getResources().getStringArray( R.array.arrays_country_code );
		String temp_cc;
		try
		{
			// If no string resource matches the name, the lookup throws and -2 is returned.
			temp_cc = context.getString( context.getResources().getIdentifier( "@string/country_code_" + vCountryCode, "string", context.getPackageName() ) );
		}
		catch( Exception e )
		{
			return -2;
		}

		// The first entry containing the resource text as a substring wins, so order in the array
		// matters.
		for( int i = 0 ; i < country_codes.length ; i++ )
		{
			if( country_codes[i].indexOf( temp_cc ) >= 0 )
				return i;
		}
		return -1;
	}

	/**
	 * 전화번호 설정
	 */
	public void setPhoneNumber( String pPhoneNumber )
	{
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber vPhoneNumber = null;

		cIsPossible = false;
		cNumber = null;
		cCode = null;

		try
		{
			// A number without a leading "+" is read as a TW number, and isPossibleNumber only
			// checks whether its length fits.
			vPhoneNumber = phoneUtil.parse( pPhoneNumber, DEFAULT_COUNTRY_CODE );
			cIsPossible = phoneUtil.isPossibleNumber( vPhoneNumber );//유효한 번호인지 체크
		}
		catch( NumberParseException e )
		{
			e.printStackTrace();
		}

		// For "+886 912 345 678", cPhoneNumber becomes "912345678", cNumber "886" and cCode the
		// first region for 886, while a number that is not possible leaves cPhoneNumber with its
		// earlier value.
		if( cIsPossible )
		{
			cPhoneNumber = String.valueOf( vPhoneNumber.getNationalNumber() );
			cNumber = String.valueOf( vPhoneNumber.getCountryCode() );
			try
			{
				cCode = phoneUtil.getRegionCodesForCountryCode( Integer.parseInt( cNumber ) ).get( 0 );
			}
			catch( Exception e )
			{
				cCode = "Unknown";
			}
		}
	}

	/**
	 * 설정된 전화번호가 유효한지 리턴
	 * @return
	 */
	public boolean isPossible_SetAfter()
	{
		return cIsPossible;
	}

	/**
	 * 설정된 전화번호 리턴
	 * @return
	 */
	public String getPhoneNumber_SetAfter()
	{
		return cPhoneNumber;
	}

	/**
	 * 설정된 국가번호와 전화번호를 붙여서 리턴
	 * @return
	 */
	public String getPhoneNumber_with_CountryNumber_SetAfter()
	{
		// Joins the two with no separator or "+", so "886" and "912345678" give "886912345678".
		return cNumber + cPhoneNumber;
	}

	/**
	 * 설정된 국가 번호 리턴
	 * @return
	 */
	public String getCountryNumber_SetAfter()
	{
		return cNumber;
	}

	/**
	 * 설정된 국가 코드 리턴
	 * @return
	 */
	public String getCountryCode_SetAfter()
	{
		return cCode;
	}
}
