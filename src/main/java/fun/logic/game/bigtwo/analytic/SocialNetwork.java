/*
 * Social networks that analytics social hits can name as their network.
 */
package fun.logic.game.bigtwo.analytic;

import fun.logic.common.libgdx.adapter.AnalyticAdapter;

public enum SocialNetwork implements AnalyticAdapter.SocialNetwork {
  Facebook,
  GooglePlus
}
