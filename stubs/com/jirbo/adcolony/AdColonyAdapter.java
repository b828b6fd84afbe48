package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's mediation adapter for Google Mobile Ads: the key of its extras.
 */
public class AdColonyAdapter {
}
