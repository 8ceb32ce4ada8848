/*
 * Maps short link codes to a target string and a link type, and opens them through Android view
 * intents from the static appContext when AlphabetSettings allows links. A code needs
 * setLinkForCode, and appContext must be set, before activateLink is called. activateShareFromIOS
 * shares at once when links are enabled; otherwise it opens a ParentalGate, and onShareCheck
 * passes the gate's result code to the caller.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DesktopShareWidget;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;

public class LinkManager {

	public static Context appContext;
	public static TypedHash<String> linkCodes;
	private static TypedHash<String> linkTypes;
	private static Invoker _onResultCallback;
	private static CGPoint _sharePt;
	private static DesktopShareWidget _shareWidget;

	public LinkManager() {
		if (getClass() == LinkManager.class) {
			initializeLinkManager();
		}
	}

	protected void initializeLinkManager() {
	}

	public static void setLinkForCode(String code, String link) {
		setLinkForCode(code, link, "http");
	}

	/**
	 * Both maps are created together on first use and are keyed by the same code, so a repeated
	 * code replaces its earlier link and type.
	 */
	public static void setLinkForCode(String code, String link, String linkType) {
		if (linkCodes == null) {
			linkTypes = new TypedHash<String>();
			linkCodes = new TypedHash<String>();
		}
		linkCodes.addObject(code, link);
		linkTypes.addObject(code, linkType);
	}

	public static void activateLink(String linkCode) {
		if (AlphabetSettings.getLinksEnabled()) {
			openUrlFromCode(linkCode);
		}
	}

	private static void openUrlFromCode(String linkCode) {
		String linkData = linkCodes.getObject(linkCode);
		String linkType = linkTypes.getObject(linkCode);
		// Link types other than "http" and "twitterUser" open nothing.
		if ("http".equals(linkType)) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(linkData));
			appContext.startActivity(browserIntent);
		} else if ("twitterUser".equals(linkType)) {
			// The app URI for the user name is tried first; if starting it throws, the same name
			// is opened as a web profile URL instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("twitter://user?screen_name=" + linkData));
				appContext.startActivity(intent);
			} catch (Exception e) {
				appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://twitter.com/" + linkData)));
			}
		}
	}

	public static void openAppStorePage(String openType) {
	}

	public static void launchShare(CGPoint regPt) {
	}

	/**
	 * Only one result callback is held, so a second call before the gate answers replaces the
	 * first.
	 */
	public static void activateShareFromIOS(CGPoint pt, Invoker onResultCallback) {
		_sharePt = Point2d.match(_sharePt, pt);
		if (AlphabetSettings.getLinksEnabled()) {
			launchShare(_sharePt);
		} else {
			_onResultCallback = onResultCallback;
			ParentalGate
					.launchWithCallback(new Invoker(LinkManager.class,
							"onShareCheck", true, 1), true);
		}
	}

	/**
	 * rslt comes from ParentalGate: 1 for a correct quiz, 2 when all links are unlocked, 0 on
	 * cancel and -1 on failure. The caller hears every code, but sharing starts only on 1 or 2.
	 */
	private static void onShareCheck(int rslt) {
		_onResultCallback.addInt(rslt);
		_onResultCallback.invokeAndClear();
		if (rslt == 1 || rslt == 2) {
			launchShare(_sharePt);
		}
	}

}
