/*
 * Draws one row of a ranking list: rank, avatar with level, player name, a value column and a
 * round button, all on one background image. The constructor sizes each child from placeholder
 * text and places it relative to the background or to earlier children. update fills the children
 * from a ChartRowInfo and keeps that record for the button and for equals. showMessage switches
 * the row between a centred message and the data children. A click on the button passes the kept
 * record and the current info flag to the Listener.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

public class RankingRow extends PanelLayout {

	/**
	 * Receives button clicks; showInfo tells whether the button shows the plus face (true) or the
	 * magnifier face (false).
	 */
	public static interface Listener{
		
		public void onMoreClicked(@NotNull ChartRowInfo chart, boolean showInfo);
		
	}
	
	ImageLabel mRank = null;
	
	ImageLabel mMessage = null;
	
	ImageLabel mName = null;
	
	ImageLabel mLevel = null;

	HttpImage mIcon = null;
	
	Image mUnitBar = null;
	
	Label mValue = null;
	
	Label mValue2 = null;
	
	Label mValue3 = null;
	
	Button mMore = null;

	/**
	 * Record from the last update call; the button click sends it and equals compares its player
	 * ID.
	 */
	ChartRowInfo mInfo = null;
	
	Image mThumbnailFrame = null;
	
	ThumbnailWidget mThumbnail = null;
	
	Listener mListener = null;
	
	Drawable mSearchUp = null;
	
	Drawable mSearchDown = null;
	
	Drawable mInfoUp = null;
	
	Drawable mInfoDown = null;
	
	/**
	 * Mirrors the face chosen by setInfoButton so that the click handler can report it.
	 */
	boolean mShowInfo = false;
	
	Image mBackground = null;
	
	public RankingRow(ResourceKey.Region background, Listener listener) {
		mBackground = new Image(Resources.getDrawable(background));
		mSearchUp = Resources.getDrawable(R.region.sp_rank_btn_magnifying);
		mSearchDown = Resources.getDrawable(R.region.sp_rank_btn_magnifying_dim);
		mInfoUp = Resources.getDrawable(R.region.sp_rank_btn_plus);
		mInfoDown = Resources.getDrawable(R.region.sp_rank_btn_plus_dim);
		mListener = listener;
		{
			// The placeholder text only gives the label a size, so that the centring arithmetic on
			// the next line works before any real rank is known.
			mRank = new ImageLabel("000,000", 24, Color.WHITE.toIntBits(), true, true);
			mRank.setPosition(R.getPixel(10), (mBackground.getHeight() - mRank.getHeight()) / 2f);
			mRank.setAlignment(Align.center);
		}
		{
			mName = new ImageLabel("0", 24, Color.WHITE.toIntBits(), true, true);
			mName.setPosition(R.getPixel(190), mRank.getY());
		}
		{
			mMessage = new ImageLabel("0", 18, Color.WHITE.toIntBits(), true, true);
			// Centred horizontally on the background and vertically with the rank label's height,
			// so the message takes the same line as the data.
			mMessage.setPosition((mBackground.getWidth() - mMessage.getWidth()) / 2f, (mBackground.getHeight() - mRank.getHeight()) / 2f);
			mMessage.setAlignment(Align.center);
		}
		{
			mMore = new Button(mSearchUp, mSearchDown);
			// Right edge sits 20 px inside the background's right edge, and the button is centred
			// vertically; the value labels and unit bar are placed from this x.
			mMore.setPosition(mBackground.getX() + mBackground.getWidth() - mMore.getWidth() - R.getPixel(20), (mBackground.getHeight() - mMore.getHeight()) / 2f);
			mMore.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// With no listener the click does nothing and plays no sound.
					if (mListener != null) {
						BigTwoGame.playSound(R.sound.button, 1, 0);
						mListener.onMoreClicked(mInfo, mShowInfo);
					}
				}
				
			});
		}
		{
			mUnitBar = new Image(Resources.getDrawable(R.region.sp_rank_unit_greybar));
			// Overlaps the button by 10 px, and the icon below is centred on the bar's left edge.
			mUnitBar.setPosition(mMore.getX() - mUnitBar.getWidth() + R.getPixel(10), (mBackground.getHeight() - mUnitBar.getHeight()) / 2f);
		}
		{
			mIcon = new HttpImage(Resources.getDrawable(R.region.sp_rank_unit_empty));
			mIcon.setPosition(mUnitBar.getX() - mIcon.getWidth() / 2f, (mBackground.getHeight() - mIcon.getHeight()) / 2f);
		}
		{
			// The long placeholder sizes the label to the widest expected number; with right
			// alignment the text then always ends 10 px left of the button.
			mValue = new Label("000,000,000,000,000", Resources.getLableStyle(R.bitmapFont.font_number_24, Color.WHITE));
			mValue.setAlignment(Align.right);
			mValue.setPosition(mMore.getX() - mValue.getWidth() - R.getPixel(10), (mBackground.getHeight() - mValue.getHeight()) / 2f);
		}
		{
			mValue2 = new Label("000,000,000,000,000", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
			mValue2.setAlignment(Align.right);
			// The top of this label lines up with the top of the unit bar; mValue3 sits just below
			// it, overlapping by 2 px.
			mValue2.setPosition(mMore.getX() - mValue2.getWidth() - R.getPixel(10), mUnitBar.getY() + mUnitBar.getHeight() - mValue2.getHeight());
		}
		{
			mValue3 = new Label("000,000,000,000,000", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.RED));
			mValue3.setAlignment(Align.right);
			mValue3.setPosition(mMore.getX() - mValue3.getWidth() - R.getPixel(10), mValue2.getY() - mValue3.getHeight() + R.getPixel(2));
		}
		{
			mThumbnailFrame = new Image(Resources.getDrawable(R.region.sp_rank_avatar_frame));
			mThumbnailFrame.setPosition(R.getPixel(100), (mBackground.getHeight() - mThumbnailFrame.getHeight()) / 2f);
		}
		{
			mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.sp_rank_avatar_male), Resources.getDrawable(R.region.sp_rank_avatar_female));
			// Centres the avatar inside its frame on both axes.
			mThumbnail.setPosition(mThumbnailFrame.getX() + (mThumbnailFrame.getWidth() - mThumbnail.getWidth()) / 2f, mThumbnailFrame.getY() + (mThumbnailFrame.getHeight() - mThumbnail.getHeight()) / 2f);
		}
		{
			mLevel = new ImageLabel("0", 14, Color.BLACK.toIntBits(), false, false);
			mLevel.setAlignment(Align.center);
			mLevel.setPosition(mThumbnailFrame.getX() + R.getPixel(58), mThumbnailFrame.getY() + R.getPixel(6));
		}
		// Order sets draw order: the frame is added after the thumbnail so it is drawn over the
		// avatar, and the level label comes last so it shows on the frame.
		addActor(mBackground);
		addActor(mRank);
		addActor(mName);
		addActor(mMessage);
		addActor(mUnitBar);
		addActor(mValue);
		addActor(mValue2);
		addActor(mValue3);
		addActor(mIcon);
		addActor(mMore);
		addActor(mThumbnail);
		addActor(mThumbnailFrame);
		addActor(mLevel);
		// Hides the message label and shows the data children before the first update.
		showMessage(null);
		pack();
	}
	
	/**
	 * The constructor's Button(up, down) builds its own ButtonStyle, so swapping the drawables
	 * here changes only this button's face.
	 */
	public void setInfoButton(boolean show) {
		if (show == true) {
			mShowInfo = true;
			mMore.getStyle().up = mInfoUp;
			mMore.getStyle().down = mInfoDown;
		} else {
			mShowInfo = false;
			mMore.getStyle().up = mSearchUp;
			mMore.getStyle().down = mSearchDown;
		}
	}
	
	public void setUnitIcon(@NotNull Drawable d) {
		mIcon.setDrawable(d);
	}

	public void changeBackground(Drawable drawable) {
		mBackground.setDrawable(drawable);
	}

	/**
	 * With missionProgress 0 one large value is shown; any other value shows the chart value in
	 * the smaller label plus the change under it. For example, 12.6 gives "(+13)" in green, and
	 * 0.4 gives "(+0)" because rounding comes after the zero test.
	 */
	public void update(@NotNull ChartRowInfo record, double missionProgress) {
		// Must come first: showMessage(null) makes all three value labels visible, and the
		// branches below then hide the unused ones.
		showMessage(null);
		if (missionProgress == 0) {
			mValue2.setVisible(false);
			mValue3.setVisible(false);
			mValue.setVisible(true);
			mValue.setText(NumberFormat.format(Math.round(record.getChartValue())));
		} else {
			mValue2.setVisible(true);
			mValue3.setVisible(true);
			mValue.setVisible(false);
			mValue2.setText(NumberFormat.format(Math.round(record.getChartValue())));
			if (missionProgress > 0){ 
				mValue3.getStyle().fontColor = Color.GREEN;
				mValue3.setText("(+" + NumberFormat.format(Math.round(missionProgress)) + ")");
			} else {
				mValue3.getStyle().fontColor = Color.RED;
				mValue3.setText("(" + NumberFormat.format(Math.round(missionProgress)) + ")");
			}
		}
		// The boolean is true only for Male; any other gender gets the female default avatar.
		mThumbnail.update(record.getChartPlayer().getPlayerThumbnail(), record.getChartPlayer().getPlayerGender() == Player.Gender.Male ? true : false);
		mInfo = record;
		mLevel.setTextAsync(record.getChartPlayer().getPlayerLevel() + "");
		mRank.setTextAsync(NumberFormat.format(record.getChartRank()));
		mName.setTextAsync(record.getChartPlayer().getPlayerName());
	}
	
	/**
	 * A null message shows the data children and hides the message; any other string, including an
	 * empty one, hides all data children and shows only that text.
	 */
	public void showMessage(String message) {
		boolean show = (message == null) ? true : false;
		if (!show) {
			mMessage.setText(message);
		}
		mMessage.setVisible(show ? false : true);
		mName.setVisible(show);
		mRank.setVisible(show);
		mUnitBar.setVisible(show);
		mValue.setVisible(show);
		mIcon.setVisible(show);
		mMore.setVisible(show);
		mThumbnail.setVisible(show);
		mThumbnailFrame.setVisible(show);
		mLevel.setVisible(show);
		mValue2.setVisible(show);
		mValue3.setVisible(show);
	}
	
	@Override
	public boolean equals(Object obj) {
		// True only when both rows hold a record with a player and the player IDs are equal; a row
		// without a record is not equal even to itself.
		return obj != null
				&& obj instanceof RankingRow
				&& this.mInfo != null
				&& this.mInfo.getChartPlayer() != null
				&& ((RankingRow)obj).mInfo != null
				&& ((RankingRow)obj).mInfo.getChartPlayer() != null
				&& this.mInfo.getChartPlayer().getPlayerID().equals(((RankingRow)obj).mInfo.getChartPlayer().getPlayerID());
	}
	
}
