package com.alleRix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileMatch {

	/**
	 * Returns the text of every <strTag>...</strTag> in strContent, in order and unchanged.
	 */
	public static List<String> matchRootListNoencode(String strContent, String strTag) {
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile("<" + strTag + ">(.*?)</" + strTag + ">", Pattern.DOTALL);
		Matcher m = p.matcher(strContent);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}
}
