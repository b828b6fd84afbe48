/*
 * Builds a modal mission panel for one ranking chart. It holds a dim layer, a background, a top
 * banner with the chart logo and title, a close button, and five mission rows. Each row shows a
 * title, a description, a reset countdown, a penalty, a reward and a progress bar. The constructor
 * records a shown and a hidden position for each panel actor and then parks the actors at the
 * hidden one, so show() and hide() can slide them back and forth while the dim fades. update()
 * fills the banner and rows from a Rank and the player's MissionProgress list, and downloadIcon()
 * loads the chart logo from the network or from the game's byte cache.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.jetbrains.annotations.NotNull;

public class RankingPopupMission extends Dialog{
    /**
     * Placeholder logo used while no chart icon is loaded, when a chart has no icon URL, or when
     * decoding fails; it is reassigned by every constructor call.
     */
    private static Drawable DEFAULT_ICON = null;
    /**
     * A dim which will add on Game Screen.
     */
    private Image             mDim = null;
    /**
     * Duration in seconds of both the dim fade and each actor's slide.
     */
    private final float       mAnimationSpeed = 0.5F;
    private MissionRow[]      mMissionRow = null;
    private HttpImage         mSelectedChartLogo = null;
    /**
     * Texture built from cached icon bytes, kept so the previous one can be disposed when a newer
     * cached icon replaces it.
     */
    private Texture           mCachedLogoTexture = null;
    private ImageLabel         mSelectedChartTitle = null;
    /**
     * Target positions for show(), captured by applyAnimation from each actor's position at the
     * time it is registered.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
    /**
     * Off-screen positions for hide(); the constructor also moves every registered actor here so
     * the panel starts out hidden.
     */
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();
    
    public RankingPopupMission(){
        DEFAULT_ICON = Resources.getDrawable(R.region.sp_rank_icon_empty);
        // The dialog takes ChartPlayerProfile's simple name as its actor name.
        this.setName(ChartPlayerProfile.class.getSimpleName());
        mDim = new Image(Resources.getTexture(R.texture.dim));
        mDim.getColor().a = 0;
        mDim.setVisible(false);
        // Centres the dim texture on the game area.
        mDim.setPosition((Game.getWidth()-mDim.getWidth())/2, (Game.getHeight()-mDim.getHeight())/2);
        addActor(mDim);
        
        Image bg = new Image(Resources.getTexture(R.texture.sp_mission_bg));
        bg.setHeight(R.getPixel(655));
        bg.setPosition((Game.getWidth()-bg.getWidth())/2, (Game.getHeight()-bg.getHeight())/2);
        addActor(bg);
        // Background exits downward: its hidden y is one screen height plus 400 scaled pixels plus
        // its own height below the origin.
        applyAnimation(bg, bg.getX(), -Game.getHeight() - R.getPixel(400) - bg.getHeight());
        
        
        Image title = new Image(Resources.getDrawable(R.region.sp_mission_banner_top));
        title.setPosition(bg.getX(),bg.getY()+bg.getHeight()-title.getHeight());
        addActor(title);
        // Banner exits upward, mirroring the background's downward exit.
        applyAnimation(title, title.getX(), Game.getHeight() + R.getPixel(400) + title.getHeight());
        
        
        // Rows hang directly under the banner: row i's top edge sits (i) row heights below the
        // banner's bottom, so with five rows the last one ends five row heights down. Only the
        // last row gets the bottom-bar artwork.
        mMissionRow=new MissionRow[5];
        for(int i=0;i<mMissionRow.length;i++){
            MissionRow row=new MissionRow(i==mMissionRow.length-1);
            mMissionRow[i]=row;
            row.setPosition(bg.getX(), title.getY()-row.getHeight()*(i+1));
            addActor(row);
            applyAnimation(row, row.getX(), -Game.getHeight() - R.getPixel(400) - row.getHeight());
        }
        
        Button close = new Button(Resources.getDrawable(R.region.sp_mission_btn_close), Resources.getDrawable(R.region.sp_mission_btn_close_dim));
        // The close button is centred on the banner's top-right corner and nudged down 10 scaled
        // pixels.
        close.setPosition(title.getX()+title.getWidth()-close.getWidth()/2, title.getY()+title.getHeight()-close.getHeight()/2-R.getPixel(10));
        close.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y){
                BigTwoGame.playSound(R.sound.button, 1, 0);
                hide();
            }
        });
        addActor(close);
        applyAnimation(close, close.getX(), Game.getHeight() + R.getPixel(400) + close.getHeight());
        
        
        mSelectedChartLogo = new HttpImage(DEFAULT_ICON);
        mSelectedChartLogo.setPosition(title.getX()+R.getPixel(20), title.getY()+(title.getHeight()-mSelectedChartLogo.getHeight())/2);
        addActor(mSelectedChartLogo);
        applyAnimation(mSelectedChartLogo, mSelectedChartLogo.getX(), Game.getHeight() + mSelectedChartLogo.getHeight() + R.getPixel(400));
        
        
        Image line = new Image(Resources.getDrawable(R.region.sp_mission_line));
        line.setPosition(mSelectedChartLogo.getX()+mSelectedChartLogo.getWidth()+R.getPixel(20), title.getY()+(title.getHeight()-line.getHeight())/2);
        addActor(line);
        applyAnimation(line, line.getX(), Game.getHeight() + line.getHeight() + R.getPixel(400));
        
        
        // The title label is built with placeholder text, positioned and registered, then cleared
        // below; its layout uses the placeholder's size.
        mSelectedChartTitle = new ImageLabel("Title", 48, Color.WHITE.toIntBits(), true, true);
        mSelectedChartTitle.setPosition(line.getX()+line.getWidth()+R.getPixel(20), mSelectedChartLogo.getY());
        addActor(mSelectedChartTitle);
        applyAnimation(mSelectedChartTitle, mSelectedChartTitle.getX(), Game.getHeight()  + mSelectedChartTitle.getHeight() + R.getPixel(400));
        
        
        mSelectedChartTitle.setText("");
        
        
        // Parks every registered actor at its hidden position. The lock uses mPositionShow for
        // both maps, as show() and hide() do.
        synchronized (mPositionShow) {
            Iterator<Entry<Actor, Vector2>> iterator = mPositionHide.entrySet().iterator();
            while(iterator.hasNext()){
                Entry<Actor, Vector2> entry = iterator.next();
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    
    }
    /**
     * Must be called after the actor has its final on-screen position, because that position is
     * read here as the "shown" target; x and y become the off-screen target.
     */
    private void applyAnimation(final Actor actor, final float x, final float y){
        mPositionShow.put(actor, new Vector2(actor.getX(), actor.getY()));
        mPositionHide.put(actor, new Vector2(x, y));
    }
    
    @Override
    public void show (){
        // Restarts all animations so a show that interrupts a running hide starts from wherever
        // the actors currently are.
        synchronized (mPositionShow) {
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
            
            // Actor n in map iteration order starts after 0.02·(n+1) s. With the 11 registered
            // actors, the last one starts at 0.22 s and arrives after a further 0.5 s. HashMap
            // order is not insertion order, so the stagger does not follow the build order.
            float delay = 0.02F;
            Iterator<Entry<Actor, Vector2>> iterator = mPositionShow.entrySet().iterator();
            while(iterator.hasNext()){
                final Entry<Actor, Vector2> entry = iterator.next();
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay += 0.02F;
            }
            // Calls the base dialog show after the slide-in actions are queued; those actions are
            // only scheduled here and run as the stage acts.
            super.show();
        }
    }
    public void hide (){
        synchronized (mPositionShow) {
            mDim.clearActions();
            // The dim fades first and is made invisible only once the fade ends.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));
            
            float delay = 0.02f;
            Iterator<Entry<Actor, Vector2>> iterator = mPositionHide.entrySet().iterator();
            while(iterator.hasNext()){
                final Entry<Actor, Vector2> entry = iterator.next();
                entry.getKey().clearActions();
                // Same staggered timing as show(), but each actor slides toward its hidden
                // position from mPositionHide.
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
                delay+=0.02f;
            }
            super.hide();
        }
    }
    /**
     * Resets all five rows to empty, then fills them in order from the chart's mission ID list.
     * IDs the mission config does not know are skipped without using up a row, and IDs beyond the
     * fifth filled row are ignored. For example, with IDs [a, x, b] where x is unknown, rows 0 and
     * 1 show a and b and rows 2 to 4 stay hidden.
     */
    public void update(@NotNull RankingConfig.Rank chart, final @NotNull List<MissionProgress> progressList){
        // Uses the title for the current locale and falls back to the en_US entry when the locale
        // has none.
        final String title = StringUtils.defaultString(chart.getRankTitle().get(BigTwoGame.getLocale()), chart.getRankTitle().get("en_US"));
        mSelectedChartTitle.setText(title);
        
        downloadIcon(chart);
        
        int i = 0;
        for(MissionRow row : mMissionRow){
            // Clearing first hides rows and countdowns left over from a previous chart that had
            // more missions.
            row.update(null, null);
        }
        for(String missionID : chart.getRankMissionID()){
            if(i<mMissionRow.length){
                final MissionConfig.Mission mission = BigTwoGame.getMissionConfig().getMissionByID(missionID);
                if(mission!=null){
                    MissionProgress progress=null;
                    // Takes the first progress entry whose mission ID matches; if none matches,
                    // the row gets null progress and shows 0 against the config's target value.
                    for(MissionProgress p : progressList){
                        if(p.getProgressMissionID().equals(missionID)){
                            progress=p;
                            break;
                        }
                    }
                    mMissionRow[i].update(mission, progress);
                    i++;
                }
            }
        }
    }
    /**
     * Sets the logo for a chart. With no icon URL, or an empty one, the default icon is shown. If
     * the stored modify date for the URL is more than a week old, the icon is fetched again from
     * the network. Otherwise the cached bytes are decoded on the render thread.
     */
    private void downloadIcon(@NotNull final RankingConfig.Rank chart){
        if(chart.getRankIconURL()!=null && !"".equals(chart.getRankIconURL())){
            // The threshold is 1000·60·60·24·7 = 604,800,000 ms, which is seven days.
            if(System.currentTimeMillis()-BigTwoGame.getInstance().getLastModifyDate(chart.getRankIconURL())>1000L*60*60*24*7){
                mSelectedChartLogo.setDrawable(DEFAULT_ICON);
                // Resets to the default icon and packs, so the resize below targets the default
                // icon's size.
                mSelectedChartLogo.pack();
                PixmapUtil.getPixmapFromURL(chart.getRankIconURL(), new PixmapUtil.Listener(){
                    @Override
                    public void onComplete (String resource, Pixmap pixmap, ByteArray rawImageBytes){
                        if(pixmap!=null){
                            // Scales the downloaded pixmap to the logo's current size. The
                            // intermediate pixmap is disposed once the texture has copied it.
                            Pixmap clone = TextureUtil.resize(pixmap, new Vector2(mSelectedChartLogo.getWidth(), mSelectedChartLogo.getHeight()));
                            mSelectedChartLogo.setDrawable(TextureUtil.textureToDrawable(new Texture(clone)));
                            clone.dispose();
                            // Stores the raw downloaded bytes under the resource key, so later
                            // calls within the week can take the cache branch.
                            BigTwoGame.getInstance().setCache(resource, rawImageBytes.toArray());
                        }else{
                            mSelectedChartLogo.setDrawable(DEFAULT_ICON);
                        }
                    }
                });
            }else{
                // Posted to the application thread because creating a Texture needs the GL context
                // there.
                Gdx.app.postRunnable(new Runnable(){
                    @Override
                    public void run (){
                        byte[] rawImageBytes = BigTwoGame.getInstance().getCache(chart.getRankIconURL());
                        Pixmap pixmap = null;
                        if(rawImageBytes!=null){
                            pixmap = PixmapUtil.getPixmapFromByteArray(rawImageBytes);
                            // The decoded pixmap is replaced by its resized copy, so the null
                            // check below covers the resize result.
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mSelectedChartLogo.getWidth(), mSelectedChartLogo.getHeight()));
                            if(pixmap!=null){
                                Texture texture = new Texture(pixmap);
                                mSelectedChartLogo.setDrawable(TextureUtil.textureToDrawable(texture));
                                // Disposes the previous cache-built texture only after the image
                                // has switched to the new drawable.
                                if(mCachedLogoTexture!=null){
                                    mCachedLogoTexture.dispose();
                                }
                                mCachedLogoTexture = texture;
                                pixmap.dispose();
                            }else{
                                mSelectedChartLogo.setDrawable(DEFAULT_ICON);
                            }
                        }else{
                            mSelectedChartLogo.setDrawable(DEFAULT_ICON);
                        }
                    }
                });
            }
        }else{
            mSelectedChartLogo.setDrawable(DEFAULT_ICON);
        }
    }
    
    class MissionRowProgress extends PanelLayout{
        /**
         * Full width of the green bar, captured before any update so every progress ratio scales
         * from the same base.
         */
        private float mProgressWidth = 0;
        private Label mValue = null;
        private Image mBG = null;
        private Image mProgress = null;
        private ImageLabel mLabel = null;
        public MissionRowProgress(@NotNull String label){
            this.mBG = new Image(Resources.getDrawable(R.region.sp_mission_loading_bar_back));
            this.mProgress = new Image(Resources.getDrawable(R.region.sp_mission_loading_bar_green));
            // Centres the green bar inside the bar background.
            this.mProgress.setPosition((mBG.getWidth() - mProgress.getWidth())/2, (mBG.getHeight() - mProgress.getHeight())/2);
            this.mProgressWidth = mProgress.getWidth();
            
            this.mLabel = new ImageLabel(label, 16, true);
            // The caption sits right-aligned just above the bar background, 5 scaled pixels up.
            this.mLabel.setPosition(mBG.getWidth() - mLabel.getWidth(), mBG.getHeight() + R.getPixel(5));
            // The placeholder text sizes the value label before centring; later text stays centred
            // through the alignment.
            mValue = new Label("100/100", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
            mValue.setPosition((mBG.getWidth()-mValue.getWidth())/2, (mBG.getHeight()-mValue.getHeight())/2);
            mValue.setAlignment(Align.center);
            this.addActor(mBG);
            this.addActor(mProgress);
            this.addActor(mLabel);
            this.addActor(mValue);
            this.pack();
        }
        /**
         * progress is a fraction of the full bar. For example, 0.25 gives a green bar a quarter of
         * its original width; values are not capped here.
         */
        public void update(@NotNull String value, float progress){
            mValue.setText(value);
            mProgress.setWidth(mProgressWidth * progress);
        }
    }
    /**
     * Dark box with a caption above it, a reward icon on the left and a right-aligned number; used
     * for both a row's penalty and its reward.
     */
    class MissionRowUnit extends PanelLayout{
        private Label mValue = null;
        private Image mIcon = null;
        private ImageLabel mLabel = null;
        public MissionRowUnit(@NotNull String label, @NotNull Color valueColor){
            final Image bg = new Image(Resources.getDrawable(R.region.sp_mission_dark_bg));
            mLabel = new ImageLabel(label, 16, true);
            mLabel.setPosition(bg.getWidth() - mLabel.getWidth(), bg.getHeight() + R.getPixel(5));
            mIcon = new Image(Resources.getDrawable(R.region.sp_mission_trophy));
            mIcon.setPosition(R.getPixel(5), (bg.getHeight() - mIcon.getHeight())/2);
            // The "0,000,000" placeholder reserves a wide label box, and right alignment keeps
            // shorter numbers flush against the box's right edge.
            mValue = new Label("0,000,000", Resources.getLableStyle(R.bitmapFont.font_number_18, valueColor));
            mValue.setPosition(bg.getWidth()-mValue.getWidth()-R.getPixel(5), (bg.getHeight() - mValue.getHeight())/2);
            mValue.setAlignment(Align.right);
            this.addActor(bg);
            this.addActor(mLabel);
            this.addActor(mIcon);
            this.addActor(mValue);
            this.pack();
        }
        /**
         * A null mission or a TROPHY completion reward gets the trophy icon, CHIP gets chips and
         * GEMS gets gems; any other reward type sets a null drawable.
         */
        public void setIcon(final MissionConfig.Mission mission){
            Drawable ricon = null;
            if(mission==null || mission.getMissionCompleteReward().getRewardType()==Reward.Type.TROPHY){
                ricon = Resources.getDrawable(R.region.sp_mission_trophy);
            }else{
                if(mission.getMissionCompleteReward().getRewardType()==Reward.Type.CHIP)
                    ricon = Resources.getDrawable(R.region.unlock_chips);
                else if(mission.getMissionCompleteReward().getRewardType()==Reward.Type.GEMS)
                    ricon = Resources.getDrawable(R.region.unlock_gems);
            }
            mIcon.setDrawable(ricon);
        }
        public void update(@NotNull String value){
            mValue.setText(value);
        }
    }
    /**
     * One mission line inside the panel. Its background sets its size, with title and description
     * on the left and, right to left, the progress bar, reward box and penalty box, each 10 scaled
     * pixels apart.
     */
    class MissionRow extends PanelLayout{
        private CountDownTextWidget mCountDown = null;
        private ImageLabel            mTitle = null, mDescription = null;
        private MissionRowUnit mPenalty = null, mReward = null;
        private MissionRowProgress mProgress = null;
        private ImageLabel         mCountDownLabel = null;
        public MissionRow(boolean lastRow){
            Image bg = new Image(lastRow?Resources.getDrawable(R.region.sp_mission_bar_bottom):Resources.getDrawable(R.region.sp_mission_bar_transparent));
            addActor(bg);
            // Packing right after the background makes the row exactly the background's size,
            // which the parent uses to stack rows.
            this.pack();
            this.mTitle = new ImageLabel("Title", 22, true);
            this.mTitle.setPosition(R.getPixel(20), bg.getHeight() - this.mTitle.getHeight() - R.getPixel(10));
            this.addActor(mTitle);
            
            // The description is indented 20 scaled pixels more than the title and placed 10
            // scaled pixels below it.
            this.mDescription = new ImageLabel("Desc", 18, -1118482, false, true);
            this.mDescription.setPosition(R.getPixel(40), this.mTitle.getY() - this.mDescription.getHeight() - R.getPixel(10));
            this.addActor(mDescription);
            
            this.mCountDown = new CountDownTextWidget("00h 00m 00s", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
            this.mCountDown.setPosition(R.getPixel(40),R.getPixel(10));
            this.addActor(mCountDown);
            
            this.mCountDownLabel = new ImageLabel(Resources.getString(R.strings.label_mission_reset) + " : ", 18, Color.WHITE.toIntBits(), true, true);
            this.mCountDownLabel.setPosition(R.getPixel(40),this.mCountDown.getY());
            this.addActor(mCountDownLabel);
            // The countdown and its label start at the same x; this shifts the countdown so it
            // begins right after the label's text.
            this.mCountDown.setX(this.mCountDownLabel.getX()+this.mCountDownLabel.getWidth());
            
            this.mProgress = new MissionRowProgress(Resources.getString(R.strings.label_progress));
            this.mProgress.setPosition(bg.getWidth()-this.mProgress.getWidth()-R.getPixel(20), (bg.getHeight()-this.mProgress.getHeight())/2);
            this.addActor(mProgress);
            
            this.mReward = new MissionRowUnit(Resources.getString(R.strings.label_reward), Color.GREEN);
            this.mReward.setPosition(this.mProgress.getX()-this.mReward.getWidth()-R.getPixel(10), this.mProgress.getY());
            this.addActor(mReward);
            
            this.mPenalty = new MissionRowUnit(Resources.getString(R.strings.label_penalty), Color.RED);
            this.mPenalty.setPosition(this.mReward.getX()-this.mPenalty.getWidth()-R.getPixel(10), this.mProgress.getY());
            this.addActor(mPenalty);
        }
        /**
         * A null mission hides every part of the row and stops its countdown. Otherwise the row
         * shows the localized text, then the countdown, penalty, reward and progress according to
         * the data given.
         */
        public void update(final MissionConfig.Mission mission, final MissionProgress progress){
            if(mission==null){
                mCountDown .setVisible(false);
                mCountDown.stopCountDown();
                mTitle.setVisible(false);
                mDescription.setVisible(false);
                mPenalty.setVisible(false);
                mReward.setVisible(false);
                mProgress.setVisible(false);
            }else{
                mTitle.setVisible(true);
                mDescription.setVisible(true);
                final String title = StringUtils.defaultString(mission.getMissionTitle().get(BigTwoGame.getLocale()), mission.getMissionTitle().get("en_US"));
                final String description = StringUtils.defaultString(mission.getMissionDescription().get(BigTwoGame.getLocale()), mission.getMissionDescription().get("en_US"));
                
                this.mTitle.setText(title);
                this.mDescription.setText(description);
                // Progress with no due date, or with one already in the past, hides and stops the
                // countdown. A future due date starts it with the remaining milliseconds. With
                // null progress the countdown keeps its previous state, which after the reset in
                // the dialog's update() is hidden.
                if(progress!=null && (progress.getProgressDueDate()==null || progress.getProgressDueDate().getTime()<System.currentTimeMillis())){
                    mCountDown .setVisible(false);
                    mCountDown.stopCountDown();
                }else if(progress != null && progress.getProgressDueDate()!=null){
                    mCountDown .setVisible(true);
                    mCountDown.setTimeLeft(progress.getProgressDueDate().getTime() - System.currentTimeMillis());
                    mCountDown.startCountDown();
                }
                // With no fail punishment, the penalty box keeps its earlier visibility, which
                // after the dialog's reset is hidden.
                if(mission.getMissionFailPunish()!=null){
                    String percent = "";
                    // TROPHY_PERCENT penalties get a "%" suffix; for example, a value of 10 is
                    // shown as "10%".
                    if(mission.getMissionFailPunish().getRewardType() == Reward.Type.TROPHY_PERCENT){
                        percent = "%";
                    }
                    mPenalty.update(NumberFormat.format(mission.getMissionFailPunish().getRewardValue()) + percent);
                    mPenalty.setVisible(true);
                }
                if(mission.getMissionCompleteReward()!=null){
                     mReward.update(NumberFormat.format(mission.getMissionCompleteReward().getRewardValue()));
                     mReward.setVisible(true);
                     mReward.setIcon(mission);
                }
                // Without progress, the bar shows 0 against the mission's configured target; with
                // progress, both numbers come from the progress entry.
                double progressValue=0, progressTargetValue=mission.getMissionTargetValue();
                if(progress!=null){
                    progressValue=progress.getProgressValue();
                    progressTargetValue=progress.getProgressTargetValue();
                }

                String progressStr = NumberFormat.format(progressValue) + "/" + NumberFormat.format(progressTargetValue);
                // Dividing by max(1, target) avoids a zero divisor. For example, 30 of 120 gives
                // 0.25, and a zero target with value 0 gives 0.
                mProgress.update(progressStr, (float)(progressValue / Math.max(1, progressTargetValue)));
                mProgress.setVisible(true);
            }
            // The "reset" caption appears only while the countdown itself is visible.
            mCountDownLabel.setVisible(mCountDown.isVisible());
        }
    }
}
