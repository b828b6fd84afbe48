/*
 * Builds popup content from a list of rewards: one ribbon item per recognized reward, laid out
 * left to right. Each item starts transparent, and show fades the items in one after another. This
 * content always asks for fireworks and an auto-dismiss duration of 5000.
 */
package fun.logic.game.bigtwo.widget;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.screen.AchievementScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup message content.
 */
public class PopupMessageContent extends PopupMessage.ContentType {

    /**
     * All achievement reference.
     */
    private static HashMap<String, ResourceKey.Region> mAchievement = AchievementScreen.ACHIEVEMENT_ICON_POPUP;

    /**
     * Achievement title
     */
    private static HashMap<String, ResourceKey.Strings> mAchievementTitle = AchievementScreen.ACHIEVEMENT_TITLE;

    /**
     * Items in reward order; an item's index sets both its horizontal position and its fade-in
     * delay.
     */
    private ArrayList<ContentItem> mItems = new ArrayList<ContentItem>();

    public PopupMessageContent(String title, List<Reward> setList) {
        mTitle = title;
        mShowFireworks = true;
        mShowDuration = 5000;
        for (Reward reward : setList) {
            // Achievement rewards are checked in a separate if, outside the chain below. An
            // achievement whose icon is not in the map adds no item.
            if (reward.getRewardType() == Reward.Type.ACHIEVEMENT) {
                // The icon is looked up by the reward ID combined with its value, while the title
                // is looked up by the ID alone.
                ResourceKey.Region icon = mAchievement.get(reward.getRewardID() + reward.getRewardValue());
                if (icon != null) {
                    mItems.add(new ContentItem(
                            Resources.getString(mAchievementTitle.get(reward.getRewardID())),
                          icon, R.region.popup_blueribbon));
                }
            }
            // Chips, gems, energy and trophies show the formatted value with a plus sign in front.
            // Reward types this chain does not list add nothing.
            if (reward.getRewardType() == Reward.Type.CHIP) {
                mItems.add(new ContentItem("+" + NumberFormat.format(reward.getRewardValue()),
                        R.region.popup_chip, R.region.popup_blueribbon));
            } else if (reward.getRewardType() == Reward.Type.GEMS) {
                mItems.add(new ContentItem("+" + NumberFormat.format(reward.getRewardValue()),
                        R.region.popup_gems, R.region.popup_blueribbon));

            } else if (reward.getRewardType() == Reward.Type.UNLOCK_LOBBY) {
                // The reward value is the lobby ID, which counts the lobby list from 1.
                String lobbyCode = ((GameConfig.Lobby) BigTwoGame.getConfig().getGameLobby()
                        .get(reward.getRewardValue() - 1)).getLobbyDescription();
                // An empty lookup result falls back to the raw lobby code; the result is then
                // lower-cased and passed to capitalize.
                String lobbyName = Resources.getString(lobbyCode);
                if ("".equals(lobbyName)) lobbyName = lobbyCode;
                lobbyName = StringUtils.capitalize(lobbyName.toLowerCase());
                mItems.add(new ContentItem(lobbyName +
                        Resources.getString(R.strings.label_lobby) + "!",
                        R.region.popup_unlock, R.region.popup_blueribbon));
            } else if (reward.getRewardType() == Reward.Type.ENERGY ||
                    reward.getRewardType() == Reward.Type.ENERGY_CAP) {
                // Energy and energy-cap rewards both use the energy icon.
                mItems.add(new ContentItem("+" + NumberFormat.format(reward.getRewardValue()),
                        R.region.popup_energy, R.region.popup_blueribbon));

            } else if (reward.getRewardType() == Reward.Type.TROPHY) {
                mItems.add(new ContentItem("+" + NumberFormat.format(reward.getRewardValue()),
                        R.region.popup_sp, R.region.popup_blueribbon));

            } else if (reward.getRewardType() == Reward.Type.LEAGUE_BRONZE) {
                mItems.add(new ContentItem("Bronze League", R.region.popup_bronze, R.region.popup_blueribbon));

            } else if (reward.getRewardType() == Reward.Type.LEAGUE_GOLD) {
                mItems.add(new ContentItem("Gold League", R.region.popup_gold, R.region.popup_blueribbon));

            } else if (reward.getRewardType() == Reward.Type.LEAGUE_SILVER) {
                mItems.add(new ContentItem("Silver League", R.region.popup_silver, R.region.popup_blueribbon));

            }
        }

        // Item i starts at i times its own width. With three items 200 wide, they land at 0, 200
        // and 400, edge to edge.
        for (int i = 0; i < mItems.size(); i++) {
            ContentItem item = mItems.get(i);
            item.setPosition(i * item.getWidth(), 0);
            // Zero alpha hides each item until show fades it in.
            item.getColor().a = 0.0f;
            addActor(item);
        }
        // Sizes the content to the row of items; the container uses this width to center it on the
        // background.
        pack();
    }

    @Override
    public void show() {
        // Each item waits its index times half a second, then fades in over half a second, so the
        // third item starts at 1.0 and is fully visible at 1.5 seconds. Clearing actions first
        // restarts the sequence if the content is shown again.
        float duration = 0.5f;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).clearActions();
            mItems.get(i).addAction(FunActions.sequence(
                    FunActions.delay(i * duration), FunActions.fadeIn(duration)));
        }
    }
}
