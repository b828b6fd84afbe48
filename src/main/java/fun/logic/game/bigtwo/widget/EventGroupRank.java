/*
 * Builds a competition panel showing the player's position in each configured ranking, one row per
 * ranking with a badge, the rank and a localized title. The constructor lays out the background, a
 * centred title image and a single blank placeholder row. update discards all rows, rebuilds one
 * per ranking from the game's ranking config and the player's ranking map, and pads the list with
 * blank rows up to six. Rows alternate between two green backgrounds by their position.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EventGroupRank extends PanelLayout
{
    private VerticalGroup mContainer = null;

    public EventGroupRank()
    {
        Image background = new Image(Resources.getDrawable(R.region.new_mainmenu_bg_competition));
        addActor(background);
        int width = (int) background.getWidth();
        int height = (int) background.getHeight();

        Image mTitle = new Image(Resources.getDrawable(R.region.mission_rank_title));
        mTitle.setY(height - mTitle.getHeight() - R.getPixel(10));
        mTitle.setX((width - mTitle.getWidth()) / 2f);

        addActor(mTitle);

        mContainer = new VerticalGroup();
        // With a null chart the placeholder row holds only its background, which gives the panel a
        // size before the first update.
        mContainer.addActor(new Row(0, null, null, null));
        mContainer.pack();
        mContainer.setX((width - mContainer.getWidth()) / 2f);
        addActor(mContainer);

        this.pack();
    }

    public void update(@NotNull Player player)
    {
        mContainer.clear();

        List<RankingConfig.Rank> charts = BigTwoGame.getRankingConfig().getRankList();
        for(RankingConfig.Rank chart : charts)
        {
            // -1 marks a ranking with no entry in the player's map and is shown as "..."; a stored
            // value of -1 is shown the same way.
            int rank = -1;
            if(player.getPlayerRanking().containsKey(chart.getRankKey())){
                rank = (Integer) player.getPlayerRanking().get(chart.getRankKey());
            }

            String title = null;
            // Uses the current locale's title if the map has that key, otherwise the en_US one.
            if(chart.getRankTitle().containsKey(BigTwoGame.getLocale())){
                title = (String) chart.getRankTitle().get(BigTwoGame.getLocale());
            }else{
                title = (String) chart.getRankTitle().get("en_US");
            }

            if(rank != -1)
                mContainer.addActor(new Row(mContainer.getChildren().size, chart.getRankKey(), NumberFormat.format(rank), title));
            else
                mContainer.addActor(new Row(mContainer.getChildren().size, chart.getRankKey(), "...", title));
        }

        // Pads with blank rows until there are at least six, so a short ranking list still fills
        // the panel; with six or more rankings nothing is added.
        while(mContainer.getChildren().size < 6){
            mContainer.addActor(new Row(mContainer.getChildren().size, null, null, null));
        }

        mContainer.pack();
        mContainer.setY(R.getPixel(30));
    }

    class Row extends PanelLayout{
        private ImageLabel mTitle = null;
        private ImageLabel mRank = null;
        private Image mIcon = null;

        /**
         * A null chart gives a blank row with only the background; a null title with a chart shows
         * as "---".
         */
        public Row(int index, String chart, String rank, String title)
        {
            Image background;
            if(index % 2 == 0){
                background = new Image(Resources.getDrawable(R.region.mission_rank_row_green_btn));
                addActor(background);
            }else{
                background = new Image(Resources.getDrawable(R.region.mission_rank_row_green_btn2));
                addActor(background);
            }

            if(chart != null){
                // The badge sits 10 scaled pixels from the left and top edges. The rank, below
                // centre, and the title, above centre, are each centred on the background width
                // and then shifted right by the badge width plus 10.
                mIcon = new Image(SelectRanking.getBadge(chart, 1));
                mIcon.setPosition(R.getPixel(10), background.getHeight() - mIcon.getHeight() - R.getPixel(10));
                addActor(mIcon);

                mRank = new ImageLabel(rank, 36, true);
                mRank.setPosition(R.getPixel(10) + mIcon.getWidth() + (background.getWidth() - mRank.getWidth()) / 2f,
                        (background.getHeight() - mRank.getHeight()) / 2f - R.getPixel(15));
                addActor(mRank);
            }

            // This block reads mIcon's width, which is set only by the block above under the same
            // chart check.
            if(chart != null){
                if(title == null)
                    title = "---";

                mTitle = new ImageLabel(title, 20, true);
                mTitle.setPosition(R.getPixel(10) + mIcon.getWidth() + (background.getWidth() - mTitle.getWidth()) / 2f,
                        (background.getHeight() - mTitle.getHeight()) / 2f + R.getPixel(15));
                addActor(mTitle);
            }



            pack();
        }
    }
}
