/*
 * Normalizes HTML for loading: a fragment is wrapped in a full page with a fixed, non-scalable
 * viewport, and any result lacking the doctype gets it prepended.
 */
package com.weltaria.api.utils;

public class H5Utils {

	private static String DOCTYPE = "<!DOCTYPE html>";
	private static String jsOrHtmlFragment = "<!DOCTYPE html><html><head><title></title><meta name=\"viewport\" content=\"user-scalable=0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body>%s</body></html>";
	
	
	public static String getHtmlData(String oldHtmlData){
		String html = oldHtmlData;

		// For example <p>hi</p> has neither marker and is wrapped, while
		// <html><body>x</body></html> is left as is and only gets the doctype prepended below.
		if (isJsOrHtmlFragment(oldHtmlData)) {
			html = String.format(jsOrHtmlFragment, oldHtmlData);
		}
		
		if (!html.contains(DOCTYPE)) {
			html = DOCTYPE + html;
		}
		
		return html;
	}
	
	
	private static boolean isJsOrHtmlFragment(String html) {
		return !html.contains(DOCTYPE) && !html.contains("<html>");
	}
}
