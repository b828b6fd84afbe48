/*
 * Lays out one reward line of a ranking chart on a white banner. A "Reward:" caption sits at the
 * bottom left with a rank-range label above it, and a horizontal strip of reward cells sits to
 * their right. update() either rebuilds the strip with one icon-and-amount cell per GEMS, CHIP or
 * TROPHY reward, or, when the list is empty, hides the range and shows the range text in the
 * caption.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RankingRewardRow extends PanelLayout{
    private ImageLabel                        mRange  = null;
    private HorizontalGroup      mRewards = null;
    private ImageLabel                          mRewardLabel = null;
    
    public RankingRewardRow(){
        final Image bg = new Image(Resources.getDrawable(R.region.sp_rank_new_ranking_white_banner));
        addActor(bg);
        
        mRewardLabel = new ImageLabel(Resources.getString(R.strings.label_reward)+":",24, Color.BLACK.toIntBits(),true, false);
        mRewardLabel.setPosition(R.getPixel(10), R.getPixel(4));
        addActor(mRewardLabel);
        
        mRange = new ImageLabel("#", 18, -13421671,true, false);
        mRange.setPosition(mRewardLabel.getX(), mRewardLabel.getY()+mRewardLabel.getHeight()+R.getPixel(4));
        addActor(mRange);

        mRewards = new HorizontalGroup();
    
        // The strip starts 30 scaled pixels right of the wider of the two labels. It is centred
        // vertically using its height while still empty, and this y is not recomputed after cells
        // are added.
        mRewards.setPosition(Math.max(mRewardLabel.getWidth(),mRange.getWidth()) + R.getPixel(30), bg.getY() + (bg.getHeight() - mRewards.getHeight()) / 2);
        addActor(mRewards);
        pack();
    }
    public void update(@NotNull String range, @NotNull List<Reward> rewards){
        if(rewards.size()>0){
            mRange.setVisible(true);
            mRange.setText(range);
            mRewardLabel.setText(Resources.getString(R.strings.label_reward)+":");
            // Recomputes the strip's x because the range text just set may be wider than the
            // caption.
            mRewards.setX(Math.max(mRewardLabel.getWidth(),mRange.getWidth()) + R.getPixel(30));
            mRewards.space(R.getPixel(20));
            // Removes the previous cells so repeated updates do not accumulate rewards.
            mRewards.clear();
            for(Reward reward : rewards){
                RewardInfo info = null;
                switch (reward.getRewardType()) {
                case GEMS:{
                    info = new RewardInfo(Resources.getDrawable(R.region.sp_rank_gem), NumberFormat.format(reward.getRewardValue()));
                    break;
                }
                case CHIP:
                    info = new RewardInfo(Resources.getDrawable(R.region.sp_rank_chip), NumberFormat.format(reward.getRewardValue()));
                    break;
                case TROPHY:{
                    info = new RewardInfo(Resources.getDrawable(R.region.sp_rank_spchip), NumberFormat.format(reward.getRewardValue()));
                    break;
                }
                // Reward types other than GEMS, CHIP and TROPHY produce no cell and are skipped.
                default:
                    break;
                }
                if(info!=null)
                    mRewards.addActor(info);
            }
        }else{
            mRewards.clear();
            mRange.setVisible(false);
            // With no rewards, the caption itself shows the range text and the range label is
            // hidden.
            mRewardLabel.setText(range);
        }
    }
    class RewardInfo extends PanelLayout{
        RewardInfo(@NotNull Drawable icon, @NotNull String value){
            // An invisible 210-scaled-pixel-wide copy of the banner gives every cell the same
            // width and height; its alpha is 0 so it never shows.
            final Image image = new Image(Resources.getDrawable(R.region.sp_rank_new_ranking_white_banner));
            image.setWidth(R.getPixel(210));
            image.getColor().a = 0.0F;
            this.addActor(image);
            
            final Image ic = new Image(icon);
            // The icon sits flush with the cell's right edge, and the amount is placed 10 scaled
            // pixels to the icon's left.
            ic.setPosition(image.getWidth() - ic.getWidth(), (image.getHeight() - ic.getHeight())/2);
            this.addActor(ic);
            
            final Label label = new Label(value, Resources.getLableStyle(R.bitmapFont.font_number_24, Color.BLACK));
            label.setPosition(ic.getX() - label.getWidth() - R.getPixel(10), (image.getHeight() - label.getHeight())/2);
            this.addActor(label);
        }
        
    }
}
