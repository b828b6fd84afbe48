/*
 * Shows a daily sign-in dialog with seven reward tiles that slide in and out with staggered
 * animations. The constructor builds the frame, six tiles in a three-by-two grid, a seventh tile
 * to their right and two text lines. It records a shown and a hidden position for each animated
 * actor in two maps, then parks every actor at its hidden position with the content untouchable.
 * update(Player) sets each tile's state from the player's login days and the server day of year,
 * and outside WebGL schedules reminder notifications. show and hide replay the moves toward the
 * matching map, and tapping a claimable tile sends a daily-login request.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.google.common.annotations.GwtIncompatible;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.AsyncTask;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.MaskPanel;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestDailyLogin;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class DailySignIn extends Dialog {

  /**
   * Duration handed to every fade and move in show and hide.
   */
  private final float mAnimationSpeed = 0.5f;
  /**
   * Keyed by actor; show walks this map and hide walks mPositionHide. HashMap iteration order is
   * unspecified, so the staggered start order need not match insertion order. This map also serves
   * as the lock around placement, show and hide.
   */
  private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
  private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

  private Image mDim = null;
  private PanelLayout mContent = null;
  /**
   * Index i holds the tile for day i + 1. The array is filled only when the config has rewards,
   * and update guards on the same check before indexing all seven.
   */
  private Item[] mItems = new Item[7];
  /**
   * Set by update when the streak breaks and the player has earlier logins; show reads it to raise
   * a toast.
   */
  private boolean skipped = false;

  public DailySignIn() {
    super();
    setName(DailySignIn.class.getSimpleName());
    mDim = new Image(Resources.getTexture(R.texture.dim));
    // The dim starts fully transparent and invisible; show makes it visible and fades it in.
    mDim.getColor().a = 0f;
    mDim.setVisible(false);
    addActor(mDim);

    final Image dialogTitleBg = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
    dialogTitleBg.setWidth(R.getPixel(909));
    // Pins the title bar to the top of the 643-pixel background: y is the scaled 643 minus the
    // bar's own height.
    dialogTitleBg.setPosition(0, R.getPixel(643) - dialogTitleBg.getHeight());

    final ImageLabel dialogTitle = new ImageLabel(Resources.getString(R.strings.title_daily_signin), 32);
    dialogTitle.setAlignment(Align.center);
    dialogTitle.setPosition(
        dialogTitleBg.getX() + (dialogTitleBg.getWidth() - dialogTitle.getWidth()) / 2f,
        dialogTitleBg.getY() + (dialogTitleBg.getHeight() - dialogTitle.getHeight()) / 2f);

    final Image dialogBg = new Image(Resources.getTexture(R.texture.daily_background));
    dialogBg.setSize(R.getPixel(909), R.getPixel(643));

    // Dialog close button
    final Button dialogClose = new Button(
        Resources.getDrawable(R.region.dialog_close),
        Resources.getDrawable(R.region.dialog_purple_close_down));
    // Puts the close button at the right edge of the title bar, level with its bottom.
    dialogClose.setPosition(
        dialogTitleBg.getWidth() - dialogClose.getWidth(),
        dialogTitleBg.getY());
    dialogClose.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        hide();
      }
    });

    final PanelLayout dialog = new PanelLayout();
    dialog.addActor(dialogBg);
    dialog.addActor(dialogTitleBg);
    dialog.addActor(dialogClose);
    dialog.addActor(dialogTitle);
    dialog.pack();
    addActor(dialog);
    mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
    // The hidden spot lies below the screen: y is minus the scaled 800 minus the panel height, so
    // hide slides the panel straight down.
    mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));
    pack();
    // pack gives this group a size first, and it is then centered on screen using the inner
    // panel's size.
    setPosition((Game.getWidth() - dialog.getWidth()) / 2f, (Game.getHeight() - dialog.getHeight()) / 2f);

    // One listener is shared by all seven tiles. It casts the listener actor to Item, so it must
    // only be attached to Item instances. Press and release swap the tile's background for a
    // pressed look, and a click on a claimable tile shows the loading overlay and submits a
    // daily-login request for the current player. Tiles that are not claimable ignore all three
    // events.
    ClickListener itemClickListener = new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        Item item = (Item) event.getListenerActor();
        if (item.mClaimable) {
          LoadingLite.show(getStage());
          RequestDailyLogin request = new RequestDailyLogin(BigTwoGame.getPlayer().getPlayerID());
          BigTwoGame.getMessagingChannel().submit(request);
          // The base click handling runs only for claimable tiles.
          super.clicked(event, x, y);
        }
      }
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Item item = (Item) event.getListenerActor();
        if (item.mClaimable) {
          item.setClicked(true);
        }
        return super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Item item = (Item) event.getListenerActor();
        if (item.mClaimable) {
          item.setClicked(false);
        }
        super.touchUp(event, x, y, pointer, button);
      }
    };

    mContent = new PanelLayout();
    if (BigTwoGame.getConfig().getGameDailyLoginRewards() != null) {
      int day7Width = 0;
      // Places tiles 0 to 5 in a grid: the column is i % 3, and the first three sit in the top row
      // at y = tile height. For example, i = 4 gives x = 1 * width and y = 0.
      for (int i = 0; i < 6; i++) {
        Item day = new Item(i, BigTwoGame.getConfig().getGameDailyLoginRewards().get(i), false, false);
        final float dayWidth = day.getWidth();
        day.setPosition(
            (i % 3) * dayWidth,
            (i < 3 ? day.getHeight() : 0));
        day.addListener(itemClickListener);
        mContent.addActor(day);
        mPositionShow.put(day, new Vector2(day.getX(), day.getY()));
        // Every content actor hides 1600 scaled pixels to the left of its shown spot, so the
        // content slides in and out sideways.
        mPositionHide.put(day, new Vector2(day.getX() - R.getPixel(1600), day.getY()));
        // Keeps the width of the last grid tile, truncated to int, to place the seventh tile just
        // past the third column.
        day7Width = (int) day.getWidth();
        mItems[i] = day;
      }

      Item day7 = new Item(6, BigTwoGame.getConfig().getGameDailyLoginRewards().get(6), false, false);
      // The seventh tile starts at x = 3 * tile width, on the bottom row to the right of the grid.
      day7.setPosition(
          day7Width * 3,
          0);
      day7.addListener(itemClickListener);
      mContent.addActor(day7);
      mPositionShow.put(day7, new Vector2(day7.getX(), day7.getY()));
      mPositionHide.put(day7, new Vector2(day7.getX() - R.getPixel(1600), day7.getY()));
      mItems[6] = day7;

      // Packing here gives mContent a height, so the first message can be pinned to the top.
      mContent.pack();

      ImageLabel message = new ImageLabel(Resources.getString(R.strings.message_daily_reward_1), 24,
          Color.BLACK.toIntBits(), true, false);
      message.pack();
      // Indents the first message 20 scaled pixels from the seventh tile's left edge and aligns
      // its top with the content's top.
      message.setPosition(
          day7.getX() + R.getPixel(20),
          mContent.getHeight() - message.getHeight());
      mContent.addActor(message);
      mPositionShow.put(message, new Vector2(message.getX(), message.getY()));
      mPositionHide.put(message, new Vector2(message.getX() - R.getPixel(1600), message.getY()));

      ImageLabel message2 = new ImageLabel(Resources.getString(R.strings.message_daily_reward_2), 24,
          Color.BLACK.toIntBits(), true, false);
      message2.pack();
      // Stacks the second message 4 scaled pixels below the first.
      message2.setPosition(
          message.getX(),
          message.getY() - message2.getHeight() - R.getPixel(4));
      mContent.addActor(message2);
      mPositionShow.put(message2, new Vector2(message2.getX(), message2.getY()));
      mPositionHide.put(message2, new Vector2(message2.getX() - R.getPixel(1600), message2.getY()));
    }
    // Repacks so the content size includes the two messages before centering.
    mContent.pack();
    // Centers the content horizontally, and vertically within the dialog height left after
    // subtracting the title bar.
    mContent.setPosition(
        (dialog.getWidth() - mContent.getWidth()) / 2f,
        (dialog.getHeight() - mContent.getHeight() - dialogTitleBg.getHeight()) / 2f);
    addActor(mContent);

    // The dim is a child of this group, so the group's origin is subtracted to center it on the
    // screen rather than on the dialog.
    mDim.setPosition(
        (Game.getWidth() - mDim.getWidth()) / 2f - this.getX(),
        (Game.getHeight() - mDim.getHeight()) / 2f - this.getY());

    // Starts every animated actor at its hidden spot under the same lock as show and hide, with
    // taps on the content disabled until show.
    synchronized (mPositionShow) {
      for (Map.Entry<Actor, Vector2> entry: mPositionHide.entrySet()) {
        entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
      }
      mContent.setTouchable(Touchable.disabled);
    }
  }

  /**
   * The last entry of the login list is taken as the most recent sign-in day of year, and the
   * streak holds if that day is today, yesterday, or the end of the previous year when today is
   * day 1. Example: with list [120, 121] and today 122, tiles 0 and 1 are claimed, tile 2 is
   * claimable and the rest are locked. With today 121, only tiles 0 and 1 are claimed, and with
   * today 124 the streak resets.
   */
  public void update(Player player) {
    if (BigTwoGame.getConfig().getGameDailyLoginRewards() != null) {
      int today = BigTwoGame.getServerDayOfYear();
      // Stays 0 when the list is empty. Either branch then leaves tile 0 as the only claimable
      // tile.
      int lastSignInDay = 0;

      if (player.getPlayerDailyLogin().size() > 0) {
        lastSignInDay = player.getPlayerDailyLogin().get(player.getPlayerDailyLogin().size() - 1);
      }

      // Set the item states according to whether the user has missed the daily rewards
      if (lastSignInDay == today || lastSignInDay + 1 == today || (today == 1 && (lastSignInDay == 365 || lastSignInDay == 366))) {
        // With seven or more recorded logins, every tile is marked claimed.
        for (int i = 0; i < 7; i++) {
          if (player.getPlayerDailyLogin().size() > i) {
            mItems[i].setClaimable(false);
            mItems[i].setClaimed(true);
          } else if (player.getPlayerDailyLogin().size() == i && lastSignInDay != today) {
            mItems[i].setClaimable(true);
            mItems[i].setClaimed(false);
          } else {
            mItems[i].setClaimable(false);
            mItems[i].setClaimed(false);
          }
        }
        skipped = false;
      } else {
        // skipped is set only when there were earlier logins; an empty list leaves it unchanged.
        if (player.getPlayerDailyLogin().size() > 0) {
          skipped = true;
        }

        // Player has missed a day, so the streak starts over
        for (Item d: mItems) {
          d.setClaimable(false);
          d.setClaimed(false);
        }
        mItems[0].setClaimable(true);
      }

      // Notifications are scheduled only outside WebGL, and the background body is marked
      // GWT-incompatible because it uses Calendar and TimeZone.
      if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
        new AsyncTask<Boolean, Boolean, Boolean>(BigTwoGame.getThreadPool()) {
          @GwtIncompatible("")
          @Override
          protected Boolean doInBackground(Boolean... params) {
            // The local calendar is set to 19:00 today and advanced one day per pass, giving seven
            // reminders at 19:00 on the next seven local days.
            Calendar localCal = Calendar.getInstance();
            localCal.set(Calendar.HOUR_OF_DAY, 19);
            localCal.set(Calendar.MINUTE, 0);
            Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            for (int i = 0; i < 7; i++) {
              tomorrow.add(Calendar.DAY_OF_MONTH, 1);
              localCal.add(Calendar.DATE, 1);

              BigTwoGame.cancelNotification("");
              // The tag is the GMT year followed directly by the unpadded day of year, advanced in
              // step with the local time.
              BigTwoGame.scheduleNotification(
                  localCal.getTimeInMillis(),
                  "" + tomorrow.get(Calendar.YEAR) + tomorrow.get(Calendar.DAY_OF_YEAR),
                  Resources.getString(R.strings.title_notification),
                  Resources.getString(R.strings.notification_daily));
            }

            // The task's result is never read.
            return null;
          }
        }.execute();
      }
    }
  }

  /**
   * Fades the dim in and starts each actor's move after a delay that grows by 0.05 s. With ten
   * entries (the panel, seven tiles and two messages), the last starts at 0.5 s and arrives at 1.0
   * s. Touch is enabled straight away, before the moves finish.
   */
  @Override
  public void show() {
    synchronized (mPositionShow) {
      float delay = 0.05f;

      mDim.clearActions();
      mDim.addAction(FunActions.sequence(
          FunActions.show(),
          FunActions.fadeIn(mAnimationSpeed)));

      for (Map.Entry<Actor, Vector2> entry: mPositionShow.entrySet()) {
        entry.getKey().clearActions();
        entry.getKey().addAction(
            FunActions.delay(delay,
                FunActions.sequence(
                    FunActions.show(),
                    FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
        delay += 0.05f;
      }

      mContent.setTouchable(Touchable.enabled);

      // skipped is not cleared here, so the toast repeats on each show until update clears the
      // flag.
      if (skipped) {
        Toast.show(getStage(), Resources.getString(R.strings.message_daily_reward_reset));
      }

      super.show();
    }
  }

  /**
   * Mirrors show toward the hidden spots. Actors stay visible while they move off-screen, and the
   * dim hides only after its fade-out. Touch is disabled at once, so taps during the slide-out are
   * ignored.
   */
  @Override
  public void hide() {
    synchronized (mPositionShow) {
      float delay = 0.05f;

      mDim.clearActions();
      mDim.addAction(FunActions.sequence(
          FunActions.fadeOut(mAnimationSpeed),
          FunActions.hide()));

      for (Map.Entry<Actor, Vector2> entry: mPositionHide.entrySet()) {
        entry.getKey().clearActions();
        entry.getKey().addAction(
            FunActions.delay(delay,
                FunActions.sequence(
                    FunActions.show(),
                    FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5))));
        delay += 0.05f;
      }

      mContent.setTouchable(Touchable.disabled);

      super.hide();
    }
  }

  // region class Item
  public static class Item extends PanelLayout {

    /**
     * Indexed by the zero-based day; the constructor falls back to the last icon for an
     * out-of-range day.
     */
    private static ResourceKey.Region[] DAY_ICON = {
            R.region.daily_day1,
            R.region.daily_day2,
            R.region.daily_day3,
            R.region.daily_day4,
            R.region.daily_day5,
            R.region.daily_day6,
            R.region.daily_day7};

    /**
     * A value of 6 selects the seventh tile's separate backgrounds, mask and larger value font.
     */
    private int mDay = -1;
    private boolean mClaimed = false;
    private boolean mClaimable = false;
    private Image mBackground = null;
    private MaskPanel mBackgroundEffect = null;
    private Image mIcon = null;
    private Image mDayLabel = null;
    private ImageLabel mValue = null;
    private ImageLabel mInstruction = null;
    /**
     * Kept so setClaimable can pick the coloured or grey icon for the reward type.
     */
    private Reward.Type mType = null;

    /**
     * Layers are added in z-order: background, icon, value, instruction, shine effect and day
     * label. The background is brown when the tile is claimed or claimable and grey otherwise. The
     * instruction is hidden here only for a claimed tile; setClaimable later controls its
     * visibility.
     */
    public Item(int day, @NotNull Reward reward, boolean claimed, boolean claimable) {
      mDay = day;
      mClaimed = claimed;
      mClaimable = claimable;
      mType = reward.getRewardType();

      mBackground = new Image((day == 6) ?
          Resources.getDrawable(R.region.daily_item_bg_bigbrown):
          Resources.getDrawable(R.region.daily_item_bg_brown));
      mInstruction = new ImageLabel(Resources.getString(R.strings.label_daily_tap), 18);

      mBackgroundEffect = new MaskPanel();
      Image shine = new Image(Resources.getDrawable(R.region.shine));
      // The shine loops forever: it jumps to (-width, -50), slides to (width, 0) over 0.5 s, hides
      // and waits 1 s. The mask clips it, and the effect is shown only while the tile is
      // claimable.
      shine.addAction(
          FunActions.forever(
              FunActions.sequence(
                  FunActions.show(),
                  FunActions.moveTo(-shine.getWidth(), -50),
                  FunActions.moveTo(shine.getWidth(), 0, 0.5f),
                  FunActions.hide(),
                  FunActions.delay(1f))));
      mBackgroundEffect.addActor(shine);
      mBackgroundEffect.setTouchable(Touchable.disabled);
      mBackgroundEffect.setVisible(false);
      if (day == 6) {
        // The mask values are scaled by R.getPixel, and the seventh tile uses its own set.
        mBackgroundEffect.setMask(R.getPixel(new float[]{
            17f,21f,11f,36f,11f,311f,
            17f,21f,11f,311f,17f,324f,
            17f,21f,17f,324f,32f,332f,
            17f,21f,32f,332f,217f,332f,
            17f,21f,217f,332f,232f,324f,
            17f,21f,232f,324f,240f,311f,
            17f,21f,240f,311f,240f,36f,
            17f,21f,240f,36f,232f,21f,
            17f,21f,232f,21f,217f,13f,
            17f,21f,217f,13f,32f,13f}));
        // The reward value is shown with a leading "+" in size 48, against 32 for the other tiles.
        mValue = new ImageLabel("+" + NumberFormat.format(reward.getRewardValue()), 48, true);

        if (claimed || claimable) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_bigbrown));
        } else {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_biggrey));
        }
      } else {
        mBackgroundEffect.setMask(R.getPixel(new float[]{
            17f,22f,12f,32f,12f,237f,
            17f,22f,12f,237f,17f,247f,
            17f,22f,17f,247f,28f,253f,
            17f,22f,28f,253f,165f,253f,
            17f,22f,165f,253f,176f,247f,
            17f,22f,176f,247f,180f,237f,
            17f,22f,180f,237f,180f,32f,
            17f,22f,180f,32f,176f,22f,
            17f,22f,176f,22f,165f,16f,
            17f,22f,165f,16f,28f,16f}));
        mValue = new ImageLabel("+" + NumberFormat.format(reward.getRewardValue()), 32, true);

        if (claimed || claimable) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_brown));
        } else {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_grey));
        }
      }

      // A claimed tile shows the tick and the claimed label in place of the reward icon and value.
      if (claimed) {
        mIcon = new Image(Resources.getDrawable(R.region.daily_tick));
        mValue.setText(Resources.getString(R.strings.label_daily_claimed));
        mInstruction.setVisible(false);
      } else if (claimable && reward.getRewardType() == Reward.Type.CHIP) {
        mIcon = new Image(Resources.getDrawable(R.region.daily_chip));
      } else if (claimable && reward.getRewardType() == Reward.Type.GEMS) {
        mIcon = new Image(Resources.getDrawable(R.region.daily_gem));
      } else if (reward.getRewardType() == Reward.Type.CHIP) {
        mIcon = new Image(Resources.getDrawable(R.region.daily_chip_grey));
      } else if (reward.getRewardType() == Reward.Type.GEMS) {
        mIcon = new Image(Resources.getDrawable(R.region.daily_gem_grey));
      }

      if (day >= 0 && day < 7) {
        mDayLabel = new Image(Resources.getDrawable(DAY_ICON[day]));
      } else {
        mDayLabel = new Image(Resources.getDrawable(DAY_ICON[DAY_ICON.length - 1]));
      }
      // The value is packed so its width is known when updatePosition centers it.
      mValue.pack();

      updatePosition();

      addActor(mBackground);
      addActor(mIcon);
      addActor(mValue);
      addActor(mInstruction);
      addActor(mBackgroundEffect);
      addActor(mDayLabel);
      // Packing sizes the tile to its children, and DailySignIn uses that size for its grid
      // spacing.
      pack();
    }

    /**
     * Redraws the background, shine, instruction and icon for the new flag, then re-lays out the
     * children. The value label text is left unchanged.
     */
    public void setClaimable(boolean claimable) {
      mClaimable = claimable;
      mBackgroundEffect.setVisible(mClaimable);
      mInstruction.setVisible(mClaimable);
      if (mClaimable && mDay != 6) {
        mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_brown));
      } else if (mClaimable) {
        mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_bigbrown));
      } else if (mDay != 6) {
        mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_grey));
      } else {
        mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_biggrey));
      }
      if (mClaimable && mType == Reward.Type.GEMS) {
        mIcon.setDrawable(Resources.getDrawable(R.region.daily_gem));
      } else if (mClaimable && mType == Reward.Type.CHIP) {
        mIcon.setDrawable(Resources.getDrawable(R.region.daily_chip));
      } else if (mType == Reward.Type.GEMS) {
        mIcon.setDrawable(Resources.getDrawable(R.region.daily_gem_grey));
      } else if (mType == Reward.Type.CHIP) {
        mIcon.setDrawable(Resources.getDrawable(R.region.daily_chip_grey));
      }
      updatePosition();
    }

    /**
     * When true, the tile shows grey with a tick and the claimed label, the instruction is hidden
     * and the layout is redone after the text change. When false, it defers to setClaimable with
     * the current flag. update calls setClaimable first, so a claimed tile ends in the claimed
     * look.
     */
    public void setClaimed(boolean claimed) {
      mClaimed = claimed;
      if (mClaimed) {
        if (mDay != 6) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_grey));
        } else {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_biggrey));
        }
        mIcon.setDrawable(Resources.getDrawable(R.region.daily_tick));
        mValue.setText(Resources.getString(R.strings.label_daily_claimed));
        mInstruction.setVisible(false);
        mValue.pack();
        updatePosition();
      } else {
        setClaimable(mClaimable);
      }
    }

    /**
     * Greys a claimable tile while it is held and restores brown on release; other tiles are
     * unchanged.
     */
    public void setClicked(boolean clicked) {
      if (mClaimable) {
        if (clicked && mDay != 6) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_grey));
        } else if (clicked) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_biggrey));
        } else if (mDay != 6) {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_brown));
        } else {
          mBackground.setDrawable(Resources.getDrawable(R.region.daily_item_bg_bigbrown));
        }
      }
    }

    /**
     * Puts the day label at the top-left, 20 scaled pixels below the top. The icon is centered and
     * raised 10, the value sits directly under the icon, and the instruction sits 20 above the
     * bottom. Centering uses current widths, so this must run after any text change.
     */
    private void updatePosition() {
      mDayLabel.setPosition(0f, mBackground.getHeight() - mDayLabel.getHeight() - R.getPixel(20));
      mIcon.setPosition(
          mBackground.getX() + (mBackground.getWidth() - mIcon.getWidth()) / 2f,
          (mBackground.getHeight() - mIcon.getHeight()) / 2f + R.getPixel(10));
      mValue.setPosition(
          mBackground.getX() + (mBackground.getWidth() - mValue.getWidth()) / 2f,
          mIcon.getY() - mValue.getHeight());
      mInstruction.setPosition(
          mBackground.getX() + (mBackground.getWidth() - mInstruction.getWidth()) / 2f,
          mBackground.getY() + R.getPixel(20));
      mBackgroundEffect.setPosition(
          mBackground.getX(),
          mBackground.getY());
    }
  }
  // endregion class Item
}
