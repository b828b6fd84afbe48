/*
 * Draws one tab of the ranking chart selector: a background that switches between a normal and a
 * selected drawable, an icon on the left and two localized title lines aligned to the right. With
 * a null chart the tab becomes a fully transparent placeholder that takes no touches, and the
 * selection methods leave it unchanged. The icon comes from the chart's URL, either downloaded
 * again or rebuilt from cached bytes, depending on the age of the cached copy.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.RankingConfig;

import org.jetbrains.annotations.NotNull;

public class RankingTabButton extends PanelLayout {
	
	/**
	 * Title colour of an unselected tab; setSelected(true) replaces it with white.
	 */
	private static final int DEFAULT_COLOR = 0xFFCCCCCC;

	/**
	 * Vertical icon offset for each tab index; index must be from 0 to 6 or the constructor throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final float[] POSITIONS = {
		R.getPixel(28), 
		R.getPixel(24), 
		R.getPixel(18), 
		R.getPixel(15), 
		R.getPixel(10), 
		R.getPixel(7), 
		R.getPixel(3)
	};
	
	/**
	 * Static, but every constructor assigns it again from the same resource.
	 */
	private static Drawable DEFAULT_ICON = null;

	private Drawable mNormal = null;
	
	private Drawable mSelected = null;
	
	private Image mImage = null;
	
	private Image mIcon = null;
	
	private boolean mChecked = false;
	
	private ImageLabel mTitle1 = null;

	private ImageLabel mTitle2 = null;
	
	private RankingConfig.Rank mChart = null;
	
	public RankingTabButton(@NotNull Drawable normal, @NotNull Drawable selected, RankingConfig.Rank chart, int index) {
		DEFAULT_ICON = Resources.getDrawable(R.region.sp_rank_icon_empty);
		mChart = chart;
		mNormal = normal;
		mSelected = selected;
		mImage = new Image(normal);
		mIcon = new HttpImage(DEFAULT_ICON);
		mIcon.setX(R.getPixel(10));
		mIcon.setPosition(R.getPixel(4), POSITIONS[index]);
		addActor(mImage);
		addActor(mIcon);
		float labelWidth = R.getPixel(236);
		if (chart != null) {
			// Uses the title for the game's locale and falls back to the en_US entry when that is
			// missing.
			String line2 = StringUtils.defaultString(mChart.getRankTitleLine2().get(BigTwoGame.getLocale()), mChart.getRankTitleLine2().get("en_US"));
			mTitle2 = new ImageLabel(line2, 26, DEFAULT_COLOR, true, true);
			// x = 236 − 10 − width, so every title line ends 10 px before the 236 px label width,
			// whatever its length.
			mTitle2.setPosition(labelWidth - R.getPixel(10) - mTitle2.getWidth(), POSITIONS[index] + R.getPixel(10));
			String line1 = StringUtils.defaultString(mChart.getRankTitleLine1().get(BigTwoGame.getLocale()), mChart.getRankTitleLine1().get("en_US"));
			mTitle1 = new ImageLabel(line1, 32, DEFAULT_COLOR, true, true);
			mTitle1.setPosition(labelWidth - R.getPixel(10) - mTitle1.getWidth(), Math.min(mImage.getHeight() - mTitle1.getHeight(), mTitle2.getY() + mTitle2.getHeight()));
			addActor(mTitle2);
			addActor(mTitle1);
			downloadIcon();
		} else {
			getColor().a = 0;
			setTouchable(Touchable.disabled);
		}
		pack();
	}

	public void changeSelectedTabFace(Drawable drawable) {
		if (isSelected()) {
			mImage.setDrawable(drawable);
		}
	}
	
	private void downloadIcon() {
		if (mChart.getRankIconURL() != null
		&& !"".equals(mChart.getRankIconURL())) {
			// Download again when the cached icon is older than a week
			if ((System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(mChart.getRankIconURL())) > 604800000) {
				mIcon.setDrawable(DEFAULT_ICON);
				// Resets the icon's size to the default drawable; the callbacks below use that
				// size as the resize target.
				mIcon.pack();
				PixmapUtil.getPixmapFromURL(mChart.getRankIconURL(), new PixmapUtil.Listener() {

					@Override
					public void onComplete(String url, Pixmap pixmap, ByteArray byteArray) {
						if (pixmap != null) {
							// The downloaded image is scaled to the icon's current size. Its raw
							// bytes then go to the cache, so later tabs can skip the download
							// while the cache is fresh.
							Pixmap pixmap2 = TextureUtil.resize(pixmap, new Vector2(mIcon.getWidth(), mIcon.getHeight()));
							mIcon.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap2)));
							pixmap2.dispose();
							BigTwoGame.getInstance().setCache(url, byteArray.toArray());
						} else {
							mIcon.setDrawable(DEFAULT_ICON);
						}
					}
					
				});
			} else {
				// Posted to the libGDX render thread, where creating a Texture needs the GL
				// context.
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						byte[] rawImageBytes = BigTwoGame.getInstance().getCache(mChart.getRankIconURL());
						if (rawImageBytes != null) {
							Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
							pixmap = TextureUtil.resize(pixmap, new Vector2(mIcon.getWidth(), mIcon.getHeight()));
							if (pixmap != null) {
								mIcon.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
								pixmap.dispose();
							} else {
								mIcon.setDrawable(DEFAULT_ICON);
							}
						} else {
							mIcon.setDrawable(DEFAULT_ICON);
						}
					}
					
				});
			}
		} else {
			mImage.setDrawable(DEFAULT_ICON);
		}
	}
	
	/**
	 * Ignored for a placeholder tab, whose title labels were never created.
	 */
	public void setSelected(boolean selected) {
		if (mChart != null) {
			mChecked = selected;
			if (selected) {
				mTitle2.setColor(Color.WHITE.toIntBits());
				mTitle1.setColor(Color.WHITE.toIntBits());
				mImage.setDrawable(mSelected);
			} else {
				mTitle2.setColor(DEFAULT_COLOR);
				mTitle1.setColor(DEFAULT_COLOR);
				mImage.setDrawable(mNormal);
			}
		}
	}
	
	/**
	 * Stays false for a placeholder tab, because setSelected never changes it there.
	 */
	public boolean isSelected() {
		return mChecked;
	}
	
	public RankingConfig.Rank getChartInfo() {
		return mChart;
	}
	
}
