/*
 * Shows one opponent's seat panel: a framed thumbnail, name, level, remaining-card count, and a
 * club badge with rank. The constructor lays these out around the thumbnail frame according to the
 * seat, mirroring the layout for LEFT, and starts the panel hidden. setPlayerInfo fills the parts
 * from a Player, updateCardCount refreshes the count, and show() and hide() slide the whole panel
 * between the two points it was given. Both update methods synchronize on the panel, and the
 * constructor and setPlayerInfo are each timed through Mon.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.log.Mon;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.screen.GameScreen;

import java.util.Map;

public class OpponentProfile extends PanelLayout {
	/**
	 * Fixed at construction; setPlayerInfo reads it to place the name.
	 */
	private GameScreen.PlayerPosition mPosition = null;
	private final float mAnimationSpeed = 0.3f;
	/**
	 * Both points are kept as passed and serve as the slide targets of show() and hide().
	 */
	private final Vector2 mPositionShow;
	private final Vector2 mPositionHide;

	private Image mTrophy = null;
	private final Image mThumbnailFrame;
	private final ThumbnailWidget mThumbnail;
	private final Image mName;
	private final ImageLabel mLevel;
	private final ImageLabel mCardCount;
	private ImageLabel mRank = null;

	public OpponentProfile(Vector2 showAt, Vector2 hideAt,
			GameScreen.PlayerPosition position) {
		// The finally block stops the timer even if building the layout throws.
		final String timerName = Mon.startTimer(getClass());
		try {
			mPosition = position;
			mPositionShow = showAt;
			mPositionHide = hideAt;

			Image cardIcon = new Image(
					Resources.getDrawable(R.region.gametable_remainingcard));
			mTrophy = new Image(
					Resources.getDrawable(R.region.gametable_trophy));
			mThumbnailFrame = new Image(
					Resources.getDrawable(R.region.gametable_thumbnailframe));
			mThumbnail = new ThumbnailWidget(
					Resources.getDrawable(R.region.gametable_thumbnail),
					Resources.getDrawable(R.region.gametable_female_thumbnail));
			mName = new Image();
			mLevel = new ImageLabel("0", 18, Color.BLACK.toIntBits(), false,
					false);
			// Centered
			mLevel.setAlignment(1);
			mCardCount = new ImageLabel("0", 24, true);
			mRank = new ImageLabel("0", 24, true);

			Image background = null;
			// For any other seat value, background stays null and the elements keep their default
			// coordinates.
			switch (position) {
			case LEFT:
				background = new Image(new NinePatchDrawable(
						Resources.getNinePatch(R.region.gametable_profile_left)));
				background.setWidth(R.getPixel(300));

				// LEFT builds right to left. The frame sits at the right end, overhanging the
				// 300-pixel background by 15 pixels, and each following element is placed left of
				// the previous one.
				mThumbnailFrame.setX(background.getWidth()
						- mThumbnailFrame.getWidth() + R.getPixel(15));

				cardIcon.setPosition(mThumbnailFrame.getX()
						- cardIcon.getWidth(), R.getPixel(20));

				// Right aligned
				mCardCount.setAlignment(16);
				mCardCount.setPosition(cardIcon.getX() - mCardCount.getWidth(),
						R.getPixel(25));

				// The trophy sits 40 pixels left of the count's left edge and 5 pixels below the
				// card icon.
				mTrophy.setPosition(mCardCount.getX() - mTrophy.getWidth()
						- R.getPixel(40), cardIcon.getY() - R.getPixel(5));

				mRank.setAlignment(16);
				mRank.setPosition(
						mTrophy.getX() - mRank.getWidth(), mCardCount.getY());
				break;
			case RIGHT:
				background = new Image(new NinePatchDrawable(
						Resources.getNinePatch(R.region.gametable_profile_right)));

				// RIGHT and TOP share this left-to-right layout, starting from a frame that
				// overhangs the background's left edge by 15 pixels. Only their nine-patch
				// differs.
				mThumbnailFrame.setX(-R.getPixel(15));

				cardIcon.setPosition(mThumbnailFrame.getX()
						+ mThumbnailFrame.getWidth(), R.getPixel(15));

				mCardCount.setPosition(cardIcon.getX() + cardIcon.getWidth(),
						R.getPixel(25));

				mTrophy.setPosition(mCardCount.getX() + R.getPixel(40),
						cardIcon.getY());

				mRank.setPosition(mTrophy.getX() + mTrophy.getWidth()
						+ R.getPixel(5), mCardCount.getY());
				break;
			case TOP:
				background = new Image(new NinePatchDrawable(
						Resources.getNinePatch(R.region.gametable_profile_center)));

				mThumbnailFrame.setX(-R.getPixel(15));

				cardIcon.setPosition(mThumbnailFrame.getX()
						+ mThumbnailFrame.getWidth(), R.getPixel(15));

				mCardCount.setPosition(cardIcon.getX() + cardIcon.getWidth(),
						R.getPixel(25));

				mTrophy.setPosition(mCardCount.getX() + R.getPixel(40),
						cardIcon.getY());

				mRank.setPosition(mTrophy.getX() + mTrophy.getWidth()
						+ R.getPixel(5), mCardCount.getY());
				break;
			}

			// Centres the level text in a 25-pixel slot 70 pixels right of the frame's left edge
			// and 11 pixels above its bottom. The width used is that of the initial "0".
			mLevel.setPosition(mThumbnailFrame.getX() + R.getPixel(70)
					+ (R.getPixel(25) - mLevel.getWidth()) / 2.0f,
					mThumbnailFrame.getY() + R.getPixel(11));

			if (background != null) {
				// Set again here because only the LEFT case sets the width inside the switch.
				background.setWidth(R.getPixel(300));
				// Centres the background vertically against the thumbnail frame.
				background.setPosition(
						0,
						(mThumbnailFrame.getHeight() - background.getHeight()) / 2.0f);
				addActor(background);
			}

			// Centres the thumbnail inside the frame on both axes; the frame's y is never set, so
			// it is 0.
			mThumbnail.setPosition(
					mThumbnailFrame.getX()
							+ (mThumbnailFrame.getWidth() - mThumbnail
									.getWidth()) / 2.0f,
					(mThumbnailFrame.getHeight() - mThumbnail.getHeight())
							/ 2.0f);

			// By this z-order
			addActor(mThumbnail);
			addActor(cardIcon);
			addActor(mName);
			addActor(mCardCount);
			// Added after the thumbnail so the frame draws over the picture.
			addActor(mThumbnailFrame);
			addActor(mLevel);
			addActor(mTrophy);
			addActor(mRank);

			// Starts hidden: the panel slides to the hide point and then turns invisible.
			hide();
		} finally {
			Mon.stopTimer(timerName);
		}
	}

	public synchronized void setPlayerInfo(Player player) {
		final String timerName = Mon.startTimer(getClass(), "setPlayerInfo");
		try {
			// Renders the name to a drawable and sizes the image to its minimum size, so the width
			// is known before positioning.
			final Drawable drawable = BigTwoGame.getText(
					player.getPlayerName(), 24, Color.WHITE.toIntBits(), false,
					true);
			mName.setDrawable(drawable);
			mName.setSize(drawable.getMinWidth(), drawable.getMinHeight());

			switch (mPosition) {
			case LEFT:
				// On the left seat the name ends at the frame's left edge; on the other seats it
				// starts at the frame's right edge. In every case its top sits 12 pixels below the
				// frame's top.
				mName.setPosition(mThumbnailFrame.getX() - mName.getWidth(),
						mThumbnailFrame.getY() + mThumbnailFrame.getHeight()
								- mName.getHeight() - R.getPixel(12));
				break;
			case RIGHT:
				mName.setPosition(
						mThumbnailFrame.getX() + mThumbnailFrame.getWidth(),
						mThumbnailFrame.getY() + mThumbnailFrame.getHeight()
								- mName.getHeight() - R.getPixel(12));
				break;
			case TOP:
				mName.setPosition(
						mThumbnailFrame.getX() + mThumbnailFrame.getWidth(),
						mThumbnailFrame.getY() + mThumbnailFrame.getHeight()
								- mName.getHeight() - R.getPixel(12));
				break;
			}

			// Only the first entry is shown. With several entries, which one comes first depends
			// on the map's iteration order.
			final Map<String, Integer> rank = player.getFinalDisplayRank();
			// An empty map shows "---" and leaves the trophy with whatever drawable it already
			// had.
			if (rank.size() > 0) {
				final String clubName = rank.keySet().iterator().next();
				final int clubRank = rank.values().iterator().next();

				mTrophy.setDrawable(SelectRanking.getBadge(clubName, 2));
				mRank.setText(NumberFormat.format(clubRank));
			} else {
				// No rank to display
				mRank.setText("---");
			}

			mLevel.setText("" + player.getPlayerLevel());

			mThumbnail.update(player, false);
		} finally {
			Mon.stopTimer(timerName);
		}
	}

	public synchronized void updateCardCount(int cardCount) {
		// For example, 13 shows as "x13".
		mCardCount.setText("x" + cardCount);
	}

	public void show() {
		// Clearing first cancels a hide in progress, so the slide starts from wherever the panel
		// is.
		clearActions();
		// The panel turns visible before it moves. hide() moves first and turns invisible only at
		// the end.
		addAction(FunActions.sequence(FunActions.show(), FunActions.moveTo(
				mPositionShow.x, mPositionShow.y, mAnimationSpeed,
				Interpolation.exp5)));
	}

	public void hide() {
		clearActions();
		addAction(FunActions.sequence(FunActions.moveTo(mPositionHide.x,
				mPositionHide.y, mAnimationSpeed, Interpolation.exp5),
				FunActions.hide()));
	}
}
