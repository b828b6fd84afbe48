/*
 * Builds and fills a libGDX scene2d panel that shows one opponent's end-of-round result: avatar,
 * level, name, rank badge, a column of score rows and an animated chip total. The constructor
 * creates every actor once. setPlayerScore refills those actors from a Player and PlayerScore,
 * rebuilds the row column in a fixed order with staggered fade-ins, and resets the counter state.
 * draw then advances that counter each frame until the shown total reaches the target. The avatar
 * comes either from a fresh download or from BigTwoGame's byte cache, depending on the cached
 * copy's age.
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

public class GameTotalOpponent extends PanelLayout {

    private HttpImage mThumbnail = null;
    private ImageLabel mLevel = null;
    private Drawable mDefaultThumbnail = null;
    /**
     * Compared with the incoming thumbnail URL to skip reloading; it is cleared when the player
     * has no thumbnail.
     */
    private String mLastThumbnail = null;
    private Image mName = null;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mTotalChip = null;
    private Image mBackground = null;
    private Image mTrophy = null;
    private Image mBankrupt = null;

    /**
     * The four fields below drive the total counter in draw: the sign prefix, the target value,
     * the value currently shown, and the seconds elapsed since setPlayerScore reset them.
     */
    private boolean mWin = false;
    private long mTotalScore = 0;
    private long mTotalScoreInc = 0;
    private float mScoreStateTime = 0.0f;

    /**
     * These rows are built in the constructor and reattached to mVerticalGroup in a new order on
     * each setPlayerScore call.
     */
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mCards = null;
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mBets = null;
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mPenaltyX2 = null;
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mPenaltyX3 = null;
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mMultiplier = null;
    private fun.logic.game.bigtwo.widget.GameTotalOpponent.Row mRocket = null;
    private VerticalGroup mVerticalGroup = null;
    private ImageLabel mRank = null;
    private Image mRankIcon = null;

    public GameTotalOpponent() {
        mBackground = new Image(Resources.getDrawable(R.region.total_bluepanel));
        addActor(mBackground);

        mDefaultThumbnail = Resources.getDrawable(R.region.total_thumbnail);
        Image frame = new Image(Resources.getDrawable(R.region.total_thumbnail_frame));
        // The frame sits 10px in from the panel's left and top edges, and the other widgets are
        // placed relative to it.
        frame.setPosition(R.getPixel(10), mBackground.getHeight() - frame.getHeight() - R.getPixel(10));
        mThumbnail = new HttpImage(mDefaultThumbnail);
        // Centres the avatar inside the frame; the avatar is added before the frame so the frame
        // is drawn over its edges.
        mThumbnail.setPosition(frame.getX() + (frame.getWidth() - mThumbnail.getWidth()) / 2, frame.getY() + (frame.getHeight() - mThumbnail.getHeight()) / 2);
        addActor(mThumbnail);
        addActor(frame);

        mLevel = new ImageLabel("1", 24, Color.BLACK.toIntBits(), false, false);
        mLevel.setAlignment(Align.center);
        mLevel.setPosition(frame.getX() + R.getPixel(110), frame.getY() + R.getPixel(15));
        mLevel.setText("1");
        addActor(mLevel);

        mName = new Image();
        mName.setX(frame.getX() + frame.getWidth() + R.getPixel(10));
        addActor(mName);

        mVerticalGroup = new VerticalGroup();
        mVerticalGroup.setPosition(frame.getX() + frame.getWidth() + R.getPixel(10),
                mBackground.getHeight() - R.getPixel(26));
        mVerticalGroup.align(Align.left);
        // Negative spacing makes each row overlap the one above it by 10px.
        mVerticalGroup.space(-R.getPixel(10));
        // Moves the column a further frame width minus 25px to the right of its first x.
        mVerticalGroup.setX(mVerticalGroup.getX() + frame.getWidth() - R.getPixel(25));

        // Create the rows once so they can be reused
        mPenaltyX2 = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_penalty));
        // Both penalty rows get a card icon followed by a fixed text suffix; this is the only
        // place showIcon receives a non-null label.
        mPenaltyX2.showIcon(Resources.getDrawable(R.region.total_card), ">x9");
        mPenaltyX3 = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_penalty));
        mPenaltyX3.showIcon(Resources.getDrawable(R.region.total_card), "x17");
        mCards = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_card_win));
        mBets = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_bets));
        mMultiplier = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_multiplier_2));
        mRocket = new fun.logic.game.bigtwo.widget.GameTotalOpponent.Row(Resources.getString(R.strings.label_rokets));
        mRocket.showIcon(Resources.getDrawable(R.region.total_rocket), null);

        // The group starts empty; rows are only added in setPlayerScore.
        addActor(mVerticalGroup);

        PanelLayout mTotal = new PanelLayout();
        Image totalBG = new Image(Resources.getDrawable(R.region.total_small_totalbar));
        totalBG.setWidth(R.getPixel(253));
        totalBG.setHeight(R.getPixel(40));
        mTotal.addActor(totalBG);
        mTotalChip = new Label("0", Resources.getLableStyle(R.bitmapFont.font_number_32, Color.WHITE));
        mTotalChip.setAlignment(Align.right);
        mTotalChip.setPosition(R.getPixel(225), (totalBG.getHeight() - mTotalChip.getHeight()) / 2 + R.getPixel(5));
        // Placeholder text; setPlayerScore and draw overwrite it before the panel is seen with
        // real data.
        mTotalChip.setText("100,000,000");
        mTotal.addActor(mTotalChip);
        mTotal.pack();
        mTotal.setPosition(mVerticalGroup.getX(), frame.getY() - mTotal.getHeight());
        // Shifts the total bar 125px left of the row column's x.
        mTotal.setX(mTotal.getX() - R.getPixel(125));
        addActor(mTotal);

        mBankrupt = new Image(Resources.getDrawable(R.region.total_bankruptcy));
        mBankrupt.setPosition((frame.getWidth() - mBankrupt.getWidth()) / 2 + frame.getX(), (frame.getHeight() - mBankrupt.getHeight()) / 2 + frame.getY());
        mBankrupt.setVisible(false);
        addActor(mBankrupt);

        // pack runs before the ribbon and rank actors are added, so whatever size it computes is
        // taken without them.
        pack();

        mTrophy = new Image(Resources.getDrawable(R.region.total_small_winribbon));
        // The ribbon hangs 10px past the panel's left and top edges.
        mTrophy.setPosition(-R.getPixel(10), mBackground.getHeight() - mTrophy.getHeight() + R.getPixel(10));
        addActor(mTrophy);

        mRankIcon = new Image(Resources.getDrawable(R.region.total_trophy));
        mRankIcon.setPosition(frame.getX() + R.getPixel(10), frame.getY() - mRankIcon.getHeight() - R.getPixel(5));
        addActor(mRankIcon);

        mRank = new ImageLabel("1", 24, true);
        mRank.pack();
        mRank.setPosition(mRankIcon.getX() + mRankIcon.getWidth() + R.getPixel(10),
                mRankIcon.getY() + (mRankIcon.getHeight() - mRank.getHeight()) / 2);
        addActor(mRank);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The counter runs only while the shown value differs from the target; with a zero total
        // it never runs, and the "+ 0" or "- 0" text from setPlayerScore stays.
        if (mTotalScoreInc != mTotalScore) {
            // Linear ramp over 2 seconds. With a target of 1000, 0.5s shows 250 and 2s shows 1000.
            // Time is advanced after this step, so the first frame shows 0.
            mTotalScoreInc = (long) ((mScoreStateTime / 2.0f) * mTotalScore);
            // Once elapsed time passes 2 seconds the product overshoots, and this clamp snaps the
            // value to the exact target, which stops the counter.
            if (Math.abs(mTotalScoreInc) > Math.abs(mTotalScore)) {
                mTotalScoreInc = mTotalScore;
            }
            if (mWin) {
                mTotalChip.setText("+ " + NumberFormat.format(mTotalScoreInc));
            } else {
                // Uses the magnitude so a negative value does not print a second minus after the
                // "- " prefix.
                mTotalChip.setText("- " + NumberFormat.format(Math.abs(mTotalScoreInc)));
            }
            mScoreStateTime += Gdx.graphics.getDeltaTime();
        }
        super.draw(batch, parentAlpha);
    }

    public void setPlayerScore(@NotNull Player player, @NotNull PlayerScore score,
            EventPlayerStatus playerStatus,
            Map<String, Integer> rank) {
        // Every row starts fully transparent so the delayed fadeIn actions below reveal them one
        // by one.
        mRocket.getColor().a = 0;
        mCards.getColor().a = 0;
        mBets.getColor().a = 0;
        mPenaltyX2.getColor().a = 0;
        mPenaltyX3.getColor().a = 0;
        mMultiplier.getColor().a = 0;

        // The name is drawn into a drawable, and the image is sized to that drawable's minimum
        // size so the text is not stretched.
        Drawable drawable = BigTwoGame.getText(player.getPlayerName(), 24, Color.WHITE.toIntBits(), false, true);
        mName.setDrawable(drawable);
        mName.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        mName.setY(mBackground.getHeight() - mName.getHeight() - R.getPixel(10));
        mLevel.setText("" + player.getPlayerLevel());
        mRocket.update("x" + score.getScoreSpecialX());
        // The card count is shown before the player multiplier, which gets its own row; for
        // example a count of 12 and multiplier 3 shows 4. A zero count skips the division.
        if (score.getScoreCardCount() > 0) {
            mCards.update("" + (score.getScoreCardCount() / score.getScorePlayerX()));
        } else {
            mCards.update("" + score.getScoreCardCount());
        }

        mBets.update("x" + score.getScoreBet());
        mBets.setLabel(Resources.getString(R.strings.label_bets));

        // Picks the entry with the smallest rank value. For {a=5, b=2} the result is b and 2. The
        // strict comparison keeps the first entry met among equal values, so ties follow the map's
        // iteration order.
        if (rank != null && rank.size() > 0) {
            String target = null;
            int targetRank = Integer.MAX_VALUE;
            for (Map.Entry<String, Integer> r : rank.entrySet()) {
                if (r.getValue() < targetRank) {
                    target = r.getKey();
                    targetRank = r.getValue();
                }
            }
            if (target != null) {
                // The badge drawable is chosen by the winning entry's key and the number shows its
                // value.
                mRankIcon.setDrawable(SelectRanking.getBadge(target, 1));
                mRank.setText(NumberFormat.format(targetRank));
            } else {
                mRank.setText("---");
            }
        } else {
            mRank.setText("---");
        }

        // Detaches all six rows so they can be appended again below in display order, with some
        // omitted.
        mRocket.remove();
        mCards.remove();
        mBets.remove();
        mPenaltyX2.remove();
        mPenaltyX3.remove();
        mMultiplier.remove();
        // Each row added below fades in 0.5s after the previous one, starting at 1s. For fried 3
        // with a multiplier: penalty at 1s, cards at 1.5s, multiplier at 2s, rockets at 2.5s, bets
        // at 3s.
        float delay = 1f;
        if (score.getScoreFried() == 3) {
            mPenaltyX3.update("x3");
            mVerticalGroup.addActor(mPenaltyX3);
            // Clears any fade still pending from an earlier call so only this call's timing
            // applies.
            mPenaltyX3.clearActions();
            mPenaltyX3.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
            delay += 0.5f;
        }
        // Both penalty checks test the same value, so at most one penalty row is shown.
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

        // The multiplier row appears only when cards were counted and the multiplier is above 1.
        // The gem icon marks a match preference whose multiplier has a positive cost.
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
        // The rockets and bets rows are always appended last, in this order.
        mVerticalGroup.addActor(mRocket);
        mRocket.clearActions();
        mRocket.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));
        delay += 0.5f;
        mVerticalGroup.addActor(mBets);
        mBets.clearActions();
        mBets.addAction(FunActions.sequence(FunActions.delay(delay), FunActions.fadeIn(0.5f)));

        // Resets the counter so draw animates from zero towards the new total, with mWin choosing
        // the sign.
        mTotalScore = (long) score.getScoreTotalScore();
        mTotalScoreInc = 0;
        mWin = score.isScorePlayerWinner();
        mScoreStateTime = 0.0f;

        if (score.isScorePlayerWinner()) {
            // Winners get the first-place ribbon or the survivor ribbon. The exception is a
            // non-first winner whose event ID contains "kingofbigtwo" in any case; that player
            // gets no ribbon.
            if (score.isScore1st()) {
                mTrophy.setDrawable(Resources.getDrawable(R.region.total_small_winribbon));
                mTrophy.setVisible(true);
            } else if (playerStatus != null && playerStatus.getEventID().toLowerCase().contains("KingOfBigTwo".toLowerCase())) {
                mTrophy.setVisible(false);
            } else {
                mTrophy.setDrawable(Resources.getDrawable(R.region.total_small_survivorribbon));
                mTrophy.setVisible(true);
            }
            mTotalChip.setText("+ " + NumberFormat.format(0L));
            mBackground.setDrawable(Resources.getDrawable(R.region.total_bluepanel));
        } else {
            // Losers show a ribbon only when flagged for a penalty; the grey panel replaces the
            // blue one.
            if (score.isScorePlayerPenalty()) {
                mTrophy.setDrawable(Resources.getDrawable(R.region.total_small_penaltyribbon));
                mTrophy.setVisible(true);
            } else {
                mTrophy.setVisible(false);
            }
            mTotalChip.setText("- " + NumberFormat.format(0L));
            mBackground.setDrawable(Resources.getDrawable(R.region.total_newgreypanel));
        }

        // When an event status is given, bankruptcy is judged from its event chips instead of the
        // player's chips; zero or less shows the overlay.
        if (playerStatus == null) {
            if (player.getPlayerChip() <= 0.0) {
                mBankrupt.setVisible(true);
            } else {
                mBankrupt.setVisible(false);
            }
        } else {
            if (playerStatus.getEventChip() <= 0.0) {
                mBankrupt.setVisible(true);
            } else {
                mBankrupt.setVisible(false);
            }
        }

        // A null or empty thumbnail falls back to the default avatar.
        if (player.getPlayerThumbnail() == null || "".equals(player.getPlayerThumbnail())) {
            mLastThumbnail = null;
            mThumbnail.setDrawable(mDefaultThumbnail);
        } else {
            // Loads only when the URL differs from mLastThumbnail and contains "http"; any other
            // string leaves the current drawable as it is.
            if (player.getPlayerThumbnail() != null && !player.getPlayerThumbnail().equals(mLastThumbnail)
                    && player.getPlayerThumbnail().contains(("http"))) {
                // Download again when the cached copy is older than one week
                if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(player
                        .getPlayerThumbnail()) > (1000L * 60 * 60 * 24 * 7)) {
                    // One week is 604,800,000 ms. Until the download finishes, the default avatar
                    // is shown and the image is packed to that size.
                    mThumbnail.setDrawable(mDefaultThumbnail);
                    mThumbnail.pack();
                    // Download path: the callback scales the pixmap to the avatar's size, wraps it
                    // in a new Texture, disposes the scaled pixmap, and stores the raw bytes under
                    // the URL so the cache branch can use them later.
                    PixmapUtil.getPixmapFromURL(player.getPlayerThumbnail(),
                            new PixmapUtil.Listener() {
                                @Override
                                public void onComplete(String url, Pixmap pixmap, ByteArray buffer) {
                                    if (pixmap != null) {
                                        Pixmap pixmap1 = TextureUtil.resize(pixmap,
                                                new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));

                                        mThumbnail.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap1)));
                                        pixmap1.dispose();

                                        BigTwoGame.getInstance().setCache(url, buffer.toArray());
                                    } else {
                                        mThumbnail.setDrawable(mDefaultThumbnail);
                                    }
                                }
                            });
                } else {
                    // Cache path: decoding and texture creation are posted to the libGDX render
                    // thread, where Texture construction needs the GL context.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            byte[] rawImageBytes = BigTwoGame.getInstance().getCache(player.getPlayerThumbnail());
                            if (rawImageBytes != null) {
                                Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                                // A null result from decoding or resizing falls back to the
                                // default avatar.
                                pixmap = TextureUtil.resize(pixmap, new Vector2(mThumbnail.getWidth(), mThumbnail.getHeight()));
                                if (pixmap != null) {
                                    mThumbnail.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                                    pixmap.dispose();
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
    }

    /**
     * Inner (non-static) class: one label and right-aligned value line, with an optional icon
     * placed after the label.
     */
    public class Row extends PanelLayout {

        private ImageLabel mLabel = null;
        private ImageLabel mValue = null;
        private Image mIcon = null;

        public Row(String label) {
            // A 1×40 invisible image is packed first so the row takes a 40px height before the
            // label and value are added.
            Image empty = new Image();
            empty.setHeight(R.getPixel(40));
            empty.setWidth(1);
            addActor(empty);
            pack();

            mLabel = new ImageLabel(label, 24);
            addActor(mLabel);

            mValue = new ImageLabel("0", 24);
            mValue.setAlignment(Align.right);
            // The value is right-aligned at x 230; "10" is placeholder text that update replaces.
            mValue.setPosition(R.getPixel(230), 0);
            mValue.pack();
            mValue.setText("10");
            addActor(mValue);
        }

        /**
         * Skips setText when the text is unchanged.
         */
        public void setLabel(String label) {
            if (!label.equals(mLabel.getText())) {
                mLabel.setText(label);
            }
        }

        /**
         * The first call creates the icon right after the label's current width, and later calls
         * only make it visible again. A non-null label adds a new text actor to the right of the
         * icon on every call.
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
                ImageLabel text = new ImageLabel(label, 24);
                text.pack();
                text.setPosition(mIcon.getX() + mIcon.getWidth(), 0);
                addActor(text);
            }
        }

        /**
         * Hiding keeps the icon actor, so a later showIcon reuses it and its position.
         */
        public void hideIcon() {
            if (mIcon != null) {
                mIcon.setVisible(false);
            }
        }

        public void update(String value) {
            mValue.setText(value);
        }

    }

}
