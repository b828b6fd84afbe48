package fun.logic.common.util.logger;

/**
 * Gives the logger of a class.
 */
public class LoggerFactory {

    /**
     * Builds a new wrapper on each call; slf4j names the logger after the class.
     */
    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
