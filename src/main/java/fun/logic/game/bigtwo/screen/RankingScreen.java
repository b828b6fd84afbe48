/*
 * Builds the ranking screen: a column of chart tabs, a title banner with a countdown, a scrollable
 * ranking table and a highlighted row for the local player. The constructor lays out every actor,
 * records a shown and a hidden position for most of them, then parks them at the hidden positions;
 * show() and hide() later animate between the two. Picking a tab, the history button or refresh
 * goes through loadRanking, which restyles the screen for the player's league and then either
 * reuses a cached ResponseRanking or submits a RequestRanking. Replies return through
 * onResponseArrived to handleResponseRanking, which caches them and fills the table and player
 * row.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ByteArray;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.common.util.collection.Pair;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.MissionConfig;
import fun.logic.game.bigtwo.logic.RankingConfig;
import fun.logic.game.bigtwo.logic.model.ChartRowInfo;
import fun.logic.game.bigtwo.logic.model.MissionProgress;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestRanking;
import fun.logic.game.bigtwo.logic.response.ResponseRanking;
import fun.logic.game.bigtwo.widget.ChartPlayerProfile;
import fun.logic.game.bigtwo.widget.CountDownTextWidget;
import fun.logic.game.bigtwo.widget.RankingDetail;
import fun.logic.game.bigtwo.widget.RankingPopupMission;
import fun.logic.game.bigtwo.widget.RankingRow;
import fun.logic.game.bigtwo.widget.RankingTabButton;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RankingScreen extends Screen implements ResponseListener
{
	/**
	 * Shared drawables for a missing chart logo and a missing unit icon; each constructor call
	 * reassigns them from Resources.
	 */
	private static Drawable DEFAULT_ICON = null;
	private static Drawable DEFAULT_UNIT_ICON = null;
	/**
	 * Target positions for the show animation, recorded by applyAnimation from the actor's
	 * position at that moment; the map also serves as the lock for both position maps.
	 */
	private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
	/**
	 * Off-screen positions that the constructor snaps actors to and that hide() animates them back
	 * to.
	 */
	private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

	private PanelLayout mTabs = null;

	private HttpImage mSelectedChartLogo = null;

	private Button mSelectedChartHistoryButton = null;

	/**
	 * Large title and countdown pair, used for the rankKing chart; the three "2" fields below are
	 * the smaller pair used for every other chart.
	 */
	private ImageLabel mSelectedChartTitle = null;
	private ImageLabel mSelectedChartCountDownLabel = null;
	private CountDownTextWidget mSelectedChartCountDown = null;

	private ImageLabel mSelectedChartTitle2 = null;
	private ImageLabel mSelectedChartCountDownLabel2 = null;
	private CountDownTextWidget mSelectedChartCountDown2 = null;

	private RankingRow mPlayerRow = null;

	/**
	 * Chart whose data the table shows; null until the first loadRanking call, and the click
	 * handlers skip their work while it is null.
	 */
	private RankingConfig.Rank mCurrentChart = null;

	/**
	 * True for the current results, false for the previous period's results shown through the
	 * history button.
	 */
	private boolean mViewLatest = true;

	private RankingDetail mRankingDetail = null;

	/**
	 * Responses keyed by rank key joined with the latest flag as text, for example "rankDaily"
	 * plus true gives "rankDailytrue", so current and history results of one chart are cached
	 * separately.
	 */
	private HashMap<String, ResponseRanking> mCachedRanking = new HashMap<String, ResponseRanking>();

	private ChartPlayerProfile mPopupProfile = null;

	private RankingPopupMission mPopupMission = null;

	private Drawable mHistoryPreviousUp = null;
	private Drawable mHistoryPreviousDown = null;
	private Drawable mHistoryLatestUp = null;
	private Drawable mHistoryLatestDown = null;

	private BigTwoGame.ScreenIdentifiers mSelectedScreenID = null;

	/**
	 * Seven tab faces per colour, indexed by tab position; the tab loop builds as many tabs as
	 * mTabGrey holds, and loadRanking indexes the chosen array once per tab button.
	 */
	private Drawable[] mTabGrey = null;
	private Drawable[] mTabBlue = null;
	private Drawable[] mTabBronze = null;
	private Drawable[] mTabSilver = null;
	private Drawable[] mTabGold = null;

	private Image mTitleBG = null;

	/**
	 * screenID decides which chart is opened first and is also the id this screen reports and
	 * checks against the current screen.
	 */
	public RankingScreen(@NotNull BigTwoGame.ScreenIdentifiers screenID)
	{
		mSelectedScreenID = screenID;
		DEFAULT_ICON = Resources.getDrawable(R.region.sp_rank_top_empty);
		DEFAULT_UNIT_ICON = Resources.getDrawable(R.region.sp_rank_unit_empty);

		Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
		background.setPosition((getWidth() - background.getWidth()) / 2, (getHeight() - background.getHeight()) / 2);
		addActor(background);

		Image transparentBG = new Image(Resources.getTexture(R.texture.sp_rank_bg));
		transparentBG.setPosition((getWidth() - transparentBG.getWidth()) / 2, (getHeight() - transparentBG.getHeight()) / 2);
		addActor(transparentBG);

		// Each applyAnimation call must come after the actor's final setPosition, because it
		// stores the current position as the position to show.
		applyAnimation(transparentBG, transparentBG.getX(), getHeight() + transparentBG.getHeight() + R.getPixel(400));

		// tabs - grey
		mTabGrey = new Drawable[]{
				Resources.getDrawable(R.region.sp_rank_btn_site_grey1),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey2),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey3),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey4),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey5),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey6),
				Resources.getDrawable(R.region.sp_rank_btn_site_grey7),
		};

		// tabs - blue
		mTabBlue = new Drawable[]{
				Resources.getDrawable(R.region.sp_rank_btn_site_blue1),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue2),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue3),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue4),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue5),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue6),
				Resources.getDrawable(R.region.sp_rank_btn_site_blue7),
		};

		// tabs - bronze
		mTabBronze = new Drawable[]{
				Resources.getDrawable(R.region.sp_rank_btn_site_brz1),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz2),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz3),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz4),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz5),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz6),
				Resources.getDrawable(R.region.sp_rank_btn_site_brz7),
		};

		// tabs - silver
		mTabSilver = new Drawable[]{
				Resources.getDrawable(R.region.sp_rank_btn_site_sil1),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil2),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil3),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil4),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil5),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil6),
				Resources.getDrawable(R.region.sp_rank_btn_site_sil7),
		};

		// tabs - gold
		mTabGold = new Drawable[]{
				Resources.getDrawable(R.region.sp_rank_btn_site_gold1),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold2),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold3),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold4),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold5),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold6),
				Resources.getDrawable(R.region.sp_rank_btn_site_gold7),
		};

		// tabs
		mTabs = new PanelLayout();
		// Exactly seven tabs are always made; slots past the end of the configured rank list get a
		// null chart and no click listener.
		for (int i = 0; i < mTabGrey.length; i++)
		{
			RankingTabButton rankingTabButton;
			if (BigTwoGame.getRankingConfig().getRankList().size() <= i)
			{
				rankingTabButton = new RankingTabButton(mTabGrey[i], mTabBlue[i], null, i);
			}
			else
			{
				rankingTabButton = new RankingTabButton(mTabGrey[i], mTabBlue[i], BigTwoGame.getRankingConfig().getRankList().get(i), i);
				rankingTabButton.addListener(new ClickListener()
				{
					@Override
					public void clicked(InputEvent event, float x, float y)
					{
						// Clicking a tab deselects every other tab, selects this one and loads the
						// current results for its chart.
						Actor selected = event.getListenerActor();
						if (selected != null && selected instanceof RankingTabButton)
						{
							BigTwoGame.playSound(R.sound.button, 1, 0);
							for (Actor actor : mTabs.getChildren())
							{
								if (!actor.equals(selected) && actor instanceof RankingTabButton) ((RankingTabButton) actor).setSelected(false);
							}
							((RankingTabButton) selected).setSelected(true);

							loadRanking(((RankingTabButton) selected).getChartInfo(), true);
						}
					}
				});
			}
			mTabs.addActor(rankingTabButton);
			// Tabs are stacked from the top down and overlap by 26 scaled pixels: with step =
			// height - R.getPixel(26), tab i sits at step * (6 - i), so tab 0 is highest and tab 6
			// rests at y = 0.
			rankingTabButton.setY((rankingTabButton.getHeight() - R.getPixel(26)) * (mTabGrey.length - 1) - (rankingTabButton.getHeight() - R.getPixel(26)) * i);
		}
		// pack() sizes the panel around the stacked tabs so the getHeight() used for positioning
		// below is correct.
		mTabs.pack();
		mTabs.setPosition(transparentBG.getX() + R.getPixel(15), transparentBG.getY() + transparentBG.getHeight() - mTabs.getHeight() - R.getPixel(10));
		applyAnimation(mTabs, -getWidth() - mTabs.getWidth() - R.getPixel(400), mTabs.getY());

		// back button
		final Button back = new Button(Resources.getDrawable(R.region.sp_rank_btn_back), Resources.getDrawable(R.region.sp_rank_btn_back_dim));
		back.setPosition(mTabs.getX(), transparentBG.getY() + R.getPixel(4));
		back.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				onBackPressed();
			}
		});
		addActor(back);
		applyAnimation(back, back.getX(), -getHeight() - R.getPixel(400) - back.getHeight());

		// info button
		final Button help = new Button(Resources.getDrawable(R.region.sp_rank_btn_info), Resources.getDrawable(R.region.sp_rank_btn_info_dim));
		help.setPosition(back.getX() + back.getWidth() + R.getPixel(10), transparentBG.getY() + R.getPixel(4));
		help.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Opens the help page for the player's locale, falling back to the en_US entry
				// when the locale has none.
				if (BigTwoGame.getRankingConfig().getRankHelpURLLang().containsKey(BigTwoGame.getLocale()))
				{
					BigTwoGame.openURL(BigTwoGame.getRankingConfig().getRankHelpURLLang().get(BigTwoGame.getLocale()));
				}
				else
				{
					BigTwoGame.openURL(BigTwoGame.getRankingConfig().getRankHelpURLLang().get("en_US"));
				}
			}
		});
		addActor(help);
		applyAnimation(help, help.getX(), -getHeight() - R.getPixel(400) - help.getHeight());

		final ImageLabel refreshMessage = new ImageLabel(Resources.getString(R.strings.label_chart_refresh_message), 16);
		// Placed right of the help button and centred on its height.
		refreshMessage.setPosition(help.getX() + help.getWidth(), help.getY() + (help.getHeight() - refreshMessage.getHeight()) / 2);
		addActor(refreshMessage);
		applyAnimation(refreshMessage, refreshMessage.getX(), -getHeight() - R.getPixel(400) - refreshMessage.getHeight());

		// color bg
		Image colorBG = new Image(Resources.getTexture(R.texture.sp_rank_color_bg));
		colorBG.setPosition(mTabs.getX() + mTabs.getWidth(), transparentBG.getY() + R.getPixel(10));
		addActor(colorBG);
		applyAnimation(colorBG, getWidth() + colorBG.getWidth() + R.getPixel(400), colorBG.getY());

		// title
		mTitleBG = new Image(Resources.getDrawable(R.region.sp_rank_top_banner));
		mTitleBG.setPosition(colorBG.getX() + (colorBG.getWidth() - mTitleBG.getWidth()) / 2, transparentBG.getY() + transparentBG.getHeight() - mTitleBG.getHeight() - R.getPixel(10));
		applyAnimation(mTitleBG, mTitleBG.getX(), getHeight() + mTitleBG.getHeight() + R.getPixel(400));

		// ranking
		mRankingDetail = new RankingDetail(colorBG.getWidth(), mTitleBG.getY() - colorBG.getY() + R.getPixel(10),
				new RankingDetail.Listener()
				{
					@Override
					public void onRefreshClicked()
					{
						// Refresh reloads the same chart and view; with a cached entry present,
						// loadRanking serves the cache rather than a new request.
						if (mCurrentChart != null) loadRanking(mCurrentChart, mViewLatest);
					}

					@Override
					public void onMoreClicked(@NotNull ChartRowInfo chartPlayerInfo, boolean hasInfo)
					{
						if (chartPlayerInfo.getChartPlayer() != null)
						{
							// The mission popup needs a cached current-results response and a
							// chart with mission ids; it always reads mission progress from the
							// "true" cache entry, even while history is shown. Otherwise the
							// player's profile popup opens with the rank cast to int.
							if (hasInfo && mCurrentChart != null && mCachedRanking.get(mCurrentChart.getRankKey() + "true") != null && mCurrentChart.getRankMissionID().size() > 0)
							{
								mPopupMission.update(mCurrentChart, mCachedRanking.get(mCurrentChart.getRankKey() + "true").getResponseMissionProgress());
								mPopupMission.show();
							}
							else
							{
								mPopupProfile.update(chartPlayerInfo.getChartPlayer(), mCurrentChart, (int) chartPlayerInfo.getChartRank());
								mPopupProfile.show();
							}
						}
					}
				});
		mRankingDetail.setPosition(colorBG.getX(), colorBG.getY());
		addActor(mRankingDetail);
		applyAnimation(mRankingDetail, getWidth() + mRankingDetail.getWidth() + R.getPixel(400), mRankingDetail.getY());

		// Banner and tabs are added after the ranking table so they draw on top of it.
		addActor(mTitleBG);
		addActor(mTabs);

		// selected chart logo
		mSelectedChartLogo = new HttpImage(DEFAULT_ICON);
		mSelectedChartLogo.setPosition(mTitleBG.getX() + R.getPixel(558), mTitleBG.getY() + R.getPixel(20));
		addActor(mSelectedChartLogo);
		applyAnimation(mSelectedChartLogo, mSelectedChartLogo.getX(), getHeight() + mSelectedChartLogo.getHeight() + R.getPixel(400));

		// selected chart history
		mHistoryPreviousUp = Resources.getDrawable(R.region.sp_rank_btn_previousresult);
		mHistoryPreviousDown = Resources.getDrawable(R.region.sp_rank_btn_previousresult_dim);
		mHistoryLatestUp = Resources.getDrawable(R.region.sp_rank_latest_result);
		mHistoryLatestDown = Resources.getDrawable(R.region.sp_rank_latest_result_dim);

		mSelectedChartHistoryButton = new Button(mHistoryPreviousUp, mHistoryPreviousDown);
		mSelectedChartHistoryButton.setPosition(mTitleBG.getX() + mTitleBG.getWidth() - mSelectedChartHistoryButton.getWidth() - R.getPixel(25), mTitleBG.getY() + (mTitleBG.getHeight() - mSelectedChartHistoryButton.getHeight()) / 2);
		// Disabled state uses the up face so a disabled button looks unchanged.
		mSelectedChartHistoryButton.getStyle().disabled = mSelectedChartHistoryButton.getStyle().up;
		mSelectedChartHistoryButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (mCurrentChart == null) return;

				// The face is swapped before loading: leaving the latest view shows the "latest
				// result" face so the button then offers a way back; loadRanking itself restores
				// the "previous result" face whenever it loads the latest view.
				if (mViewLatest)
				{
					mSelectedChartHistoryButton.getStyle().up = mHistoryLatestUp;
					mSelectedChartHistoryButton.getStyle().down = mHistoryLatestDown;
				}
				else
				{
					mSelectedChartHistoryButton.getStyle().up = mHistoryPreviousUp;
					mSelectedChartHistoryButton.getStyle().down = mHistoryPreviousDown;
				}

				loadRanking(mCurrentChart, !mViewLatest);
			}
		});
		applyAnimation(mSelectedChartHistoryButton, mSelectedChartHistoryButton.getX(), getHeight() + mSelectedChartHistoryButton.getHeight() + R.getPixel(400));
		addActor(mSelectedChartHistoryButton);

		// selected chart title
		mSelectedChartTitle = new ImageLabel("Title", 48, Color.WHITE.toIntBits(), true, true);
		mSelectedChartTitle.setPosition(mTitleBG.getX() + R.getPixel(20), mTitleBG.getY() + mTitleBG.getHeight() - mSelectedChartTitle.getHeight() - R.getPixel(30));
		applyAnimation(mSelectedChartTitle, mSelectedChartTitle.getX(), getHeight() + mSelectedChartTitle.getHeight() + R.getPixel(400));
		addActor(mSelectedChartTitle);

		mSelectedChartCountDownLabel = new ImageLabel(Resources.getString(R.strings.label_starts_in) + " :", 32, Color.WHITE.toIntBits(), true, true);
		mSelectedChartCountDownLabel.setPosition(mSelectedChartTitle.getX(), mTitleBG.getY() + R.getPixel(20));
		applyAnimation(mSelectedChartCountDownLabel, mSelectedChartCountDownLabel.getX(), getHeight() + mSelectedChartCountDownLabel.getHeight() + R.getPixel(400));
		addActor(mSelectedChartCountDownLabel);

		mSelectedChartCountDown = new CountDownTextWidget("00h 00m 00s", Resources.getLableStyle(R.bitmapFont.font_number_32, Color.WHITE));
		mSelectedChartCountDown.setPosition(mSelectedChartCountDownLabel.getX() + mSelectedChartCountDownLabel.getWidth(), mSelectedChartCountDownLabel.getY());
		applyAnimation(mSelectedChartCountDown, mSelectedChartCountDown.getX(), getHeight() + mSelectedChartCountDown.getHeight() + R.getPixel(400));
		addActor(mSelectedChartCountDown);

		// selected chart title (small)
		mSelectedChartTitle2 = new ImageLabel("Title", 36, Color.WHITE.toIntBits(), true, true);
		mSelectedChartTitle2.setPosition(mTitleBG.getX() + R.getPixel(260), mTitleBG.getY() + mTitleBG.getHeight() - mSelectedChartTitle2.getHeight() - R.getPixel(30));
		applyAnimation(mSelectedChartTitle2, mSelectedChartTitle2.getX(), getHeight() + mSelectedChartTitle2.getHeight() + R.getPixel(400));
		addActor(mSelectedChartTitle2);

		mSelectedChartCountDownLabel2 = new ImageLabel(Resources.getString(R.strings.label_ends_in) + " :", 18, Color.WHITE.toIntBits(), true, true);
		mSelectedChartCountDownLabel2.setPosition(mSelectedChartTitle2.getX(), mTitleBG.getY() + R.getPixel(30));
		applyAnimation(mSelectedChartCountDownLabel2, mSelectedChartCountDownLabel2.getX(), getHeight() + mSelectedChartCountDownLabel2.getHeight() + R.getPixel(400));
		addActor(mSelectedChartCountDownLabel2);

		mSelectedChartCountDown2 = new CountDownTextWidget("00h 00m 00s", Resources.getLableStyle(R.bitmapFont.font_number_18, Color.WHITE));
		mSelectedChartCountDown2.setPosition(mSelectedChartCountDownLabel2.getX() + mSelectedChartCountDownLabel2.getWidth(), mSelectedChartCountDownLabel2.getY());
		applyAnimation(mSelectedChartCountDown2, mSelectedChartCountDown2.getX(), getHeight() + mSelectedChartCountDown2.getHeight() + R.getPixel(400));
		addActor(mSelectedChartCountDown2);

		// Highlighted row for the local player, drawn in the same area as the table; its click
		// handling mirrors the table's onMoreClicked.
		mPlayerRow = new RankingRow(R.region.sp_rank_rankbar_blue, new RankingRow.Listener()
		{
			@Override
			public void onMoreClicked(@NotNull ChartRowInfo chartPlayerInfo, boolean hasInfo)
			{
				if (chartPlayerInfo.getChartPlayer() != null)
				{
					if (hasInfo && mCurrentChart != null && mCachedRanking.get(mCurrentChart.getRankKey() + "true") != null && mCurrentChart.getRankMissionID().size() > 0)
					{
						mPopupMission.update(mCurrentChart, mCachedRanking.get(mCurrentChart.getRankKey() + "true").getResponseMissionProgress());
						mPopupMission.show();
					}
					else
					{
						mPopupProfile.update(chartPlayerInfo.getChartPlayer(), mCurrentChart, (int) chartPlayerInfo.getChartRank());
						mPopupProfile.show();
					}
				}
			}
		});
		mPlayerRow.setPosition(colorBG.getX(), colorBG.getY());
		mPlayerRow.setUnitIcon(Resources.getDrawable(R.region.sp_rank_chip));
		mPlayerRow.update(new ChartRowInfo(BigTwoGame.getPlayer(), 100, 10000), 0);
		applyAnimation(mPlayerRow, mPlayerRow.getX(), -getHeight() - mPlayerRow.getHeight() - R.getPixel(400));
		addActor(mPlayerRow);

		// main screen load
		RankingConfig.Rank selectedRank = null;
		for (RankingConfig.Rank rank : BigTwoGame.getRankingConfig().getRankList())
		{
			if (rank.getRankKey().equals("rankDaily"))
			{
				selectedRank = rank;
			}
		}

		switch (screenID)
		{
			case CHART_WEEKLY:
				for (RankingConfig.Rank rank : BigTwoGame.getRankingConfig().getRankList())
				{
					if (rank.getRankKey().equals("rankWeekly"))
					{
						selectedRank = rank;
					}
				}
				break;
			case CHART_DAILY:
				for (RankingConfig.Rank rank : BigTwoGame.getRankingConfig().getRankList())
				{
					if (rank.getRankKey().equals("rankDaily"))
					{
						selectedRank = rank;
					}
				}
				break;
			case CHART_BIG2KING:
				for (RankingConfig.Rank rank : BigTwoGame.getRankingConfig().getRankList())
				{
					if (rank.getRankKey().equals("rankKing"))
					{
						selectedRank = rank;
					}
				}
				break;
		}

		if (selectedRank != null)
		{
			for (Actor actor : mTabs.getChildren())
			{
				if (actor instanceof RankingTabButton && ((RankingTabButton) actor).getChartInfo() != null && ((RankingTabButton) actor).getChartInfo().getRankKey().equals(selectedRank.getRankKey()))
				{
					((RankingTabButton) actor).setSelected(true);
				}
			}

			// The first load waits one second on the game thread pool and then calls loadRanking
			// with the current-results view for the chosen chart.
			new AsyncTask<RankingConfig.Rank, RankingConfig.Rank, RankingConfig.Rank>(BigTwoGame.getThreadPool())
			{
				@Override
				protected RankingConfig.Rank doInBackground(RankingConfig.Rank... params)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					return params[0];
				}

				@Override
				protected void onPostExecute(RankingConfig.Rank rank)
				{
					loadRanking(rank, true);
				}
			}.execute(selectedRank);
		}

		// Popups are added last so they draw above all other actors.
		mPopupProfile = new ChartPlayerProfile();
		addActor(mPopupProfile);

		mPopupMission = new RankingPopupMission();
		addActor(mPopupMission);

		// hide selected chart title
		mSelectedChartTitle.setVisible(false);
		mSelectedChartCountDown.setVisible(false);
		mSelectedChartCountDownLabel.setVisible(false);

		// Every registered actor starts at its hidden position so the first show() slides it in.
		synchronized (mPositionShow)
		{
			for (Map.Entry<Actor, Vector2> p : mPositionHide.entrySet())
			{
				p.getKey().setPosition(p.getValue().x, p.getValue().y);
			}
		}
	}

	/**
	 * Records the actor's present position as its shown position and the given coordinates as its
	 * hidden position; calling it again for the same actor overwrites both.
	 */
	private void applyAnimation(Actor actor, float hideX, float hideY)
	{
		mPositionShow.put(actor, new Vector2(actor.getX(), actor.getY()));
		mPositionHide.put(actor, new Vector2(hideX, hideY));
	}

	private void loadRanking(@NotNull final RankingConfig.Rank chart, boolean viewLatest)
	{
		// On WebGL, the rankGlobal and rankTopChip charts have their configured ranges replaced
		// with a single "#1-30" range from 0 to 30; this changes the shared Rank object, so the
		// change lasts for later loads too.
		if ((chart.getRankKey().equals("rankGlobal") || chart.getRankKey().equals("rankTopChip")) && Gdx.app.getType() == Application.ApplicationType.WebGL)
		{
			chart.getRankRange().clear();
			chart.getRankRange().put("#1-30", new Pair<Integer, Integer>(0, 30));
		}

		boolean smallTitle = true;
		Drawable[] imageArray = mTabBlue;
		// League ids "1-2", "3-4" and "5-6" choose bronze, silver or gold styling; any other id
		// keeps the blue tab faces and leaves the row and banner images as they were. rankKing
		// always uses gold with the king banner and the large title.
		if (!chart.getRankKey().equals("rankKing"))
		{
			switch (BigTwoGame.getPlayer().getPlayerLeagueID())
			{
				case "1-2":
					imageArray = mTabBronze;
					mPlayerRow.changeBackground(Resources.getDrawable(R.region.ranking_bar_brz));
					mTitleBG.setDrawable(Resources.getDrawable(R.region.ranking_bronze_top_banner));
					break;
				case "3-4":
					imageArray = mTabSilver;
					mPlayerRow.changeBackground(Resources.getDrawable(R.region.ranking_bar_silver));
					mTitleBG.setDrawable(Resources.getDrawable(R.region.ranking_silver_top_banner));
					break;
				case "5-6":
					imageArray = mTabGold;
					mPlayerRow.changeBackground(Resources.getDrawable(R.region.ranking_bar_gold));
					mTitleBG.setDrawable(Resources.getDrawable(R.region.ranking_gold_top_banner));
					break;
			}
		}
		else
		{
			imageArray = mTabGold;
			mPlayerRow.changeBackground(Resources.getDrawable(R.region.ranking_bar_gold));
			mTitleBG.setDrawable(Resources.getDrawable(R.region.ranking_king_top_banner));
			smallTitle = false;
		}

		int i = 0;
		// Counts only RankingTabButton children, so tab i gets face i of the chosen array.
		for (Actor actor : mTabs.getChildren())
		{
			if (actor instanceof RankingTabButton)
			{
				((RankingTabButton) actor).changeSelectedTabFace(imageArray[i]);
				i++;
			}
		}

		// State is updated before any cached response is handled, because handleResponseRanking
		// compares the response against mCurrentChart.
		mViewLatest = viewLatest;

		mCurrentChart = chart;

		if (mViewLatest)
		{
			mSelectedChartHistoryButton.getStyle().up = mHistoryPreviousUp;
			mSelectedChartHistoryButton.getStyle().down = mHistoryPreviousDown;
		}
		// The history button is visible only for charts that have history.
		mSelectedChartHistoryButton.setVisible(chart.isRankHasHistory());

		// chart title
		String chartTitle = StringUtils.defaultString(chart.getRankTitle().get(BigTwoGame.getLocale()), chart.getRankTitle().get("en_US"));
		mSelectedChartTitle.setText(chartTitle);
		mSelectedChartTitle.setVisible(true);
		mSelectedChartTitle2.setText(chartTitle);
		mSelectedChartTitle2.setVisible(true);

		downloadIcon(chart);

		mRankingDetail.showLoading(true);
		// A cached response is shown at once through handleResponseRanking; otherwise a request is
		// sent and the loading state stays until a reply or timeout arrives.
		if (mCachedRanking.containsKey(chart.getRankKey() + mViewLatest))
		{
			handleResponseRanking(mCachedRanking.get(chart.getRankKey() + mViewLatest));
		}
		else
		{
			// rankKing is requested without a league id; every other chart sends the player's
			// league id.
			if (chart.getRankKey().equals("rankKing"))
			{
				RequestRanking requestRanking = new RequestRanking(chart.getRankKey(), null, BigTwoGame.getPlayer().getPlayerID(), chart.getRankRange(), viewLatest);
				BigTwoGame.getMessagingChannel().submit(requestRanking);
			}
			else
			{
				RequestRanking requestRanking = new RequestRanking(chart.getRankKey(), BigTwoGame.getPlayer().getPlayerLeagueID(), BigTwoGame.getPlayer().getPlayerID(), chart.getRankRange(), viewLatest);
				BigTwoGame.getMessagingChannel().submit(requestRanking);
			}
		}

		// Finds the game event tied to the chart, if any, to drive the countdown.
		GameConfig.Lobby event = null;
		if (chart.getRankEventID() != null)
		{
			for (GameConfig.Lobby e : BigTwoGame.getEvent().getGameEvents())
			{
				if (e.getLobbyID().equals(chart.getRankEventID()))
				{
					event = e;
					break;
				}
			}
		}

		// Shows only the title pair that matches the chosen size; the history view then hides both
		// countdowns.
		mSelectedChartTitle2.setVisible(smallTitle);
		mSelectedChartCountDownLabel2.setVisible(smallTitle);
		mSelectedChartCountDown2.setVisible(smallTitle);

		mSelectedChartTitle.setVisible(!smallTitle);
		mSelectedChartCountDownLabel.setVisible(!smallTitle);
		mSelectedChartCountDown.setVisible(!smallTitle);

		if (!mViewLatest)
		{
			mSelectedChartCountDownLabel.setVisible(false);
			mSelectedChartCountDown.setVisible(false);

			mSelectedChartCountDownLabel2.setVisible(false);
			mSelectedChartCountDown2.setVisible(false);
		}

		if (event != null && event.getCountDownTime() > 0)
		{
			System.out.println(event.isEventEnded() + ":" + event.isEventOnGoing());
			// For the large title in the current view, the label reads "ends in" while the event
			// is running and "starts in" otherwise. The small countdown is shown and started
			// whenever the title is small, with no check on viewLatest.
			if (!smallTitle && viewLatest)
			{
				if (event.isEventOnGoing())
				{
					mSelectedChartCountDownLabel.setText(Resources.getString(R.strings.label_ends_in) + " :");
				}
				else
				{
					mSelectedChartCountDownLabel.setText(Resources.getString(R.strings.label_starts_in) + " :");
				}

				mSelectedChartCountDownLabel.setVisible(true);
				mSelectedChartCountDown.setVisible(true);

				mSelectedChartCountDown.setTimeLeft(event.getCountDownTime());
				mSelectedChartCountDown.startCountDown();
			}
			else if (smallTitle)
			{
				mSelectedChartCountDownLabel2.setVisible(true);
				mSelectedChartCountDown2.setVisible(true);

				mSelectedChartCountDown2.setTimeLeft(event.getCountDownTime());
				mSelectedChartCountDown2.startCountDown();
			}
		}
		else
		{
			// With no event or no time left, the countdown of the active title size is hidden and
			// stopped.
			if (!smallTitle && viewLatest)
			{
				mSelectedChartCountDownLabel.setVisible(false);
				mSelectedChartCountDown.setVisible(false);
				mSelectedChartCountDown.stopCountDown();
			}
			else if (smallTitle)
			{
				mSelectedChartCountDownLabel2.setVisible(false);
				mSelectedChartCountDown2.setVisible(false);
				mSelectedChartCountDown2.stopCountDown();
			}
		}
	}

	/**
	 * Loads the chart logo from the network when the cached copy is over a week old, 7 * 24 * 60 *
	 * 60 * 1000 = 604,800,000 ms, and from the cache otherwise; with no URL the default icon is
	 * shown.
	 */
	private void downloadIcon(@NotNull final RankingConfig.Rank chart)
	{
		if (chart.getRankIconBigURL() != null && !"".equals(chart.getRankIconBigURL()))
		{
			// refetch when the cached copy is older than a week
			if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(chart.getRankIconBigURL()) > (7 * 24 * 60 * 60 * 1000))
			{
				// The default icon is shown and packed first so the logo's size is known for
				// resizing the downloaded image.
				mSelectedChartLogo.setDrawable(DEFAULT_ICON);
				mSelectedChartLogo.pack();
				PixmapUtil.getPixmapFromURL(chart.getRankIconBigURL(), new PixmapUtil.Listener()
				{
					@Override
					public void onComplete(String url, Pixmap pixmap, ByteArray data)
					{
						if (pixmap != null)
						{
							// The image is resized to the logo's current size, turned into a
							// texture, and the resized pixmap is disposed; the raw downloaded
							// bytes go into the cache for later loads.
							Pixmap newPixmap = TextureUtil.resize(pixmap, new Vector2(mSelectedChartLogo.getWidth(), mSelectedChartLogo.getHeight()));
							mSelectedChartLogo.setDrawable(TextureUtil.textureToDrawable(new Texture(newPixmap)));
							newPixmap.dispose();

							BigTwoGame.getInstance().setCache(url, data.toArray());
						}
						else
						{
							mSelectedChartLogo.setDrawable(DEFAULT_ICON);
						}
					}
				});
			}
			else
			{
				// The cached copy is decoded inside Gdx.app.postRunnable, which runs on the render
				// thread where textures can be created; when no cache data or no resized pixmap
				// results, the default icon is shown.
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						byte[] data = BigTwoGame.getInstance().getCache(chart.getRankIconBigURL());
						if (data != null)
						{
							Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(data);
							pixmap = TextureUtil.resize(pixmap, new Vector2(mSelectedChartLogo.getWidth(), mSelectedChartLogo.getHeight()));
							if (pixmap != null)
							{
								mSelectedChartLogo.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
								pixmap.dispose();
							}
							else
							{
								mSelectedChartLogo.setDrawable(DEFAULT_ICON);
							}
						}
						else
						{
							mSelectedChartLogo.setDrawable(DEFAULT_ICON);
						}
					}
				});
			}
		}
		else
		{
			mSelectedChartLogo.setDrawable(DEFAULT_ICON);
		}
	}

	/**
	 * Status 1 counts as success. Every successful response for a configured chart is cached under
	 * its chart key plus latest flag, but only a response for the current chart updates the table
	 * and player row; responses for unknown charts are dropped. Any other status is tracked, shown
	 * as a toast and marks the table as failed.
	 */
	private void handleResponseRanking(ResponseRanking response)
	{
		if (response.getResponseStatus() == 1)
		{
			RankingConfig.Rank removeUnusedRanking = null;

			for (RankingConfig.Rank c : BigTwoGame.getRankingConfig().getRankList())
			{
				if (c.getRankKey().equals(response.getResponseChart())) removeUnusedRanking = c;
			}

			if (removeUnusedRanking != null)
			{
				if (removeUnusedRanking.getRankKey().equals(mCurrentChart.getRankKey()))
				{
					mCachedRanking.put(response.getResponseChart() + response.isResponseChartLatest(), response);

					mRankingDetail.update(removeUnusedRanking, response.getResponseRowInfoList(), response.getResponseMissionProgress());

					mRankingDetail.showLoading(false);

					// A null player row info means the player is not on this chart, so the row
					// shows the chart's participate message for the player's locale or en_US.
					ChartRowInfo chartRowInfo = response.getResponsePlayerRowInfo();
					if (chartRowInfo != null)
					{
						boolean hasInfo = false;

						// Checks whether the player already appears in any listed range; if so the
						// separate player row is hidden to avoid showing them twice.
						for (List<ChartRowInfo> chartPlayerInfos : response.getResponseRowInfoList().values())
						{
							for (ChartRowInfo chartPlayerInfo : chartPlayerInfos)
							{
								if (chartPlayerInfo.getChartPlayer().getPlayerID().equals(chartRowInfo.getChartPlayer().getPlayerID()))
								{
									hasInfo = true;
									break;
								}
							}

							if (hasInfo)
							{
								break;
							}
						}

						double missionValue = 0;
						// With mission progress present, the row shows an info button and a
						// mission value computed from the player's chart value.
						if (response.getResponseMissionProgress() != null && response.getResponseMissionProgress().size() > 0)
						{
							mPlayerRow.setInfoButton(true);
							missionValue = getMissionValue(response.getResponseMissionProgress(), chartRowInfo.getChartValue());
						}
						else
						{
							mPlayerRow.setInfoButton(false);
						}

						mPlayerRow.update(chartRowInfo, missionValue);

						downloadUnitIcon(removeUnusedRanking);

						if (!hasInfo)
						{
							mPlayerRow.setVisible(true);
						}
						else
						{
							mPlayerRow.setVisible(false);
						}
					}
					else
					{
						String message = StringUtils.defaultString(removeUnusedRanking.getRankParticipateMessage().get(BigTwoGame.getLocale()), removeUnusedRanking.getRankParticipateMessage().get("en_US"));
						mPlayerRow.showMessage(message);
						mPlayerRow.setVisible(true);
						downloadUnitIcon(removeUnusedRanking);
					}

					// When the player row is visible, the table adds an empty row.
					if (mPlayerRow.isVisible()) mRankingDetail.showEmptyRow();
				}
				else
				{
					mCachedRanking.put(response.getResponseChart() + response.isResponseChartLatest(), response);
				}
			}
		}
		else
		{
			BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), response.getResponseStatus() + "");
			Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));

			mRankingDetail.showLoadingFailed();
		}
	}

	/**
	 * Same age-based download or cache logic as downloadIcon, for the row's unit icon at 60 scaled
	 * pixels square; the texture is only applied if the rank is still the current chart, so a late
	 * reply for another tab does not replace the icon.
	 */
	private void downloadUnitIcon(@NotNull final RankingConfig.Rank rank)
	{
		if (rank.getRankUnitURL() != null && !"".equals(rank.getRankUnitURL()))
		{
			if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(rank.getRankUnitURL()) > (7 * 24 * 60 * 60 * 1000))
			{
				mPlayerRow.setUnitIcon(DEFAULT_UNIT_ICON);
				PixmapUtil.getPixmapFromURL(rank.getRankUnitURL(), new PixmapUtil.Listener()
				{
					@Override
					public void onComplete(String url, Pixmap pixmap, ByteArray data)
					{
						if (pixmap != null)
						{
							Pixmap newPixmap = TextureUtil.resize(pixmap, new Vector2(R.getPixel(60), R.getPixel(60)));
							if (mCurrentChart != null && rank.getRankKey().equals(mCurrentChart.getRankKey()))
								mPlayerRow.setUnitIcon(TextureUtil.textureToDrawable(new Texture(newPixmap)));
							newPixmap.dispose();

							BigTwoGame.getInstance().setCache(url, data.toArray());
						}
						else
						{
							mPlayerRow.setUnitIcon(DEFAULT_UNIT_ICON);
						}
					}
				});
			}
			else
			{
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						byte[] data = BigTwoGame.getInstance().getCache(rank.getRankUnitURL());
						if (data != null)
						{
							Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(data);
							pixmap = TextureUtil.resize(pixmap, new Vector2(R.getPixel(60), R.getPixel(60)));
							if (pixmap != null)
							{
								if (mCurrentChart != null && rank.getRankKey().equals(mCurrentChart.getRankKey()))
									mPlayerRow.setUnitIcon(TextureUtil.textureToDrawable(new Texture(pixmap)));
								pixmap.dispose();
							}
							else
							{
								mPlayerRow.setUnitIcon(DEFAULT_UNIT_ICON);
							}
						}
						else
						{
							mPlayerRow.setUnitIcon(DEFAULT_UNIT_ICON);
						}
					}
				});
			}
		}
		else
		{
			mPlayerRow.setUnitIcon(DEFAULT_UNIT_ICON);
		}
	}

	/**
	 * Adds up the reward or penalty of every configured mission matching a progress entry. A
	 * finished mission, progress equal to its target, adds its complete reward; an unfinished one
	 * adds its fail penalty, and a TROPHY_PERCENT penalty is a percentage of rowValue, for example
	 * a rowValue of 2000 and a penalty value of 10 add 2000 * 10 / 100 = 200. Missions with no
	 * reward or penalty add nothing, and an empty list gives 0.
	 */
	public static double getMissionValue(@NotNull List<MissionProgress> missionProgress, double rowValue)
	{
		double value = 0;

		for (MissionProgress p : missionProgress)
		{
			// The inner loop does not stop at the first match, so every mission entry with the
			// same id is counted.
			for (MissionConfig.Mission m : BigTwoGame.getMissionConfig().getMissionList())
			{
				if (m.getMissionID().equals(p.getProgressMissionID()))
				{
					if (p.getProgressTargetValue() == p.getProgressValue())
					{
						if (m.getMissionCompleteReward() != null) value += m.getMissionCompleteReward().getRewardValue();
					}
					else
					{
						if (m.getMissionFailPunish() != null)
						{
							if (m.getMissionFailPunish().getRewardType() != Reward.Type.TROPHY_PERCENT)
							{
								value += m.getMissionFailPunish().getRewardValue();
							}
							else
							{
								value += rowValue * m.getMissionFailPunish().getRewardValue() / 100;
							}
						}
					}
				}
			}
		}

		return value;
	}

	@Override
	public void show()
	{
		BigTwoGame.trackScreen(getScreenID());
		super.show();

		// Registered under the class name, so the listener is replaced by a later registration
		// under that name and removed by hide().
		BigTwoGame.addResponseListener(RankingScreen.class.getName(), this);

		synchronized (mPositionShow)
		{
			float delay = 0.05f;
			// Each actor starts its slide 0.05 s after the one before; the order follows HashMap
			// iteration, not the order actors were added.
			for (Map.Entry<Actor, Vector2> p : mPositionShow.entrySet())
			{
				// Title and countdown widgets jump straight to their positions, so their
				// visibility stays as loadRanking set it.
				if (!p.getKey().equals(mSelectedChartTitle)
						&& !p.getKey().equals(mSelectedChartCountDown)
						&& !p.getKey().equals(mSelectedChartCountDownLabel)
						&& !p.getKey().equals(mSelectedChartTitle2)
						&& !p.getKey().equals(mSelectedChartCountDown2)
						&& !p.getKey().equals(mSelectedChartCountDownLabel2))
				{
					p.getKey().clearActions();
					p.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(p.getValue().x, p.getValue().y, 0.5f, Interpolation.exp5))));
					delay += 0.05f;
				}
				else
				{
					// No transition
					p.getKey().setPosition(p.getValue().x, p.getValue().y);
				}
			}
		}
	}

	@Override
	public void preRenderScreen(float delta)
	{
		if (mPlayerRow != null)
		{
			// Runs every frame and overrides the visibility set in handleResponseRanking: the
			// player row shows exactly when the table's own row for the player is not visible.
			if (!mRankingDetail.isMyRankVisible())
			{
				mPlayerRow.setVisible(true);
			}
			else
			{
				mPlayerRow.setVisible(false);
			}
		}

		super.preRenderScreen(delta);
	}

	@Override
	public void hide()
	{
		// The listener is removed first, so replies arriving during the slide-out are no longer
		// handled.
		super.hide();
		BigTwoGame.removeResponseListener(RankingScreen.class.getName());

		synchronized (mPositionShow)
		{
			float delay = 0.05f;
			// All registered actors, titles included, are made visible and slid to their hidden
			// positions with the same 0.05 s stagger as show().
			for (Map.Entry<Actor, Vector2> p : mPositionHide.entrySet())
			{
				p.getKey().clearActions();
				p.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(p.getValue().x, p.getValue().y, 0.5f, Interpolation.exp5))));
				delay += 0.05f;
			}
		}
	}

	@Override
	public Screen.ScreenIdentifier getScreenID()
	{
		return mSelectedScreenID;
	}

	@Override
	public boolean onBackPressed()
	{
		BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
		return false;
	}

	@Override
	public void onResponseArrived(Response response)
	{
		// Replies are handled only while this screen's id is the current screen, so a reply after
		// leaving does not touch the widgets.
		if (response instanceof ResponseRanking && BigTwoGame.getCurrentScreen() == getScreenID())
		{
			handleResponseRanking((ResponseRanking) response);
		}
	}

	@Override
	public void onRequestTimeout(Request request)
	{
		if (request instanceof RequestRanking && BigTwoGame.getCurrentScreen() == getScreenID())
		{
			// A timed-out ranking request shows a toast, marks the table as failed and is tracked
			// as a timeout.
			Toast.show(mStage, Resources.getString(R.strings.request_timeout));
			mRankingDetail.showLoadingFailed();
			BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
		}
	}

	@Override
	public void handleRenderException(Exception e)
	{
		BigTwoGame.trackException(getScreenID().toString() + ".render", e);
	}
}
