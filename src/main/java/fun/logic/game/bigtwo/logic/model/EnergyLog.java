/*
 * Records an energy amount with a timestamp; a new log defaults to 30 energy and to the creation
 * time in epoch milliseconds, stored as a double.
 */
package fun.logic.game.bigtwo.logic.model;

public class EnergyLog {
    private double logTimestamp = System.currentTimeMillis();
    private int logEnergy = 30;

    public double getLogTimestamp() {
        return logTimestamp;
    }

    public void setLogTimestamp(double timestamp) {
        this.logTimestamp = timestamp;
    }

    public EnergyLog() {
    }

    public EnergyLog(int energy) {
        logEnergy = energy;
    }

    public int getLogEnergy() {
        return logEnergy;
    }

    public void setLogEnergy(int energy) {
        logEnergy = energy;
    }
}
