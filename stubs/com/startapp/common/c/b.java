/*
 * Stand-in for the ad SDK's cookie store com.startapp.common.c.b, which no registry serves.
 * It keeps the cookies in the JDK's in-memory store; the Context is not used.
 */
package com.startapp.common.c;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class b implements CookieStore {

	private final CookieStore store = new CookieManager().getCookieStore();

	public b(Context context) {
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}
}
