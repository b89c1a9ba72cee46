/*
 * Same test as Checking: only null or zero length counts as blank, and whitespace does not.
 */
package com.cyvevio.d5.util;

public class DataUtl {

	public static boolean isNullorBlank(String s){
			if (s == null || s.length() <= 0)
		    	 return true;
	    	  
				return false;
	}
}
