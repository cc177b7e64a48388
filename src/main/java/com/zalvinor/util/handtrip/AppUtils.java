/*
 * Static helpers for number text, drawables, decryption and currency. The formatters fix ',' for
 * grouping and '.' for decimals whatever the device locale, so amounts read alike on every device.
 * None of the methods keeps state between calls.
 */
package com.zalvinor.util.handtrip;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
	/**
	 * Any text Double.parseDouble rejects, null included, gives 0.0 after the stack trace is
	 * printed, so "abc" and "0" both return 0.0.
	 */
	static double parseDoubleSafe(String original) {
		double ret = 0.0;
		try {
			ret = Double.parseDouble(original);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	    return ret;
	}
	
	public static Drawable tintDrawable(Resources resources, @DrawableRes int drawableId, @ColorRes int colorId) {
		// mutate: the tint stays on this drawable and leaves the others loaded from the same resource
		Drawable drawable = resources.getDrawable(drawableId).mutate();
		// SRC_IN keeps the drawable's alpha as the shape and fills it with the colour, so the icon
		// becomes a solid shape in colorId.
		drawable.setColorFilter(resources.getColor(colorId), PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
	static String formatMoney(double number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

		Log.d("info", "Money " + String.valueOf(number));
		// At most two fraction digits, with trailing zeros dropped and half-even rounding:
		// 1234.567 gives "1,234.57" and 1500.0 gives "1,500".
		String ret = new DecimalFormat("#,###.##", symbols).format(number);
		if (ret.indexOf(".00") > 0) {
			ret = ret.replace(".00", "");
		}
		Log.d("info", "DF Money " + ret);
		
        return ret;
	}

	public static String formatAmount(float number, String currencyCode) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
		DecimalFormat df;
		
		// currencyCode must not be null. KRW gets whole numbers and any other code gets two fixed
		// decimals, so 1500.25f gives "1,500" for KRW and "1,500.25" otherwise.
		if (currencyCode.equals("KRW"))
			df = new DecimalFormat("#,##0", symbols);
		else
			df = new DecimalFormat("#,##0.00", symbols);
		
		return df.format(number);
	}

    public static String decryptAes(String input, String key) {
    	byte[] crypted = null;
    	try{
	    	// The key's bytes are used as the raw AES key, which cipher.init accepts only at 16,
	    	// 24 or 32 bytes. That failure, a decoding failure or bad padding is printed and makes
	    	// the method return null.
	    	SecretKeySpec skey = new SecretKeySpec(key.getBytes(),"AES");
	    	
	    	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding" );
	    	cipher.init(Cipher.DECRYPT_MODE, skey);
	    	byte[] bytes = ZipFilePicker.ByteDecoder.decode(input);
	    	crypted = cipher.doFinal(bytes);
    	} catch(Exception e) {
    		System.out.println(e.toString());
    	}

    	return crypted == null ? null : new String(crypted);
    }

	/**
	 * The currency of the device locale, or the US dollar where that locale names no country that
	 * has one (a language-only locale such as "en").
	 */
	static Currency localCurrency() {
		try {
			return Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			return Currency.getInstance(Locale.US);
		}
	}

	static public ShapeDrawable createOvalDrawable(String color) {
		ShapeDrawable oval = new ShapeDrawable();
		oval.setShape(new OvalShape());
		oval.getPaint().setColor(Color.parseColor(color));
		return oval;
	}

	static String formatSixDecimals(double number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');

        // Always six fraction digits, so 1234.5 gives "1,234.500000".
        return new DecimalFormat("#,##0.000000", symbols).format(number);
	}
	static String formatPlain(double number) {
        DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance(new Locale("en", "US"));
        // The applied pattern has no grouping, so 1234.5 gives "1234.5". It keeps up to six
        // decimals with trailing zeros dropped, so 0.1234567 gives "0.123457".
        formatter.applyPattern("0.######");
        return formatter.format(number);
	}

    public static boolean isInteger(String s) {
        boolean isValidInteger = false;
        try {
           // Only int syntax and range decide the result: "12" is true, while "1.5", null and
           // "3000000000" are false.
           Integer.parseInt(s);
           
           // s is a valid integer
           
           isValidInteger = true;
        } catch (NumberFormatException ex) {
           // s is not an integer
        }
        
        return isValidInteger;
     }
}
