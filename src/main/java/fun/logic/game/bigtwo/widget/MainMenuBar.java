/*
 * Builds a right-aligned row of main-menu icon buttons and keeps their badges, visibility and
 * countdown in step with a player's state. The constructor adds each button in a fixed order, and
 * the overridden pack lays the visible ones out right to left in that order. updatePlayer is the
 * single refresh point: it fades the bankrupt and mail buttons in or out, toggles the shine
 * effects on daily rewards and achievements, and runs the bankrupt countdown, then repacks. The
 * daily-reward and bankrupt buttons forward clicks to listeners injected from outside, while every
 * other button handles its own click.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.MaskPanel;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Achievement;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestProductConfig;
import fun.logic.game.bigtwo.preference.BankruptPreference;

import org.jetbrains.annotations.NotNull;

public class MainMenuBar extends PanelLayout {
	/**
	 * Kept as fields, unlike the other buttons, because updatePlayer changes their visibility,
	 * effect or countdown after construction.
	 */
	private MainMenuButton mBankrupt = null;
	private MainMenuButton mMail = null;
	private MainMenuButton mDaily = null;
	private MainMenuButton mAchievement = null;

	/**
	 * Null until the matching setter is called, so clicks on the daily or bankrupt button do
	 * nothing before then.
	 */
	private ClickListener mDailyRewardButtonListener = null;
	private ClickListener mBankruptButtonListener = null;

	/**
	 * Add order sets layout: pack places the first child (hall of fame) rightmost and each later
	 * one further left, so bankrupt, added last, ends up leftmost.
	 */
	public MainMenuBar() {
		// HALL OF FAME
		MainMenuButton hall = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_hof), Resources.getDrawable(R.region.mainmenu_btn_hof), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.openURL("http://site.example/big2/halloffame/");
				MainMenuBar.this.pack();
			}
		});
		addActor(hall);

		// HELP
		MainMenuButton help = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_help), Resources.getDrawable(R.region.mainmenu_btn_help_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.HELP);
				MainMenuBar.this.pack();
			}
		});
		addActor(help);

		// SETTING
		MainMenuButton setting = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_setting), Resources.getDrawable(R.region.mainmenu_btn_setting_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.SETTING);
			}
		});
		addActor(setting);

		// CHART
		MainMenuButton chart = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_ranking), Resources.getDrawable(R.region.mainmenu_btn_ranking_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.CHART);
			}
		});
		addActor(chart);

		// FRIEND LIST
		MainMenuButton friend = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_friendlist), Resources.getDrawable(R.region.mainmenu_btn_friendlist_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.FRIENDCHART);
			}
		});
		addActor(friend);

		// SHOPPING
		MainMenuButton shop = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_shopping), Resources.getDrawable(R.region.mainmenu_btn_shopping_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				// WebGL builds show a toast instead of opening the shop, so no product request is
				// sent there.
				if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
					LoadingLite.show(MainMenuBar.this.getStage());
					// Platform code sent to the server: 0 for iOS, 1 for every other non-WebGL
					// type such as Android or desktop.
					int platform = (Gdx.app.getType() == Application.ApplicationType.iOS) ? 0 : 1;
					RequestProductConfig request = new RequestProductConfig(BigTwoGame.getPlayer().getPlayerID(), platform);
					BigTwoGame.getMessagingChannel().submit(request);
				} else {
					Toast.show(MainMenuBar.this.getStage(), Resources.getString(R.strings.coming_soon));
				}
			}
		});
		addActor(shop);

		// ACHIEVEMENT
		mAchievement = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_achievement), Resources.getDrawable(R.region.mainmenu_btn_achievement_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.ACHIEVEMENT);
			}
		});
		addActor(mAchievement);

		// DAILY REWARDS
		mDaily = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_dailyrewards), Resources.getDrawable(R.region.mainmenu_btn_dailyrewards_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mDailyRewardButtonListener != null) {
					mDailyRewardButtonListener.clicked(event, x, y);
				}
			}
		});
		addActor(mDaily);

		// MAIL
		mMail = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_mail), Resources.getDrawable(R.region.mainmenu_btn_mail_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAIL);
			}
		});
		// Mail and bankrupt start hidden and take no space in the row until updatePlayer fades
		// them in.
		mMail.showEffect(true);
		mMail.setVisible(false);
		addActor(mMail);

		//<editor-fold desc="BANKRUPT - MUST BE THE LEFT MOST">
		// BANKRUPT
		mBankrupt = new MainMenuButton(Resources.getDrawable(R.region.mainmenu_btn_money), Resources.getDrawable(R.region.mainmenu_btn_money_down), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (mBankruptButtonListener != null) {
					mBankruptButtonListener.clicked(event, x, y);
				}
			}
		});
		mBankrupt.showEffect(true);
		mBankrupt.setVisible(false);
		addActor(mBankrupt);
		//</editor-fold>
		pack();
	}

	public void setDailyRewardButtonListener(ClickListener mDailyRewardButtonListener) {
		this.mDailyRewardButtonListener = mDailyRewardButtonListener;
	}

	public void setBankruptButtonListener(ClickListener mBankruptButtonListener) {
		this.mBankruptButtonListener = mBankruptButtonListener;
	}

	/**
	 * Use this to update every possible status
	 */
	public void updatePlayer(@NotNull Player player) {
		// BANKRUPT
		{
			// For example, 100 chips against a help value of 1000 shows the button; 1000 or more
			// hides it and stops any countdown.
			if (player.getPlayerChip() < BigTwoGame.getConfig().getGameBankruptHelpValue()) {
				mBankrupt.setVisibleFade(true);
				long cd = BankruptPreference.getCountDown();
				// Uses the same 1000 ms threshold as startCountDown, so a nearly expired countdown
				// is stopped rather than restarted, and the button is enabled again.
				if (cd > 1000L) {
					mBankrupt.startCountDown(cd);
				} else {
					mBankrupt.stopCountDown();
					mBankrupt.startCountDown(cd);
				}
			} else {
				mBankrupt.setVisibleFade(false);
				mBankrupt.stopCountDown();
			}
		}

		// MAIL
		if (player.getPlayerMails().size() > 0) {
			mMail.setVisibleFade(true);
		} else {
			mMail.setVisibleFade(false);
		}

		// TOP UP
		if (player.hasUnclaimDailyTopup(BigTwoGame.getServerDayOfYear())) {
			mDaily.showEffect(true);
		} else {
			mDaily.showEffect(false);
		}

		// ACHIEVEMENT
		boolean hasUnclaimedAchievement = false;
		// Stops at the first unclaimed achievement; an empty map leaves the effect off.
		for (Achievement achievement : player.getPlayerAchievement().values()) {
			if (achievement.isUnclaimed()) {
				hasUnclaimedAchievement = true;
				break;
			}
		}
		mAchievement.showEffect(hasUnclaimedAchievement);
		pack();
	}

	@Override
	public void pack() {
		int x = 0;
		for (Actor actor : getChildren()) {
			if (actor.isVisible()) {
				actor.setX(x - actor.getWidth());
				x -= actor.getWidth();
			}
		}
		super.pack();
	}

	private static class MainMenuButton extends PanelLayout {
		/**
		 * Layers from back to front: shine effect, button, countdown text, matching the add order.
		 */
		private Button mButton = null;
		private MaskPanel mEffectMask = null;
		private CountDownTextWidget mCountDown = null;

		public MainMenuButton(@NotNull Drawable up, @NotNull Drawable down, @NotNull final ClickListener clickListener) {
			mButton = new Button(up, down);
			// Reusing the pressed drawable makes a disabled button look held down, such as during
			// the bankrupt countdown.
			mButton.getStyle().disabled = mButton.getStyle().down;
			mButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Clicks on a disabled button are filtered here, so wrapped listeners never
					// see them.
					if (!mButton.isDisabled()) {
						clickListener.clicked(event, x, y);
					}
				}
			});
			mEffectMask = new MaskPanel();
			// The effect layers ignore touches so presses reach the button underneath.
			mEffectMask.setTouchable(Touchable.disabled);
			Image chartEffectImage = new Image(Resources.getDrawable(R.region.shine));
			// Loops a shine sweep: jump to the left edge, slide right over one second, hide, then
			// wait one second before repeating.
			chartEffectImage.addAction(FunActions.forever(FunActions.sequence(FunActions.show(), FunActions.moveTo(-chartEffectImage.getWidth(), -R.getPixel(50)),
					FunActions.moveTo(chartEffectImage.getWidth(), 0, 1), FunActions.hide(), FunActions.delay(1f))));
			chartEffectImage.setTouchable(Touchable.disabled);
			Image chartEffect2 = new Image(Resources.getDrawable(R.region.mainmenu_glow));
			chartEffect2.setOrigin(chartEffect2.getWidth() / 2, chartEffect2.getHeight() / 2);
			chartEffect2.addAction(FunActions.forever(FunActions.rotateBy(5, 0.2f)));
			chartEffect2.setTouchable(Touchable.disabled);
			mEffectMask.addActor(chartEffect2);
			mEffectMask.addActor(chartEffectImage);
			// Clips both effects to a circle so the glow and shine stay inside the round icon.
			mEffectMask.setMask(new Circle(R.getPixel(8), R.getPixel(5), R.getPixel(44)));
			mEffectMask.setVisible(false);

			// ADD ACTORS
			addActor(mEffectMask);
			addActor(mButton);
			// Packed before the countdown is added, so the button's width is known for centring
			// the text below.
			pack();
			mCountDown = new CountDownTextWidget("00:00", Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
			mCountDown.setX((mButton.getWidth() - mCountDown.getWidth()) / 2);
			mCountDown.setTouchable(Touchable.disabled);
			mCountDown.setListener(new CountDownTextWidget.Listener() {
				@Override
				public void onFinish() {
					// When the countdown reaches zero the button becomes clickable again and
					// regains its shine.
					setDisable(false);
					showEffect(true);
				}
			});
			addActor(mCountDown);
			mCountDown.setHideIfZero(true);
		}

		public void showEffect(boolean value) {
			mEffectMask.setVisible(value);
		}

		public void setDisable(boolean value) {
			mButton.setDisabled(value);
		}

		public void stopCountDown() {
			mCountDown.stopCountDown();
		}

		public void startCountDown(long time) {
			// Times of 1000 ms or less count as expired: 500 ms enables the button and shows the
			// effect without starting the countdown, while 5000 ms disables it and hides the
			// effect.
			if (time > 1000L) {
				mCountDown.setTimeLeft(time);
				mCountDown.startCountDown();
				setDisable(true);
				showEffect(false);
			} else {
				setDisable(false);
				showEffect(true);
			}
		}

		public void setVisibleFade(boolean visible) {
			// Clears pending fades so a quick show-then-hide cannot leave an earlier fade running
			// against the new one.
			clearActions();
			if (visible) {
				setVisible(true);
				// Alpha is reset before each fade so the animation always starts from fully
				// transparent or fully opaque.
				getColor().a = 0f;
				addAction(FunActions.sequence(FunActions.fadeIn(0.5f)));
			} else {
				getColor().a = 1f;
				addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
			}
		}
	}
}
