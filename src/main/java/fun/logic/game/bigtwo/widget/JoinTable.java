/*
 * Builds and runs a match-setup popup for a Big Two lobby. It has a darkening backdrop, a
 * background panel, a title bar with a close button, a start button showing the energy cost, a bot
 * switch, a multiplier row and a change-card row. Each animated block is stored in two maps, one
 * with its on-screen position and one with its off-screen position. The constructor parks every
 * block off screen, show() slides them in with staggered delays, and hide() slides them back out.
 * show() loads a lobby and an optional earlier MatchPreference into mPreference, and the row
 * callbacks and setChangeCard then edit that object in place. Before a paid choice is accepted,
 * the multiplier cost plus the change-card cost is checked against the player's gems.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.MaskPanel;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ProgressBar;
import fun.logic.common.libgdx.widget.ToggleButton;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.MatchPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Popup built on Dialog. mPositionShow doubles as the monitor that the constructor, show() and
 * hide() synchronize on.
 */
public class JoinTable extends Dialog {
    /**
     * Duration passed to every dim fade and every slide in show() and hide().
     */
    private final float mAnimationSpeed = 0.5f;
    /**
     * Target position each animated actor slides to in show(). It has the same keys as
     * mPositionHide. Iteration follows HashMap order, not insertion order, and that order decides
     * which actor gets which stagger delay.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    /**
     * Off-screen parking spots: dialog, start and robot below the screen, the title bar above it,
     * and both rows past the left edge.
     */
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();
    private MultiplierRow mMultiplier = null;
    /**
     * Preference being edited, null until the first show(). The robot switch handler,
     * hasSufficientDiamond and setChangeCard dereference it without a null check, so they expect
     * show() to have run first.
     */
    private MatchPreference mPreference = null;
    private Listener mListener = null;
    private Image mDim = null;
    private ImageLabel mEnergyVal = null;
    private ToggleButton mRobotSwitch = null;
    /**
     * change1 to change3 are assigned by the ChangeCardRow constructor as a side effect, so they
     * stay null until changeCardRow is created below.
     */
    private ChangeCardButton change1 = null;
    private ChangeCardButton change2 = null;
    private ChangeCardButton change3 = null;
    private ChangeCardRow changeCardRow = null;

    public JoinTable(final Listener listener) {
        synchronized (mPositionShow) {
            setName(JoinTable.class.getSimpleName());
            mDim = new Image(Resources.getTexture(R.texture.dim));
            // Starts fully transparent and invisible so that show() can fade it in from nothing
            // and hide() can fade it back out.
            mDim.getColor().a = 0.0f;
            mDim.setVisible(false);
            // Centred on the screen using the texture's own size.
            mDim.setPosition((Game.getWidth() - mDim.getWidth()) / 2, (Game.getHeight() - mDim.getHeight()) / 2);
            addActor(mDim);

            mListener = listener;

            final Image dialog = new Image(Resources.getTexture(R.texture.jointable_background));
            // Fixed design size; its centred position below is the reference for every other
            // block's layout.
            dialog.setSize(R.getPixel(1004), R.getPixel(660));
            dialog.setPosition(
                    (Game.getWidth() - dialog.getWidth()) / 2,
                    (Game.getHeight() - dialog.getHeight()) / 2);
            addActor(dialog);
            mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
            // Hidden y is minus the offset minus the panel height, so even the panel's top edge
            // ends up below y = 0.
            mPositionHide.put(dialog, new Vector2(
                    dialog.getX(), -R.getPixel(200) - dialog.getHeight()));

            final PanelLayout dialogTitleBar = new PanelLayout();
            // Children of the title bar are laid out relative to this origin, so giving the title
            // strip y = dialog height minus its own height puts it flush with the panel's top
            // edge.
            dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

            final Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
            dialogTitle.setWidth(dialog.getWidth());
            dialogTitle.setPosition(0, dialog.getHeight() - dialogTitle.getHeight());
            dialogTitleBar.addActor(dialogTitle);

            final ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_start_match), 32);
            dialogTitleLabel.pack();
            // Centres the title text inside the strip on both axes, using its packed size.
            dialogTitleLabel.setPosition(
                    dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2,
                    dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2);
            dialogTitleBar.addActor(dialogTitleLabel);

