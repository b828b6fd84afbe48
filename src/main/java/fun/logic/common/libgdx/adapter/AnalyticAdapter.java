/*
 * Platform-independent interface for sending analytics: screen views, social actions, user IDs,
 * product checkout, clicks and purchases, exceptions, events and timings. Category, Action,
 * Variable, SocialNetwork and SocialAction are empty marker interfaces, so implementations define
 * the concrete values.
 */
package fun.logic.common.libgdx.adapter;

import fun.logic.common.libgdx.base.Screen;

public interface AnalyticAdapter {
	public void trackScreen (String string);
	public void trackScreen (Screen.ScreenIdentifier screen);
	public interface SocialAction {}
	public interface SocialNetwork {}
	public void trackSocial (SocialNetwork network, SocialAction action, String actionTarget);
	public void trackUser (String userId);
	public void trackProductCheckOut (String string, int quantity);
	public void trackProductClick (String string, String name);
	public void trackProductPurchase (String string, String transactionId, double revenue);
	public void trackException (String string, Exception ex);
	public interface Category {}
	public interface Action {}
	public void trackEvent (Category category, Action action, String eventLabel);
	/**
	 * Unlike the other trackEvent overloads, this one takes the action as a plain string and a
	 * value in place of a label.
	 */
	public void trackEvent (Category category, String action, String value);
	public void trackEvent (Category category, Action action, String eventLabel, long eventValue);
	public interface Variable {}
	public void trackTiming (Category category, Variable variable, String eventLabel, long timeInMillis);
}
