/*
 * Fixed set of event action names implementing the analytics adapter's Action type.
 */
package fun.logic.game.bigtwo.analytic;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;

public enum Action implements AnalyticAdapter.Action {
  FBLogin,
  AMQPLogin,
  SendReceive,
  Timeout,
  End,
  Missing,
  Share
}