            final Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
            // Right-aligns the close button with the end of the title strip, on the strip's bottom
            // edge.
            closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
            closeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    // Goes through the overridden hide(), so the slide-out animation plays before
                    // Dialog.hide().
                    JoinTable.this.hide();
                }
            });
            dialogTitleBar.addActor(closeBtn);

            addActor(dialogTitleBar);
            mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
            // Parked above the top of the screen, so the title bar drops down while the panel
            // rises from below.
            mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(400)));

            final PanelLayout start = new PanelLayout();
            final Button startBtn = new Button(Resources.getDrawable(R.region.join_button), Resources.getDrawable(R.region.join_button_dim));
            startBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    if (mListener != null)
                        mListener.onStart(mPreference);
                }
            });
            start.addActor(startBtn);
            start.pack();
            // Anchors the start block to the panel's bottom-right corner, with a 40 margin on the
            // right and 20 from the bottom.
            start.setPosition(
                    dialog.getX() + dialog.getWidth() - start.getWidth() - R.getPixel(40), dialog.getY() + R.getPixel(20));

            final MaskPanel startEffect = new MaskPanel();
            final Image image = new Image(Resources.getDrawable(R.region.shine));
            // Endless shine loop: the image appears, jumps to the left of the origin, sweeps right
            // over 0.7, hides, waits 1, then repeats.
            image.addAction(FunActions.forever(
                    FunActions.sequence(
                            FunActions.show(),
                            FunActions.moveTo(-image.getWidth(), -50),
                            FunActions.moveTo(image.getWidth(), 0, 0.7f),
                            FunActions.hide(),
                            FunActions.delay(1f)
                    )
            ));
            startEffect.addActor(image);
            startEffect.setMask(R.getPixel(new float[]{
                    3, 4, 3, 81, 263, 81,
                    3, 4, 263, 81, 263, 4
            }));
            start.addActor(startEffect);

            // Placeholder text; show() replaces it with "-" followed by the configured match
            // energy cost.
            mEnergyVal = new ImageLabel("-2", 36, true);
            mEnergyVal.setPosition(
                    startBtn.getX() + R.getPixel(20),
                    startBtn.getY() + (startBtn.getHeight() - mEnergyVal.getHeight()) / 2);
            // Touch is disabled on the overlaid label so that taps fall through to startBtn
            // beneath it. The battery icon and start label below do the same.
            mEnergyVal.setTouchable(Touchable.disabled);
            start.addActor(mEnergyVal);

            final Image energy = new Image(Resources.getDrawable(R.region.join_battery));
            energy.setPosition(
                    mEnergyVal.getX() + mEnergyVal.getWidth() + R.getPixel(5),
                    startBtn.getY() + (startBtn.getHeight() - energy.getHeight()) / 2);
            energy.setTouchable(Touchable.disabled);
            start.addActor(energy);

            final ImageLabel startLabel = new ImageLabel(Resources.getString(R.strings.label_start), 32, true);
            // Centres the label in the space between the battery icon's right edge and the
            // button's right edge. For example, with a button width of 260, the icon ending at 80
            // and a label width of 100: x = 80 + (260 - 80 - 100) / 2 = 120.
            startLabel.setPosition(
                    energy.getX() + energy.getWidth() + (startBtn.getWidth() - (energy.getX() + energy.getWidth()) - startLabel.getWidth()) / 2,
                    startBtn.getY() + (startBtn.getHeight() - startLabel.getHeight()) / 2
            );
            startLabel.setTouchable(Touchable.disabled);
            start.addActor(startLabel);

            mPositionShow.put(start, new Vector2(start.getX(), start.getY()));
            // Parked at a fixed depth below the screen, regardless of the block's own height.
            mPositionHide.put(start, new Vector2(start.getX(), -R.getPixel(400)));

            final PanelLayout robot = new PanelLayout();

            final Image robotBG = new Image(Resources.getDrawable(R.region.join_robot));

            mRobotSwitch = new ToggleButton(
                    Resources.getDrawable(R.region.friendchart_btn_off),
                    Resources.getDrawable(R.region.friendchart_btn_off),
                    Resources.getDrawable(R.region.friendchart_btn_on));
            // Right-aligned inside the robot background with a margin of 10, and vertically
            // centred.
            mRobotSwitch.setPosition(
                    robotBG.getWidth() - mRobotSwitch.getWidth() - R.getPixel(10),
                    (robotBG.getHeight() - mRobotSwitch.getHeight()) / 2
            );
            mRobotSwitch.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mRobotSwitch.isToggle()) {
                        mRobotSwitch.setToggle(false);
                        mEnergyVal.setText("-" + BigTwoGame.getConfig().getGameMatchEnergyCost());
                    } else {
                        mRobotSwitch.setToggle(true);
                        mEnergyVal.setText("-" + BigTwoGame.getConfig().getGameMatchEnergyCost());
                    }
                    // After flipping the switch, copies its new state into the preference, so the
                    // bot choice always follows what the switch shows.
                    mPreference.setPreferenceBot(mRobotSwitch.isToggle());
                }
            });

            final Button robotHelp = new Button(
                    Resources.getDrawable(R.region.jointable_btn_help),
                    Resources.getDrawable(R.region.jointable_btn_help_down)
            );
            // The help button sits just left of the switch, 5 apart.
            robotHelp.setPosition(
                    mRobotSwitch.getX() - robotHelp.getWidth() - R.getPixel(5),
                    (robotBG.getHeight() - robotHelp.getHeight()) / 2
            );
            robotHelp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    Toast.show(getStage(), Resources.getString(R.strings.message_robot));
                }
            });

            robot.addActor(robotBG);
            robot.addActor(mRobotSwitch);
            robot.addActor(robotHelp);
            robot.pack();
            // The robot panel sits immediately left of the start block, 10 apart, sharing its
            // bottom edge.
            robot.setPosition(start.getX() - robot.getWidth() - R.getPixel(10), start.getY());

            mPositionShow.put(robot, new Vector2(robot.getX(), robot.getY()));
            mPositionHide.put(robot, new Vector2(robot.getX(), -R.getPixel(400)));

            // Handles callbacks from MultiplierRow. Each method first checks that the caller is
            // mMultiplier, so events from any other row are ignored.
            final RowListener rowListener = new RowListener() {
                @Override
                public void onHelpClicked(MultiplierRow row) {
                    if (row.equals(mMultiplier))
                        Toast.show(getStage(), Resources.getString(R.strings.message_multiplier_info));
                }

                @Override
                public void onChange(MultiplierRow row, int index) {
                    if (mPreference != null && row.equals(mMultiplier))
                        mPreference.setMultiplier(index);
                }

                @Override
                public boolean hasSufficientDiamond(MultiplierRow row, int index) {
                    int totalDiamond = 0;
                    boolean result;
                    if (row.equals(mMultiplier))
                        totalDiamond = mPreference.getMultiplierCost(index) + mPreference.getChangeCardCost();

                    if (BigTwoGame.getPlayer().getPlayerGems() >= totalDiamond)
                        result = true;
                    else
                        result = false;

                    if (!result)
                        Toast.show(getStage(), Resources.getString(R.strings.message_insufficient_gems));

                    return result;
                }
            };

            // Placed at the top-left of the panel: 30 in from the left and 20 below the title
            // strip.
            mMultiplier = new MultiplierRow(Resources.getDrawable(R.region.join_multiplier_chips), Resources.getString(R.strings.label_multiplier), rowListener);
            mMultiplier.setPosition(
                    dialog.getX() + R.getPixel(30),
                    dialog.getY() + dialog.getHeight() - dialogTitle.getHeight() - mMultiplier.getHeight() - R.getPixel(20)
            );
            mPositionShow.put(mMultiplier, new Vector2(mMultiplier.getX(), mMultiplier.getY()));
            mPositionHide.put(mMultiplier, new Vector2(-R.getPixel(800) - mMultiplier.getWidth(), mMultiplier.getY()));
            addActor(mMultiplier);

            // start and robot are added only now, after mMultiplier, so in draw order they sit
            // above the multiplier row.
            addActor(start);
            addActor(robot);

            // Building this row also creates and assigns change1, change2 and change3.
            changeCardRow = new ChangeCardRow();
            // Placed directly under the multiplier row, left-aligned with it and 15 apart.
            changeCardRow.setPosition(
                    mMultiplier.getX(),
                    mMultiplier.getY() - changeCardRow.getHeight() - R.getPixel(15)
            );
            mPositionShow.put(changeCardRow, new Vector2(changeCardRow.getX(), changeCardRow.getY()));
            mPositionHide.put(changeCardRow, new Vector2(-R.getPixel(800) - changeCardRow.getWidth(), changeCardRow.getY()));
            addActor(changeCardRow);

            synchronized (mPositionShow) {
                // Moves every registered actor to its hidden spot, so the first show() slides
                // everything in from off screen.
                for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
                    entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    /**
     * Prepares the preference, locks the rows the lobby does not offer, restores the saved
     * choices, then animates the dim and each block into place. The lobby's cost lists are read
     * here and stored in the rows by reference.
     */
    public void show(@NotNull final GameConfig.Lobby lobby, MatchPreference lastPreference) {
        synchronized (mPositionShow) {
            final ChangeCardButton[] changeCardButtons = new ChangeCardButton[]{change1, change2, change3};

            if (lastPreference != null) {
                // Popup show time
                // Check if enough diamonds to purchase the preferences
                lastPreference.updateLobbyInfo(lobby);
                // Only the multiplier cost is checked here. A saved change card is checked again
                // later through setChangeCard.
                int totalDiamond = lastPreference.getMultiplierCost();
                if (totalDiamond > BigTwoGame.getPlayer().getPlayerGems()) {
                    // The saved preference is dropped for fresh defaults when its multiplier cost,
                    // repriced for this lobby, exceeds the player's gems. For example, a cost of
                    // 50 against 40 gems resets it.
                    lastPreference = new MatchPreference(BigTwoGame.getPlayer().getPlayerID(), lobby);
                }
            } else
                // First show time
                lastPreference = new MatchPreference(BigTwoGame.getPlayer().getPlayerID(), lobby);

            // Lock pre-define multiplier row if lobby does not have multiplier cost
            // Lock change card if lobby does not have change card cost list.
            if (lobby.getLobbyChangeCardCost().size() > 0) {
                changeCardRow.lock(false);
                for (int i = 0; i < 3; i++) {
                    // Cost i goes to button i + 1, and buttons beyond the list are locked. For
                    // example, a list of two costs prices change1 and change2 and locks change3.
                    // Entries past the third are ignored.
                    if (i < lobby.getLobbyChangeCardCost().size()) {
                        // setCost also unlocks a button that an earlier show() locked.
                        changeCardButtons[i].setCost(lobby.getLobbyChangeCardCost().get(i));
                    } else
                        changeCardButtons[i].lock();
                }
            } else
                changeCardRow.lock(true);


            // The bot switch is restored from the chosen preference so it matches what will be
            // sent on start.
            if (lastPreference.isPreferenceBot()) {
                mRobotSwitch.setToggle(true);
                mEnergyVal.setText("-" + BigTwoGame.getConfig().getGameMatchEnergyCost());
            } else {
                mRobotSwitch.setToggle(false);
                mEnergyVal.setText("-" + BigTwoGame.getConfig().getGameMatchEnergyCost());
            }

            // An empty multiplier cost list covers the row with its lock overlay.
            if (lobby.getLobbyMultiplierCost().size() == 0)
                mMultiplier.lock(true);
            else
                mMultiplier.lock(false);

            // Cancels any fade-out still running from hide(), so the fade-in starts cleanly.
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
            toFront();
            // Must run before setSelectedIndex, because the progress calculation divides by the
            // size of the cost list stored here.
            mMultiplier.setCostIndicator(lobby.getLobbyMultiplierCost(), lobby.getLobbyMultiplierDesc());
            // A minimum of 0 means the reset button always returns to the first level.
            mMultiplier.setSelectedIndex(0, lastPreference.getMultiplier());

            // Stagger: the first actor waits 0.05 and each later one waits 0.05 more. With the six
            // registered blocks, the last one starts at 0.30.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                entry.getKey().clearActions();
                // Clearing first drops any slide-out still in progress, so the slide-in always
                // ends at the show position.
                entry.getKey().addAction(
                        FunActions.delay(delay,
                                FunActions.sequence(FunActions.show(),
                                        FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                                )
                        )
                );
                delay += 0.05f;
            }

            // From here on, the row callbacks and the change-card buttons edit this object.
            mPreference = lastPreference;

            change1.setToggle(false);
            change2.setToggle(false);
            change3.setToggle(false);
            final int savedChangeCard = lastPreference.getChangeCard();
            // Clears all buttons and the stored count, then reapplies the saved count through
            // setChangeCard. This re-runs the gem check with the current multiplier cost. For
            // example, a saved count of 2 calls setChangeCard(change2, 2), and the count stays 0
            // if gems fall short.
            mPreference.setChangeCard(0);
            // The length check keeps the saved count between 1 and 3, so it never indexes past the
            // array.
            if (savedChangeCard > 0 && changeCardButtons.length >= savedChangeCard)
                setChangeCard(changeCardButtons[savedChangeCard - 1], savedChangeCard);

            // Dialog's own show() runs only after every child has been set up.
            super.show();
        }
    }

    /**
     * Fades the dim out and then hides it, and slides every block to its parking spot with the
     * same 0.05 stagger as show(). The show() step in the sequence keeps each block visible while
     * it leaves.
     */
    @Override
    public void hide() {
        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));

            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(
                        FunActions.delay(delay,
                                FunActions.sequence(FunActions.show(),
                                        FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                                )
                        )
                );
                delay += 0.05f;
            }

            super.hide();
        }
    }

    private void setChangeCard(ChangeCardButton actor, int count) {
        // Tapping the selected card deselects it and sets the count to 0, with no gem check, since
        // that can only lower the cost.
        if (actor.isToggle()) {
            mPreference.setChangeCard(0);
            actor.setToggle(false);
        } else {
            boolean result;

            // The check counts the multiplier cost plus the cost of this count. For example, 20 +
            // 10 = 30 against 25 gems shows a toast and leaves the selection unchanged.
            int totalDiamond = mPreference.getMultiplierCost() + mPreference.getChangeCardCost(count);
            if (BigTwoGame.getPlayer().getPlayerGems() >= totalDiamond)
                result = true;
            else
                result = false;

            if (!result)
                Toast.show(getStage(), Resources.getString(R.strings.message_insufficient_gems));
            else {
                // Works like radio buttons: every card is cleared before the chosen one is marked,
                // so at most one stays toggled.
                change1.setToggle(false);
                change2.setToggle(false);
                change3.setToggle(false);
                actor.setToggle(true);
                mPreference.setChangeCard(count);
            }
        }
    }

    /**
     * Receives the dialog's current preference when the start button is tapped.
     */
    public interface Listener {
        void onStart(MatchPreference preference);
    }

    /**
     * Callbacks from a MultiplierRow to the dialog. hasSufficientDiamond acts as a veto on
     * increase(), and onChange reports each index update.
     */
    private interface RowListener {
        void onHelpClicked(MultiplierRow row);

        boolean hasSufficientDiamond(MultiplierRow row, int index);

        void onChange(MultiplierRow row, int index);
    }

    /**
     * A stepped selector over mCost indices. A plus button moves up one level when the listener
     * approves, a reset button returns to mMin, and the progress bar shows the index as a
     * percentage of the last index.
     */
    private class MultiplierRow extends PanelLayout {
        private Image mBackground = null;
        private Image mIcon = null;
        private Image mGems = null;
        private Button mHelp = null;
        private Button mIncrease = null;
        private Button mReset = null;
        private ProgressBar mProgress = null;
        private ImageLabel mTitle = null;
        private ImageLabel mPrice = null;
        private RowListener mListener = null;
        /**
         * The entry at mSelectedIndex + 1 is shown as the price of the next step. The list is
         * replaced by reference in setCostIndicator.
         */
        private ArrayList<Integer> mCost = new ArrayList<>();
        private int mSelectedIndex = 0;
        private ArrayList<String> mIndicator = new ArrayList<>();
        /**
         * Indicator labels added for the current indicator list, kept so the next setCostIndicator
         * can remove them.
         */
        private ArrayList<ImageLabel> mPriceLabel = new ArrayList<>();
        /**
         * Floor used by reset(), set through setSelectedIndex.
         */
        private int mMin = 0;
        private Image mLockIcon = null;
        private Image mLock = null;
        private ImageLabel mLockMessage = null;
        private ImageLabel reset = null;
        private ImageLabel label;

        private MultiplierRow(@NotNull Drawable icon, @NotNull String title, @NotNull RowListener listener) {

            final Image border = new Image(Resources.getDrawable(R.region.join_multiplier_border));
            border.getColor().a = 0.5f;

            mListener = listener;

            mBackground = new Image(Resources.getNinePatch(R.region.join_blackpanel));

            mIcon = new Image(icon);
            mIcon.setPosition(R.getPixel(20), R.getPixel(15));

            mGems = new Image(Resources.getDrawable(R.region.join_gems));

            mProgress = new ProgressBar(
                    Resources.getNinePatch(R.region.join_loadingbase),
                    Resources.getNinePatch(R.region.join_loadingbar),
                    Resources.getDrawable(R.region.join_loadingnob));

            mProgress.setWidth(R.getPixel(360));
            // The bar starts 50 right of the icon and is raised 60 above it. The plus and reset
            // buttons are placed relative to its right end.
            mProgress.setPosition(mIcon.getX() + mIcon.getWidth() + R.getPixel(50), mIcon.getY() + R.getPixel(60));

            mIncrease = new Button(Resources.getDrawable(R.region.join_btn_plus), Resources.getDrawable(R.region.join_dimbtn_plus));
            mIncrease.setPosition(mProgress.getX() + mProgress.getWidth() + R.getPixel(50), mIcon.getY());
            mIncrease.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    increase();
                }
            });

            mReset = new Button(Resources.getDrawable(R.region.join_btn_reset), Resources.getDrawable(R.region.join_dimbtn_reset));
            mReset.setPosition(mIncrease.getX() + mIncrease.getWidth(), mIcon.getY());
            mReset.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    reset();
                }
            });

            reset = new ImageLabel("", 24);
            reset.setAlignment(Align.center);
            reset.setTouchable(Touchable.disabled);
            reset.setPosition(mReset.getX() + (mReset.getWidth() - reset.getWidth()) / 2, mReset.getY() + R.getPixel(25));
            reset.setText(Resources.getString("RESET"));

            mPrice = new ImageLabel("+99", 24);
            mPrice.setTouchable(Touchable.disabled);
            mPrice.setAlignment(Align.center);
            mPrice.setPosition(mIncrease.getX() + (mIncrease.getWidth() - mPrice.getWidth()) / 2, mIncrease.getY() + R.getPixel(25));
            mPrice.setText(Resources.getString("+99"));
            // This text is replaced by updatePrice; the pack call sizes the label so the gem icon
            // can sit after it.
            mPrice.pack();

            mGems.setPosition(mPrice.getX() + mPrice.getWidth() + R.getPixel(20), mPrice.getY() + (mPrice.getHeight() - mGems.getHeight()) / 2);
            mGems.setTouchable(Touchable.disabled);

            mTitle = new ImageLabel(title, 24);
            mTitle.setPosition(mProgress.getX(), mProgress.getY() + mProgress.getHeight() + R.getPixel(20));
            mTitle.pack();

            label = new ImageLabel(Resources.getString(R.strings.label_multiplier_short), 32, 0xFF000000, true, false);
            // Positioned from the border's top edge; the border sits at the row origin.
            label.setPosition(R.getPixel(20), border.getY() + border.getHeight() - label.getHeight() - R.getPixel(15));

            mHelp = new Button(
                    Resources.getDrawable(R.region.jointable_btn_help),
                    Resources.getDrawable(R.region.jointable_btn_help_down)
            );
            mHelp.setPosition(
                    label.getX() + label.getWidth() + R.getPixel(10),
                    label.getY() + (label.getHeight() - mHelp.getHeight()) / 2
            );
            mHelp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    if (mListener != null)
                        mListener.onHelpClicked(MultiplierRow.this);
                }
            });

            // Add order is draw order. The lock overlays added below come last, so they cover the
            // row's controls.
            addActor(label);
            addActor(border);
            addActor(mBackground);
            addActor(mIcon);
            addActor(mIncrease);
            addActor(mReset);
            addActor(mHelp);
            addActor(mProgress);
            addActor(reset);
            addActor(mPrice);
            addActor(mGems);

            // The background spans from the icon's left edge to the reset button's right edge.
            mBackground.setWidth(mReset.getX() + mReset.getWidth() - mIcon.getX());
            mBackground.setPosition(mIcon.getX(), mIcon.getY());

            mLock = new Image(Resources.getDrawable(R.region.join_multiplier_lock));
            addActor(mLock);
            mLock.setVisible(false);

            mLockIcon = new Image(Resources.getDrawable(R.region.join_lock));
            mLockIcon.setPosition((border.getWidth() - mLockIcon.getWidth()) / 2, (border.getHeight() - mLockIcon.getHeight()) / 2);
            addActor(mLockIcon);
            mLockIcon.setVisible(false);

            mLockMessage = new ImageLabel(Resources.getString(R.strings.message_unlock_multiplier), 24);
            mLockMessage.setPosition((border.getWidth() - mLockMessage.getWidth()) / 2, mLockIcon.getY() - mLockMessage.getHeight() - R.getPixel(5));
            addActor(mLockMessage);
            mLockMessage.setVisible(false);

            // Sizes the row to its children so that the dialog can lay it out with getWidth and
            // getHeight.
            pack();
        }

        /**
         * Switches between two exclusive sets of visible actors: the lock overlay and its message,
         * or the row's normal controls.
         */
        public void lock(boolean lock) {
            if (lock) {
                mLock.setVisible(true);
                mLockIcon.setVisible(true);
                mLockMessage.setVisible(true);

                label.setVisible(false);
                mBackground.setVisible(false);
                mIcon.setVisible(false);
                mIncrease.setVisible(false);
                mReset.setVisible(false);
                mHelp.setVisible(false);
                mGems.setVisible(false);
                mProgress.setVisible(false);
                reset.setVisible(false);
                mPrice.setVisible(false);
            } else {
                mLock.setVisible(false);
                mLockIcon.setVisible(false);
                mLockMessage.setVisible(false);

                label.setVisible(true);
                mBackground.setVisible(true);
                mIcon.setVisible(true);
                mIncrease.setVisible(true);
                mReset.setVisible(true);
                mHelp.setVisible(true);
                mGems.setVisible(true);
                mProgress.setVisible(true);
                reset.setVisible(true);
                mPrice.setVisible(true);
            }
        }

        public void setSelectedIndex(int min, int selectedIndex) {
            mMin = min;
            mSelectedIndex = selectedIndex;
            // progress = index / (size - 1) * 100, truncated. For example, 4 costs at index 2 give
            // 66.67, which becomes 66. A single-entry list gives 0/0 = NaN, which the int cast
            // turns into 0.
            float progress = (float) mSelectedIndex / (mCost.size() - 1) * 100;
            mProgress.setProgress((int) progress);
            updatePrice();
        }

        public void setCostIndicator(@NotNull ArrayList<Integer> cost, @NotNull ArrayList<String> indicator) {
            mCost = cost;
            // Both lists are stored by reference, then the indicator labels are rebuilt and the
            // price is refreshed.
            mIndicator = indicator;
            updateIndicator();
            updatePrice();
        }

        private void updateIndicator() {
            for (ImageLabel label : mPriceLabel)
                label.remove();
            mPriceLabel.clear();

            int offset = (int) mProgress.getX();
            // Needs at least two indicators, because the step is an int division by size - 1. For
            // example, a width of 360 with 4 labels gives a step of 120, centring the labels at
            // bar x, x + 120, x + 240 and x + 360.
            int increment = (int) mProgress.getWidth() / (mIndicator.size() - 1);
            for (String s : mIndicator) {
                ImageLabel label = new ImageLabel(s, 24);
                label.pack();
                // Subtracting half the label width centres each label on its tick.
                label.setPosition(offset - label.getWidth() / 2, mIcon.getY() + R.getPixel(10));
                addActor(label);
                mPriceLabel.add(label);
                offset += increment;
            }
        }

        public void reset() {
            // Returns to mMin without asking the listener, since going down never adds cost.
            // updatePrice still reports the change.
            mSelectedIndex = mMin;
            float progress = (float) mSelectedIndex / (mCost.size() - 1) * 100;
            mProgress.setProgress((int) progress);
            updatePrice();
        }

        public void increase() {
            int newIndex = mSelectedIndex;
            ++newIndex;
            // The index is clamped to the last entry. For example, with 4 costs at index 3,
            // newIndex 4 becomes 3, so the listener is asked again and the price is refreshed
            // without moving.
            if (newIndex >= mCost.size())
                newIndex = mCost.size() - 1;

            // With no listener, the index never moves.
            if (mListener != null && mListener.hasSufficientDiamond(this, newIndex)) {
                mSelectedIndex = newIndex;
                float progress = (float) mSelectedIndex / (mCost.size() - 1) * 100;
                mProgress.setProgress((int) progress);
                updatePrice();
            }
        }

        private void updatePrice() {
            // Shows the cost of the next level. A positive next cost displays "x N" with the gem
            // icon. A next cost that is not positive displays the free text, and the last index
            // displays the max text. For example, costs [0, 0, 10, 20] at index 1 show "x 10".
            if (mSelectedIndex < mCost.size() - 1 && mCost.get(mSelectedIndex + 1) > 0) {
                mPrice.setText("x " + String.valueOf(mCost.get(mSelectedIndex + 1)));
                mGems.setVisible(true);
            } else {
                if (mSelectedIndex < mCost.size() - 1)
                    mPrice.setText(Resources.getString("FREE"));
                else
                    mPrice.setText(Resources.getString("MAX"));
                mGems.setVisible(false);
            }

            // Every index change runs through here, so the dialog's onChange keeps the
            // preference's multiplier in step with the row.
            if (mListener != null)
                mListener.onChange(this, mSelectedIndex);
        }
    }

    /**
     * Header, help button and three change-card buttons. Building it assigns the dialog's change1
     * to change3 fields.
     */
    private class ChangeCardRow extends PanelLayout {
        private Button mHelp = null;
        private ImageLabel mLabel = null;
        private Image mLockIcon = null;
        private Image mLock = null;
        private ImageLabel mLockMessage = null;

        public ChangeCardRow() {
            final Image border = new Image(Resources.getDrawable(R.region.join_changecard_border));
            border.getColor().a = 0.5f;

            mLabel = new ImageLabel(Resources.getString(R.strings.label_change_card), 32, 0xFF000000, true, false);
            mLabel.setPosition(R.getPixel(20), border.getY() + border.getHeight() - mLabel.getHeight() - R.getPixel(15));

            mHelp = new Button(
                    Resources.getDrawable(R.region.jointable_btn_help),
                    Resources.getDrawable(R.region.jointable_btn_help_down)
            );
            mHelp.setPosition(
                    mLabel.getX() + mLabel.getWidth() + R.getPixel(10),
                    mLabel.getY() + (mLabel.getHeight() - mHelp.getHeight()) / 2
            );
            mHelp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0L);
                    Toast.show(getStage(), Resources.getString(R.strings.message_change_card));
                }
            });

            change1 = new ChangeCardButton(
                    Resources.getDrawable(R.region.join_card1_grey),
                    Resources.getDrawable(R.region.join_card1_shine),
                    Resources.getDrawable(R.region.join_card1)
            );
            change1.setPosition(R.getPixel(20), R.getPixel(20));
            change1.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Each button passes its own count, 1 to 3, matching its position + 1 in
                    // show()'s button array.
                    setChangeCard(change1, 1);
                }
            });

            change2 = new ChangeCardButton(
                    Resources.getDrawable(R.region.join_card2_grey),
                    Resources.getDrawable(R.region.join_card2_shine),
                    Resources.getDrawable(R.region.join_card2)
            );
            // The buttons are laid out left to right, 25 apart, 20 above the row's bottom edge.
            change2.setPosition(change1.getX() + change1.getWidth() + R.getPixel(25), R.getPixel(20));
            change2.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setChangeCard(change2, 2);
                }
            });

            change3 = new ChangeCardButton(
                    Resources.getDrawable(R.region.join_card3_grey),
                    Resources.getDrawable(R.region.join_card3_shine),
                    Resources.getDrawable(R.region.join_card3)
            );
            change3.setPosition(change2.getX() + change2.getWidth() + R.getPixel(25), R.getPixel(20));
            change3.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setChangeCard(change3, 3);
                }
            });

            addActor(mLabel);
            addActor(border);
            addActor(mHelp);
            addActor(change1);
            addActor(change2);
            addActor(change3);

            mLock = new Image(Resources.getDrawable(R.region.join_changecard_lock));
            addActor(mLock);
            mLock.setVisible(false);

            mLockIcon = new Image(Resources.getDrawable(R.region.join_lock));
            mLockIcon.setPosition((border.getWidth() - mLockIcon.getWidth()) / 2, (border.getHeight() - mLockIcon.getHeight()) / 2);
            addActor(mLockIcon);
            mLockIcon.setVisible(false);

            mLockMessage = new ImageLabel(Resources.getString(R.strings.message_unlock_change_card), 24);
            mLockMessage.setPosition((border.getWidth() - mLockMessage.getWidth()) / 2, mLockIcon.getY() - mLockMessage.getHeight() - R.getPixel(5));
            addActor(mLockMessage);
            mLockMessage.setVisible(false);

            pack();
        }

        /**
         * Hides or shows the whole row. Locks on individual buttons are handled separately through
         * ChangeCardButton.lock and setCost.
         */
        public void lock(boolean lock) {
            if (lock) {
                mLock.setVisible(true);
                mLockIcon.setVisible(true);
                mLockMessage.setVisible(true);
                mLabel.setVisible(false);
                mHelp.setVisible(false);
                change1.setVisible(false);
                change2.setVisible(false);
                change3.setVisible(false);
            } else {
                mLock.setVisible(false);
                mLockIcon.setVisible(false);
                mLockMessage.setVisible(false);
                mLabel.setVisible(true);
                mHelp.setVisible(true);
                change1.setVisible(true);
                change2.setVisible(true);
                change3.setVisible(true);
            }
        }
    }

    /**
     * One selectable card option. A ToggleButton background holds the selected state, with number,
     * text and gem-cost decorations on top and a lock overlay for options the lobby does not
     * offer.
     */
    private class ChangeCardButton extends PanelLayout {
        ToggleButton mBackground = null;
        ImageLabel gemsCount = null;
        Image mLock = null;
        Image mLockIcon = null;
        Image num = null;
        ImageLabel change = null;
        ImageLabel card = null;
        Image gems = null;

        ChangeCardButton(Drawable drawable, Drawable selected, Drawable number) {
            mBackground = new ToggleButton(drawable, selected, selected);
            mBackground.setToggle(false);
            addActor(mBackground);

            num = new Image(number);
            // The number image sits 40 in from the right edge, and the two text labels are centred
            // above and below it.
            num.setPosition(mBackground.getWidth() - num.getWidth() - R.getPixel(40), R.getPixel(80));
            addActor(num);

            change = new ImageLabel(Resources.getString(R.strings.label_change), 24);
            change.pack();
            change.setPosition(num.getX() + (num.getWidth() - change.getWidth()) / 2, num.getY() + num.getHeight() + R.getPixel(5));
            addActor(change);

            card = new ImageLabel(Resources.getString(R.strings.label_card), 24);
            card.pack();
            card.setPosition(num.getX() + (num.getWidth() - card.getWidth()) / 2, num.getY() - card.getHeight() - R.getPixel(5));
            addActor(card);

            gems = new Image(Resources.getDrawable(R.region.join_gems));
            gems.setPosition(mBackground.getWidth() - gems.getWidth() - R.getPixel(20), R.getPixel(10));
            addActor(gems);

            // Placeholder cost; setCost replaces it with "x" followed by the lobby's cost.
            gemsCount = new ImageLabel("x2", 24);
            gemsCount.setPosition(
                    gems.getX() - gemsCount.getWidth() - R.getPixel(5),
                    gems.getY() + (gems.getHeight() - gemsCount.getHeight()) / 2);
            addActor(gemsCount);

            mLock = new Image(Resources.getDrawable(R.region.join_changecard_dim_lock));
            addActor(mLock);
            mLock.setVisible(false);

            mLockIcon = new Image(Resources.getDrawable(R.region.join_lock));
            mLockIcon.setPosition((mBackground.getWidth() - mLockIcon.getWidth()) / 2, (mBackground.getHeight() - mLockIcon.getHeight()) / 2);
            addActor(mLockIcon);
            mLockIcon.setVisible(false);

            pack();
        }

        void lock() {
            // A disabled group takes no hits, nor do its children, so the click listener cannot
            // fire while the button is locked.
            setTouchable(Touchable.disabled);
            mLock.setVisible(true);
            mLockIcon.setVisible(true);
            mBackground.setVisible(false);
            gemsCount.setVisible(false);
            num.setVisible(false);
            change.setVisible(false);
            card.setVisible(false);
            gems.setVisible(false);
        }

        void setCost(int cost) {
            // Undoes every change lock() made and writes the new cost, so a button locked for one
            // lobby works again for the next.
            setTouchable(Touchable.enabled);
            mLock.setVisible(false);
            mLockIcon.setVisible(false);
            mBackground.setVisible(true);
            gemsCount.setVisible(true);
            num.setVisible(true);
            change.setVisible(true);
            card.setVisible(true);
            gems.setVisible(true);
            gemsCount.setText("x" + cost);
        }

        /**
         * Selection state lives only in the background ToggleButton; the wrapper keeps no separate
         * copy.
         */
        boolean isToggle() {
            return mBackground.isToggle();
        }

        void setToggle(boolean toggle) {
            mBackground.setToggle(toggle);
        }
    }
}
