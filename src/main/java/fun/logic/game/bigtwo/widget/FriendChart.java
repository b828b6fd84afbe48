/*
 * A modal dialog with two tabbed panels, a friend ranking chart and a friend invite list, whose
 * frame pieces slide in and out. The constructor builds a dim layer, a background, a title bar
 * with a close button and a tab bar. For the background, title bar and tab bar it records a shown
 * position and a position far below or above the screen, then parks all three at the hidden one.
 * show() and hide() slide those three actors to the stored positions with staggered delays while
 * fading the tab panels. updateChart and updateInviteList either fill a panel or show its refresh
 * button.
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

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.FacebookAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FriendChart extends Dialog {
  private final float mAnimationSpeed = 0.5f;
  /**
   * Both maps key the same three actors. HashMap iteration order is unspecified, so which actor
   * gets the shortest stagger delay is not fixed.
   */
  private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
  private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();
  private Button mTabChart = null;
  private Button mTabInvite = null;
  private TabFriendChart mTabFriendChart = null;
  private TabFriendInvite mTabFriendInvite = null;
  private boolean loaded = false;

  public FriendChart(@NotNull TabFriendInvite.Listener listener) {
    setName(FriendChart.class.getSimpleName());

    // Dim
    Image dim = new Image(Resources.getTexture(R.texture.dim));
    // The dim layer starts fully transparent and invisible.
    dim.getColor().a = 0;
    dim.setVisible(false);
    addActor(dim);

    // Create background of dialog
    Image dialog = new Image(Resources.getTexture(R.texture.friendchart_background));
    dialog.setSize(R.getPixel(820), R.getPixel(694));
    // Touches on the background are not consumed, so they reach whatever lies beneath it.
    dialog.setTouchable(Touchable.disabled);
    // The background still sits at its default local position here. Its hidden y puts its top 800
    // scaled pixels below the group origin: for example, y = -(800 + 694) in scaled pixels.
    mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
    mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));

    // Panel Title
    PanelLayout dialogTitleBar = new PanelLayout();
    Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
    dialogTitle.setWidth(dialog.getWidth());
    dialogTitleBar.addActor(dialogTitle);

    // Panel Tab
    PanelLayout dialogTabBar = new PanelLayout();
    mTabChart = new Button(Resources.getDrawable(R.region.friendchart_btn_topchart), Resources.getDrawable(R.region.friendchart_btn_topchart_down));
    // A disabled tab draws with its pressed image. In this dialog, disabled marks the tab that is
    // not selected.
    mTabChart.getStyle().disabled = mTabChart.getStyle().down;
    mTabChart.setPosition(R.getPixel(10), R.getPixel(10));
    mTabChart.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The handler acts only when this tab is the unselected one, so clicking the active tab
        // again does nothing.
        if (mTabChart.isDisabled()) {
          BigTwoGame.playSound(R.sound.button, 1, 0);
          mTabChart.setDisabled(false);
          mTabInvite.setDisabled(true);
          // Pending fades are cleared first, so that a fade left over from a quick earlier switch
          // cannot finish later and undo this one.
          mTabFriendChart.clearActions();
          mTabFriendInvite.clearActions();
          mTabFriendChart.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
          mTabFriendInvite.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
        }
      }
    });
    dialogTabBar.addActor(mTabChart);

    mTabInvite = new Button(Resources.getDrawable(R.region.friendchart_btn_invitefriend), Resources.getDrawable(R.region.friendchart_btn_invitefriend_down));
    mTabInvite.getStyle().disabled = mTabInvite.getStyle().down;
    // The invite tab sits 7 scaled pixels to the right of the chart tab. It starts disabled, so
    // the chart tab is the default selection.
    mTabInvite.setPosition(mTabChart.getX() + mTabChart.getWidth() + R.getPixel(7), R.getPixel(10));
    mTabInvite.setDisabled(true);
    mTabInvite.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        if (mTabInvite.isDisabled()) {
          BigTwoGame.playSound(R.sound.button, 1, 0);
          mTabInvite.setDisabled(false);
          mTabChart.setDisabled(true);
          mTabFriendChart.clearActions();
          mTabFriendInvite.clearActions();
          mTabFriendInvite.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
          mTabFriendChart.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
        }
      }
    });
    dialogTabBar.addActor(mTabInvite);

    Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
    // Aligns the close button with the right edge of the title panel.
    closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
    closeBtn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        BigTwoGame.playSound(R.sound.button, 1, 0);
        hide();
      }
    });
    dialogTitleBar.addActor(closeBtn);

    // Adding order sets drawing order: the title bar sits behind the background, and the tab bar
    // sits in front of it. The tab panels are added later and draw above all three.
    addActor(dialogTitleBar);
    addActor(dialog);
    addActor(dialogTabBar);

    // set position
    dialogTabBar.pack();
    dialogTitleBar.pack();
    // The title bar's bottom is set at the background's top minus the tab height minus 10 scaled
    // pixels. The tab bar shares the same origin.
    dialogTitleBar.setPosition(dialog.getX(), dialog.getY() + dialog.getHeight() - mTabChart.getHeight() - R.getPixel(10));
    dialogTabBar.setPosition(dialogTitleBar.getX(), dialogTitleBar.getY());
    mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
    // Both bars hide 800 scaled pixels above the top of the screen.
    mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)));
    mPositionShow.put(dialogTabBar, new Vector2(dialogTabBar.getX(), dialogTabBar.getY()));
    mPositionHide.put(dialogTabBar, new Vector2(dialogTabBar.getX(), Game.getHeight() + R.getPixel(800)));

    // add friend chart panel
    mTabFriendChart = new TabFriendChart(listener);
    mTabFriendChart.pack();
    addActor(mTabFriendChart);
    // Both panels start transparent and hidden. show() fades in only the chart.
    mTabFriendChart.getColor().a = 0;
    mTabFriendChart.setVisible(false);

    // add friend invite panel
    mTabFriendInvite = new TabFriendInvite(listener);
    mTabFriendInvite.pack();
    addActor(mTabFriendInvite);
    mTabFriendInvite.getColor().a = 0;
    mTabFriendInvite.setVisible(false);

    pack();
    // Centers the group on the screen using the background's size, then shifts it 10 scaled pixels
    // down.
    setPosition((Game.getWidth() - dialog.getWidth()) / 2, (Game.getHeight() - dialog.getHeight()) / 2 - R.getPixel(10));
    // The dim layer's position is local to the group, so the group offset is subtracted to keep
    // the dim layer centered on the screen.
    dim.setPosition((Game.getWidth() - dim.getWidth()) / 2 - getX(), (Game.getHeight() - dim.getHeight()) / 2 - getY());

    // Every frame actor starts at its hidden position, so the first show() slides it in. This uses
    // the same lock as show() and hide().
    synchronized (mPositionShow) {
      for (Map.Entry<Actor, Vector2> item : mPositionHide.entrySet()) {
        item.getKey().setPosition(item.getValue().x, item.getValue().y);
      }
    }
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Page 0 selects the chart, and any other value selects the invite list. Unlike a tab click,
   * this plays no sound and runs even when the page is already selected, which restarts its fade.
   */
  public void changeTab(int page) {
    mTabFriendChart.clearActions();
    mTabFriendInvite.clearActions();
    if (page == 0) {
      mTabChart.setDisabled(false);
      mTabInvite.setDisabled(true);
      mTabFriendChart.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
      mTabFriendInvite.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
    } else {
      mTabInvite.setDisabled(false);
      mTabChart.setDisabled(true);
      mTabFriendInvite.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));
      mTabFriendChart.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
    }
  }

  public void showLoading() {
    mTabFriendInvite.showLoading();
    mTabFriendChart.showLoading();
  }

  /**
   * When refresh is true, the list is ignored and only the refresh button is shown.
   */
  public void updateChart(List<Player> friendList, boolean refresh) {
    if (!refresh) {
      mTabFriendChart.update(friendList);
    } else {
      mTabFriendChart.showRefreshButton();
    }
  }

  public void updateInviteList(List<FacebookAdapter.FacebookFriend> inviteList, boolean refresh) {
    if (!refresh) {
      mTabFriendInvite.update(inviteList);
    } else {
      mTabFriendInvite.showRefreshButton();
    }
  }

  @Override
  public void show() {
    synchronized (mPositionShow) {
      mTabChart.setDisabled(false);
      mTabInvite.setDisabled(true);
      // The invite panel is reset instantly rather than faded, so each opening starts on the chart
      // tab.
      mTabFriendInvite.getColor().a = 0;
      mTabFriendInvite.setVisible(false);
      mTabFriendChart.clearActions();
      mTabFriendChart.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(0.5f)));

      // Delays grow by 0.05 seconds per actor: 0.05, 0.10 and 0.15 seconds for the three actors.
      // Each move then takes 0.5 seconds with exp5 easing.
      float delay = 0.05f;
      for (Map.Entry<Actor, Vector2> item : mPositionShow.entrySet()) {
        item.getKey().clearActions();
        // Making the actor visible first undoes any earlier hide on it before it slides in.
        item.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(item.getValue().x, item.getValue().y, 0.5f, Interpolation.exp5))));
        delay += 0.05f;
      }
      super.show();
    }
  }

  @Override
  public void hide() {
    synchronized (mPositionShow) {
      // Both panels fade out together, whichever tab was active.
      mTabFriendChart.clearActions();
      mTabFriendInvite.clearActions();
      mTabFriendChart.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));
      mTabFriendInvite.addAction(FunActions.sequence(FunActions.fadeOut(0.5f), FunActions.hide()));

      float delay = 0.05f;
      for (Map.Entry<Actor, Vector2> item : mPositionHide.entrySet()) {
        item.getKey().clearActions();
        // Actors stay visible while they slide out to their off-screen positions.
        item.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(item.getValue().x, item.getValue().y, 0.5f, Interpolation.exp5))));
        delay += 0.05f;
      }
      super.hide();
    }
  }
}
