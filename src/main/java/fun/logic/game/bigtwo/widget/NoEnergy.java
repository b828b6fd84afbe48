/*
 * Shows a dialog offered when energy runs out. It has a dimming layer, a background, a title bar
 * with a close button, and two buttons. One button forwards to the Listener; the other submits a
 * restore-energy request and shows a loading overlay. The constructor records a shown and a hidden
 * spot for each sliding part in two maps and parks every part at its hidden spot. show() and
 * hide() then slide the parts along one map with staggered delays while the dim fades, under a
 * single lock on mPositionShow.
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
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.request.RequestRestoreEnergy;

import java.util.HashMap;
import java.util.Map;

public class NoEnergy extends Dialog {
	public interface Listener {
		public void onStealEnergy();
	}
	/**
	 * Seconds for both the dim fade and each slide.
	 */
	private final float mAnimationSpeed = 0.5f;

	/**
	 * Holds the four sliding actors: background, title bar, content and cost label. The spots are
	 * in this group's local coordinates, captured before the group itself is moved.
	 */
	private final HashMap<Actor, Vector2> mPositionShow = new HashMap<Actor, Vector2>();
	/**
	 * The title bar hides above the screen top. Every other part hides 800 scaled pixels plus the
	 * background height below the group.
	 */
	private final HashMap<Actor, Vector2> mPositionHide = new HashMap<Actor, Vector2>();

	private Image mDim = null;
	private Listener mListener = null;

	public NoEnergy(Listener listener) {
		mListener = listener;

		setName(LobbyRequirement.class.getSimpleName());

		// Dim
		{
			mDim = new Image(Resources.getTexture(R.texture.dim));
			mDim.getColor().a = 0;
			mDim.setVisible(false);
			addActor(mDim);
		}

		// Dialog background
		final Image dialog = new Image(
				Resources.getTexture(R.texture.restoreenergy_background));
		dialog.setSize(R.getPixel(700), R.getPixel(366));
		addActor(dialog);
		mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
		mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800)
				- dialog.getHeight()));

		// Dialog
		final PanelLayout dialogTitleBar = new PanelLayout();
		// The title bar takes the background's origin, so its panel lines up with the background's
		// top edge.
		dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

		// Panel. This is drawn above background
		final Image dialogTitle = new Image(
				Resources.getNinePatch(R.region.dialog_purple_penal));
		dialogTitle.setWidth(dialog.getWidth());
		// Pins the panel to the top of the background: y equals the background height minus the
		// panel height.
		dialogTitle.setPosition(0, dialog.getHeight()
				- dialogTitle.getHeight());
		dialogTitleBar.addActor(dialogTitle);

		// Title
		{
			final ImageLabel dialogTitleLabel = new ImageLabel(
					Resources.getString(R.strings.title_restore_energy), 32);
			dialogTitleLabel.pack();
			dialogTitleLabel.setPosition(dialogTitle.getX()
					+ (dialogTitle.getWidth() - dialogTitleLabel.getWidth())
					/ 2, dialogTitle.getY()
					+ (dialogTitle.getHeight() - dialogTitleLabel
							.getHeight()) / 2);
			dialogTitleBar.addActor(dialogTitleLabel);
		}

		// Close button
		{
			final Button closeBtn = new Button(
					Resources.getDrawable(R.region.dialog_close),
					Resources.getDrawable(R.region.dialog_purple_close_down));
			// Right-aligns the close button inside the panel, on the panel's bottom edge.
			closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth()
					- closeBtn.getWidth(), dialogTitle.getY());
			closeBtn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					BigTwoGame.playSound(R.sound.button, 1, 0);
					// Calls the overridden hide(), so the parts slide out rather than vanish.
					hide();
				}
			});
			dialogTitleBar.addActor(closeBtn);
		}

		addActor(dialogTitleBar);
		mPositionShow.put(dialogTitleBar,
				new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
		mPositionHide.put(
				dialogTitleBar,
				new Vector2(dialogTitleBar.getX(), Game.getHeight()
						+ R.getPixel(800)));

		// Steal energy button
		final Button steal = new Button(
				Resources.getDrawable(R.region.restoreenergy_btn_energy),
				Resources.getDrawable(R.region.restoreenergy_btn_energy_down));
		steal.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0);
				if (mListener != null) {
					mListener.onStealEnergy();
				}
			}
		});
		steal.setPosition(R.getPixel(30), R.getPixel(10));

		// Buy energy button
		final Button gems = new Button(
				Resources.getDrawable(R.region.restoreenergy_btn_gems),
				Resources.getDrawable(R.region.restoreenergy_btn_gems_down));
		gems.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BigTwoGame.playSound(R.sound.button, 1, 0);

				// Sends the current player's ID and shows LoadingLite on this dialog's stage.
				// Nothing in this listener hides the dialog.
				RequestRestoreEnergy request = new RequestRestoreEnergy(
						BigTwoGame.getPlayer().getPlayerID());
				BigTwoGame.getMessagingChannel().submit(request);
				LoadingLite.show(getStage());
			}
		});
		// Stacks the gems button 10 scaled pixels above the steal button.
		gems.setPosition(R.getPixel(30), steal.getY() + steal.getHeight()
				+ R.getPixel(10));

		final PanelLayout content = new PanelLayout();
		content.addActor(steal);
		content.addActor(gems);
		// content is never moved and stays at the group origin, so its children's coordinates
		// match this group's.
		content.pack();

		// Add to dialog
		addActor(content);
		mPositionShow.put(content,
				new Vector2(content.getX(), content.getY()));
		mPositionHide.put(content, new Vector2(content.getX(), -R.getPixel(800)
				- dialog.getHeight()));

		// Restore energy cost
		{
			final ImageLabel energyCount = new ImageLabel("x"
					+ BigTwoGame.getConfig().getGameEnergyRestoreCost(), 32,
					true);
			energyCount.pack();
			// Centres the cost text across a 140-pixel span that starts at the gems button's left
			// edge, 5 pixels above its bottom, so the text overlays the button.
			energyCount.setPosition(gems.getX()
					+ (R.getPixel(140) - energyCount.getWidth()) / 2,
					gems.getY() + R.getPixel(5));
			// Lets taps on the text reach the gems button beneath it.
			energyCount.setTouchable(Touchable.disabled);

			// Add to dialog
			addActor(energyCount);
			mPositionShow.put(energyCount,
					new Vector2(energyCount.getX(), energyCount.getY()));
			mPositionHide.put(energyCount, new Vector2(energyCount.getX(),
					-R.getPixel(800) - dialog.getHeight()));
		}

		pack();

		// Centres the group on screen, counting the panel's height on top of the background's.
		setPosition((Game.getWidth() - dialog.getWidth()) / 2,
				(Game.getHeight() - (dialog.getHeight() + dialogTitle.getHeight())) / 2);
		// The dim is a child, so the group's offset is subtracted to centre it on screen. For
		// example, a 1280-wide screen and a 700-wide background put the group at x 290, which
		// gives a 1280-wide dim a local x of -290.
		mDim.setPosition((Game.getWidth() - mDim.getWidth()) / 2 - getX(),
				(Game.getHeight() - mDim.getHeight()) / 2 - getY());

		// Hide by default
		synchronized (mPositionShow) {
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
				entry.getKey().setPosition(entry.getValue().x,
						entry.getValue().y);
			}
		}
	}

	@Override
	public void show() {
		synchronized (mPositionShow) {
			mDim.clearActions();
			// The dim turns visible before fading in. hide() reverses this, fading out first and
			// only then turning invisible.
			mDim.addAction(FunActions.sequence(FunActions.show(),
					FunActions.fadeIn(mAnimationSpeed)));

			float delay = 0.05f;
			// clearActions stops a half-finished slide, so the new slide starts from where the
			// part stands. The four parts wait 0.05, 0.10, 0.15 and 0.20 s, following HashMap
			// iteration order rather than insertion order.
			for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
				entry.getKey().clearActions();
				entry.getKey().addAction(
						FunActions.delay(
								delay,
								FunActions.sequence(
										FunActions.show(),
										FunActions.moveTo(
												entry.getValue().x,
												entry.getValue().y,
												mAnimationSpeed,
												Interpolation.exp5))));
				delay += 0.05f;
			}
			super.show();
		}
	}

	@Override
	public void hide() {
		synchronized (mPositionShow) {
			mDim.clearActions();
			mDim.addAction(FunActions.sequence(
					FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));

			float delay = 0.05f;
			// Uses the same stagger as show(). Each part stays visible while it slides off.
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
				entry.getKey().clearActions();
				entry.getKey().addAction(
						FunActions.delay(
								delay,
								FunActions.sequence(
										FunActions.show(),
										FunActions.moveTo(
												entry.getValue().x,
												entry.getValue().y,
												mAnimationSpeed,
												Interpolation.exp5))));
				delay += 0.05f;
			}
			super.hide();
		}
	}
}
