/*
 * Shows a modal dialog that compares the player's level, chips, trophies and gems with a lobby's
 * minimums as animated progress bars, plus an unlock-now panel showing a gem cost and a chip
 * reward. The constructor builds every actor. It records a shown position and an off-screen
 * position for the background, title bar, row group and unlock panel, then parks them off-screen.
 * show(lobby) fills the rows from the lobby and player, rebuilds the row list, fades in a dim
 * layer and slides each recorded actor in with staggered delays; hide() reverses this. Clicking
 * the unlock panel passes the lobby from the latest show call to the Listener.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LobbyRequirement extends Dialog
{
    /**
     * Receives the lobby stored by the most recent show call; mLobby stays null until show has
     * run.
     */
    public interface Listener
    {
        public void onUnlockLobby(GameConfig.Lobby lobby);
    }

    /**
     * Stacks the button background, a gem cost label at the top right with its icon below, a title
     * label and a chip reward group; pack() then sizes the panel to fit them.
     */
    class UnlockNowButton extends PanelLayout
    {
        Button unlock = null;
        Image gemIcon = null;
        ImageLabel gemCount = null;
        ImageLabel chipCount = null;
        HorizontalGroup chipGroup = null;

        public UnlockNowButton()
        {
            unlock = new Button( Resources.getDrawable(R.region.unlock_btn), Resources.getDrawable(R.region.unlock_btn_dim));
            addActor( unlock );

            gemCount = new ImageLabel("-100", 24, 0xFFFF0000, true, false);
            // Places the label R.getPixel(15) in from the button's right edge and top edge, so its
            // x depends on the current label width.
            gemCount.setPosition( unlock.getWidth() - gemCount.getWidth() - R.getPixel(15), unlock.getHeight() - gemCount.getHeight() - R.getPixel(15));
            addActor( gemCount );

            gemIcon = new Image(Resources.getDrawable(R.region.unlock_gems) );
            // Centers the icon under the gem label, using the icon's height as its horizontal
            // extent.
            gemIcon.setPosition( gemCount.getX() + (gemCount.getWidth() - gemIcon.getHeight())/2f, R.getPixel(15) );
            addActor( gemIcon );

            ImageLabel label = new ImageLabel( Resources.getString( R.strings.label_unlock_now), 32, 0xFF3A3A3A, true, false );
            label.setPosition( R.getPixel(10), unlock.getHeight() - label.getHeight() - R.getPixel(15));
            addActor( label );

            chipGroup = new HorizontalGroup();
            Image chip_icon = new Image(Resources.getDrawable(R.region.unlock_chips) );
            // The initial text gives the group a width when it is packed below; setChip changes
            // only the text and does not repack the group.
            chipCount = new ImageLabel(Resources.getString(R.strings.label_free) + " 100,000,000", 24, 0xFF3A3A3A, true, false);
            chipGroup.addActor( chipCount );
            chipGroup.addActor( chip_icon );
            chipGroup.align( Align.center );
            chipGroup.pack();
            chipGroup.setPosition( R.getPixel(10), R.getPixel(20) );
            addActor( chipGroup );

            pack();
        }

        /**
         * Both gem actors are repositioned because the formatted number changes the label width,
         * and the icon is centered under it.
         */
        void setGems( int gems ) {
            gemCount.setText("-" + NumberFormat.format(gems) );
            gemCount.setPosition( unlock.getWidth() - gemCount.getWidth() - R.getPixel(15), unlock.getHeight() - gemCount.getHeight() - R.getPixel(15));
            gemIcon.setPosition( gemCount.getX() + (gemCount.getWidth() - gemIcon.getHeight())/2f, R.getPixel(15) );
        }

        /**
         * Zero or negative values show "-"; show passes -1 when the lobby has no unlock reward.
         */
        void setChip( int chips ) {
            if( chips > 0 )
                chipCount.setText(Resources.getString(R.strings.label_free) + " " + NumberFormat.format(chips) );
            else
                chipCount.setText("-");
        }
    }

    /**
     * Adds the icon last so it is drawn over the left end of the 270-pixel bars.
     */
    public class Row extends PanelLayout
    {
        private Image mProgress = null;
        private ImageLabel mLabel  = null;
        private String   mPrefix   = null;

        public Row( Drawable icon, NinePatch ninepatch, String prefix ) {
            mPrefix = prefix;

            Image Icon = new Image(icon);
            Image base = new Image( Resources.getNinePatch(R.region.progress_base));
            base.setWidth( R.getPixel(270) );
            base.setPosition( Icon.getWidth()/2f + R.getPixel(10), (Icon.getHeight() - base.getHeight())/2f );
            addActor( base );

            mProgress = new Image( ninepatch );
            mProgress.setWidth( R.getPixel(270) );
            mProgress.setPosition( base.getX(), base.getY() );

            // Packing with "0" gives the label a height for vertical centering; the text is then
            // cleared until update sets it.
            mLabel = new ImageLabel("0", 24);
            mLabel.pack();
            mLabel.setAlignment( Align.right );
            mLabel.setPosition( base.getX() + base.getWidth() - R.getPixel(20), base.getY() + (base.getHeight() - mLabel.getHeight())/2 );
            mLabel.setText("");

            addActor( base );
            addActor( mProgress );
            addActor( mLabel );
            addActor( Icon );
            pack();
        }

        /**
         * A minimum of 0 hides the row. Otherwise the fill width is min(current, min) / min of the
         * full bar. For example, current 3 and min 10 give 0.3 × R.getPixel(270), and any current
         * above min gives the full bar.
         */
        public void update( double current, double min ) {
            if( min == 0 ) {
                this.setVisible(false);
            } else {
                this.setVisible(true);
            }

            mLabel.setText( mPrefix + NumberFormat.format(min));

            float width = (float) ((current > min) ? min : current);
            width = width/(float)min * R.getPixel(270);

            // Resetting to zero and dropping pending actions makes each update animate from empty
            // over 1.5 seconds, not from the previous width.
            mProgress.setWidth( 0 );
            mProgress.clearActions();
            mProgress.addAction( FunActions.sizeTo((int)width, mProgress.getHeight(), 1.5f) );
        }
    }

    /**
     * Duration in seconds of the dim fade and of each slide.
     */
    private final float  mAnimationSpeed = 0.5f;

    /**
     * Both maps hold the same four actors; show and hide iterate them and synchronize on
     * mPositionShow.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

    private Row        mLevel = null;
    private Row        mChip  = null;
    private Row        mGems  = null;
    private Row        mTrophy = null;
    private Image      mDim  = null;
    private UnlockNowButton mUnlockNow = null;
    private GameConfig.Lobby mLobby   = null;
    private Listener     mListener = null;

    private VerticalGroup mRows = null;

    public LobbyRequirement( Listener listener ) {
        super();

        mListener = listener;
        setName(LobbyRequirement.class.getSimpleName());

        // The dim starts transparent and hidden; show makes it visible before fading it in.
        mDim = new Image( Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0;
        mDim.setVisible( false );
        addActor( mDim );

        Image dialog = new Image( Resources.getTexture(R.texture.unlockrequirement_background) );
        dialog.setSize( R.getPixel(700), R.getPixel(366) );
        addActor( dialog );
        // The shown position is captured before anything is moved; the hidden one drops the actor
        // below the screen.
        mPositionShow.put( dialog, new Vector2(dialog.getX(), dialog.getY()) );
        mPositionHide.put( dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()) );

        PanelLayout dialogTitleBar = new PanelLayout();
        dialogTitleBar.setPosition(dialog.getX(), dialog.getY() );

        final Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
        dialogTitle.setWidth(dialog.getWidth() );
        dialogTitle.setPosition(0, dialog.getHeight() - dialogTitle.getHeight());
        dialogTitleBar.addActor(dialogTitle);

        ImageLabel dialogTitleLabel = new ImageLabel( Resources.getString(R.strings.title_unlock), 32 );
        dialogTitleLabel.pack();
        dialogTitleLabel.setPosition(dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth())/2f, dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight())/2f);
        dialogTitleBar.addActor(dialogTitleLabel);

        Button closeBtn = new Button( Resources.getDrawable(R.region.dialog_close), Resources.getDrawable( R.region.dialog_purple_close_down));
        closeBtn.setPosition( dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY() );
        closeBtn.addListener( new ClickListener()
        {
            @Override
            public void clicked( InputEvent event, float x, float y )
            {
                BigTwoGame.playSound( R.sound.button, 1, 0);
                hide();
            }
        });

        dialogTitleBar.addActor(closeBtn);

        addActor(dialogTitleBar);
        mPositionShow.put( dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()) );
        // Unlike the other parts, the title bar hides above the screen.
        mPositionHide.put( dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)) );

        // mGems is not put in the group here; show decides whether it appears.
        mLevel = new Row( Resources.getDrawable( R.region.requirement_levelup), Resources.getNinePatch(R.region.progress_yellow), "Level " );
        mChip  = new Row(Resources.getDrawable( R.region.requirement_chips), Resources.getNinePatch(R.region.progress_yellow), "" );
        mTrophy = new Row( Resources.getDrawable(R.region.requirement_trophy), Resources.getNinePatch(R.region.progress_yellow), "" );
        mGems  = new Row(Resources.getDrawable(R.region.requirement_gem), Resources.getNinePatch(R.region.progress_yellow), "" );

        mRows = new VerticalGroup();
        mRows.addActor( mLevel );
        mRows.addActor( mChip );
        mRows.addActor( mTrophy );
        mRows.pack();
        mRows.setPosition( R.getPixel(20), R.getPixel(40) );
        addActor( mRows );

        mPositionShow.put( mRows, new Vector2(mRows.getX(), mRows.getY()) );
        mPositionHide.put( mRows, new Vector2(mRows.getX(), -R.getPixel(800) - dialog.getHeight()) );

        mUnlockNow = new UnlockNowButton();
        // Centers the panel horizontally so that it straddles the dialog's bottom edge, half its
        // height below.
        mUnlockNow.setPosition( dialog.getX() + (dialog.getWidth() - mUnlockNow.getWidth())/2f, dialog.getY() - mUnlockNow.getHeight()/2.0f );
        mUnlockNow.addListener( new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if( mListener != null )
                    mListener.onUnlockLobby(mLobby);
            }
        });
        addActor( mUnlockNow );

        mPositionShow.put( mUnlockNow, new Vector2(mUnlockNow.getX(), mUnlockNow.getY()) );
        mPositionHide.put( mUnlockNow, new Vector2(mUnlockNow.getX(), -R.getPixel(800) - dialog.getHeight()) );

        pack();
        // Centers the dialog on screen; title height is included so that the background plus title
        // bar are centered together.
        setPosition((Game.getWidth() - dialog.getWidth())/2.0f, (Game.getHeight() - (dialog.getHeight() + dialogTitle.getHeight()))/2f );

        // Child coordinates are relative to this dialog, so its own position is subtracted to keep
        // the dim centered on the screen.
        mDim.setPosition((Game.getWidth() - mDim.getWidth())/2.0f - getX(), (Game.getHeight() - mDim.getHeight())/2.0f - getY() );

        // Start with every part moved off-screen
        synchronized (mPositionShow) {
            // Moves every recorded actor to its hidden position so that the first show slides the
            // actors in.
            Set<Map.Entry<Actor, Vector2>> posSet = mPositionHide.entrySet();
            for (Map.Entry<Actor, Vector2> pos : posSet) {
                pos.getKey().setPosition(pos.getValue().x, pos.getValue().y);
            }
        }

    }

    /**
     * Updates the unlock panel and all four rows before rebuilding the row list and starting the
     * animations.
     */
    public void show( GameConfig.Lobby lobby )
    {
        mLobby = lobby;
        mUnlockNow.setGems(lobby.getLobbyUnlockNowGems());
        if( lobby.getLobbyUnlockReward() != null )
            mUnlockNow.setChip(lobby.getLobbyUnlockReward().getRewardValue());
        else
            mUnlockNow.setChip(-1);

        // A trophy minimum of 0 hides this row through Row.update.
        mTrophy.update( BigTwoGame.getPlayer().getPlayerTrophy(), lobby.getLobbyTrophyMin());

        // Event lobbies hide the chip row through a zero minimum and compare gems with the ticket
        // cost, not the gem minimum.
        if( lobby.isLobbyEvent() ) {
            mChip.update(0, 0 );
            mGems.update( BigTwoGame.getPlayer().getPlayerGems(), lobby.getLobbyTicketCost() );
        } else {
            mChip.update(BigTwoGame.getPlayer().getPlayerChip(), (double) lobby.getLobbyChipMin() );
            mGems.update( BigTwoGame.getPlayer().getPlayerGems(), lobby.getLobbyGemsMin() );
        }

        mLevel.update(BigTwoGame.getPlayer().getPlayerLevel(), (double) lobby.getLobbyLevelMin());

        // The group is rebuilt on every show. Level and chip rows are always added, the trophy row
        // only with a trophy minimum, and the gem row when there is a gem minimum or when only two
        // rows are present. For example, trophy 0 and gems 0 give three rows ending with gems,
        // while trophy 5 and gems 0 omit gems.
        mRows.clear();
        mRows.addActor(mLevel);
        mRows.addActor(mChip);

        if( lobby.getLobbyTrophyMin() > 0 )
            mRows.addActor(mTrophy);

        if( lobby.getLobbyGemsMin() > 0 || (mRows.getChildren().size == 2 ))
            mRows.addActor(mGems);

        mRows.pack();

        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));

            // Each recorded actor starts 0.05 s after the previous one (0.05, 0.10, 0.15, 0.20),
            // in HashMap iteration order rather than insertion order.
            float delay = 0.05f;
            Set<Map.Entry<Actor, Vector2>> posSet = mPositionShow.entrySet();
            for (Map.Entry<Actor, Vector2> pos : posSet) {
                pos.getKey().clearActions();
                pos.getKey().addAction(
                        FunActions.delay(delay,
                                FunActions.sequence(FunActions.show(), FunActions.moveTo(pos.getValue().x, pos.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }

            // Runs after the actions are queued, so the slides play once the dialog is shown.
            super.show();
        }
    }

    @Override
    public void hide()
    {
        synchronized (mPositionShow) {
            mDim.clearActions();
            // The dim is hidden only after the fade finishes, so it stays visible during the slide
            // out.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));
            float delay = 0.05f;
            Set<Map.Entry<Actor, Vector2>> posSet = mPositionHide.entrySet();
            for (Map.Entry<Actor, Vector2> pos : posSet) {
                pos.getKey().clearActions();
                // Each actor stays visible while it slides to its hidden position.
                pos.getKey().addAction(
                        FunActions.delay(delay,
                                FunActions.sequence(FunActions.show(), FunActions.moveTo(pos.getValue().x, pos.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.05f;
            }

            // Called inside the lock once all hide animations are queued.
            super.hide();
        }
    }
}
