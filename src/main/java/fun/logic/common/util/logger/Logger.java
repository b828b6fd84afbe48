/*
 * Forwards each message, and a throwable when one is given, to the same level of one slf4j logger.
 * The constructor is package-private, so code outside this package gets instances from
 * LoggerFactory.getLogger.
 */
package fun.logic.common.util.logger;

/**
 * Logger of one class, on slf4j.
 */
public class Logger {

    private final org.slf4j.Logger mLogger;

    Logger(org.slf4j.Logger logger) {
        mLogger = logger;
    }

    public void info(String message) {
        mLogger.info(message);
    }

    public void warn(String message) {
        mLogger.warn(message);
    }

    public void warn(String message, Throwable t) {
        mLogger.warn(message, t);
    }

    public void error(String message) {
        mLogger.error(message);
    }

    public void error(String message, Throwable t) {
        mLogger.error(message, t);
    }
}
