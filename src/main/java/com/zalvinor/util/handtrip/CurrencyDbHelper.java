/*
 * Manages the app's SQLite database file through SQLiteOpenHelper: onCreate builds six tables and
 * eight indexes directly at the current schema and seeds country_tab with country names, currency
 * symbols and currency codes, while onUpgrade brings an older file forward through steps gated on
 * the stored version. Both paths seed through insertCountry, which asks countryExists about the
 * two-letter CODE first and inserts only when it is absent, so seeding can run on every upgrade
 * without duplicating or overwriting rows. The framework calls onCreate or onUpgrade when the
 * database is first opened, not in the constructor. Fresh installs get their country list from
 * insertCountries, while upgrading installs get the inline list in onUpgrade, so the two lists
 * have to be kept alike.
 */
package com.zalvinor.util.handtrip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CurrencyDbHelper extends SQLiteOpenHelper {
	/**
	 * File name inside the app's database directory; getDatabaseFileName returns the same value.
	 */
	static private String DATABASE_NAME="smtm.db";
	/**
	 * Schema version written into the file. When this exceeds the stored version, the framework
	 * calls onUpgrade with both numbers; a file with no stored version goes to onCreate instead. A
	 * schema change needs this raised, the new shape in onCreate and a matching oldVersion block
	 * in onUpgrade.
	 */
	static private int DATABASE_VERSION=19;

	/**
	 * Static, so every instance shares this field. It holds the application context of the
	 * context passed to the constructor most recently, so that no screen is kept alive by it.
	 */
	static Context context;

	public CurrencyDbHelper(Context context) {
		// Passes the application context, the file name, a null cursor factory (default cursors)
		// and the version. Nothing is opened here: SQLiteOpenHelper opens the file, and runs
		// onCreate or onUpgrade, on the first getWritableDatabase or getReadableDatabase call.
		super(
				context.getApplicationContext(),
				DATABASE_NAME,
				null,
				DATABASE_VERSION);
		
		this.context = context.getApplicationContext();
		
	
	}

	/**
	 * Returns the bare file name, not a full path; it is the same name the constructor hands to
	 * SQLiteOpenHelper.
	 */
	public static String getDatabaseFileName() {
		return DATABASE_NAME;
	}

	/**
	 * Seeds country_tab on a fresh install with one insertCountry call per row. Arguments run
	 * English name, Korean name, display symbol, ISO currency code, two-letter CODE (the primary
	 * key), rank and is_currency. rank is 1 on every row except nine: TW 13, VN 14, TH 15, HK 16,
	 * JP 17, KR and CN 18, EU 19 and US 21. Each row starts with rate 0 and a null select_date.
	 */
	private void insertCountries(SQLiteDatabase db)
	{
		// A CODE that is already present is skipped rather than replaced, so only the first call
		// with a given code takes effect.
		insertCountry(db, "Ghana", "가나", "GHS", "GHS", "GH",1,1);
		insertCountry(db, "Gabon", "가봉", "FCFA", "XAF", "GA",1,0);
		insertCountry(db, "Guyana", "가이아나", "GY$", "GYD", "GY",1, 1);
		insertCountry(db, "Gambia", "감비아", "D", "GMD", "GM",1,1);
		insertCountry(db, "Guatemala", "과테말라", "Q", "GTQ", "GT",1,1);
		// is_currency is 0 for every EUR row except European Union, for Ecuador and Republic of
		// Palau, which use USD, and for Gabon, which uses Cameroon's XAF. That leaves exactly one
		// row with is_currency 1 for each of EUR, USD and XAF. A new country that shares an
		// existing currency should follow the same rule.
		insertCountry(db, "Greece", "그리스", "€", "EUR", "GR",1,0);
		insertCountry(db, "Guinea", "기니", "FG", "GNF", "GN",1,1);
		insertCountry(db, "Namibia", "나미비아", "N$", "NAD", "NA",1, 1);
		insertCountry(db, "Nigeria", "나이지리아", "₦", "NGN", "NG",1,1);
		insertCountry(db, "South Africa", "남아프리카공화국", "R", "ZAR", "ZA",1, 1);
		insertCountry(db, "Netherlands", "네덜란드", "€", "EUR", "NL",1,0);
		insertCountry(db, "Netherlands Antilles", "네덜란드령 앤틸리스제도", "NAƒ", "ANG", "AN",1,1);
		insertCountry(db, "Nepal", "네팔", "₨", "NPR", "NP",1,1);
		insertCountry(db, "Norway", "노르웨이", "kr", "NOK", "NO",1, 1);
		insertCountry(db, "New Zealand", "뉴질랜드", "$", "NZD", "NZ",1, 1);
		insertCountry(db, "Nicaragua", "니카라과", "C$", "NIO", "NI",1, 1);
		insertCountry(db, "Taiwan", "대만", "NT$", "TWD", "TW",13,1);
		insertCountry(db, "South Korea", "대한민국", "₩", "KRW", "KR",18,1);
		insertCountry(db, "Denmark", "덴마크", "kr", "DKK", "DK",1, 1);
		insertCountry(db, "Dominican Republic", "도미니카공화국", "RD$", "DOP", "DO",1, 1);
		insertCountry(db, "Germany", "독일", "€", "EUR", "DE",1,0);
		insertCountry(db, "Laos", "라오스", "₭", "LAK", "LA",1, 1);
		insertCountry(db, "Liberia", "라이베리아", "$", "LRD", "LR",1, 1);
		insertCountry(db, "Russia", "러시아", "руб", "RUB", "RU",1, 1);
		insertCountry(db, "Lebanon", "레바논", " ل.ل", "LBP", "LB",1, 1);
		insertCountry(db, "Lesotho", "레소토", "L", "LSL", "LS",1, 1);
		insertCountry(db, "Romania", "루마니아", "lei", "RON", "RO",1, 1);
		insertCountry(db, "Rwanda", "르완다", "RF", "RWF", "RW",1, 1);
		insertCountry(db, "Libya", "리비아", "LD", "LYD", "LY",1, 1);
		insertCountry(db, "Madagascar", "마다가스카르", "Ar", "MGA", "MG",1, 1);
		insertCountry(db, "Macau", "마카오", "MOP$", "MOP", "MO",1, 1);
		insertCountry(db, "Malawi", "말라위", "MK", "MWK", "MW",1, 1);
		insertCountry(db, "Malaysia", "말레이시아", "RM", "MYR", "MY",1, 1);
		insertCountry(db, "Mexico", "멕시코", "$", "MXN", "MX",1, 1);
		insertCountry(db, "Morocco", "모로코", "د.م.", "MAD", "MA",1, 1);
		insertCountry(db, "Mauritius", "모리셔스", "₨", "MUR", "MU",1, 1);
		insertCountry(db, "Mauritania", "모리타니", "UM", "MRO", "MR",1, 1);
		insertCountry(db, "Mozambique", "모잠비크", "MT", "MZN", "MZ",1, 1);
		insertCountry(db, "Moldova", "몰도바", "MDL", "MDL", "MD",1, 1);
		insertCountry(db, "Maldives", "몰디브", "Rf", "MVR", "MV",1, 1);
		insertCountry(db, "Mongolia", "몽골", "₮", "MNT", "MN",1, 1);
		insertCountry(db, "United States", "미국", "$", "USD", "US",21, 1);
		insertCountry(db, "Myanmar", "미얀마", "K", "MMK", "MM",1, 1);
		insertCountry(db, "Vanuatu", "바누아투", "Vt", "VUV", "VU",1, 1);
		insertCountry(db, "Bahrain", "바레인", ".د.ب", "BHD", "BH",1, 1);
		insertCountry(db, "Barbados", "바베이도스", "BBD", "BBD", "BB",1, 1);
		insertCountry(db, "Bahamas", "바하마", "B$", "BSD", "BS",1, 1);
		insertCountry(db, "Bangladesh", "방글라데시", "Tk", "BDT", "BD",1, 1);
		insertCountry(db, "Bermuda", "버뮤다", "BD$", "BMD", "BM",1, 1);
		insertCountry(db, "Benin", "베냉", "BCEAO", "XOF", "BJ",1, 1);
		insertCountry(db, "Venezuela", "베네수엘라", "VEF", "VEF", "VE",1, 1);
		insertCountry(db, "Vietnam", "베트남", "₫", "VND", "VN",14,1);
		insertCountry(db, "Belgium", "벨기에", "€", "EUR", "BE",1,0);
		insertCountry(db, "Belarus", "벨라루스", "Br", "BYR", "BY",1, 1);
		insertCountry(db, "Belize", "벨리즈", "BZ$", "BZD", "BZ",1, 1);
		insertCountry(db, "Botswana", "보츠와나", "P", "BWP", "BW",1, 1);
		insertCountry(db, "Bolivia", "볼리비아", "Bs", "BOB", "BO",1, 1);
		insertCountry(db, "Burundi", "부룬디", "FBu", "BIF", "BI",1, 1);
		insertCountry(db, "Bhutan", "부탄", "Nu.", "BTN", "BT",1, 1);
		insertCountry(db, "Bulgaria", "불가리아", "лв", "BGN", "BG",1, 1);
		insertCountry(db, "Brazil", "브라질", "R$", "BRL", "BR",1, 1);
		insertCountry(db, "Brunei", "브루나이", "B$", "BND", "BN",1, 1);
		insertCountry(db, "Western Samoa", "사모아", "WS$", "WST", "WS",1, 1);
		insertCountry(db, "Saudi Arabia", "사우디아라비아", "ر.س", "SAR", "SA",1, 1);
		insertCountry(db, "Sao Tome Principe", "상투메프린시페", "Db", "STD", "ST",1, 1);
		insertCountry(db, "Serbia", "세르비아", "РСД", "RSD", "CS",1, 1);
		insertCountry(db, "Seychelles", "세이셸", "SR", "SCR", "SC",1, 1);
		insertCountry(db, "Saint Helena", "세인트헬레나", "£", "SHP", "SH",1, 1);
		insertCountry(db, "Somalia", "소말리아", "So.", "SOS", "SO",1, 1);
		insertCountry(db, "Solomon Islands", "솔로몬 제도", "SI$", "SBD", "SB",1, 1);
		insertCountry(db, "Sudan", "수단", "SDG", "SDG", "SD",1, 1);
		insertCountry(db, "Suriname", "수리남", "$", "SRD", "SR",1, 1);
		insertCountry(db, "Sri Lanka", "스리랑카", "ரூ", "LKR", "LK",1, 1);
		insertCountry(db, "Swaziland", "스와질랜드", "SZL", "SZL", "SZ",1, 1);
		insertCountry(db, "Sweden", "스웨덴", "kr", "SEK", "SE",1, 1);
		insertCountry(db, "Switzerland", "스위스", "CHF", "CHF", "CH",1, 1);
		insertCountry(db, "Spain", "스페인", "€", "EUR", "ES",1,0);
		insertCountry(db, "Slovakia", "슬로바키아", "€", "EUR", "SK",1,0);
		insertCountry(db, "Syria", "시리아", "SYP", "SYP", "SY",1, 1);
		insertCountry(db, "Sierra Leone", "시에라리온", "Le", "SLL", "SL",1, 1);
		insertCountry(db, "Singapore", "싱가포르", "S$", "SGD", "SG",1, 1);
		insertCountry(db, "United Arab Emirates", "아랍에미리트", "\u062f.\u0627\u0655", "AED", "AE",1, 1);
		insertCountry(db, "Aruba", "아루바", "ƒ", "AWG", "AW",1, 1);
		insertCountry(db, "Armenia", "아르메니아", "֏", "AMD", "AM",1, 1);
		insertCountry(db, "Argentina", "아르헨티나", "$", "ARS", "AR",1, 1);
		insertCountry(db, "Iceland", "아이슬란드", "kr", "ISK", "IS",1, 1);
		insertCountry(db, "Haiti", "아이티", "G", "HTG", "HT",1, 1);
		insertCountry(db, "Azerbaijan", "아제르바이잔", "ман", "AZN", "AZ",1, 1);
		insertCountry(db, "Afghanistan", "아프가니스탄", " ؋", "AFN", "AF",1, 1);
		insertCountry(db, "Albania", "알바니아", "Lek", "ALL", "AL",1, 1);
		insertCountry(db, "Algeria", "알제리아", "دج", "DZD", "DZ",1, 1);
		insertCountry(db, "Angola", "앙골라", "Kz", "AOA", "AO",1, 1);
		insertCountry(db, "Anguilla", "앙귈라", "$", "XCD", "AI",1, 1);
		insertCountry(db, "Ecuador", "에콰도르", "$", "USD", "EC",1,0);
		insertCountry(db, "Ethiopia", "에티오피아", "Br", "ETB", "ET",1, 1);
		insertCountry(db, "El Salvador", "엘살바도르", "$", "SVC", "SV",1, 1);
		insertCountry(db, "United Kingdom", "영국", "£", "GBP", "GB",1, 1);
		insertCountry(db, "Yemen", "예멘", "﷼", "YER", "YE",1, 1);
		insertCountry(db, "Oman", "오만", "﷼", "OMR", "OM",1, 1);
		insertCountry(db, "Austria", "오스트리아", "€", "EUR", "AT",1,0);
		insertCountry(db, "Honduras", "온두라스", "L", "HNL", "HN",1, 1);
		insertCountry(db, "Jordan", "요르단", "JOD", "JOD", "JO",1, 1);
		insertCountry(db, "Uganda", "우간다", "USh", "UGX", "UG",1, 1);
		insertCountry(db, "Uruguay", "우르과이", "$U", "UYU", "UY",1, 1);
		insertCountry(db, "Uzbekistan", "우즈베키스탄", "лв", "UZS", "UZ",1, 1);
		insertCountry(db, "Ukraine", "우크라이나", "₴", "UAH", "UA",1, 1);
		insertCountry(db, "European Union", "유럽연합", "€", "EUR", "EU",19, 1);
		insertCountry(db, "Iraq", "이라크", "د.ع", "IQD", "IQ",1, 1);
		insertCountry(db, "Iran", "이란", "﷼", "IRR", "IR",1, 1);
		insertCountry(db, "Israel", "이스라엘", "₪", "ILS", "IL",1, 1);
		insertCountry(db, "Egypt", "이집트", "£", "EGP", "EG",1, 1);
		insertCountry(db, "Italy", "이탈리아", "€", "EUR", "IT",1,0);
		insertCountry(db, "India", "인도", "₹", "INR", "IN",1, 1);
		insertCountry(db, "Indonesia", "인도네시아", "Rp", "IDR", "ID",1, 1);
		insertCountry(db, "Japan", "일본", "¥", "JPY", "JP",17,1);
		insertCountry(db, "Jamaica", "자메이카", "J$", "JMD", "JM",1, 1);
		insertCountry(db, "Zambia", "잠비아", "ZK", "ZMW", "ZM",1, 1);
		insertCountry(db, "Georgia", "조지아", "ლ", "GEL", "GE",1, 1);
		insertCountry(db, "China", "중국", "¥", "CNY", "CN",18,1);
		insertCountry(db, "Djibouti", "지부티", "Fdj", "DJF", "DJ",1, 1);
		insertCountry(db, "Gibraltar", "지브롤터", "£", "GIP", "GI",1, 1);
		insertCountry(db, "Czech Republic", "체코", "Kč", "CZK", "CZ",1, 1);
		insertCountry(db, "Chile", "칠레", "$", "CLP", "CL",1, 1);
		insertCountry(db, "Cameroon", "카메룬", "BEAC", "XAF", "CM",1, 1);
		insertCountry(db, "Cape Verde", "카보베르데", "$", "CVE", "CV",1, 1);
		insertCountry(db, "Kazakhstan", "카자흐스탄", "₸", "KZT", "KZ",1, 1);
		insertCountry(db, "Qatar", "카타르", "﷼", "QAR", "QA",1, 1);
		insertCountry(db, "Cambodia", "캄보디아", "៛", "KHR", "KH",1, 1);
		insertCountry(db, "Canada", "캐나다", "$", "CAD", "CA",1, 1);
		insertCountry(db, "Kenya", "케냐", "KSh", "KES", "KE",1, 1);
		insertCountry(db, "Cayman Islands", "케이맨 제도", "$", "KYD", "KY",1, 1);
		insertCountry(db, "Comoros", "코모로", "CF", "KMF", "KM",1, 1);
		insertCountry(db, "Costa Rica", "코스타리카", "₡", "CRC", "CR",1, 1);
		insertCountry(db, "Colombia", "콜롬비아", "$", "COP", "CO",1, 1);
		insertCountry(db, "Cuba", "쿠바", "₱", "CUP", "CU",1, 1);
		insertCountry(db, "Kuwait", "쿠웨이트", "ك", "KWD", "KW",1, 1);
		insertCountry(db, "Croatia", "크로아티아", "kn", "HRK", "HR",1, 1);
		insertCountry(db, "Kyrgyzstan", "키르기스스탄", "лв", "KGS", "KG",1, 1);
		insertCountry(db, "Tanzania", "탄자니아", "x/y", "TZS", "TZ",1, 1);
		insertCountry(db, "Thailand", "태국", "฿", "THB", "TH",15,1);
		insertCountry(db, "Turkey", "터키", "TRY", "TRY", "TR",1, 1);
		insertCountry(db, "Tonga", "통가", "T$", "TOP", "TO",1, 1);
		insertCountry(db, "Turkmenistan", "투르크메니스탄", "T", "TMT", "TM",1, 1);
		insertCountry(db, "Tunisia", "튀니지", "د.ت", "TND", "TN",1, 1);
		insertCountry(db, "Trinidad and Tobago", "트리니다드토바고", "TT$", "TTD", "TT",1, 1);
		insertCountry(db, "Panama", "파나마", "B/.", "PAB", "PA",1, 1);
		insertCountry(db, "Paraguay", "파라과이", "Gs", "PYG", "PY",1, 1);
		insertCountry(db, "Pakistan", "파키스탄", "₨", "PKR", "PK",1, 1);
		insertCountry(db, "Papua New Guinea", "파푸아뉴기니", "K", "PGK", "PG",1, 1);
		insertCountry(db, "Peru", "페루", "S/.", "PEN", "PE",1, 1);
		insertCountry(db, "Portugal", "포르투갈", "€", "EUR", "PT",1,0);
		insertCountry(db, "Falkland Islands", "포클랜드 제도", "£", "FKP", "FK",1, 1);
		insertCountry(db, "Poland", "폴란드", "zł", "PLN", "PL",1, 1);
		insertCountry(db, "France", "프랑스", "€", "EUR", "FR",1,0);
		insertCountry(db, "Fiji", "피지", "$", "FJD", "FJ",1, 1);
		insertCountry(db, "Finland", "핀란드", "€", "EUR", "FI",1,0);
		insertCountry(db, "Philippines", "필리핀", "₱", "PHP", "PH",1, 1);
		insertCountry(db, "Hungary", "헝가리", "Ft", "HUF", "HU",1, 1);
		insertCountry(db, "Australia", "호주", "$", "AUD", "AU",1, 1);
		insertCountry(db, "Hong Kong", "홍콩", "HK$", "HKD", "HK",16,1);
		insertCountry(db, "Ireland", "아일랜드", "€", "EUR", "IE",1,0);
		insertCountry(db, "Slovenia", "슬로베니아", "€", "EUR", "SI",1,0);
		insertCountry(db, "Malta", "몰타", "€", "EUR", "MT",1,0);
		insertCountry(db, "Republic of Palau", "팔라우", "$", "USD", "PW",1,0);
		insertCountry(db, "Lithuania", "리투아니아", "€", "EUR", "LT",1,0);
		insertCountry(db, "Latvia", "라트비아", "€", "EUR", "LV",1,0);
		insertCountry(db, "Estonia", "에스토니아", "€", "EUR", "EE",1,0);
		insertCountry(db, "Bosnia and Herzegovina", "보스니아 헤르체고비나", "KM", "BAM", "BA",1, 1);
		insertCountry(db, "Republic of Macedonia", "마케도니아 공화국", "ден", "MKD", "MK",1, 1);
		insertCountry(db, "Cyprus", "키프로스", "€", "EUR", "CY",1,0);
		insertCountry(db, "French Polynesia", "프랑스령 폴리네시아", "F", "XPF", "PF",1, 1);
	}

	/**
	 * Inserts one country_tab row unless a row with the same CODE already exists. An existing row
	 * keeps every stored value, including its rate, rank and is_currency, even when the arguments
	 * differ. New rows get rate 0, no select_date, and manual_update from its column default of 0.
	 * ISO is not checked, so several rows can share one currency code, as the EUR rows do.
	 */
	private void insertCountry(SQLiteDatabase db, String country_en, String country_kr, String symbol, String iso, String code, int rank, int is_currency){
		// Checking first keeps reseeding harmless: CODE is the primary key, so inserting a code
		// that is already stored would hit a uniqueness conflict.
		if (!countryExists(db, code)) {
			ContentValues values = new ContentValues();
			values.put("ISO", iso);
			values.put("CODE", code);
			values.put("symbol", symbol);
			values.put("country_kr", country_kr);
			values.put("country_en", country_en);
			values.put("rank", rank);
			values.put("is_currency", is_currency);
			// The column is REAL, so SQLite's type affinity stores this integer 0 as 0.0.
			values.put("rate", 0);

			db.insert("country_tab", null, values);
		}
	}


	/**
	 * Returns true when at least one row has the given CODE. The code is bound as a query
	 * parameter, so it needs no quoting, and only the presence of a row matters, not the
	 * country_en value it selects.
	 */
	private boolean countryExists(SQLiteDatabase db, String code) {
		boolean isExist = false;
		Cursor c = db.rawQuery("select country_en from country_tab where CODE= ? ", new String[] { code });

		// moveToNext steps from before the first row onto it and returns false on an empty result;
		// the cursor is closed on both branches before returning.
		if (c.moveToNext()) {
			isExist = true;
			c.close();
		}else{
			isExist = false;
			c.close();

		}
		return isExist;
	}



	/**
	 * Called by SQLiteOpenHelper when the file has no stored version, inside a transaction that
	 * records DATABASE_VERSION afterwards. It builds the full current schema at once, including
	 * the columns and category_tab that onUpgrade adds step by step, so fresh and upgraded files
	 * end with the same columns. Tables come first, then their indexes, then seeding, since
	 * insertCountries needs country_tab to exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The version-9 upgrade reads start_date and end_date as Unix seconds; the *_datetime text
		// columns hold the same instants formatted in local time.
		db.execSQL("create table project_tab (p_idx INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, memo TEXT,  start_date INTEGER, end_date INTEGER, code TEXT, start_datetime TEXT, end_datetime TEXT, country_currency TEXT);");
		// p_idx ties each money row to a project_tab row by value only; no foreign key is
		// declared, so SQLite does not enforce the link.
		db.execSQL("create table money_tab (m_idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER, cat1 INTEGER, cat2 INTEGER, price REAL, unit TEXT, currency REAL, currency_symbol TEXT,  date INTEGER, title TEXT, memo TEXT,date_time TEXT );");
		db.execSQL("create table budget_tab (b_idx INTEGER PRIMARY KEY AUTOINCREMENT, p_idx INTEGER, budget REAL, unit TEXT, currency REAL, currency_symbol TEXT, title TEXT, memo TEXT, date INTEGER,date_time TEXT);");
		// m_idx ties each image row to a money_tab row by value; idx_image_tab01 below indexes it.
		db.execSQL("create table image_tab (i_idx INTEGER PRIMARY KEY AUTOINCREMENT, m_idx INTEGER,  imageurl TEXT );");
		// CODE is the key insertCountry checks. manual_update falls back to 0 for rows that don't
		// set it, which includes every seeded row, and select_date has no default, so it stays
		// null.
		db.execSQL("create table country_tab (CODE TEXT PRIMARY KEY, ISO TEXT, country_kr TEXT, country_en TEXT, rank INTEGER, is_currency INTEGER, symbol TEXT, rate REAL,  select_date INTEGER, manual_update INTEGER Default 0);");
		// Created empty; nothing in this class seeds category rows.
		db.execSQL("create table category_tab (c_idx INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon INTEGER, color INTEGER );");

		//create index
		db.execSQL("create Index 'idx_money_tab01' on 'money_tab' ('p_idx' asc);");
		db.execSQL("create Index 'idx_money_tab02' on 'money_tab' ('cat1' asc);");
		db.execSQL("create Index 'idx_money_tab03' on 'money_tab' ('cat2' asc);");
		db.execSQL("create Index 'idx_money_tab04' on 'money_tab' ('date' desc);");
		db.execSQL("create Index 'idx_image_tab01' on 'image_tab' ('m_idx' asc);");
		db.execSQL("create Index 'idx_country_tab01' on 'country_tab' ('ISO' asc);");
		db.execSQL("create Index 'idx_country_tab02' on 'country_tab' ('is_currency' asc);");
		db.execSQL("create Index 'idx_country_tab03' on 'country_tab' ('select_date' desc);");

		// Runs last, after country_tab and its indexes exist. On a fresh file no code is stored
		// yet, so every listed row is inserted.
		insertCountries(db);
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION, inside one
	 * transaction. If any statement throws, the changes roll back and the stored version stays
	 * old, so the same steps run again on the next open. Blocks are cumulative and run in
	 * ascending order: a file at version 4 skips the index block, then runs the version-5,
	 * version-9, seeding, version-15 and version-19 steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Holds for calls from SQLiteOpenHelper, which routes a lower new version to onDowngrade
		// instead.
		if(newVersion>oldVersion) {

			// Adds the same eight indexes onCreate makes, for files older than version 3. Plain
			// create index fails when the name already exists, so this block must run only once
			// per file.
			if (oldVersion < 3) {
				db.execSQL("create Index 'idx_money_tab01' on 'money_tab' ('p_idx' asc);");
				db.execSQL("create Index 'idx_money_tab02' on 'money_tab' ('cat1' asc);");
				db.execSQL("create Index 'idx_money_tab03' on 'money_tab' ('cat2' asc);");
				db.execSQL("create Index 'idx_money_tab04' on 'money_tab' ('date' desc);");
				db.execSQL("create Index 'idx_image_tab01' on 'image_tab' ('m_idx' asc);");
				db.execSQL("create Index 'idx_country_tab01' on 'country_tab' ('ISO' asc);");
				db.execSQL("create Index 'idx_country_tab02' on 'country_tab' ('is_currency' asc);");
				db.execSQL("create Index 'idx_country_tab03' on 'country_tab' ('select_date' desc);");
			}

			// Existing rows get null in the new columns, except manual_update, which takes its
			// default 0. The budget date column added here is read by the version-9 step, so this
			// block must stay before it.
			if (oldVersion < 5) {
				db.execSQL("alter table 'budget_tab' add column  title TEXT;");
				db.execSQL("alter table 'budget_tab' add column  memo TEXT;");
				db.execSQL("alter table 'budget_tab' add column  date  INTEGER;");
				db.execSQL("alter table 'country_tab' add column  manual_update INTEGER Default 0;");
			}

			// Adds the text date-time columns and fills them for existing rows from the integer
			// ones. datetime(x, 'unixepoch', 'localtime') reads x as seconds since 1970 UTC and
			// formats it in the device's zone: 86400 becomes '1970-01-02 00:00:00' at UTC, or
			// '1970-01-02 09:00:00' at UTC+9. A null source gives null, so budget rows whose date
			// was only just added by the version-5 step get a null date_time.
			if (oldVersion < 9) {
				db.execSQL("alter table 'project_tab' add column  start_datetime TEXT;");
				db.execSQL("alter table 'project_tab' add column  end_datetime TEXT;");
				db.execSQL("alter table 'money_tab' add column  date_time TEXT;");
				db.execSQL("alter table 'budget_tab' add column  date_time TEXT;");
				db.execSQL("update project_tab set start_datetime=datetime(start_date, 'unixepoch', 'localtime');");
				db.execSQL("update project_tab set end_datetime=datetime(end_date, 'unixepoch', 'localtime');");
				db.execSQL("update money_tab set date_time=datetime(date, 'unixepoch', 'localtime');");
				db.execSQL("update budget_tab set date_time=datetime(date, 'unixepoch', 'localtime');");
			}

			// Runs on every upgrade, whatever the old version. It repeats the insertCountries list
			// inline, so codes missing from an older file are added with rate 0 and rows already
			// present stay as stored. A country added to only one of the two lists reaches only
			// fresh installs or only upgraded ones.
			insertCountry(db, "Ghana", "가나", "GHS", "GHS", "GH", 1, 1);
			insertCountry(db, "Gabon", "가봉", "FCFA", "XAF", "GA", 1, 0);
			insertCountry(db, "Guyana", "가이아나", "GY$", "GYD", "GY", 1, 1);
			insertCountry(db, "Gambia", "감비아", "D", "GMD", "GM", 1, 1);
			insertCountry(db, "Guatemala", "과테말라", "Q", "GTQ", "GT", 1, 1);
			insertCountry(db, "Greece", "그리스", "€", "EUR", "GR", 1, 0);
			insertCountry(db, "Guinea", "기니", "FG", "GNF", "GN", 1, 1);
			insertCountry(db, "Namibia", "나미비아", "N$", "NAD", "NA", 1, 1);
			insertCountry(db, "Nigeria", "나이지리아", "₦", "NGN", "NG", 1, 1);
			insertCountry(db, "South Africa", "남아프리카공화국", "R", "ZAR", "ZA", 1, 1);
			insertCountry(db, "Netherlands", "네덜란드", "€", "EUR", "NL", 1, 0);
			insertCountry(db, "Netherlands Antilles", "네덜란드령 앤틸리스제도", "NAƒ", "ANG", "AN", 1, 1);
			insertCountry(db, "Nepal", "네팔", "₨", "NPR", "NP", 1, 1);
			insertCountry(db, "Norway", "노르웨이", "kr", "NOK", "NO", 1, 1);
			insertCountry(db, "New Zealand", "뉴질랜드", "$", "NZD", "NZ", 1, 1);
			insertCountry(db, "Nicaragua", "니카라과", "C$", "NIO", "NI", 1, 1);
			insertCountry(db, "Taiwan", "대만", "NT$", "TWD", "TW", 13, 1);
			insertCountry(db, "South Korea", "대한민국", "₩", "KRW", "KR", 18, 1);
			insertCountry(db, "Denmark", "덴마크", "kr", "DKK", "DK", 1, 1);
			insertCountry(db, "Dominican Republic", "도미니카공화국", "RD$", "DOP", "DO", 1, 1);
			insertCountry(db, "Germany", "독일", "€", "EUR", "DE", 1, 0);
			insertCountry(db, "Laos", "라오스", "₭", "LAK", "LA", 1, 1);
			insertCountry(db, "Liberia", "라이베리아", "$", "LRD", "LR", 1, 1);
			insertCountry(db, "Russia", "러시아", "руб", "RUB", "RU", 1, 1);
			insertCountry(db, "Lebanon", "레바논", " ل.ل", "LBP", "LB", 1, 1);
			insertCountry(db, "Lesotho", "레소토", "L", "LSL", "LS", 1, 1);
			insertCountry(db, "Romania", "루마니아", "lei", "RON", "RO", 1, 1);
			insertCountry(db, "Rwanda", "르완다", "RF", "RWF", "RW", 1, 1);
			insertCountry(db, "Libya", "리비아", "LD", "LYD", "LY", 1, 1);
			insertCountry(db, "Madagascar", "마다가스카르", "Ar", "MGA", "MG", 1, 1);
			insertCountry(db, "Macau", "마카오", "MOP$", "MOP", "MO", 1, 1);
			insertCountry(db, "Malawi", "말라위", "MK", "MWK", "MW", 1, 1);
			insertCountry(db, "Malaysia", "말레이시아", "RM", "MYR", "MY", 1, 1);
			insertCountry(db, "Mexico", "멕시코", "$", "MXN", "MX", 1, 1);
			insertCountry(db, "Morocco", "모로코", "د.م.", "MAD", "MA", 1, 1);
			insertCountry(db, "Mauritius", "모리셔스", "₨", "MUR", "MU", 1, 1);
			insertCountry(db, "Mauritania", "모리타니", "UM", "MRO", "MR", 1, 1);
			insertCountry(db, "Mozambique", "모잠비크", "MT", "MZN", "MZ", 1, 1);
			insertCountry(db, "Moldova", "몰도바", "MDL", "MDL", "MD", 1, 1);
			insertCountry(db, "Maldives", "몰디브", "Rf", "MVR", "MV", 1, 1);
			insertCountry(db, "Mongolia", "몽골", "₮", "MNT", "MN", 1, 1);
			insertCountry(db, "United States", "미국", "$", "USD", "US", 21, 1);
			insertCountry(db, "Myanmar", "미얀마", "K", "MMK", "MM", 1, 1);
			insertCountry(db, "Vanuatu", "바누아투", "Vt", "VUV", "VU", 1, 1);
			insertCountry(db, "Bahrain", "바레인", ".د.ب", "BHD", "BH", 1, 1);
			insertCountry(db, "Barbados", "바베이도스", "BBD", "BBD", "BB", 1, 1);
			insertCountry(db, "Bahamas", "바하마", "B$", "BSD", "BS", 1, 1);
			insertCountry(db, "Bangladesh", "방글라데시", "Tk", "BDT", "BD", 1, 1);
			insertCountry(db, "Bermuda", "버뮤다", "BD$", "BMD", "BM", 1, 1);
			insertCountry(db, "Benin", "베냉", "BCEAO", "XOF", "BJ", 1, 1);
			insertCountry(db, "Venezuela", "베네수엘라", "VEF", "VEF", "VE", 1, 1);
			insertCountry(db, "Vietnam", "베트남", "₫", "VND", "VN", 14, 1);
			insertCountry(db, "Belgium", "벨기에", "€", "EUR", "BE", 1, 0);
			insertCountry(db, "Belarus", "벨라루스", "Br", "BYR", "BY", 1, 1);
			insertCountry(db, "Belize", "벨리즈", "BZ$", "BZD", "BZ", 1, 1);
			insertCountry(db, "Botswana", "보츠와나", "P", "BWP", "BW", 1, 1);
			insertCountry(db, "Bolivia", "볼리비아", "Bs", "BOB", "BO", 1, 1);
			insertCountry(db, "Burundi", "부룬디", "FBu", "BIF", "BI", 1, 1);
			insertCountry(db, "Bhutan", "부탄", "Nu.", "BTN", "BT", 1, 1);
			insertCountry(db, "Bulgaria", "불가리아", "лв", "BGN", "BG", 1, 1);
			insertCountry(db, "Brazil", "브라질", "R$", "BRL", "BR", 1, 1);
			insertCountry(db, "Brunei", "브루나이", "B$", "BND", "BN", 1, 1);
			insertCountry(db, "Western Samoa", "사모아", "WS$", "WST", "WS", 1, 1);
			insertCountry(db, "Saudi Arabia", "사우디아라비아", "ر.س", "SAR", "SA", 1, 1);
			insertCountry(db, "Sao Tome Principe", "상투메프린시페", "Db", "STD", "ST", 1, 1);
			insertCountry(db, "Serbia", "세르비아", "РСД", "RSD", "CS", 1, 1);
			insertCountry(db, "Seychelles", "세이셸", "SR", "SCR", "SC", 1, 1);
			insertCountry(db, "Saint Helena", "세인트헬레나", "£", "SHP", "SH", 1, 1);
			insertCountry(db, "Somalia", "소말리아", "So.", "SOS", "SO", 1, 1);
			insertCountry(db, "Solomon Islands", "솔로몬 제도", "SI$", "SBD", "SB", 1, 1);
			insertCountry(db, "Sudan", "수단", "SDG", "SDG", "SD", 1, 1);
			insertCountry(db, "Suriname", "수리남", "$", "SRD", "SR", 1, 1);
			insertCountry(db, "Sri Lanka", "스리랑카", "ரூ", "LKR", "LK", 1, 1);
			insertCountry(db, "Swaziland", "스와질랜드", "SZL", "SZL", "SZ", 1, 1);
			insertCountry(db, "Sweden", "스웨덴", "kr", "SEK", "SE", 1, 1);
			insertCountry(db, "Switzerland", "스위스", "CHF", "CHF", "CH", 1, 1);
			insertCountry(db, "Spain", "스페인", "€", "EUR", "ES", 1, 0);
			insertCountry(db, "Slovakia", "슬로바키아", "€", "EUR", "SK", 1, 0);
			insertCountry(db, "Syria", "시리아", "SYP", "SYP", "SY", 1, 1);
			insertCountry(db, "Sierra Leone", "시에라리온", "Le", "SLL", "SL", 1, 1);
			insertCountry(db, "Singapore", "싱가포르", "S$", "SGD", "SG", 1, 1);
			insertCountry(db, "United Arab Emirates", "아랍에미리트", "\u062f.\u0627\u0655", "AED", "AE", 1, 1);
			insertCountry(db, "Aruba", "아루바", "ƒ", "AWG", "AW", 1, 1);
			insertCountry(db, "Armenia", "아르메니아", "֏", "AMD", "AM", 1, 1);
			insertCountry(db, "Argentina", "아르헨티나", "$", "ARS", "AR", 1, 1);
			insertCountry(db, "Iceland", "아이슬란드", "kr", "ISK", "IS", 1, 1);
			insertCountry(db, "Haiti", "아이티", "G", "HTG", "HT", 1, 1);
			insertCountry(db, "Azerbaijan", "아제르바이잔", "ман", "AZN", "AZ", 1, 1);
			insertCountry(db, "Afghanistan", "아프가니스탄", " ؋", "AFN", "AF", 1, 1);
			insertCountry(db, "Albania", "알바니아", "Lek", "ALL", "AL", 1, 1);
			insertCountry(db, "Algeria", "알제리아", "دج", "DZD", "DZ", 1, 1);
			insertCountry(db, "Angola", "앙골라", "Kz", "AOA", "AO", 1, 1);
			insertCountry(db, "Anguilla", "앙귈라", "$", "XCD", "AI", 1, 1);
			insertCountry(db, "Ecuador", "에콰도르", "$", "USD", "EC", 1, 0);
			insertCountry(db, "Ethiopia", "에티오피아", "Br", "ETB", "ET", 1, 1);
			insertCountry(db, "El Salvador", "엘살바도르", "$", "SVC", "SV", 1, 1);
			insertCountry(db, "United Kingdom", "영국", "£", "GBP", "GB", 1, 1);
			insertCountry(db, "Yemen", "예멘", "﷼", "YER", "YE", 1, 1);
			insertCountry(db, "Oman", "오만", "﷼", "OMR", "OM", 1, 1);
			insertCountry(db, "Austria", "오스트리아", "€", "EUR", "AT", 1, 0);
			insertCountry(db, "Honduras", "온두라스", "L", "HNL", "HN", 1, 1);
			insertCountry(db, "Jordan", "요르단", "JOD", "JOD", "JO", 1, 1);
			insertCountry(db, "Uganda", "우간다", "USh", "UGX", "UG", 1, 1);
			insertCountry(db, "Uruguay", "우르과이", "$U", "UYU", "UY", 1, 1);
			insertCountry(db, "Uzbekistan", "우즈베키스탄", "лв", "UZS", "UZ", 1, 1);
			insertCountry(db, "Ukraine", "우크라이나", "₴", "UAH", "UA", 1, 1);
			insertCountry(db, "European Union", "유럽연합", "€", "EUR", "EU", 19, 1);
			insertCountry(db, "Iraq", "이라크", "د.ع", "IQD", "IQ", 1, 1);
			insertCountry(db, "Iran", "이란", "﷼", "IRR", "IR", 1, 1);
			insertCountry(db, "Israel", "이스라엘", "₪", "ILS", "IL", 1, 1);
			insertCountry(db, "Egypt", "이집트", "£", "EGP", "EG", 1, 1);
			insertCountry(db, "Italy", "이탈리아", "€", "EUR", "IT", 1, 0);
			insertCountry(db, "India", "인도", "₹", "INR", "IN", 1, 1);
			insertCountry(db, "Indonesia", "인도네시아", "Rp", "IDR", "ID", 1, 1);
			insertCountry(db, "Japan", "일본", "¥", "JPY", "JP", 17, 1);
			insertCountry(db, "Jamaica", "자메이카", "J$", "JMD", "JM", 1, 1);
			insertCountry(db, "Zambia", "잠비아", "ZK", "ZMW", "ZM", 1, 1);
			insertCountry(db, "Georgia", "조지아", "ლ", "GEL", "GE", 1, 1);
			insertCountry(db, "China", "중국", "¥", "CNY", "CN", 18, 1);
			insertCountry(db, "Djibouti", "지부티", "Fdj", "DJF", "DJ", 1, 1);
			insertCountry(db, "Gibraltar", "지브롤터", "£", "GIP", "GI", 1, 1);
			insertCountry(db, "Czech Republic", "체코", "Kč", "CZK", "CZ", 1, 1);
			insertCountry(db, "Chile", "칠레", "$", "CLP", "CL", 1, 1);
			insertCountry(db, "Cameroon", "카메룬", "BEAC", "XAF", "CM", 1, 1);
			insertCountry(db, "Cape Verde", "카보베르데", "$", "CVE", "CV", 1, 1);
			insertCountry(db, "Kazakhstan", "카자흐스탄", "₸", "KZT", "KZ", 1, 1);
			insertCountry(db, "Qatar", "카타르", "﷼", "QAR", "QA", 1, 1);
			insertCountry(db, "Cambodia", "캄보디아", "៛", "KHR", "KH", 1, 1);
			insertCountry(db, "Canada", "캐나다", "$", "CAD", "CA", 1, 1);
			insertCountry(db, "Kenya", "케냐", "KSh", "KES", "KE", 1, 1);
			insertCountry(db, "Cayman Islands", "케이맨 제도", "$", "KYD", "KY", 1, 1);
			insertCountry(db, "Comoros", "코모로", "CF", "KMF", "KM", 1, 1);
			insertCountry(db, "Costa Rica", "코스타리카", "₡", "CRC", "CR", 1, 1);
			insertCountry(db, "Colombia", "콜롬비아", "$", "COP", "CO", 1, 1);
			insertCountry(db, "Cuba", "쿠바", "₱", "CUP", "CU", 1, 1);
			insertCountry(db, "Kuwait", "쿠웨이트", "ك", "KWD", "KW", 1, 1);
			insertCountry(db, "Croatia", "크로아티아", "kn", "HRK", "HR", 1, 1);
			insertCountry(db, "Kyrgyzstan", "키르기스스탄", "лв", "KGS", "KG", 1, 1);
			insertCountry(db, "Tanzania", "탄자니아", "x/y", "TZS", "TZ", 1, 1);
			insertCountry(db, "Thailand", "태국", "฿", "THB", "TH", 15, 1);
			insertCountry(db, "Turkey", "터키", "TRY", "TRY", "TR", 1, 1);
			insertCountry(db, "Tonga", "통가", "T$", "TOP", "TO", 1, 1);
			insertCountry(db, "Turkmenistan", "투르크메니스탄", "T", "TMT", "TM", 1, 1);
			insertCountry(db, "Tunisia", "튀니지", "د.ت", "TND", "TN", 1, 1);
			insertCountry(db, "Trinidad and Tobago", "트리니다드토바고", "TT$", "TTD", "TT", 1, 1);
			insertCountry(db, "Panama", "파나마", "B/.", "PAB", "PA", 1, 1);
			insertCountry(db, "Paraguay", "파라과이", "Gs", "PYG", "PY", 1, 1);
			insertCountry(db, "Pakistan", "파키스탄", "₨", "PKR", "PK", 1, 1);
			insertCountry(db, "Papua New Guinea", "파푸아뉴기니", "K", "PGK", "PG", 1, 1);
			insertCountry(db, "Peru", "페루", "S/.", "PEN", "PE", 1, 1);
			insertCountry(db, "Portugal", "포르투갈", "€", "EUR", "PT", 1, 0);
			insertCountry(db, "Falkland Islands", "포클랜드 제도", "£", "FKP", "FK", 1, 1);
			insertCountry(db, "Poland", "폴란드", "zł", "PLN", "PL", 1, 1);
			insertCountry(db, "France", "프랑스", "€", "EUR", "FR", 1, 0);
			insertCountry(db, "Fiji", "피지", "$", "FJD", "FJ", 1, 1);
			insertCountry(db, "Finland", "핀란드", "€", "EUR", "FI", 1, 0);
			insertCountry(db, "Philippines", "필리핀", "₱", "PHP", "PH", 1, 1);
			insertCountry(db, "Hungary", "헝가리", "Ft", "HUF", "HU", 1, 1);
			insertCountry(db, "Australia", "호주", "$", "AUD", "AU", 1, 1);
			insertCountry(db, "Hong Kong", "홍콩", "HK$", "HKD", "HK", 16, 1);
			insertCountry(db, "Ireland", "아일랜드", "€", "EUR", "IE", 1, 0);
			insertCountry(db, "Slovenia", "슬로베니아", "€", "EUR", "SI", 1, 0);
			insertCountry(db, "Malta", "몰타", "€", "EUR", "MT", 1, 0);
			insertCountry(db, "Republic of Palau", "팔라우", "$", "USD", "PW", 1, 0);
			insertCountry(db, "Lithuania", "리투아니아", "€", "EUR", "LT", 1, 0);
			insertCountry(db, "Latvia", "라트비아", "€", "EUR", "LV", 1, 0);
			insertCountry(db, "Estonia", "에스토니아", "€", "EUR", "EE", 1, 0);
			insertCountry(db, "Bosnia and Herzegovina", "보스니아 헤르체고비나", "KM", "BAM", "BA", 1, 1);
			insertCountry(db, "Republic of Macedonia", "마케도니아 공화국", "ден", "MKD", "MK", 1, 1);
			insertCountry(db, "Cyprus", "키프로스", "€", "EUR", "CY", 1, 0);
			insertCountry(db, "French Polynesia", "프랑스령 폴리네시아", "F", "XPF", "PF", 1, 1);


			// Every existing project row gets the same currency code, taken once from
			// AppUtils.localCurrency() when the upgrade runs, so the value follows the device
			// locale at that moment, not each project's own code column. The code is joined into
			// the SQL text as a quoted literal.
			if(oldVersion<15) {
				// Must run before the update below, which writes into this column.
				db.execSQL("alter table 'project_tab' add column country_currency TEXT;");
				// For example, a Korean locale yields "KRW"; a locale without a country yields "USD".
				db.execSQL("update project_tab set country_currency='"+AppUtils.localCurrency().getCurrencyCode()+"';");

			}

			// Only a file at exactly version 17 takes this step. The seeding above never changes
			// an existing Cyprus row, so this update is what sets its is_currency to 0 on such a
			// file.
			if (oldVersion == 17) {
				db.execSQL("update country_tab set is_currency=0 where CODE='CY';");
			}

			// Creates category_tab empty, with the same definition onCreate uses. Plain create
			// table fails when the table already exists; a file already at version 19 never
			// reaches this code, because the framework does not call onUpgrade when the versions
			// match.
			if(oldVersion<19) {

				db.execSQL("create table category_tab (c_idx INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon INTEGER, color INTEGER );");
			}



		}
	}

}
