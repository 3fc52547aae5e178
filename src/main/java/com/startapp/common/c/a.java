/*
 * Keeps one process-wide java.net.CookieManager that accepts all cookies and uses new b(context)
 * as its store, and applies it to HttpURLConnection requests. b(Context) must run first; until
 * then a() returns null and both connection methods do nothing.
 */
package com.startapp.common.c;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class a {

	private static CookieManager a = null;
	
	@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
	public static void a(Context context){
		a = new CookieManager(new b(context),CookiePolicy.ACCEPT_ALL);
	}
	
	public static void b(Context context){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
			a(context);
		}
	}
	
	/**
	 * Call this before the connection opens, because request properties cannot be added
	 * afterwards. The stored cookies for uri are sent as one Cookie header joined with "; ".
	 */
	public static void a(HttpURLConnection conn, String uri)
			throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			CookieManager cookieManager = a();
			if (cookieManager != null) {
				Map<String, List<String>> map = cookieManager.get(
						URI.create(uri), conn.getRequestProperties());

				if (map != null && map.size() > 0
						&& map.get("Cookie").size() > 0) {
					conn.addRequestProperty("Cookie",
							TextUtils.join("; ", map.get("Cookie")));
				}
			}
		}
	}
	
	/**
	 * Call this after the response arrives, so that its cookie headers are stored for uri.
	 */
	public static void b(HttpURLConnection conn, String uri)
			throws IOException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			CookieManager cookieManager = a();
			if (cookieManager != null) {
				cookieManager.put(URI.create(uri),
						conn.getHeaderFields());
			}
		}
	}
	
	public static CookieManager a(){
		return a;
	}
	
}
