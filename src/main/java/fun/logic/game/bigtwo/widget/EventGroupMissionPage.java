/*
 * Builds a competition panel listing missions that grant a completion reward, one row per mission,
 * each showing its title, reward, progress bar and optional countdown. The constructor lays out a
 * background, a centred title image and a single placeholder row. update then discards all rows
 * and rebuilds them from the game's mission config, matching each mission to its progress entry by
 * mission ID. Rows are stacked in a VerticalGroup and alternate between green and grey backgrounds
 * by their position in it. Each row lays out its own widgets in its constructor, positioned from
 * the sizes of the background and the progress bar.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.MaskedProgressBar;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EventGroupMissionPage extends PanelLayout
{
    /**
     * Holds the mission rows; each call to update replaces its whole content.
     */
    private VerticalGroup mContainer = null;

    public EventGroupMissionPage()
    {


        Image background = new Image(Resources.getDrawable(R.region.new_mainmenu_bg_competition));
        addActor(background);
        int width = (int) background.getWidth();
        int height = (int) background.getHeight();

        Image mTitle = new Image(Resources.getDrawable(R.region.mission_title));
        // Places the title 10 scaled pixels below the background's top edge, centred horizontally.
        mTitle.setY(height - mTitle.getHeight() - R.getPixel(10));
        mTitle.setX((width - mTitle.getWidth()) / 2f);

        addActor(mTitle);

        mContainer = new VerticalGroup();
        // Starts with one placeholder row built with no mission, so the panel has content and a
        // size before the first update.
        mContainer.addActor(new Row(0, null, null));
        mContainer.pack();
        // Centring uses the placeholder's packed width; update keeps this X and only sets Y.
        mContainer.setX((width - mContainer.getWidth()) / 2f);
        addActor(mContainer);

        this.pack();
    }

    /**
     * Progress entries may come in any order; a mission with no matching entry still gets a row,
     * shown at zero progress.
     */
    public void update(@NotNull List<MissionProgress> progressList)
    {
        mContainer.clear();

        List<MissionConfig.Mission> missions = BigTwoGame.getMissionConfig().getMissionList();
        for(MissionConfig.Mission mission : missions)
        {
            // Missions without a completion reward get no row; Row reads the reward type without a
            // null check, so this skip also keeps it from failing.
            if(mission.getMissionCompleteReward() == null)
                continue;

            MissionProgress progress = null;
            // Linear search for the first progress entry whose ID equals the mission's; later
            // duplicates are ignored, and no match leaves progress null.
            for(MissionProgress p : progressList)
            {
                if(p.getProgressMissionID().equals(mission.getMissionID()))
                {
                    progress = p;
                    break;
                }
            }

            // The index is the count of rows already added, not the mission's position in the
            // config, so skipped missions don't break the green/grey alternation.
            mContainer.addActor(new Row(mContainer.getChildren().size, mission, progress));
        }

        mContainer.pack();
        // Only the vertical position is reset: rows sit 30 scaled pixels above the panel's bottom.
        mContainer.setY(R.getPixel(30));
    }

    /**
     * One mission row; a null mission makes it the placeholder, with only the background, progress
     * bar, reward caption, trophy icon and default labels. Progress may be null for a mission with
     * no progress entry.
     */
    class Row extends PanelLayout{
        private Button mInfo = null;
        private ImageLabel mRewardValue = null;
        private Image mRewardIcon = null;
        private Image mIcon = null;
        private CountDownTextWidget mCountDown = null;
        private MaskedProgressBar mProgress = null;
        private ImageLabel mProgressLabel = null;

        public Row(int index, MissionConfig.Mission mission, MissionProgress progress)
        {
            Image background;
            // Even indices get the green background and odd ones grey, so the list shows
            // alternating stripes.
            if(index % 2 == 0){
                background = new Image(Resources.getDrawable(R.region.mission_green_btn));
                addActor(background);
            }else{
                background = new Image(Resources.getDrawable(R.region.mission_grey_btn));
                addActor(background);
            }


            mProgress = new MaskedProgressBar(
                    Resources.getDrawable(R.region.mission_loading_bg),
                    Resources.getDrawable(R.region.mission_loading_green));

            // The bar is anchored 10 scaled pixels from the row's right edge and 15 above its
            // bottom; the help button, reward caption and progress label are placed relative to
            // it.
            mProgress.setPosition(background.getWidth() - mProgress.getWidth() - R.getPixel(10), R.getPixel(15));
            addActor(mProgress);

            // The initial text only gives the label a size for centring on the bar; a real mission
            // replaces it further down.
            mProgressLabel = new ImageLabel("100/100", 16, true);
            mProgressLabel.setPosition((mProgress.getWidth() - mProgressLabel.getWidth()) / 2f + mProgress.getX(),
                    (mProgress.getHeight() - mProgressLabel.getHeight()) / 2f + mProgress.getY());
            addActor(mProgressLabel);

            Drawable ricon = null;
            // A null mission takes the trophy icon, so the placeholder row never reads a reward; a
            // reward type other than the three shown leaves ricon null.
            if(mission == null || mission.getMissionCompleteReward().getRewardType() == Reward.Type.TROPHY){
                ricon = Resources.getDrawable(R.region.mission_reward_trophy);
            }else if(mission.getMissionCompleteReward().getRewardType() == Reward.Type.CHIP){
                ricon= Resources.getDrawable(R.region.mission_reward_chips);
            }else if(mission.getMissionCompleteReward().getRewardType() == Reward.Type.GEMS){
                ricon = Resources.getDrawable(R.region.mission_reward_gem);
            }

            mRewardIcon = new Image(ricon);
            mRewardIcon.setPosition(background.getWidth() - mRewardIcon.getWidth() - R.getPixel(5),
                    background.getHeight() - mRewardIcon.getHeight() - R.getPixel(10));
            addActor(mRewardIcon);

            mRewardValue = new ImageLabel("00", 16, true);
            // Right-aligns the reward value 5 scaled pixels left of the icon, at the icon's Y.
            mRewardValue.setPosition(mRewardIcon.getX() - mRewardValue.getWidth() - R.getPixel(5), mRewardIcon.getY());
            addActor(mRewardValue);

            ImageLabel rewardLabel = new ImageLabel(Resources.getString(R.strings.label_reward), 12, false);
            rewardLabel.setPosition(mProgress.getX() - R.getPixel(10), mRewardValue.getY());
            addActor(rewardLabel);


            if(mission != null){

                // Title and description come from per-locale maps, with the en_US entry passed as
                // the default for the current locale's entry.
                final String t = StringUtils.defaultString((String) mission.getMissionTitle().get(BigTwoGame.getLocale()), (String) mission.getMissionTitle().get("en_US"));
                final String d = StringUtils.defaultString((String) mission.getMissionDescription().get(BigTwoGame.getLocale()), (String) mission.getMissionDescription().get("en_US"));

                // The listener is on the whole row, so a click anywhere on it shows the
                // description as a toast. This includes the help button, whose events bubble up to
                // the row.
                this.addListener(new ClickListener(){

                    @Override
                    public void clicked(InputEvent event, float x, float y){
                        Toast.show(Row.this.getStage(), d);
                    }
                });

                mInfo = new Button(Resources.getDrawable(R.region.mission_help),
                        Resources.getDrawable(R.region.mission_help_down));
                mInfo.setPosition(mProgress.getX() - mInfo.getWidth(), mProgress.getY() + (mProgress.getHeight() - mInfo.getHeight()) / 2f);
                addActor(mInfo);


                // Repositioned after setText because the new text changes the label width;
                // recomputing X keeps its right edge 5 scaled pixels left of the reward icon.
                mRewardValue.setText("x" + NumberFormat.format(mission.getMissionCompleteReward().getRewardValue()));
                mRewardValue.setPosition(mRewardIcon.getX() - mRewardValue.getWidth() - R.getPixel(5), mRewardIcon.getY());

                Drawable icon = null;
                if(mission.getMissionCompleteReward().getRewardType() == Reward.Type.TROPHY){
                    icon = Resources.getDrawable(R.region.mission_trophy);
                }else if(mission.getMissionCompleteReward().getRewardType() == Reward.Type.CHIP) {
                    icon = Resources.getDrawable(R.region.mission_chips);
                }else if(mission.getMissionCompleteReward().getRewardType() == Reward.Type.GEMS) {
                    icon = Resources.getDrawable(R.region.mission_gems);
                }

                mIcon = new Image(icon);
                mIcon.setY((background.getHeight() - mIcon.getHeight()) / 2f);
                // Setting X to the centred Y makes the left margin equal to the vertical one; for
                // example, a 120-high row and a 100-high icon give y = 10 and x = 10.
                mIcon.setX(mIcon.getY());
                addActor(mIcon);

                mCountDown = new CountDownTextWidget("00h 00m 00s",
                        Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
                // The countdown and the title both start 10 scaled pixels right of the icon, the
                // countdown near the icon's bottom and the title near its top.
                mCountDown.setPosition(mIcon.getX() + mIcon.getWidth() + R.getPixel(10), mIcon.getY() + R.getPixel(10));
                addActor(mCountDown);

                ImageLabel title = new ImageLabel(t, 32, true);
                title.setPosition(mIcon.getX() + mIcon.getWidth() + R.getPixel(10), mIcon.getY() + mIcon.getHeight() - title.getHeight() - R.getPixel(10));
                addActor(title);

                // Without a progress entry the label shows 0 against the mission's own target;
                // with one, both numbers come from the entry.
                double progressValue = 0;
                double progressTargetValue = mission.getMissionTargetValue();

                if(progress != null){
                    progressValue = progress.getProgressValue();
                    progressTargetValue = progress.getProgressTargetValue();

                    // The value over the target is scaled by 100 and cast to int to give the bar's
                    // percentage.
                    double percent =  (progress.getProgressValue() / progress.getProgressTargetValue()) * 100;
                    mProgress.setProgress((int) percent);

                    // A missing or already passed due date hides and stops the countdown.
                    // Otherwise the countdown is given the milliseconds left until the due date
                    // and started.
                    if(progress.getProgressDueDate() == null || ((progress.getProgressDueDate().getTime() < System.currentTimeMillis()))){
                        mCountDown.setVisible(false);

                        mCountDown.stopCountDown();

                    }else if(progress.getProgressDueDate() != null){
                        mCountDown.setVisible(true);

                        mCountDown.setTimeLeft(progress.getProgressDueDate().getTime() - System.currentTimeMillis());
                        mCountDown.startCountDown();
                    }
                }else{
                    mProgress.setProgress(0);

                }

                // The label is re-centred on the bar after its text changes, since its width
                // follows the text.
                mProgressLabel.setText(NumberFormat.format(progressValue) + "/"
                        + NumberFormat.format(progressTargetValue));
                mProgressLabel.setPosition((mProgress.getWidth() - mProgressLabel.getWidth()) / 2f + mProgress.getX(),
                        (mProgress.getHeight() - mProgressLabel.getHeight()) / 2f + mProgress.getY());
            }

            // Packing sizes the row to its children so the VerticalGroup can stack rows by their
            // height.
            this.pack();
        }
    }
}
