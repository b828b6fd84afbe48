/*
 * Builds and fills one player's end-of-round result panel for a Big Two game: the avatar with a
 * level badge, the name, a rank badge, a stack of score rows that fade in one after another, a
 * bonus badge, and a chip total that counts up. The constructor lays out every actor once.
 * setPlayerScore then refills them from a Player, a PlayerScore and an optional EventPlayerStatus,
 * resets the counter fields, and starts loading the thumbnail from the network or from the game's
 * byte cache. draw reads those counter fields every frame to animate the total. The widget owns
 * the thumbnail Texture it creates and disposes the old one whenever a new one replaces it.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.PlayerScore;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GameTotalPlayer extends PanelLayout {
	private HttpImage mThumbnail = null;
	private ImageLabel mLevel = null;
	private Drawable mDefaultThumbnail = null;
	/**
	 * Compared with the player's thumbnail URL so that an unchanged URL skips reloading; it is
	 * cleared when the player has no thumbnail.
	 */
	private String mLastThumbnail = null;
	/**
	 * Texture behind the current thumbnail drawable, kept so setThumbnailTexture can dispose it
	 * when it is replaced.
	 */
	private Texture mThumbnailTexture = null;

	private Image mName = null;
	private Label mTotalChip = null;
	private Image mBackground = null;
	private Image mTrophy = null;
	private Image mBankrupt = null;

	/**
	 * Counter state shared with draw: mWin picks the "+" or "-" prefix, mTotalScore is the target,
	 * mTotalScoreInc is the value shown so far, and mScoreStateTime is the seconds counted.
	 */
	private boolean mWin = false;
	private long mTotalScore = 0;
	private long mTotalScoreInc = 0;
	private float mScoreStateTime = 0;

	/**
	 * These rows are created once; setPlayerScore removes all of them and re-adds only the ones
	 * that apply, in a fixed order.
	 */
	private Row mCards = null;
	private Row mBets = null;
	private Row mPenaltyX2 = null;
	private Row mPenaltyX3 = null;
	private Row mMultiplier = null;
	private Row mRocket = null;

	private VerticalGroup mVerticalGroup = null;

	private ImageLabel mRank = null;
	private Image mChipIcon = null;
	private Image mRankIcon = null;

	private Bonus mBonus = null;

	public GameTotalPlayer() {
		mBackground = new Image(Resources.getDrawable(R.region.total_big_bluepanel));
		addActor(mBackground);

		mDefaultThumbnail = Resources.getDrawable(R.region.total_bigthumbnail);
		// Thumbnail
		Image mThumbnailFrame = new Image(Resources.getDrawable(R.region.total_bigthumbnail_frame));
		// The frame's position comes from the background height, so the background must be created
		// first.
		mThumbnailFrame.setPosition(R.getPixel(80), (mBackground.getHeight() - mThumbnailFrame.getHeight()) / 2 + R.getPixel(175));

		mThumbnail = new HttpImage(mDefaultThumbnail);
		mThumbnail.setPosition(mThumbnailFrame.getX() + (mThumbnailFrame.getWidth() - mThumbnail.getWidth()) / 2, mThumbnailFrame.getY()
				+ (mThumbnailFrame.getHeight() - mThumbnail.getHeight()) / 2);
		addActor(mThumbnail);

		// The frame is added after the thumbnail so it draws on top of the photo.
		addActor(mThumbnailFrame);

		// Level
		mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
		mLevel.setAlignment(Align.center);
		mLevel.setPosition(mThumbnailFrame.getX() + R.getPixel(125), mThumbnailFrame.getY() + R.getPixel(22));
		addActor(mLevel);

		// Name
		mName = new Image();
		mName.setX(mThumbnailFrame.getX() + mThumbnailFrame.getWidth() + R.getPixel(10));
		addActor(mName);

		// The rows are not added to the group here; setPlayerScore adds them for each result.
		mVerticalGroup = new VerticalGroup();

		mPenaltyX2 = new Row(Resources.getString(R.strings.label_penalty));
		mPenaltyX2.showIcon(Resources.getDrawable(R.region.total_card), ">x9");
		
		mPenaltyX3 = new Row(Resources.getString(R.strings.label_penalty));
		mPenaltyX3.showIcon(Resources.getDrawable(R.region.total_card), "x17");

		mCards = new Row(Resources.getString(R.strings.label_card_win));
		mBets = new Row(Resources.getString(R.strings.label_bets));
		mMultiplier = new Row(Resources.getString(R.strings.label_multiplier_2));
		mRocket = new Row(Resources.getString(R.strings.label_rokets));
		mRocket.showIcon(Resources.getDrawable(R.region.total_rocket), null);

		addActor(mVerticalGroup);

		// Total
		PanelLayout mTotal = new PanelLayout();

		Image totalBG = new Image(Resources.getDrawable(R.region.total_big_totalbar));
		totalBG.setWidth(R.getPixel(390));
		mTotal.addActor(totalBG);

		mChipIcon = new Image(Resources.getDrawable(R.region.total_chips));
		mChipIcon.setPosition(totalBG.getX() - mChipIcon.getWidth() / 2, totalBG.getY() + (totalBG.getHeight() - mChipIcon.getHeight()) / 2);
		mTotal.addActor(mChipIcon);

		mTotalChip = new Label("0", Resources.getLableStyle(R.bitmapFont.font_number_48, Color.WHITE));
		mTotalChip.pack();
		mTotalChip.setAlignment(Align.right);
		mTotalChip.setPosition(totalBG.getWidth() - R.getPixel(40),
				+(totalBG.getHeight() - mTotalChip.getHeight()) / 2 + R.getPixel(5));
		mTotalChip.setText("100,000,000");
		mTotal.addActor(mTotalChip);

		// The total bar group is packed to its children's size before it is positioned.
		mTotal.pack();
		mTotal.setPosition(mThumbnailFrame.getX() + R.getPixel(40), R.getPixel(230));
		addActor(mTotal);

		mBankrupt = new Image(Resources.getDrawable(R.region.total_big_bankruptcy));
		mBankrupt.setPosition(mThumbnailFrame.getX() + (mThumbnailFrame.getWidth() - mBankrupt.getWidth()) / 2, mThumbnailFrame.getY()
				+ (mThumbnailFrame.getHeight() - mBankrupt.getHeight()) / 2);
		mBankrupt.setVisible(false);
		// Added after the frame so the bankruptcy mark draws over the avatar; setPlayerScore
		// decides whether it shows.
		addActor(mBankrupt);

		pack();
		
		mTrophy = new Image(Resources.getDrawable(R.region.total_big_winribbon));
		mTrophy.setPosition(R.getPixel(27),
				mBackground.getHeight() - mTrophy.getHeight() + 8);
		addActor(mTrophy);

		mRankIcon = new Image(Resources.getDrawable(R.region.total_trophy));
		mRankIcon.setPosition(mThumbnailFrame.getX() + R.getPixel(10), mThumbnailFrame.getY() -mRankIcon.getHeight() - R.getPixel(5));
		addActor(mRankIcon);

		mRank = new ImageLabel("1", 24, true);
		mRank.pack();
		mRank.setPosition(mRankIcon.getX() + mRankIcon.getWidth() + R.getPixel(10),
				mRankIcon.getY() + (mRankIcon.getHeight() - mRank.getHeight()) / 2);
		addActor(mRank);

		mBonus = new Bonus();
		mBonus.setPosition(mBackground.getX() + mBackground.getWidth() - mBonus.getWidth() - R.getPixel(10), R.getPixel(20));
		addActor(mBonus);

		mVerticalGroup.pack();
		mVerticalGroup.setPosition(mThumbnailFrame.getX() + mThumbnailFrame.getWidth() + R.getPixel(10), mBackground.getHeight() - R.getPixel(58));
		System.err.println(mThumbnailFrame.getWidth() + "::::" + R.getPixel(60));
		// The group's final x is the frame's x plus twice the frame width, plus R.getPixel(10),
		// minus R.getPixel(40).
		mVerticalGroup.setX(mVerticalGroup.getX() + mThumbnailFrame.getWidth() - R.getPixel(40));
		mVerticalGroup.align(Align.left);
		// Negative spacing makes neighbouring rows overlap by R.getPixel(10).
		mVerticalGroup.space(-R.getPixel(10));
	}
	
	/**
	 * Reports the background width, so callers size this panel by its background even where the
	 * ribbon or badges extend further.
	 */
	@Override
	public float getWidth() {
		return mBackground.getWidth();
	}

	/**
	 * The drawable is switched to the new texture before the old one is disposed, so the image
	 * never draws a disposed texture; on the first call there is no old texture.
	 */
	private void setThumbnailTexture(Texture texture) {
		Texture old = mThumbnailTexture;
		mThumbnailTexture = texture;
		mThumbnail.setDrawable(TextureUtil.textureToDrawable(texture));
		if (old != null) {
			old.dispose();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Count the total score up over two seconds
		if (mTotalScoreInc != mTotalScore) {
			// The shown value grows linearly to the target over two seconds. For example, with a
			// target of 1000, after 0.5 s it is 0.5 / 2 × 1000 = 250. Time is added after the
			// formula, so the first frame shows 0. A target of 0 never enters this block, which
			// leaves the preset "+ 0" or "- 0" text.
			mTotalScoreInc = (long) (mScoreStateTime / 2.0f * (float) mTotalScore);
			// Clamping by absolute value works for both signs. It makes the shown value equal the
			// target exactly once time passes two seconds, which ends the animation; without it
			// the value would overshoot and never equal the target.
			if (Math.abs(mTotalScoreInc) > Math.abs(mTotalScore)) {
				mTotalScoreInc = (long) mTotalScore;
			}

			// The prefix follows the winner flag, not the sign of the score; a losing score is
			// shown by its magnitude.
			if (mWin) {
				mTotalChip.setText("+ " + NumberFormat.format(mTotalScoreInc));
			} else {
				mTotalChip.setText("- "
						+ NumberFormat.format(Math.abs(mTotalScoreInc)));
			}

			mScoreStateTime += Gdx.graphics.getDeltaTime();
		}

		super.draw(batch, parentAlpha);
	}

	/**
	 * Call this again for each new result. It resets every row, the bonus, the ribbon, the counter
	 * and the thumbnail.
	 */
	public void setPlayerScore(@NotNull final Player player, @NotNull PlayerScore score, EventPlayerStatus playerStatus) {
		
		// A case-sensitive prefix test on the event ID picks the gold chip icon; the ribbon choice
		// further down uses a case-insensitive contains test instead.
		if (playerStatus != null && playerStatus.getEventID().startsWith("KingOfBigTwo")) {
			mChipIcon.setDrawable(Resources.getDrawable(R.region.total_gold_chips));
		} else {
			mChipIcon.setDrawable(Resources.getDrawable(R.region.total_chips));
		}
		
		// Alpha is set to zero so the delayed fadeIn actions added below start from hidden.
		mRocket.getColor().a = 0;
		mCards.getColor().a = 0;
		mBets.getColor().a = 0;
		mPenaltyX2.getColor().a = 0;
		mPenaltyX3.getColor().a = 0;
		mMultiplier.getColor().a = 0;
		mBonus.clearActions();
		// Trophies take priority, then a non-zero KOB score when event status exists, otherwise
		// the bonus is hidden. A non-positive actual score passes a multiplier of 0, which
		// Bonus.setValue treats as no multiplier.
		if (score.getScoreTrophyCount() > 0) {
			mBonus.setVisible(true);
			mBonus.addAction(FunActions.fadeIn(1));
			mBonus.setValue(score.getScoreTrophyCount(), score.getScorePlayerX(), -1,
					Resources.getDrawable(R.region.total_reward_trophy));
		} else if (score.getScoreKOBScore() != 0 && playerStatus != null) {
			mBonus.setVisible(true);
			mBonus.addAction(FunActions.fadeIn(1));
			int multiplier = score.getActualScore() > 0 ? score.getScorePlayerX() : 0;
			mBonus.setValue(score.getScoreKOBScore(), multiplier, playerStatus.getEventWiningStreak(),
					Resources.getDrawable(R.region.total_reward_rocket));
		} else {
			mBonus.setVisible(false);
		}

		Drawable drawable = BigTwoGame.getText(player.getPlayerName(), 32, Color.WHITE.toIntBits(), false, true);
		mName.setDrawable(drawable);
		mName.setSize(drawable.getMinWidth(), drawable.getMinHeight());
		mName.setY(mBackground.getHeight() - mName.getHeight() - R.getPixel(30));
		mLevel.setText("" + player.getPlayerLevel());
		mRocket.update("x" + score.getScoreSpecialX());
		if (score.getScoreCardCount() > 0) {
			// The card count is divided by the player multiplier and kept at least 1. For example,
			// 12 cards at x3 shows 4, and 2 cards at x3 gives 0, which shows 1.
			int card = Math.max(1, score.getScoreCardCount() / score.getScorePlayerX());
			mCards.update("" + card);
		} else {
			mCards.update(score.getScoreCardCount() + "");
		}
		mBets.update("x" + score.getScoreBet());
		mBets.setLabel(Resources.getString(R.strings.label_bets));

		// Only the first entry of the map's iteration is used; which entry comes first depends on
		// the map implementation.
		Map<String, Integer> rank = BigTwoGame.getPlayer().getFinalDisplayRank();

		if (rank.size() > 0) {
			String chart = rank.keySet().iterator().next();
			int targetRank = rank.values().iterator().next();
			mRankIcon.setDrawable(SelectRanking.getBadge(chart, 1));
			mRank.setText(NumberFormat.format(targetRank));
		} else {
			mRank.setText("---");
		}

		// Removing every row first lets each call re-add them in order without duplicates; a row
		// that is not re-added stays out of the group.
		mRocket.remove();
		mCards.remove();
		mBets.remove();
		mPenaltyX2.remove();
		mPenaltyX3.remove();
		mMultiplier.remove();
		
		// Each shown row fades in 0.5 s after the previous one. For example, a score fried 3 with
		// a multiplier shows the penalty at 1 s, cards at 1.5 s, the multiplier at 2 s, rockets at
		// 2.5 s and bets at 3 s. With no penalty or multiplier, cards show at 1 s, rockets at 1.5
		// s and bets at 2 s.
		float delay = 1;
		
		// Only a fried value of 3 or 2 adds a penalty row, and never both; any other value adds
		// none.
		if (score.getScoreFried() == 3) {
			mPenaltyX3.update("x3");
			mVerticalGroup.addActor(mPenaltyX3);
			mPenaltyX3.clearActions();
			mPenaltyX3.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
			delay += 0.5f;
		}

		if (score.getScoreFried() == 2) {
			mPenaltyX2.update("x2");
			mVerticalGroup.addActor(mPenaltyX2);
			mPenaltyX2.clearActions();
			mPenaltyX2.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
			delay += 0.5f;
		}

		mCards.setLabel(Resources.getString(R.strings.label_card_win));
		mVerticalGroup.addActor(mCards);
		mCards.clearActions();
		mCards.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
		delay += 0.5f;

		// The multiplier row appears only when cards were won and the multiplier is above 1; the
		// gem icon shows only when the multiplier has a positive cost.
		if (score.getScoreCardCount() > 0 && score.getScorePlayerX() > 1) {
			mMultiplier.update("x" + score.getScorePlayerX());
			if (score.getScoreMatchPreference().getMultiplierCost() > 0) {
				mMultiplier.showIcon(Resources.getDrawable(R.region.total_gems), null);
			} else {
				mMultiplier.hideIcon();
			}
			mVerticalGroup.addActor(mMultiplier);
			mMultiplier.clearActions();
			mMultiplier.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
			delay += 0.5f;
		}

		mVerticalGroup.addActor(mRocket);
		mRocket.clearActions();
		mRocket.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
		delay += 0.5f;
		
		mVerticalGroup.addActor(mBets);
		mBets.clearActions();
		mBets.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
		
		mChipIcon.setVisible(true);

		// These fields are reset so draw restarts its count from zero for this score.
		mTotalScore = (long) score.getScoreTotalScore();
		mTotalScoreInc = 0;
		mWin = score.isScorePlayerWinner();
		mScoreStateTime = 0;

		// Winners get the first-place ribbon or the survivor ribbon, except in a King-of-Big-Two
		// event, where a non-first winner gets no ribbon. Losers get the penalty ribbon only when
		// penalised.
		if (score.isScorePlayerWinner()) {
			if (score.isScore1st()) {
				mTrophy.setDrawable(Resources
						.getDrawable(R.region.total_big_winribbon));
				mTrophy.setVisible(true);
			} else if (playerStatus != null && playerStatus.getEventID().toLowerCase().contains("KingOfBigTwo".toLowerCase())) {
				mTrophy.setVisible(false);
			} else {
				mTrophy.setDrawable(Resources
						.getDrawable(R.region.total_big_survivorribbon));
				mTrophy.setVisible(true);
			}
			mTotalChip.setText("+ " + NumberFormat.format((long) 0));
			mBackground.setDrawable(Resources.getDrawable(R.region.total_big_bluepanel));

		} else {

			if (score.isScorePlayerPenalty()) {
				mTrophy.setDrawable(Resources
						.getDrawable(R.region.total_big_penaltyribbon));
				mTrophy.setVisible(true);
			} else {
				mTrophy.setVisible(false);
			}

			mTotalChip.setText("- " + NumberFormat.format((long) 0));
			mBackground.setDrawable(Resources.getDrawable(R.region.total_big_greypanel));
		}
		
		 // With event status the event's chips decide bankruptcy, otherwise the player's chips;
		 // zero or fewer counts as bankrupt.
		 if (playerStatus == null) {
			if (player.getPlayerChip() <= 0) {
				mBankrupt.setVisible(true);
			} else {
				mBankrupt.setVisible(false);
			}
		 } else if (playerStatus.getEventChip() <= 0) {
			mBankrupt.setVisible(true);
		} else {
			mBankrupt.setVisible(false);
		}

		// A null or empty thumbnail shows the default image and returns before any loading.
		if (player.getPlayerThumbnail() == null|| "".equals(player.getPlayerThumbnail())) {
			mLastThumbnail = null;
			mThumbnail.setDrawable(mDefaultThumbnail);
			return;
		}
		// Loading starts only for a changed URL that contains "http"; other values leave the
		// current drawable as it is.
		if (player.getPlayerThumbnail() != null
				&& !player.getPlayerThumbnail().equals(mLastThumbnail)
				&& player.getPlayerThumbnail().contains("http")) {
			// Reload the thumbnail from the network when the cached copy is older than a week
			if (System.currentTimeMillis()
					- BigTwoGame.getInstance().getLastModifyDate(
							player.getPlayerThumbnail()) > 604800000L) {
				// The default image shows while the download is in progress.
				mThumbnail.setDrawable(mDefaultThumbnail);
				mThumbnail.pack();
				PixmapUtil.getPixmapFromURL(player.getPlayerThumbnail(),
						new PixmapUtil.Listener() {
							@Override
							public void onComplete(String url, final Pixmap data, ByteArray byteArray) {
								if (data != null) {
									Pixmap resizedData = TextureUtil.resize(
											data,
											new Vector2(mThumbnail
													.getWidth(), mThumbnail
													.getHeight()));

									// The texture keeps its own copy of the pixels, so the resized
									// pixmap can be disposed here. The raw bytes are cached under
									// the URL, so a later call inside the age limit takes the
									// cache path.
									setThumbnailTexture(new Texture(resizedData));
									resizedData.dispose();
									BigTwoGame.getInstance().setCache(url, byteArray.toArray());
								} else {
									mThumbnail.setDrawable(mDefaultThumbnail);
								}
							}
						});
			} else {
				// The cache path is posted to the render thread, where the Texture is created; it
				// runs on a later frame, not during this call.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						byte[] cache = BigTwoGame.getInstance().getCache(
								player.getPlayerThumbnail());
						if (cache != null) {
							Pixmap cachePixmap = PixmapUtil
									.getPixmapFromByteArray(cache);
							// The resize result is checked before a texture is built; a null
							// result falls back to the default image.
							cachePixmap = TextureUtil.resize(cachePixmap,
									new Vector2(mThumbnail.getWidth(),
											mThumbnail.getHeight()));
							if (cachePixmap != null) {
								setThumbnailTexture(new Texture(cachePixmap));
								cachePixmap.dispose();
							} else {
								mThumbnail.setDrawable(mDefaultThumbnail);
							}
						} else {
							mThumbnail.setDrawable(mDefaultThumbnail);
						}
					}
				});
			}
		}
	}
	
	/**
	 * One row of the score stack: a label, a right-aligned value at x R.getPixel(230), and an
	 * optional icon. An invisible spacer one pixel wide fixes the row height at R.getPixel(50).
	 */
	public class Row extends PanelLayout {

		private ImageLabel mLabel = null;
		private ImageLabel mValue = null;
		private Image mIcon = null;

		public Row(String label) {
			Image empty = new Image();
			empty.setHeight(R.getPixel(50));
			empty.setWidth(1);
			addActor(empty);
			
			mLabel = new ImageLabel(label, 32);
			addActor(mLabel);
			
			mValue = new ImageLabel("0", 32);
			mValue.setAlignment(Align.right);
			mValue.setPosition(R.getPixel(230), 0);
			mValue.pack();
			mValue.setText("10");
			addActor(mValue);
			
			pack();
		}
		
		/**
		 * setText is skipped when the text already matches.
		 */
		public void setLabel(String label) {
			if (label.equals(mLabel.getText())) {
				return;
			}
			mLabel.setText(label);
		}
		
		/**
		 * The icon is created on the first call, right after the label's end and R.getPixel(5)
		 * below it; later calls only make it visible again and keep the first drawable. Each call
		 * with a non-null label adds another text actor after the icon.
		 */
		public void showIcon(Drawable drawable, String label) {
			if (mIcon == null) {
				mIcon = new Image(drawable);
				mIcon.pack();
				mIcon.setPosition(mLabel.getX() + mLabel.getWidth(), -R.getPixel(5));
				addActor(mIcon);
			} else {
				mIcon.setVisible(true);
			}
			if (label != null) {
				
				ImageLabel text = new ImageLabel(label, 32);
				text.pack();
				text.setPosition(mIcon.getX() + mIcon.getWidth(), 0);
				addActor(text);
			}
		}
		
		public void hideIcon() {
			if (mIcon != null)
				mIcon.setVisible(false);
		}
		
		public void update(String value) {
			mValue.setText(value);
		}
	}

	/**
	 * Reward badge: a round background with an icon and a signed value, and a ribbon beside it
	 * holding multiplier and winning-streak lines.
	 */
	public class Bonus extends PanelLayout {
		
		Image mBonusBackground = null;
		Image mBonusIcon = null;
		Image mBonusRibbon = null;
		ImageLabel mBonusValue = null;
		ImageLabel mMultiplier = null;
		ImageLabel mWinningStreak = null;
		
		public Bonus() {
			mBonusRibbon = new Image(Resources.getDrawable(R.region.total_reward_ribbon));
			mBonusBackground = new Image(Resources.getDrawable(R.region.total_reward_round));
			// The round background is centred on the ribbon's right end, and the ribbon is centred
			// vertically on the background.
			mBonusBackground.setX(mBonusRibbon.getWidth() - mBonusBackground.getWidth() / 2);
			mBonusRibbon.setY((mBonusBackground.getHeight() - mBonusRibbon.getHeight()) / 2);
			
			// green
			mBonusValue = new ImageLabel("+2", 48, -16711936, true, true);
			mBonusValue.setPosition(mBonusBackground.getX() + (mBonusBackground.getWidth() - mBonusValue.getWidth()) / 2, R.getPixel(40));
			
			mBonusIcon = new Image(Resources.getDrawable(R.region.total_reward_trophy));
			mBonusIcon.setPosition(mBonusBackground.getX(), mBonusBackground.getY());
			
			
			mMultiplier = new ImageLabel(Resources.getString(R.strings.label_multiplier_short), 28, true);
			mMultiplier.setPosition(R.getPixel(60), mBonusRibbon.getY() + mBonusRibbon.getHeight() - mMultiplier.getHeight() - R.getPixel(25));
			
			mWinningStreak = new ImageLabel(Resources.getString(R.strings.label_winning_streak), 28, true);
			mWinningStreak.setPosition(R.getPixel(60), mBonusRibbon.getY() + R.getPixel(25));
			
			addActor(mBonusRibbon);
			addActor(mBonusBackground);
			addActor(mBonusIcon);
			addActor(mBonusValue);
			addActor(mMultiplier);
			addActor(mWinningStreak);
			
			pack();
		}
		
		/**
		 * A positive value shows as "+n" in green; zero or a negative value shows without a plus
		 * sign in red, for example "0" or "-3".
		 */
		void setValue(int bonusValue, int multiplier, int winningStreak, Drawable icon) {
			if (bonusValue > 0) {
				// green
				mBonusValue.setColor(-16711936);
				mBonusValue.setText("+" + bonusValue);
			} else {
				// red
				mBonusValue.setColor(-65536);
				mBonusValue.setText("" + bonusValue);
			}
			// The value is centred again because its width changes with the text.
			mBonusValue.setPosition(mBonusBackground.getX() + (mBonusBackground.getWidth() - mBonusValue.getWidth()) / 2, R.getPixel(40));
			mBonusIcon.setDrawable(icon);
			
			// The ribbon shows when either the multiplier or the streak is above 1. Both are then
			// raised to at least 1, so a multiplier of 0 with a streak of 3 shows "x1" and "x3";
			// the streak line shows only when the streak is above 1.
			if (multiplier <= 1 && winningStreak <= 1) {
				mBonusRibbon.setVisible(false);
				mMultiplier.setVisible(false);
				mWinningStreak.setVisible(false);
				
			} else {
				mBonusRibbon.setVisible(true);
				mMultiplier.setVisible(true);
				
				multiplier = Math.max(1, multiplier);
				winningStreak = Math.max(1, winningStreak);
				mMultiplier.setText(Resources.getString(R.strings.label_multiplier_short) + " : x" + multiplier);
				
				if (winningStreak > 1) {
					mWinningStreak.setVisible(true);
					mWinningStreak.setText(Resources.getString(R.strings.label_winning_streak) + " : x" + winningStreak);
				} else {
					mWinningStreak.setVisible(false);
				}
			}
		}
	}
}
