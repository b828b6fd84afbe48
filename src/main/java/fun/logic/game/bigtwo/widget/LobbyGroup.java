/*
 * Builds a vertically scrolling picker of six lobby buttons, placed on alternating sides over
 * overlapping league background strips, with a description and a bet label under each button. The
 * constructor lays everything out once from the config's lobby list and reads entries 0 to 5, so
 * that list needs at least six. update(Player) then restyles each button as locked or unlocked and
 * sets the "new" badges. One shared click listener maps the clicked button back to its index and
 * reports a selection or a requirement, based on the lock flags written by the last update. Before
 * the first update every flag is false, so every click reports a selection.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.ArrayList;

public class LobbyGroup extends PanelLayout {

    private Listener mListener = null;
    /**
     * Index i in every array here matches mData.get(i). Only the first five strips are ever added
     * to the layout.
     */
    private Image[] mPath = new Image[6];
    private Button[] mLobby = new Button[6];
    private Image[] mNew = new Image[6];
    private ImageLabel[] mLobbyDescription = new ImageLabel[6];
    private ArrayList<GameConfig.Lobby> mData = null;
    /**
     * Written by update and read by the click listener, which decides between selection and
     * requirement from it.
     */
    private boolean[] mLocked = new boolean[6];
    private ScrollPane mScrollPane = null;

    public LobbyGroup(GameConfig gameConfig, Listener listener) {
        mListener = listener;
        mData = gameConfig.getGameLobby();
        PanelLayout path = new PanelLayout();
        float offsetY = R.getPixel(60);

        // The listener scans all six buttons and compares each to the event target with equals. It
        // does nothing while mListener is null.
        ClickListener lobbyListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mListener != null) {
                    for (int i = 0; i < mLobby.length; i ++) {
                        if (mLobby[i].equals(event.getTarget())) {
                            if (!mLocked[i]) {
                                mListener.onLobbySelected(mData.get(i));
                            } else {
                                mListener.onShowRequirement(mData.get(i));
                            }
                        }
                    }
                }
            }
        };

        mNew[0] = new Image(Resources.getDrawable(R.region.lobby_new));
        mNew[1] = new Image(Resources.getDrawable(R.region.lobby_new));
        mNew[2] = new Image(Resources.getDrawable(R.region.lobby_new));
        mNew[3] = new Image(Resources.getDrawable(R.region.lobby_new));
        mNew[4] = new Image(Resources.getDrawable(R.region.lobby_new));
        mNew[5] = new Image(Resources.getDrawable(R.region.lobby_new));

        mLobby[0] = new Button(Resources.getDrawable(R.region.lobby01), Resources.getDrawable(R.region.lobby01));
        mLobby[1] = new Button(Resources.getDrawable(R.region.lobby02), Resources.getDrawable(R.region.lobby02));
        mLobby[2] = new Button(Resources.getDrawable(R.region.lobby03), Resources.getDrawable(R.region.lobby03));
        mLobby[3] = new Button(Resources.getDrawable(R.region.lobby04), Resources.getDrawable(R.region.lobby04));
        mLobby[4] = new Button(Resources.getDrawable(R.region.lobby05), Resources.getDrawable(R.region.lobby05));
        mLobby[5] = new Button(Resources.getDrawable(R.region.lobby06), Resources.getDrawable(R.region.lobby06));

        mPath[0] = new Image(Resources.getDrawable(R.region.league_bronze_bg));
        mPath[0].setY(offsetY);

        mPath[1] = new Image(Resources.getDrawable(R.region.league_transparent_bg));
        // Each strip is raised by its height minus R.getPixel(103), so neighbouring strips
        // overlap. With strip height H and overlap P, strip k sits at offsetY + k(H − P).
        mPath[1].setY(offsetY + mPath[1].getHeight() - R.getPixel(103));

        mPath[2] = new Image(Resources.getDrawable(R.region.league_silver_bg));
        mPath[2].setY(offsetY + (mPath[2].getHeight() - R.getPixel(103)) * 2);

        mPath[3] = new Image(Resources.getDrawable(R.region.league_transparent_bg));
        // Strips 3 to 5 use the height of strip 2 as their step, so their spacing matches only
        // while the strips share one height.
        mPath[3].setY(offsetY + (mPath[2].getHeight() - R.getPixel(103)) * 3);

        mPath[4] = new Image(Resources.getDrawable(R.region.league_gold_bg));
        mPath[4].setY(offsetY + (mPath[2].getHeight() - R.getPixel(103)) * 4);

        mPath[5] = new Image(Resources.getDrawable(R.region.league_transparent_bg));
        mPath[5].setY(offsetY + (mPath[2].getHeight() - R.getPixel(103)) * 5);

        // The result is negative, a third of a button's width. If a button is 300 wide it is −100,
        // so odd-index lobbies start left of zero until the shift after the loop adds 100 back.
        int alignToMiddle = (int)(-mLobby[5].getWidth()/3f);
        mLobby[5].setX(alignToMiddle);
        // Even-index lobbies sit at the right edge of strip 0, pulled in by two thirds of a
        // button's width.
        mLobby[4].setX(mPath[0].getX() + mPath[0].getWidth() - (int)(mLobby[1].getWidth()/1.5));
        mLobby[3].setX(alignToMiddle);
        mLobby[2].setX(mPath[0].getX() + mPath[0].getWidth() - (int)(mLobby[1].getWidth()/1.5));
        mLobby[1].setX(alignToMiddle);
        mLobby[0].setX(mPath[0].getX() + mPath[0].getWidth() - (int)(mLobby[1].getWidth()/1.5));

        for (int i = 0; i < mPath.length; i ++) {
            if (i % 2 == 0) {
                // Even-index buttons drop 25 pixels below their strip and odd-index buttons drop
                // 20.
                mLobby[i].setY(mPath[i].getY() - R.getPixel(25));
            } else {
                mLobby[i].setY(mPath[i].getY() - R.getPixel(20));
            }

            // The sixth strip is skipped, but the sixth button is still placed at its y.
            if (i < 5) {
                path.addActor(mPath[i]);
            }
            path.addActor(mLobby[i]);

            // If the resource lookup returns an empty string, the raw description value is shown
            // as it is.
            String lobbyDesc = Resources.getString(mData.get(i).getLobbyDescription());
            if ("".equals(lobbyDesc)) {
                lobbyDesc = mData.get(i).getLobbyDescription();
            }
            // The badge lines up with the button's right edge on even rows and its left edge on
            // odd rows, at the button's bottom y.
            float startX = mLobby[i].getX() + mLobby[i].getWidth() - mNew[i].getWidth();
            if (i % 2 != 0) {
                startX = mLobby[i].getX();
            }
            // The badge takes no touches, so taps on it reach the button underneath.
            mNew[i].setTouchable(Touchable.disabled);
            mNew[i].setPosition(startX, mLobby[i].getY());
            path.addActor(mNew[i]);
            mLobbyDescription[i] = new ImageLabel(lobbyDesc, 26, 0xFFFF3939, true, false);
            ImageLabel[] mLobbyBets = new ImageLabel[6];
            // The bet is cast to int and truncated, so a bet of 2500.7 shows as 2500. The label is
            // kept only as a child of the path layout.
            mLobbyBets[i] = new ImageLabel(Resources.getString(R.strings.label_bets) + " " + (int)mData.get(i).getLobbyBet(), 18, 0xFFFFFFFF, true, false);
            // Descriptions follow the badge's side rule and sit 10 pixels below the button.
            float startDescX = mLobby[i].getX() + mLobby[i].getWidth() - mLobbyDescription[i].getWidth();
            if (i % 2 != 0) {
                startDescX = mLobby[i].getX();
                mLobbyDescription[i].setPosition(startDescX, mLobby[i].getY() - mLobbyDescription[i].getHeight() - R.getPixel(10));
            } else {
                mLobbyDescription[i].setPosition(startDescX, mLobby[i].getY() - mLobbyDescription[i].getHeight() - R.getPixel(10));
            }
            path.addActor(mLobbyDescription[i]);
            if (i % 2 != 0) {
                mLobbyBets[i].setPosition(startDescX, mLobbyDescription[i].getY() - mLobbyBets[i].getHeight());
            } else {
                // On even rows the bet label is right-aligned under the description. On odd rows
                // it shares the description's left x.
                mLobbyBets[i].setPosition(mLobbyDescription[i].getX() + mLobbyDescription[i].getWidth() - mLobbyBets[i].getWidth(), mLobbyDescription[i].getY() - mLobbyBets[i].getHeight());
            }
            path.addActor(mLobbyBets[i]);

            mLobby[i].addListener(lobbyListener);

        }

        // Shift everything right so the lobbies placed at a negative x fall inside the content
        for (Actor actor : path.getChildren()) {
            actor.setX(actor.getX() - alignToMiddle);
        }
        // Packing after the shift sizes the layout to cover all children, including the lobbies
        // that started at negative x.
        path.pack();
        mScrollPane = new ScrollPane(path);
        // Scrolling is vertical only, through a 520-pixel-high viewport as wide as the content.
        mScrollPane.setScrollingDisabled(true, false);
        mScrollPane.setSize(path.getWidth(), R.getPixel(520));
        this.addActor(mScrollPane);
        pack();
    }

    public void update(Player player) {

        // When fewer than three lobbies are unlocked, the pane scrolls to y 500 after 1.5 seconds.
        // clearActions cancels a scroll still pending from an earlier update, and the action
        // returns true so it runs for one frame only.
        if (player.getPlayerUnlockedLobby().size() < 3) {
            mScrollPane.clearActions();
            mScrollPane.addAction(FunActions.sequence(
                    FunActions.delay(1.5f),
                    new Action() {
                @Override
                public boolean act(float delta) {
                    mScrollPane.setScrollY(R.getPixel(500));
                    return true;
                }
            }));
        }

        for (int i = 0; i < mPath.length; i++) {
            GameConfig.Lobby lobby = mData.get(i);
            // The badge is hidden first, so it appears again only for lobbies that are unlocked
            // and not yet played.
            mNew[i].setVisible(false);
            if (player.getPlayerUnlockedLobby().contains(lobby.getLobbyID())) {
                mLocked[i] = false;
                mLobbyDescription[i].setColor(0xFFFF3939);
                // The button's style drawables are swapped in place. The lock state is taken from
                // the player's unlocked IDs at each update.
                mLobby[i].getStyle().up = getLobbyDrawable(i, false, false);
                mLobby[i].getStyle().down = getLobbyDrawable(i, false, true);

                if (!player.getPlayerPlayedLobby().contains(lobby.getLobbyID())){
                    mNew[i].setVisible(true);
                }

            } else {
                mLocked[i] = true;
                // Locked lobbies have black descriptions, and unlocked ones return to the red used
                // at construction.
                mLobbyDescription[i].setColor(Color.BLACK.toIntBits());
                mLobby[i].getStyle().up = getLobbyDrawable(i, true, false);
                mLobby[i].getStyle().down = getLobbyDrawable(i, true, true);
            }
        }
    }

    /**
     * lobbyId is the array index, not the config's lobby ID. Locked art is shared in pairs:
     * indexes 0 and 1 use bronze, 2 and 3 silver, 4 and 5 gold. Any index outside 0 to 5 falls
     * through to the bronze lock.
     */
    private Drawable getLobbyDrawable(int lobbyId, boolean isLocked, boolean isDown) {
        if (isLocked) {
            switch (lobbyId) {
                case 0:
                case 1:
                    return isDown ? Resources.getDrawable(R.region.league_bronze_lock_down) : Resources.getDrawable(R.region.league_bronze_lock);

                case 2:
                case 3:
                    return isDown ? Resources.getDrawable(R.region.league_silver_lock_down) : Resources.getDrawable(R.region.league_silver_lock);

                case 4:
                case 5:
                    return isDown ? Resources.getDrawable(R.region.league_gold_lock_down) : Resources.getDrawable(R.region.league_gold_lock);

            }
        } else {
            switch (lobbyId) {
                case 0:
                    return isDown ? Resources.getDrawable(R.region.lobby01_down) : Resources.getDrawable(R.region.lobby01);

                case 1:
                    return isDown ? Resources.getDrawable(R.region.lobby02_down) : Resources.getDrawable(R.region.lobby02);

                case 2:
                    return isDown ? Resources.getDrawable(R.region.lobby03_down) : Resources.getDrawable(R.region.lobby03);

                case 3:
                    return isDown ? Resources.getDrawable(R.region.lobby04_down) : Resources.getDrawable(R.region.lobby04);

                case 4:
                    return isDown ? Resources.getDrawable(R.region.lobby05_down) : Resources.getDrawable(R.region.lobby05);

                case 5:
                    return isDown ? Resources.getDrawable(R.region.lobby06_down) : Resources.getDrawable(R.region.lobby06);

            }
        }
        return Resources.getDrawable(R.region.league_bronze_lock);
    }

    /**
     * Callbacks for lobby clicks. This class calls onLobbySelected and onShowRequirement, and it
     * never calls onBailout.
     */
    public interface Listener {
        void onLobbySelected(GameConfig.Lobby lobby);

        void onShowRequirement(GameConfig.Lobby lobby);

        void onBailout(GameConfig.Lobby lobby);
    }

}
