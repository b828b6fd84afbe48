/*
 * Builds a scrollable dialog with one row for each achievement in the game config whose ID also
 * has an entry in ACHIEVEMENT_ICON. Each row shows an icon, title, description and rewards, plus
 * either a progress bar or a claim button depending on the achievement status. Clicking claim
 * submits a RequestClaimAchievement and shows a loading indicator. onResponseArrived hides that
 * indicator; on status 1 it shows a congratulations popup, and when the popup is dismissed it
 * stores the returned player and refreshes every row. show registers the screen as a response
 * listener, refreshes the rows from the current player and slides the dialog and title bar to the
 * positions recorded in mPositionShow; hide unregisters and slides them to the positions in
 * mPositionHide.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ProgressBar;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Achievement;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestClaimAchievement;
import fun.logic.game.bigtwo.logic.response.ResponseClaimAchievement;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PopupMessageContent;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * The game achievement screen.
 */
public class AchievementScreen extends Screen implements ResponseListener {

	/**
	 * On-screen target positions used by show(), keyed by actor; the constructor fills this for
	 * the dialog image and the title bar. This map is also the lock object for the animation loops
	 * in both show() and hide().
	 */
	private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
	/**
	 * Off-screen target positions used by hide(): the dialog ends 200 px below the bottom edge and
	 * the title bar 400 px above the top.
	 */
	private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

	/**
	 * One achievement's panel. The constructor lays out its widgets relative to the background and
	 * the progress bar. update() later picks a config tier from the player's achievement, swaps
	 * the icon, and shows either the claim button or the progress bar with its label in the same
	 * spot.
	 */
	private static class Row extends PanelLayout {
		private String mAchievementID = null;
		private Image mIcon = null;
		private ProgressBar mProgress = null;
		private ImageLabel mProgressLabel = null;
		private ImageLabel mDescription = null;
		private Button mClaim = null;
		private ImageLabel mRewardLabel = null;
		private HorizontalGroup mRewards = null;

