/*
 * Turns every analytics call of the desktop build into one log line. Each method writes a short
 * keyword for the kind of call, followed by its arguments joined by single spaces. Exceptions are
 * the only calls logged at error level, and they keep their stack trace. Arguments go through
 * string concatenation, so a null argument shows up as the word null.
 */
package fun.logic.game.bigtwo.desktop;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

/**
 * Analytics of the desktop: each call is logged.
 */
public class DesktopAnalyticAdapter implements AnalyticAdapter {

    /**
     * One logger shared by every call of the class. Where the lines end up depends on the slf4j
     * binding present at runtime.
     */
    private static final Logger logger = LoggerFactory.getLogger(DesktopAnalyticAdapter.class);

    @Override
    public void trackScreen(String string) {
        logger.info("screen " + string);
    }

    @Override
    public void trackScreen(Screen.ScreenIdentifier screen) {
        logger.info("screen " + screen);
    }

    @Override
    public void trackSocial(SocialNetwork network, SocialAction action, String actionTarget) {
        logger.info("social " + network + " " + action + " " + actionTarget);
    }

    @Override
    public void trackUser(String userId) {
        logger.info("user " + userId);
    }

    @Override
    public void trackProductCheckOut(String string, int quantity) {
        logger.info("checkout " + string + " x" + quantity);
    }

    @Override
    public void trackProductClick(String string, String name) {
        logger.info("product click " + string + " " + name);
    }

    @Override
    public void trackProductPurchase(String string, String transactionId, double revenue) {
        logger.info("purchase " + string + " " + transactionId + " " + revenue);
    }

    @Override
    public void trackException(String string, Exception ex) {
        logger.error("exception " + string, ex);
    }

    @Override
    public void trackEvent(Category category, Action action, String eventLabel) {
        // Enums print through their toString, so trackEvent(c, a, "win") logs "event", then c, a
        // and win, separated by spaces.
        logger.info("event " + category + " " + action + " " + eventLabel);
    }

    @Override
    public void trackEvent(Category category, String action, String value) {
        logger.info("event " + category + " " + action + " " + value);
    }

    @Override
    public void trackEvent(Category category, Action action, String eventLabel, long eventValue) {
        logger.info("event " + category + " " + action + " " + eventLabel + " " + eventValue);
    }

    @Override
    public void trackTiming(Category category, Variable variable, String eventLabel, long timeInMillis) {
        logger.info("timing " + category + " " + variable + " " + eventLabel + " " + timeInMillis);
    }
}
