/*
 * Timing variable names implementing the analytics adapter's Variable type.
 */
package fun.logic.game.bigtwo.analytic;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;

public enum Variable implements AnalyticAdapter.Variable {
  Resources,
  Network
}
