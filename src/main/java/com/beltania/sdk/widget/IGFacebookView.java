package com.beltania.sdk.widget;

/**
 * The web dialog of a Facebook sign-in; the Facebook platform signs in through LoginManager and
 * never opens one.
 */
public class IGFacebookView {
}
