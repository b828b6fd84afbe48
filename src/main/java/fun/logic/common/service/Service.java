/*
 * Declares a lifecycle contract: query running state, start with success flag, stop.
 */
package fun.logic.common.service;

public interface Service {
    boolean isRunning();
    boolean start();
    void stop();
}
