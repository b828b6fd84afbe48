/*
 * Builds a popup for one event lobby that slides its parts in and out and passes the player's
 * button taps to a LobbyGroup.Listener. The constructor lays out every child once. It records each
 * child's resting spot in mPositionShow and an off-screen spot in mPositionHide, then parks them
 * all off-screen. show(event) must run before any button is tapped: it stores the lobby in mEvent,
 * refreshes labels and button art from the lobby and the player's event status, and animates the
 * chosen children to their resting spots. hide() stops the countdown and sends every recorded
 * child back to its off-screen spot, and the click handlers read mEvent and end by calling hide().
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.EventPlayerStatus;

import java.util.HashMap;
import java.util.Map;

public class EventDetail extends Dialog
{
	/**
	 * Duration passed to the dim fade and to every slide, in both show() and hide().
	 */
	private final float 							mAnimationSpeed = 0.5f;
	/**
	 * Each animated child mapped to its resting spot in this group's local space. show() rewrites
	 * the x of some label entries in place after their text changes. This map is also the lock
	 * shared by the constructor's last loop, show() and hide().
	 */
	private final HashMap<Actor, Vector2> 			mPositionShow = new HashMap<Actor, Vector2>();
	/**
	 * Each animated child mapped to its off-screen spot. The constructor and hide() move every key
	 * here, so a child left out of this map would stay where it is after hide().
	 */
	private final HashMap<Actor, Vector2> 			mPositionHide = new HashMap<Actor, Vector2>();
	
	// Ui Control
	private Image 									mDim = null;
	/**
	 * Main action button; show() changes its art, its disabled state and whether its fee label
	 * slides in, per lobby and player status.
	 */
	private Button 									mStart = null;
	private Button 									mReset = null;
	private Button 									mBets = null;
	private Button 									mBailout = null;
	private Image 									mLogo = null;
	
	// Control
	private GameConfig.Lobby 						mEvent = null;
	/**
	 * May be null, in which case every action button only closes the dialog without reporting
	 * anything.
	 */
	private LobbyGroup.Listener 					mListener = null;
	private CountDownWidget							mCountDown = null;
	private ImageLabel								mTimerLabel = null;
	private ImageLabel								mDialogTitleLabel = null;
	/**
	 * Text image that slides in only when show() finds the event has just ended.
	 */
	private Image									mJustEnded = null;
	
	private ValueLabel								mStartLabel = null;
	private ValueLabel								mResetLabel = null;
	private ValueLabel								mBailoutLabel = null;
	private ValueLabel								mBailoutChip = null;
	private ImageLabel								mBetLabel = null;

	public EventDetail(LobbyGroup.Listener listener)
	{
		mListener = listener;
		
		setName(EventDetail.class.getSimpleName());
		
		// Dim
		mDim = new Image(Resources.getTexture(R.texture.dim));
		// Starts fully transparent and hidden so show() can fade it in from zero.
		mDim.getColor().a = 0;
		mDim.setVisible(false);
		addActor(mDim);
		
		// Background image
		Image dialog = new Image(Resources.getDrawable(R.region.event_bg));
		addActor(dialog);
		
		// The background still sits at its initial spot here, so these vectors are local to this
		// group; the group itself is placed only after pack() near the end.
		mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
		// Off-screen below, by the dialog's own height plus R.getPixel(800).
		mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));
		
		// Dialog title
		PanelLayout dialogTitleBar = new PanelLayout();
		dialogTitleBar.setPosition(dialog.getX(), dialog.getY());
		
		Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
		dialogTitle.setWidth(dialog.getWidth());
		// The title strip sits on top of the background, starting at its top edge.
		dialogTitle.setPosition(0, dialog.getHeight());
		dialogTitleBar.addActor(dialogTitle);
		
		mDialogTitleLabel = new ImageLabel("", 32);
		mDialogTitleLabel.setAlignment(Align.center);
		mDialogTitleLabel.pack();
		// Centers the label inside the strip; for example, a strip 600 wide and a label 200 wide
		// give an x offset of (600 - 200) / 2 = 200.
		mDialogTitleLabel.setPosition(dialogTitle.getX() + (dialogTitle.getWidth() - mDialogTitleLabel.getWidth())/2.0f, 
									dialogTitle.getY() + (dialogTitle.getHeight() - mDialogTitleLabel.getHeight())/2.0f);
		dialogTitleBar.addActor(mDialogTitleLabel);
		
		Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
		// Right-aligned inside the title strip and bottom-aligned with it.
		closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
		closeBtn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				BigTwoGame.playSound(R.sound.button, 1, 0L);
				hide();
			}
		});
		dialogTitleBar.addActor(closeBtn);
		addActor(dialogTitleBar);
		mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
		// The title bar hides above the screen, so it slides down on show while most other parts
		// slide up from below.
		mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)));
		
		// Event Logo
		mLogo = new Image(Resources.getDrawable(R.region.event_king_champion_popup));
		mLogo.setPosition(R.getPixel(24), dialog.getHeight() - mLogo.getHeight() - R.getPixel(64));
		addActor(mLogo);
		mPositionShow.put(mLogo, new Vector2(mLogo.getX(), mLogo.getY()));
		mPositionHide.put(mLogo, new Vector2(mLogo.getX(), -R.getPixel(1100)));
		
		// Start Button
		mStart = new Button(Resources.getDrawable(R.region.event_noevent_btn), Resources.getDrawable(R.region.event_noevent_btn_down));
		// Centered horizontally, below the logo with an R.getPixel(48) gap.
		mStart.setPosition((dialog.getWidth() - mStart.getWidth())/2.0f, mLogo.getY() - mStart.getHeight() - R.getPixel(48));
		mStart.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The start button is disabled while the event is over; the tap is then ignored
				// and the dialog stays open.
				if (mStart.isDisabled())
				{
					return;
				}
				
				// mEvent is read below without a null check, so show() must have set it before
				// this tap.
				if (mListener != null)
				{
					if (!mEvent.isEventOnGoing())
					{
						Toast.show(getStage(), Resources.getString(R.strings.message_event_end));
					}
					else
					{
						// A non-null status for the event id at the current time means the player
						// already has an entry, so the join goes ahead with no gem or level check.
						EventPlayerStatus status = BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis()));
						if (status != null)
						{
							mListener.onLobbySelected(mEvent);
						}
						else
						{
							// Example: with 40 gems and a ticket cost of 50, or a level below the
							// minimum, the listener gets onShowRequirement instead of a join.
							if (BigTwoGame.getPlayer().getPlayerGems() < mEvent.getLobbyTicketCost() || 
									(BigTwoGame.getPlayer().getPlayerLevel() < mEvent.getLobbyLevelMin()))
							{
								mListener.onShowRequirement(mEvent);
							}
							else
							{
								mListener.onLobbySelected(mEvent);
							}
						}
					}
				}
				// Reached on every tap that is not ignored, including the ended-event toast path.
				hide();
			}
		});
		addActor(mStart);
		mPositionShow.put(mStart, new Vector2(mStart.getX(), mStart.getY()));
		mPositionHide.put(mStart, new Vector2(mStart.getX(), -R.getPixel(1100)));
		
		// Start - Fee
		mStartLabel = new ValueLabel(new ImageLabel("-", 32, Color.RED.toIntBits(), true, true), Resources.getDrawable(R.region.event_popup_smallgems));
		mStartLabel.setTouchable(Touchable.disabled);
		addActor(mStartLabel);
		// Fee label centered in a slot R.getPixel(186) wide that starts R.getPixel(351) from the
		// button's left edge, and centered vertically; show() recomputes this x after the text
		// changes.
		mStartLabel.setPosition(mStart.getX() + R.getPixel(351) + (R.getPixel(186) - mStartLabel.getWidth())/2.0f, 
								mStart.getY() + (mStart.getHeight() - mStartLabel.getHeight())/2.0f);
		mPositionShow.put(mStartLabel, new Vector2(mStartLabel.getX(), mStartLabel.getY()));
		mPositionHide.put(mStartLabel, new Vector2(mStartLabel.getX(), -R.getPixel(1100)));
		
		// Reset Button
		mReset = new Button(Resources.getDrawable(R.region.event_popup_join_btn_small), 
				Resources.getDrawable(R.region.event_popup_join_btn_small_down));
		mReset.setPosition((dialog.getWidth() - mReset.getWidth())/2.0f, 
							mLogo.getY() - mReset.getHeight() - R.getPixel(16));
		// Follows the same path as the start button: ended toast, direct join with an existing
		// status, otherwise the gem and level check.
		mReset.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (mReset.isDisabled())
				{
					return;
				}
				
				if (mListener != null)
				{
					if (!mEvent.isEventOnGoing())
					{
						Toast.show(getStage(), Resources.getString(R.strings.message_event_end));
					}
					else
					{
						
						EventPlayerStatus status = BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis()));
						if (status != null)
						{
							mListener.onLobbySelected(mEvent);
						}
						else
						{
							if (BigTwoGame.getPlayer().getPlayerGems() < mEvent.getLobbyTicketCost() || 
									(BigTwoGame.getPlayer().getPlayerLevel() < mEvent.getLobbyLevelMin()))
							{
								mListener.onShowRequirement(mEvent);
							}
							else
							{
								mListener.onLobbySelected(mEvent);
							}
						}
					}
				}
				hide();
			}
		});
		addActor(mReset);
		mPositionShow.put(mReset, new Vector2(mReset.getX(), mReset.getY()));
		mPositionHide.put(mReset, new Vector2(mReset.getX(), -R.getPixel(1100)));
		
		// Reset - Fee
		mResetLabel = new ValueLabel(new ImageLabel("-", 32, Color.RED.toIntBits(), true, true), Resources.getDrawable(R.region.event_popup_smallgems));
		mResetLabel.setTouchable(Touchable.disabled);
		mResetLabel.setPosition(mReset.getX() + R.getPixel(351) + (R.getPixel(186) - mResetLabel.getWidth())/2.0f, 
				mReset.getY() + (mReset.getHeight() - mResetLabel.getHeight())/2.0f);
		mPositionShow.put(mResetLabel, new Vector2(mResetLabel.getX(), mResetLabel.getY()));
		mPositionHide.put(mResetLabel, new Vector2(mResetLabel.getX(), -R.getPixel(1100)));
		addActor(mResetLabel);
		
		// Bailout
		mBailout = new Button(Resources.getDrawable(R.region.event_popup_bailout_btn_small), 
				Resources.getDrawable(R.region.event_popup_bailout_btn_small_down));
		// Stacked below the reset button, left-aligned with it.
		mBailout.setPosition(mReset.getX(), mReset.getY() - mBailout.getHeight() - R.getPixel(16));
		mBailout.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (mBailout.isDisabled())
				{
					return;
				}
				
				if (mListener != null)
				{
					if (!mEvent.isEventOnGoing())
					{
						Toast.show(getStage(), Resources.getString(R.strings.message_event_end));
					}
					else
					{
						EventPlayerStatus status = BigTwoGame.getEventPlayerStatus(mEvent.getEventID(System.currentTimeMillis()));
						if (status != null)
						{
							// A player who already has a status reaches onBailout with no gem
							// check.
							mListener.onBailout(mEvent);
						}
						else
						{
							// Only players without a status are checked against the bailout cost;
							// for example, 30 gems against a cost of 50 shows the
							// insufficient-gems toast and makes no listener call.
							if (BigTwoGame.getPlayer().getPlayerGems() < mEvent.getLobbyBailoutCost())
							{
								Toast.show(getStage(), Resources.getString(R.strings.message_insufficient_gems));
							}
							else
							{
								mListener.onBailout(mEvent);
							}
						}
					}
				}
				hide();
			}
		});
		addActor(mBailout);
		mPositionShow.put(mBailout, new Vector2(mBailout.getX(), mBailout.getY()));
		mPositionHide.put(mBailout, new Vector2(mBailout.getX(), -R.getPixel(1100)));
		
		// Bailout label
		mBailoutLabel = new ValueLabel(new ImageLabel("-", 32, Color.RED.toIntBits(), true, true), 
				Resources.getDrawable(R.region.event_popup_smallgems));
		mBailoutLabel.setTouchable(Touchable.disabled);
		mBailoutLabel.setPosition(mBailout.getX() + R.getPixel(351) + (R.getPixel(186) - mBailoutLabel.getWidth())/2.0f, mBailout.getY() + (mBailout.getHeight() - mBailoutLabel.getHeight())/2.0f);
		mPositionShow.put(mBailoutLabel, new Vector2(mBailoutLabel.getX(), mBailoutLabel.getY()));
		mPositionHide.put(mBailoutLabel, new Vector2(mBailoutLabel.getX(), -R.getPixel(1100)));
		addActor(mBailoutLabel);
		
		mBailoutChip = new ValueLabel(new ImageLabel("-", 24, Color.GREEN.toIntBits(), true, true), 
				Resources.getDrawable(R.region.event_popup_smallchips));
		mBailoutChip.setTouchable(Touchable.disabled);
		// Chip value centered over the first R.getPixel(351) of the bailout button, near its
		// bottom edge.
		mBailoutChip.setPosition(mBailout.getX() + (R.getPixel(351) - mBailoutChip.getWidth())/2.0f, 
				mBailout.getY() + R.getPixel(8));
		mPositionShow.put(mBailoutChip, new Vector2(mBailoutChip.getX(), mBailoutChip.getY()));
		mPositionHide.put(mBailoutChip, new Vector2(mBailoutChip.getX(), -R.getPixel(1100)));
		addActor(mBailoutChip);
		
		
		// Instruction Button
		Button info = new Button(Resources.getDrawable(R.region.event_rules_btn), Resources.getDrawable(R.region.event_rules_btn_down));
		info.setPosition(dialog.getWidth() - info.getWidth() - R.getPixel(32), mLogo.getY());
		info.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Picks the help URL for the current locale; when the map has no entry for it, the
				// "en_US" entry is used instead.
				BigTwoGame.openURL(BigTwoGame.getRankingConfig().getRankHelpURLLang().containsKey(BigTwoGame.getLocale()) 
						? BigTwoGame.getRankingConfig().getRankHelpURLLang().get(BigTwoGame.getLocale()) 
								: BigTwoGame.getRankingConfig().getRankHelpURLLang().get("en_US"));
				hide();
			}
		});
		addActor(info);
		mPositionShow.put(info, new Vector2(info.getX(), info.getY()));
		mPositionHide.put(info, new Vector2(info.getX(), -R.getPixel(1100)));
		
		// Chart Button
		Button chart = new Button(Resources.getDrawable(R.region.event_ranking_btn), Resources.getDrawable(R.region.event_ranking_btn_down));
		chart.setPosition(info.getX() - chart.getWidth(), mLogo.getY());
		chart.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Event types 3, 2 and 1 each open their own chart screen; any other type only
				// closes the dialog.
				if (mEvent.getLobbyEventType() == 3)
				{
					BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.CHART_BIG2KING);
				}
				else if (mEvent.getLobbyEventType() == 2)
				{
					BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.CHART_WEEKLY);
				}
				else if (mEvent.getLobbyEventType() == 1)
				{
					BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.CHART_DAILY);
				}
				hide();
			}
		});
		addActor(chart);
		mPositionShow.put(chart, new Vector2(chart.getX(), chart.getY()));
		mPositionHide.put(chart, new Vector2(chart.getX(), -R.getPixel(1100)));
		
		// Bet Button
		mBets = new Button(Resources.getDrawable(R.region.event_bet_btn), 
				Resources.getDrawable(R.region.event_bet_btn_down));
		// Info, chart and bets form a row from the right edge leftward, all at the logo's y.
		mBets.setPosition(chart.getX() - mBets.getWidth(), mLogo.getY());
		addActor(mBets);
		mPositionShow.put(mBets, new Vector2(mBets.getX(), mBets.getY()));
		mPositionHide.put(mBets, new Vector2(mBets.getX(), -R.getPixel(1100)));
		
		// Bet label
		mBetLabel = new ImageLabel(Resources.getString(R.strings.label_bets), 24, Color.WHITE.toIntBits(), true, false);
		mBetLabel.setPosition(mBets.getX() + (mBets.getWidth() - mBetLabel.getWidth())/2.0f, 
				mBets.getY() + mBets.getHeight() - mBetLabel.getHeight() - R.getPixel(8));
		addActor(mBetLabel);
		mPositionShow.put(mBetLabel, new Vector2(mBetLabel.getX(), mBetLabel.getY()));
		mPositionHide.put(mBetLabel, new Vector2(mBetLabel.getX(), -R.getPixel(1100)));
		
		// Just ended
		Drawable drawable = BigTwoGame.getText(Resources.getString(R.strings.label_event_ended), 24, Color.WHITE.toIntBits(), false, true);
		mJustEnded = new Image(drawable);
		// Centered under the bets row with an R.getPixel(8) gap.
		mJustEnded.setPosition(dialog.getX() + (dialog.getWidth() - mJustEnded.getWidth())/2.0f, mBets.getY() - mJustEnded.getHeight() - R.getPixel(8));
		addActor(mJustEnded);
		mPositionShow.put(mJustEnded, new Vector2(mJustEnded.getX(), mJustEnded.getY()));
		mPositionHide.put(mJustEnded, new Vector2(mJustEnded.getX(), -R.getPixel(1100)));
		
		// Countdown widget
		mCountDown = new CountDownWidget(Resources.getRegions(R.regions.chart_no), Resources.getDrawable(R.region.chart_date_bg), 
				24, R.getPixel(16), R.getPixel(6), Color.WHITE.toIntBits());
		mCountDown.pack();
		// Placed just right of the logo, overlapping it by R.getPixel(16).
		mCountDown.setPosition(mLogo.getX() + mLogo.getWidth() - R.getPixel(16), dialog.getHeight() - mCountDown.getHeight() - mStart.getX() - R.getPixel(48));
		addActor(mCountDown);
		mPositionShow.put(mCountDown, new Vector2(mCountDown.getX(), mCountDown.getY()));
		// Like the title bar, the countdown and timer label hide above the dialog rather than
		// below.
		mPositionHide.put(mCountDown, new Vector2(mCountDown.getX(), dialog.getHeight() + R.getPixel(1100)));
		
		// Timer label
		mTimerLabel = new ImageLabel(Resources.getString(R.strings.label_timer_off), 18);
		mTimerLabel.setPosition(mCountDown.getX(), mCountDown.getY() + mCountDown.getHeight() + R.getPixel(8));
		addActor(mTimerLabel);
		mPositionShow.put(mTimerLabel, new Vector2(mTimerLabel.getX(), mTimerLabel.getY()));
		mPositionHide.put(mTimerLabel, new Vector2(mTimerLabel.getX(), dialog.getHeight() + R.getPixel(1100)));
		
		// Sizes the group to its children before it is centered on screen.
		pack();
		// Centers the background plus the title strip's height on the screen.
		setPosition((Game.getWidth() - dialog.getWidth())/2.0f, (Game.getHeight() - (dialog.getHeight() + dialogTitle.getHeight()))/2.0f);
		// mDim is a child, so its coordinates are local; subtracting this group's x and y centers
		// it on the screen rather than on the dialog, which is why this must follow the
		// setPosition above.
		mDim.setPosition((Game.getWidth() - mDim.getWidth())/2.0f - getX(), (Game.getHeight() - mDim.getHeight())/2.0f - getY());
		
		// Parks every recorded child at its hide spot so nothing shows until show() is called.
		synchronized (mPositionShow)
		{
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
			{
				entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
			}
		}
	}
	
	/**
	 * event must not be null; it stays in mEvent for the click handlers until the next call.
	 */
	public void show(GameConfig.Lobby event)
	{
		synchronized (mPositionShow)
		{
			mEvent = event;
			
			// Flags that decide which of the optional children slide in below; every other
			// recorded child always slides in.
			boolean show2Button = false;
			boolean showStartLabel = false;
			boolean showJustEnd = false;

			// The new text changes the label's width, so it is packed first and the stored resting
			// x is then edited in place, making the slide target the new center; for example, a
			// bets button 180 wide and a label 120 wide give an offset of 30.
			mBetLabel.setText(Resources.getString(R.strings.label_bets) + " " + NumberFormat.format(mEvent.getLobbyBet()));
			mBetLabel.pack();
			mPositionShow.get(mBetLabel).x = mBets.getX() + (mBets.getWidth() - mBetLabel.getWidth())/2.0f;
			
			mBailoutLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyBailoutCost()));
			// Re-centered in a slot R.getPixel(203) wide that begins R.getPixel(379) from the
			// button's left edge, using the width after updateValue repacked it.
			mPositionShow.get(mBailoutLabel).x = mBailout.getX() + R.getPixel(379) + (R.getPixel(203) - mBailoutLabel.getWidth())/2.0f;
			
			mResetLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyTicketCost()));
			mPositionShow.get(mResetLabel).x = mReset.getX() + R.getPixel(379) + (R.getPixel(203) - mResetLabel.getWidth())/2.0f;
			
			mStartLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyTicketCost()));

			mPositionShow.get(mStartLabel).x = mStart.getX() + R.getPixel(379) + (R.getPixel(203) - mStartLabel.getWidth())/2.0f;
			
			// The countdown restarts on each show; hide() stops it.
			mCountDown.setTimeLeft(event.getCountDownTime());
			mCountDown.startCountDown();

			// Only type 3 sets the logo and title here; other types keep whatever the constructor
			// or an earlier call left.
			if (mEvent.getLobbyEventType() == 3)
			{
				mLogo.setDrawable(Resources.getDrawable(R.region.event_king_champion_popup));
				mDialogTitleLabel.setText(Resources.getString(R.strings.title_king_of_big2));
			}
			
			// Looked up once before branching; null means the player has no entry in the current
			// event.
			EventPlayerStatus playerStatus = BigTwoGame.getEventPlayerStatus(event.getEventID(System.currentTimeMillis()));
			if (mEvent.isEventOnGoing())
			{
				mStart.setDisabled(false);
				mTimerLabel.setText(Resources.getString(R.strings.label_timer_on));
				
				// For ongoing events of other types, the start button keeps its current art and
				// its fee label stays off-screen.
				if (mEvent.getLobbyEventType() == 3)
				{
					// With no status, the button becomes a paid
					// join costing the ticket.
					if (playerStatus == null)
					{
						showStartLabel = true;
						
						mStart.getStyle().up = Resources.getDrawable(R.region.event_popup_join_btn_big);
						mStart.getStyle().down = Resources.getDrawable(R.region.event_popup_join_btn_big_down);
						mStartLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyTicketCost()));
					}
					else // got chip
					{
						// still above minimum chip
						if (playerStatus.getEventChip() > mEvent.getLobbyChipMinEnter())
						{
							mStart.getStyle().up = Resources.getDrawable(R.region.event_continue_btn_big);
							mStart.getStyle().down = Resources.getDrawable(R.region.event_continue_btn_big_down);
							mStartLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyTicketCost()));
						}
						else
						{
							// Recovery chip exceeds the ticket cost: continue with gems
							if (playerStatus.getEventRecoveryChip() > mEvent.getLobbyTicketCost())
							{
								showStartLabel = true;

								mStart.getStyle().up = Resources.getDrawable(R.region.event_popup_continue_gem);
								mStart.getStyle().down = Resources.getDrawable(R.region.event_popup_continue_gem_dim);
								mStartLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyBailoutCost()));
							}
							else
							{
								// Otherwise the start button offers a paid join at the ticket
								// cost.
								showStartLabel = true;
								
								mStart.getStyle().up = Resources.getDrawable(R.region.event_popup_join_btn_big);
								mStart.getStyle().down = Resources.getDrawable(R.region.event_popup_join_btn_big_down);
								mStartLabel.updateValue("-" + NumberFormat.format(mEvent.getLobbyTicketCost()));
							}
						}
					}
				}
			}
			else
			{
				if (mEvent.isEventJustEnded())
				{
					showJustEnd = true;
				}
				
				show2Button = false;
				
				// A disabled start button makes its click handler ignore taps.
				mStart.setDisabled(true);
				mStart.getStyle().up = Resources.getDrawable(R.region.event_noevent_btn);
				mStart.getStyle().down = Resources.getDrawable(R.region.event_noevent_btn_down);
				mTimerLabel.setText(Resources.getString(R.strings.label_timer_off));
			}
			
			// Clearing first drops any unfinished fade-out from an earlier hide(), so the two do
			// not run at once.
			mDim.clearActions();
			mDim.addAction(FunActions.sequence(
					FunActions.show(),
					FunActions.fadeIn(mAnimationSpeed)
			));

			// Each child that is started gets a delay 0.05 longer than the one before it: 0.05,
			// 0.10, 0.15 and so on. HashMap order is unspecified, so the stagger does not follow
			// the layout.
			float delay = 0.05f;
			for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet())
			{
				// These eight optional children move only when their flag allows. One that is not
				// moved stays where it was, which is off-screen after the constructor or a hide().
				if (entry.getKey().equals(mStart) || 
						entry.getKey().equals(mReset) || 
						entry.getKey().equals(mBailout) || 
						entry.getKey().equals(mBailoutChip) ||
						entry.getKey().equals(mStartLabel) ||
						entry.getKey().equals(mResetLabel) ||
						entry.getKey().equals(mBailoutLabel) ||
						entry.getKey().equals(mJustEnded))
				{
					if (showJustEnd && (entry.getKey().equals(mJustEnded)))
					{
						entry.getKey().clearActions();
						entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
								FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
						delay += 0.05f;
					}
					if (show2Button && (entry.getKey().equals(mReset) || 
							entry.getKey().equals(mBailout) || 
							entry.getKey().equals(mResetLabel) ||
							entry.getKey().equals(mBailoutLabel) ||
							entry.getKey().equals(mBailoutChip)))
					{
						entry.getKey().clearActions();
						entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
								FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
						delay += 0.05f;
					}
					// The start button slides in whenever show2Button is false.
					if (!show2Button && entry.getKey().equals(mStart))
					{
						entry.getKey().clearActions();
						entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
								FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
						delay += 0.05f;
					}
					if (showStartLabel && (entry.getKey().equals(mStartLabel)))
					{
						entry.getKey().clearActions();
						entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
								FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
						delay += 0.05f;
					}
					// Skips the unconditional slide below, so an optional child is never started
					// twice.
					continue;
				}
				// Every non-optional child always slides in.
				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
				delay += 0.05f;
			}
			
			// Called inside the lock, after every slide has been queued.
			super.show();
		}
	}
	
	@Override
	public void hide()
	{
		// Stopped before the lock is taken and before any slide starts.
		mCountDown.stopCountDown();
		
		synchronized (mPositionShow)
		{
			mDim.clearActions();
			// The dim fades out and is then hidden, which is the reverse of show().
			mDim.addAction(FunActions.sequence(
					FunActions.fadeOut(mAnimationSpeed),
					FunActions.hide()
			));
			
			float delay = 0.05f;
			// Every recorded child, including those show() left out, gets the same staggered slide
			// to its hide spot.
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
			{
				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), 
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
				delay += 0.05f;
			}
			
			// Called inside the lock, after the exit slides are queued.
			super.hide();
		}
	}
	
	/**
	 * Text followed by an icon in a row with R.getPixel(8) between them. Packing after each change
	 * keeps its width matched to the text, and show() relies on that width when it centers the
	 * label.
	 */
	private static class ValueLabel extends HorizontalGroup
	{
		private ImageLabel mLabel = null;
		
		public ValueLabel(ImageLabel label, Drawable drawable)
		{
			mLabel = label;
			Image icon = new Image(drawable);
			addActor(label);
			addActor(icon);
			space(R.getPixel(8));
			pack();
		}
		
		/**
		 * Changes only the text, since the icon is fixed at construction; the repack updates the
		 * width that callers read afterwards.
		 */
		public void updateValue(String value)
		{
			mLabel.setText(value);
			pack();
		}
	}
}