		/**
		 * target only seeds the first description text; update() rewrites it from the chosen
		 * config tier's target.
		 */
		public Row(String achievementID, double target) {

			mAchievementID = achievementID;

			Image background = new Image(Resources.getDrawable(R.region.achievement_whitebase));
			addActor(background);
			
			// Starts with the icon keyed by the bare ID; update() swaps it for the ID+"10",
			// ID+"20" or ID+"30" variant as the status advances.
			mIcon = new Image(Resources.getDrawable(ACHIEVEMENT_ICON.get(achievementID)));
			mIcon.setPosition(R.getPixel(80), R.getPixel(40));
			addActor(mIcon);

			ImageLabel title = new ImageLabel(Resources.getString(ACHIEVEMENT_TITLE.get(achievementID)), 32, Color.BLACK.toIntBits(), true, false);
			title.pack();
			// Placed 20 px right of the icon, with its top 40 px below the top of the background.
			title.setPosition(mIcon.getX() + mIcon.getWidth() + R.getPixel(20), background.getY() + background.getHeight() - title.getHeight() - R.getPixel(40));
			addActor(title);
			
			// "" + target turns the double into text, so a target of 50 reads "50.0" here until
			// update() rewrites it using an int cast.
			mDescription = new ImageLabel(StringUtils.format(Resources.getString(ACHIEVEMENT_MSG.get(achievementID)), "" + target), 18, Color.BLACK.toIntBits(), false, false);
			mDescription.pack();
			mDescription.setPosition(title.getX(), title.getY() - mDescription.getHeight());
			addActor(mDescription);

			mProgress = new ProgressBar(Resources.getNinePatch(R.region.achievement_bar_base), Resources.getNinePatch(R.region.achievement_bar_green));
			mProgress.setWidth(R.getPixel(200));
			mProgress.setHeight(R.getPixel(30));
			// Right-aligned 90 px inside the background's right edge.
			mProgress.setPosition(background.getWidth() - mProgress.getWidth() - R.getPixel(90), background.getHeight() - mProgress.getHeight() - R.getPixel(70));
			// Placeholder value; update() replaces it whenever a config tier is found.
			mProgress.setProgress(50);
			addActor(mProgress);

			mClaim = new Button(Resources.getDrawable(R.region.rewards_claim), Resources.getDrawable(R.region.rewards_claim_down));
			// Uses the same 90 px right margin as the bar and sits 5 px lower, so it occupies the
			// bar's spot; update() keeps only one of the two attached.
			mClaim.setPosition(background.getWidth() - mClaim.getWidth() - R.getPixel(90), mProgress.getY() - R.getPixel(5));
			mClaim.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					
					// Send claim reward request
					RequestClaimAchievement request = new RequestClaimAchievement(BigTwoGame.getPlayer().getPlayerID(), mAchievementID);
					// The reply is handled by the screen's onResponseArrived or onRequestTimeout,
					// and both of those hide the loading indicator shown next.
					BigTwoGame.getMessagingChannel().submit(request);
					
					// Show loading
					LoadingLite.show(getStage());						
				}
			});

			mProgressLabel = new ImageLabel("", 18);
			mProgressLabel.pack();
			// Centered
			mProgressLabel.setAlignment(1);
			// The centering offset is computed once from the empty label's packed size; later
			// setText calls rely on the centre alignment set above.
			mProgressLabel.setPosition(mProgress.getX() + (mProgress.getWidth() - mProgressLabel.getWidth()) / 2f, mProgress.getY() + (mProgress.getHeight() - mProgressLabel.getHeight()) / 2f);
			addActor(mProgressLabel);

			mRewardLabel = new ImageLabel(Resources.getString(R.strings.label_reward) + ":", 24, Color.BLACK.toIntBits(), false, false);
			mRewardLabel.pack();
			// Sits 100 px left of the bar's left edge and 10 px below the bar.
			mRewardLabel.setPosition(mProgress.getX() - R.getPixel(100), mProgress.getY() - mRewardLabel.getHeight() - R.getPixel(10));
			addActor(mRewardLabel);

			mRewards = new HorizontalGroup();
			// Right edge lines up with the bar's right edge and the group is vertically centred on
			// the reward label; update() repeats this after refilling and packing the group.
			mRewards.setPosition(mProgress.getX() + mProgress.getWidth() - mRewards.getWidth(), mRewardLabel.getY() + (mRewardLabel.getHeight() - mRewards.getHeight()) / 2f);
			addActor(mRewards);

			// Sizes the row to fit its children so the VerticalGroup can stack the rows.
			pack();
		}

		/**
		 * achievement may be null, meaning the player has no record for this ID yet. In that case
		 * tier "1" is used with progress 0, so the row reads 0/target.
		 */
		public void update(Achievement achievement) {

			// Get the achievement config object
			HashMap<String, GameConfig.AchievementConfig> config = BigTwoGame.getConfig().getGameAchievementRewards().get(mAchievementID);

			// Determine which achievement config should be used
			String configID = "1";
			// Stays 0 when achievement is null, so the bar starts empty.
			double progress = 0;

			// If had no achievement
			if (achievement == null) {

				// Do not show claim button
				mClaim.remove();
				// Re-adding puts the bar and its label back if an earlier update() had removed
				// them for the claim button.
				addActor(mProgress);
				addActor(mProgressLabel);
			}

			// If achievement found
			else {

				// Store progress
				progress = achievement.getAchievementProgress();

				// Make sure the ID is as expected
				if (achievement.getAchievementID().equals(mAchievementID)) {

					// Determine which achievement level it is in
					switch (achievement.getAchievementStatus()) {
					// Maps status to a config tier: 2 or 10 give tier "2" with the ID+"10" icon, 3
					// or 20 give tier "3" with the ID+"20" icon, and 30 gives "-1" with the
					// ID+"30" icon. Any other status, including 1, keeps tier "1" and leaves the
					// icon as it is.
					case 2:
					case 10:
						configID = "2";
						mIcon.setDrawable(Resources.getDrawable(ACHIEVEMENT_ICON.get(mAchievementID + "10")));
						break;
						
					case 3:
					case 20:
						configID = "3";
						mIcon.setDrawable(Resources.getDrawable(ACHIEVEMENT_ICON.get(mAchievementID + "20")));
						break;
						
					case 30:
						// If the config has no "-1" entry, the block after the switch is skipped
						// and the row keeps its previous text, bar and rewards.
						configID = "-1";
						mIcon.setDrawable(Resources.getDrawable(ACHIEVEMENT_ICON.get(mAchievementID + "30")));
						break;
					}

					// If can still claim reward
					if (achievement.getAchievementStatus() == 1 || achievement.getAchievementStatus() == 2
							|| achievement.getAchievementStatus() == 3) {

						// Show claim button
						addActor(mClaim);
						// Frees the spot for the claim button. For example, status 2 selects tier
						// "2" and shows claim, while status 10 selects the same tier but shows
						// progress.
						mProgressLabel.remove();
						mProgress.remove();
					} else {

						// Do not show claim button
						mClaim.remove();
						addActor(mProgress);
						addActor(mProgressLabel);
					}
				}
			}

			// Update according to the latest config and player achievement
			GameConfig.AchievementConfig achievementConfig = config.get(configID);
			// A missing tier skips every text, progress and reward update below.
			if (achievementConfig != null) {

				// Update description and target
				mDescription.setText(StringUtils.format(Resources.getString(ACHIEVEMENT_MSG.get(mAchievementID)), "" + (int) achievementConfig.getATarget()));

				// Update progress
				mProgressLabel.setText((int) progress + "/" + (int) achievementConfig.getATarget());

				// Update progress bar
				int percent = (int) (progress / achievementConfig.getATarget() * 100.0);
				// Truncating percentage; for example, progress 30 against a target of 120 gives 30
				// / 120 * 100 = 25.
				mProgress.setProgress(percent);

				// Update rewards
				mRewards.clearChildren();
				// Uses alignment 1, the same centre value given to the progress label.
				mRewards.align(1);
				// Each reward adds an "x" value label followed by its icon; a reward type other
				// than GEMS, CHIP or TROPHY adds only the label.
				for (Reward reward : achievementConfig.getARewards()) {

					// Add reward label
					ImageLabel value = new ImageLabel("x" + StringUtils.formatKMB(reward.getRewardValue()), 24, Color.BLACK.toIntBits(), false, false);
					mRewards.addActor(value);

					Drawable drawable = null;

					// Get icon
					switch (reward.getRewardType()) {
					case GEMS:
						drawable = Resources.getDrawable(R.region.achievement_gem);
						break;
					case CHIP:
						drawable = Resources.getDrawable(R.region.achievement_chips);
						break;
					case TROPHY:
						drawable = Resources.getDrawable(R.region.achievement_trophy);
						break;
					default:
						break;
					}

					// Add reward icon
					if (drawable != null) {
						Image icon = new Image(drawable);
						mRewards.addActor(icon);
					}
				}

				// Update position
				mRewards.pack();
				// Repacking changes the group's width, so it is re-anchored to keep its right edge
				// on the bar's right edge.
				mRewards.setPosition(mProgress.getX() + mProgress.getWidth() - mRewards.getWidth(), mRewardLabel.getY() + (mRewardLabel.getHeight() - mRewards.getHeight()) / 2f);
			}
		}
	}

	/**
	 * Mapping between Achievement ID and achievement popup icon.
	 */
	public static HashMap<String, ResourceKey.Region> ACHIEVEMENT_ICON_POPUP = new HashMap<String, ResourceKey.Region>() {
		{
			// Keys are an achievement ID followed by a tier suffix "10", "20" or "30"; for
			// example, "1020" is ID 10 with suffix 20.
			put("010", R.region.popup_achievement0s10);
			put("110", R.region.popup_achievement1s10);
			put("210", R.region.popup_achievement2s10);
			put("310", R.region.popup_achievement3s10);
			put("410", R.region.popup_achievement4s10);
			put("510", R.region.popup_achievement5s10);
			put("610", R.region.popup_achievement6s10);
			put("710", R.region.popup_achievement7s10);
			put("810", R.region.popup_achievement8s10);
			put("910", R.region.popup_achievement9s10);
			put("1010", R.region.popup_achievement10s10);

			put("020", R.region.popup_achievement0s20);
			put("120", R.region.popup_achievement1s20);
			put("220", R.region.popup_achievement2s20);
			put("320", R.region.popup_achievement3s20);
			put("420", R.region.popup_achievement4s20);
			put("520", R.region.popup_achievement5s20);
			put("620", R.region.popup_achievement6s20);
			put("720", R.region.popup_achievement7s20);
			put("820", R.region.popup_achievement8s20);
			put("920", R.region.popup_achievement9s20);
			put("1020", R.region.popup_achievement10s20);

			put("030", R.region.popup_achievement0s30);
			put("130", R.region.popup_achievement1s30);
			put("230", R.region.popup_achievement2s30);
			put("330", R.region.popup_achievement3s30);
			put("430", R.region.popup_achievement4s30);
			put("530", R.region.popup_achievement5s30);
			put("630", R.region.popup_achievement6s30);
			put("730", R.region.popup_achievement7s30);
			put("830", R.region.popup_achievement8s30);
			put("930", R.region.popup_achievement9s30);
			put("1030", R.region.popup_achievement10s30);
		}
	};

	/**
	 * Mapping between Achievement ID and achievement icon.
	 */
	public static HashMap<String, ResourceKey.Region> ACHIEVEMENT_ICON = new HashMap<String, ResourceKey.Region>() {
		{
			// Bare-ID keys give the icon used when a row is built, and the constructor only
			// creates rows for IDs found here. The suffixed keys are the ones update() looks up as
			// the status advances.
			put("0", R.region.achievement0s0);
			put("1", R.region.achievement1s0);
			put("2", R.region.achievement2s0);
			put("3", R.region.achievement3s0);
			put("4", R.region.achievement4s0);
			put("5", R.region.achievement5s0);
			put("6", R.region.achievement6s0);
			put("7", R.region.achievement7s0);
			put("8", R.region.achievement8s0);
			put("9", R.region.achievement9s0);
			put("10", R.region.achievement10s0);
			put("010", R.region.achievement0s10);
			put("110", R.region.achievement1s10);
			put("210", R.region.achievement2s10);
			put("310", R.region.achievement3s10);
			put("410", R.region.achievement4s10);
			put("510", R.region.achievement5s10);
			put("610", R.region.achievement6s10);
			put("710", R.region.achievement7s10);
			put("810", R.region.achievement8s10);
			put("910", R.region.achievement9s10);
			put("1010", R.region.achievement10s10);

			put("020", R.region.achievement0s20);
			put("120", R.region.achievement1s20);
			put("220", R.region.achievement2s20);
			put("320", R.region.achievement3s20);
			put("420", R.region.achievement4s20);
			put("520", R.region.achievement5s20);
			put("620", R.region.achievement6s20);
			put("720", R.region.achievement7s20);
			put("820", R.region.achievement8s20);
			put("920", R.region.achievement9s20);
			put("1020", R.region.achievement10s20);

			put("030", R.region.achievement0s30);
			put("130", R.region.achievement1s30);
			put("230", R.region.achievement2s30);
			put("330", R.region.achievement3s30);
			put("430", R.region.achievement4s30);
			put("530", R.region.achievement5s30);
			put("630", R.region.achievement6s30);
			put("730", R.region.achievement7s30);
			put("830", R.region.achievement8s30);
			put("930", R.region.achievement9s30);
			put("1030", R.region.achievement10s30);
		}
	};

	/**
	 * Mapping between Achievement ID and achievement message.
	 */
	public static HashMap<String, ResourceKey.Strings> ACHIEVEMENT_MSG = new HashMap<String, ResourceKey.Strings>() {
		{
			// Description templates keyed by bare ID; StringUtils.format inserts the tier target
			// into them.
			put("0", R.strings.achievement_msg_0);
			put("1", R.strings.achievement_msg_1);
			put("2", R.strings.achievement_msg_2);
			put("3", R.strings.achievement_msg_3);
			put("4", R.strings.achievement_msg_4);
			put("5", R.strings.achievement_msg_5);
			put("6", R.strings.achievement_msg_6);
			put("7", R.strings.achievement_msg_7);
			put("8", R.strings.achievement_msg_8);
			put("9", R.strings.achievement_msg_9);
			put("10", R.strings.achievement_msg_10);
		}
	};

	/**
	 * Mapping between Achievement ID and achievement title.
	 */
	public static HashMap<String, ResourceKey.Strings> ACHIEVEMENT_TITLE = new HashMap<String, ResourceKey.Strings>() {
		{
			// Titles keyed by bare ID; each is read once, in the Row constructor.
			put("0", R.strings.achievement_title_0);
			put("1", R.strings.achievement_title_1);
			put("2", R.strings.achievement_title_2);
			put("3", R.strings.achievement_title_3);
			put("4", R.strings.achievement_title_4);
			put("5", R.strings.achievement_title_5);
			put("6", R.strings.achievement_title_6);
			put("7", R.strings.achievement_title_7);
			put("8", R.strings.achievement_title_8);
			put("9", R.strings.achievement_title_9);
			put("10", R.strings.achievement_title_10);
		}
	};

	/**
	 * Map of achievement to row.
	 */
	private HashMap<String, Row> mAchievements = null;

	/**
	 * Builds the static layout and an empty row per achievement; the rows get their real values on
	 * the first show().
	 */
	public AchievementScreen() {
		super();

		// background
		Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
		// Centres the background on the screen.
		background.setPosition((getWidth() - background.getWidth()) / 2, (getHeight() - background.getHeight()) / 2);
		addActor(background);

		// dialog
		Image dialog = new Image(Resources.getTexture(R.texture.topup_background));
		dialog.setSize(R.getPixel(1000), R.getPixel(710));
		dialog.setPosition((getWidth() - dialog.getWidth()) / 2, (getHeight() - dialog.getHeight()) / 2);
		addActor(dialog);
		// The current, centred spot is recorded as the shown position, and the hidden position
		// drops the dialog 200 px below the bottom of the screen.
		mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
		mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(200) - dialog.getHeight()));

		// Title bar
		PanelLayout dialogTitleBar = new PanelLayout();
		// The bar panel starts at the dialog's origin and its title image is placed at the
		// dialog's height, so it lines up with the dialog's top while both move as separate
		// actors.
		dialogTitleBar.setPosition(dialog.getX(), dialog.getY());
		Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
		dialogTitle.setWidth(dialog.getWidth());
		dialogTitle.setPosition(0, dialog.getHeight() - dialogTitle.getHeight());
		dialogTitleBar.addActor(dialogTitle);
		ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_achievement), 32, Color.WHITE.toIntBits(), false, true);
		dialogTitleLabel.pack();
		dialogTitleLabel.setPosition(dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2, dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2);
		dialogTitleBar.addActor(dialogTitleLabel);
		Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
		// Right end of the title image.
		closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
		closeBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
			}
		});
		dialogTitleBar.addActor(closeBtn);
		addActor(dialogTitleBar);
		mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
		// Hidden 400 px above the top of the screen. The scroll pane added below has no entry in
		// either position map, so it is not animated.
		mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(400)));

		// Create achievement rows
		VerticalGroup actualAchievementList = new VerticalGroup();
		mAchievements = new HashMap<String, Row>();

		for (Map.Entry<String, HashMap<String, GameConfig.AchievementConfig>> entry : BigTwoGame.getConfig().getGameAchievementRewards().entrySet()) {

			String achievementID = entry.getKey();

			if (ACHIEVEMENT_ICON.get(achievementID) != null) {
				// Needs a tier "1" entry in the config; its target seeds the row's first
				// description.
				Row row = new Row(achievementID, entry.getValue().get("1").getATarget());
				mAchievements.put(achievementID, row);
				actualAchievementList.addActor(row);
			}
		}

		actualAchievementList.pack();

		// Scroll pane
		ScrollPane scroll = new ScrollPane(actualAchievementList);
		// Fills the dialog under the title bar, 10 px shorter than the remaining height and raised
		// 5 px from the dialog's bottom.
		scroll.setSize(dialogTitle.getWidth(), dialog.getHeight() - dialogTitle.getHeight() - R.getPixel(10));
		scroll.setPosition(dialog.getX(), dialog.getY() + R.getPixel(5));
		// Disables horizontal scrolling and keeps vertical scrolling.
		scroll.setScrollingDisabled(true, false);
		addActor(scroll);
	}

	/**
	 * Handles only claim responses; status 1 is success and any other status is treated as an
	 * error.
	 */
	@Override
	public void onResponseArrived(Response response) {
		if (response instanceof ResponseClaimAchievement) {

			// Hide loading
			LoadingLite.hide();

			// Handle success response
			if (response.getResponseStatus() == 1) {

				ResponseClaimAchievement responseClaimAchievement = (ResponseClaimAchievement) response;

				// Looks up the claimed achievement in the returned player. The new reward takes
				// the achievement's updated status as its value and the achievement ID as its
				// reward ID, and inserting it at index 0 makes it the first reward in the popup.
				Achievement achievement = responseClaimAchievement.getResponsePlayer().getPlayerAchievement().get(responseClaimAchievement.getResponseAchievementID());
				Reward reward = new Reward(Reward.Type.ACHIEVEMENT, achievement.getAchievementStatus());
				reward.setRewardID(responseClaimAchievement.getResponseAchievementID());
				responseClaimAchievement.getResponseRewards().add(0, reward);

				// The listener carries the returned player as mReference. It is stored globally
				// only when the popup is dismissed, so the rows keep their old state until then.
				PopupMessage.show(mStage, new PopupMessageContent(Resources.getString(R.strings.congratulations), responseClaimAchievement.getResponseRewards()), new PopupMessage.Listener<Player>(
					responseClaimAchievement.getResponsePlayer()) {
					@Override
					public void onDialogDismiss() {
						BigTwoGame.setPlayer(mReference);
						BigTwoGame.showRateThisApp();
						
						// Update achievements
						for (Map.Entry<String, Row> entry : mAchievements.entrySet()) {
							entry.getValue().update(BigTwoGame.getPlayer().getPlayerAchievement().get(entry.getKey()));
						}
					}

				});
			}

			// Handle error response
			else {
				// Shows the error text for the status and tracks an error event using the response
				// class name and the status.
				Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
				BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), response.getResponseStatus() + "");
			}
		}
	}

	/**
	 * Handles only claim requests; hiding the loading indicator here keeps it from staying up
	 * after a lost request.
	 */
	@Override
	public void onRequestTimeout(Request request) {
		if (request instanceof RequestClaimAchievement) {

			// Hide loading
			LoadingLite.hide();

			// Show error
			Toast.show(mStage, Resources.getString(R.strings.request_timeout));
			BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
		}
	}

	@Override
	public ScreenIdentifier getScreenID() {
		return BigTwoGame.ScreenIdentifiers.ACHIEVEMENT;
	}

	/**
	 * Leaves for the main menu in the same way as the close button.
	 */
	@Override
	public boolean onBackPressed() {

		// Change to Main Menu
		BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
		return false;
	}

	/**
	 * Reports the exception tagged with the screen ID plus ".render".
	 */
	@Override
	public void handleRenderException(Exception e) {

		// Send crash report
		BigTwoGame.trackException(getScreenID().toString() + ".render", e);
	}

	/**
	 * Calls finishLoading on the game's asset manager after the base resume.
	 */
	@Override
	public void resume() {
		super.resume();
		BigTwoGame.getAssetManager().finishLoading();
	}

	/**
	 * Registers for responses, refreshes every row from the current player, runs the base show,
	 * then animates the actors into place.
	 */
	@Override
	public void show() {

		// Add response listeners
		BigTwoGame.addResponseListener(AchievementScreen.class.getName(), this);

		// Report screen view
		BigTwoGame.trackScreen(getScreenID());

		// Update player achievement
		for (Map.Entry<String, Row> entry : mAchievements.entrySet()) {
			// A null achievement for a row's ID is handled in update() as "not started".
			entry.getValue().update(BigTwoGame.getPlayer().getPlayerAchievement().get(entry.getKey()));
		}

		super.show();

		// The same lock guards the loop in hide(), so the two animation loops never run at the
		// same time.
		synchronized (mPositionShow) {

			// Staggers the slides: the first actor starts after 0.05 s and the second after 0.10
			// s, and each moves for 0.5 s with exp5 easing.
			float delay = 0.05f;
			for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {

				// Clearing actions cancels any unfinished slide from a previous show or hide, so
				// the two moves don't compete.
				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
				delay += 0.05f;
			}
		}
	}

	/**
	 * Unregisters first, so a claim response that arrives later is no longer routed to this
	 * screen.
	 */
	@Override
	public void hide() {

		// Remove response listeners
		BigTwoGame.removeResponseListener(AchievementScreen.class.getName());

		super.hide();

		synchronized (mPositionShow) {

			float delay = 0.05f;
			// Walks the hide targets while holding the show map's lock, with the same 0.05 s
			// stagger and 0.5 s exp5 move as in show().
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {

				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
				delay += 0.05f;
			}
		}
	}
}
