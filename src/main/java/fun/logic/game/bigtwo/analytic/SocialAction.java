/*
 * Social interaction kinds implementing the analytics adapter's SocialAction type.
 */
package fun.logic.game.bigtwo.analytic;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;

public enum SocialAction implements AnalyticAdapter.SocialAction {
  Like,
  Share,
  Invite
}
