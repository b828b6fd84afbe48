/*
 * Fixed set of event categories implementing the analytics adapter's Category type.
 */
package fun.logic.game.bigtwo.analytic;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;

public enum Category implements AnalyticAdapter.Category {
  Loading,
  Error,
  Timeout,
  Match,
  Session,
  Referral
}
