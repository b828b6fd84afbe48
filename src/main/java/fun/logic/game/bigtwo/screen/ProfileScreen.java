/*
 * Shows the player's profile as a dialog holding an avatar frame, a level label, editable name and
 * gender rows and read-only stat rows, filled from BigTwoGame.getPlayer(). The constructor records
 * an on-screen and an off-screen position for most actors in two maps and parks them off-screen,
 * and show() and hide() slide them between the two with staggered delays. Saving a changed name or
 * gender, or picking a new image, submits a request, disables both buttons and shows a loading
 * overlay. onResponseArrived or onRequestTimeout then refreshes the rows and re-enables the
 * buttons, and responses are received only while the listener added in show() is registered.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.adapter.GameEventAdapter;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.util.NumberFormat;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Action;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.request.RequestUpdatePlayerProfile;
import fun.logic.game.bigtwo.logic.request.RequestUploadProfile;
import fun.logic.game.bigtwo.logic.response.ResponseUpdatePlayerProfile;
import fun.logic.game.bigtwo.logic.response.ResponseUploadProfile;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.ThumbnailWidget;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the response listener for profile requests while shown, and as the image-picker callback
 * target passed to BigTwoGame.browse.
 */
public class ProfileScreen extends Screen implements ResponseListener, GameEventAdapter.ImagePickerListener
{
	/**
	 * Widgets that click handlers, update() and the response callbacks reach after construction,
	 * so they are kept as fields rather than constructor locals.
	 */
	private ThumbnailWidget mThumbnail = null;
	private ImageLabel      mLevel = null;
	private Row             mWin = null;
	private Row             mLose = null;
	private Row             mMatch = null;
	private Row             mName = null;
	private Row             mGender = null;
	private Button          mEdit = null;
	private Button          mChangeThumbnail = null;
	private Row             mTopTrophy = null;
	private Row             mTopChips = null;

	/**
	 * Target position of each animated actor once the screen is visible, captured right after
	 * layout; mPositionShow also serves as the lock object for every iteration over either map.
	 */
	private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
	/**
	 * Off-screen target position for the same actors; both maps are filled only in the
	 * constructor, so they always hold the same keys.
	 */
	private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

	public ProfileScreen()
	{
		// Centered with (screen size - image size) / 2 and kept out of both maps, so the
		// background stays still during transitions.
		Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
		background.setPosition((getWidth() - background.getWidth()) / 2f, (getHeight() - background.getHeight()) / 2f);
		addActor(background);

		Image dialog = new Image(Resources.getNinePatch(R.region.ranking_background));
		dialog.setSize(R.getPixel(1100), R.getPixel(700));
		dialog.setPosition((getWidth() - dialog.getWidth()) / 2f, (getHeight() - dialog.getHeight()) / 2f);
		addActor(dialog);
		mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
		// The hide y is -200px minus the dialog height, which puts the dialog's top edge 200px
		// below the bottom of the screen.
		mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(200) - dialog.getHeight()));

		PanelLayout dialogTitleBar = new PanelLayout();
		// Placed at the dialog origin, so its children use dialog-relative coordinates; the title
		// image sits at the dialog's top with y = dialog height - title height.
		dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

		Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_blue_penal));
		dialogTitle.setWidth(dialog.getWidth());
		dialogTitle.setPosition(0f, dialog.getHeight() - dialogTitle.getHeight());
		dialogTitleBar.addActor(dialogTitle);

		ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_profile), 32);
		dialogTitleLabel.pack();
		dialogTitleLabel.setPosition(dialogTitle.getX() + (dialogTitle.getWidth()-dialogTitleLabel.getWidth())/2f,
				dialogTitle.getY() + (dialogTitle.getHeight()-dialogTitleLabel.getHeight())/2f);
		dialogTitleBar.addActor(dialogTitleLabel);

		Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close),
				Resources.getDrawable(R.region.dialog_blue_close_down));
		// Right-aligned inside the title image: x = title x + title width - button width.
		closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
		closeBtn.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				BigTwoGame.playSound(R.sound.button, 1, 0);
				BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
			}
		});
		dialogTitleBar.addActor(closeBtn);

		addActor(dialogTitleBar);
		mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
		// The title bar exits upward, 400px above the top edge, while the dialog exits downward.
		mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(400)));

		Image frame = new Image(Resources.getDrawable(R.region.profile_thumbnailframe));
		mThumbnail = new ThumbnailWidget(Resources.getDrawable(R.region.profile_thumbnail),
				Resources.getDrawable(R.region.profile_female_thumbnail));

		frame.setPosition(dialog.getX() + R.getPixel(60), dialog.getY() + R.getPixel(350));
		// Centers the thumbnail in the frame; for example, a 200-wide frame and a 160-wide
		// thumbnail give an x offset of (200 - 160) / 2 = 20.
		mThumbnail.setPosition(frame.getX() + (frame.getWidth()-mThumbnail.getWidth())/2f,
				frame.getY() + (frame.getHeight()-mThumbnail.getHeight())/2f);
		// "1" is only a placeholder until update() writes the player's real level.
		mLevel = new ImageLabel("1", 32, Color.BLACK.toIntBits(), false, false);
		mLevel.setAlignment(Align.center);
		mLevel.setPosition(frame.getX() + R.getPixel(180), frame.getY() + R.getPixel(35));
		mLevel.setText("1");
		// Actors are drawn in the order they are added, so the frame is drawn over the thumbnail
		// and the level label is drawn over both.
		addActor(mThumbnail);
		addActor(frame);
		addActor(mLevel);

		mPositionShow.put(mThumbnail, new Vector2(mThumbnail.getX(), mThumbnail.getY()));
		// These three actors exit to the left, each placed its own width plus 200px past the left
		// edge.
		mPositionHide.put(mThumbnail, new Vector2(-R.getPixel(200) - mThumbnail.getWidth(), mThumbnail.getY()));
		mPositionShow.put(mLevel, new Vector2(mLevel.getX(), mLevel.getY()));
		mPositionHide.put(mLevel, new Vector2(-R.getPixel(200) - mLevel.getWidth(), mLevel.getY()));
		mPositionShow.put(frame, new Vector2(frame.getX(), frame.getY()));
		mPositionHide.put(frame, new Vector2(-R.getPixel(200) - frame.getWidth(), frame.getY()));

		mChangeThumbnail = new Button(Resources.getDrawable(R.region.profile_btn_changethumbnail),
				Resources.getDrawable(R.region.profile_dimbtn_changethumbnail));
		// While a request is pending the button is disabled, and it then shows the dimmed
		// drawable.
		mChangeThumbnail.getStyle().disabled = Resources.getDrawable(R.region.profile_dimbtn_changethumbnail);
		mChangeThumbnail.setPosition(frame.getX() + (frame.getWidth()-mChangeThumbnail.getWidth())/2f,
				frame.getY() - mChangeThumbnail.getHeight() - R.getPixel(20));
		mChangeThumbnail.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The listener checks the disabled flag itself, so clicks made while a request is
				// in flight do nothing.
				if (!mChangeThumbnail.isDisabled())
				{
					BigTwoGame.playSound(R.sound.button, 1, 0);
					// The picked image is delivered to onImagePicked on this screen.
					BigTwoGame.browse(ProfileScreen.this, 180);
				}
			}
		});
		// On WebGL the button is never added or animated, but it is still created, so update() and
		// the response handlers can call it without null checks.
		if (Gdx.app.getType() != Application.ApplicationType.WebGL)
		{
			addActor(mChangeThumbnail);
			mPositionShow.put(mChangeThumbnail,
					new Vector2(mChangeThumbnail.getX(), mChangeThumbnail.getY()));
			mPositionHide.put(mChangeThumbnail,
					new Vector2(mChangeThumbnail.getX(), -R.getPixel(400)));
		}

		mEdit = new Button(Resources.getDrawable(R.region.profile_btn_edit),
				Resources.getDrawable(R.region.profile_dimbtn_edit));
		// Makes the disabled look the same as the pressed look.
		mEdit.getStyle().disabled = mEdit.getStyle().down;
		mEdit.setPosition(dialog.getX()+dialog.getWidth()-mEdit.getWidth()-R.getPixel(20),
				dialog.getY()+R.getPixel(20));
		mEdit.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (!mEdit.isDisabled())
				{
					BigTwoGame.playSound(R.sound.button, 1, 0);

					// Edit acts as a two-state toggle keyed on the name row's disabled flag: the
					// first click unlocks both rows, focuses the name and swaps the icons to
					// "save", and the second click tries to save.
					if (mName.isDisabled())
					{
						mName.setDisabled(false);
						mName.setFocus();
						mGender.setDisabled(false);
						mEdit.getStyle().up = Resources.getDrawable(R.region.profile_btn_save);
						mEdit.getStyle().down = Resources.getDrawable(R.region.profile_dimbtn_save);
						mEdit.getStyle().disabled = mEdit.getStyle().down;
					}
					else if (!"".equals(mName.getText().trim()))
					{
						// Reached only when the trimmed name is non-blank; a blank name falls to
						// the toast below and the rows stay editable.
						mName.setDisabled(true);
						mGender.setDisabled(true);
						mEdit.getStyle().up = Resources.getDrawable(R.region.profile_btn_edit);
						mEdit.getStyle().down = Resources.getDrawable(R.region.profile_dimbtn_edit);
						mEdit.getStyle().disabled = mEdit.getStyle().down;

						// A request is sent only if the trimmed name or the gender differs from
						// the current player; otherwise the rows simply lock again and nothing is
						// submitted.
						if (!mName.getText().trim().equals(BigTwoGame.getPlayer().getPlayerName()) ||
							mGender.getGender() != BigTwoGame.getPlayer().getPlayerGender())
						{
							// Both buttons stay disabled until onResponseArrived or
							// onRequestTimeout re-enables them, which blocks a second submission
							// in the meantime.
							mEdit.setDisabled(true);
							mChangeThumbnail.setDisabled(true);

							RequestUpdatePlayerProfile request = new RequestUpdatePlayerProfile(
									BigTwoGame.getPlayer().getPlayerID(), mName.getText(),
									mGender.getGender(), BigTwoGame.getPlayer().getPlayerDisplayRank());
							BigTwoGame.getMessagingChannel().submit(request);
							LoadingLite.show(mStage);
						}
					}
					else
						Toast.show(mStage, Resources.getString(R.strings.message_specify_name));
				}
			}
		});
		addActor(mEdit);
		mPositionShow.put(mEdit, new Vector2(mEdit.getX(), mEdit.getY()));
		mPositionHide.put(mEdit, new Vector2(mEdit.getX(), -R.getPixel(400)));

		// Rows stack downward, each one 30px below the bottom of the previous row, which relies on
		// pack() in Row having set each height; the name row starts 35px below the frame's top.
		mName = new Row(Resources.getString(R.strings.label_name));
		mName.setPosition(frame.getX() + frame.getWidth() + R.getPixel(30),
				frame.getY() + frame.getHeight() - R.getPixel(35));
		addActor(mName);
		mPositionShow.put(mName, new Vector2(mName.getX(), mName.getY()));
		// Every row exits to the right, to x = 1600px.
		mPositionHide.put(mName, new Vector2(R.getPixel(1600), mName.getY()));

		mGender = new Row(Resources.getString(R.strings.label_gender));
		mGender.setPosition(mName.getX(), mName.getY() - mName.getHeight() - R.getPixel(30));
		// Must run before update() at the end of the constructor, because setGender dereferences
		// the button that showGender creates.
		mGender.showGender();
		addActor(mGender);
		mPositionShow.put(mGender, new Vector2(mGender.getX(), mGender.getY()));
		mPositionHide.put(mGender, new Vector2(R.getPixel(1600), mGender.getY()));

		mWin = new Row(Resources.getString(R.strings.label_total_win));
		mWin.setPosition(mGender.getX(), mGender.getY() - mGender.getHeight() - R.getPixel(30));
		addActor(mWin);
		mPositionShow.put(mWin, new Vector2(mWin.getX(), mWin.getY()));
		mPositionHide.put(mWin, new Vector2(R.getPixel(1600), mWin.getY()));

		mLose = new Row(Resources.getString(R.strings.label_total_lose));
		mLose.setPosition(mWin.getX(), mWin.getY() - mWin.getHeight() - R.getPixel(30));
		addActor(mLose);
		mPositionShow.put(mLose, new Vector2(mLose.getX(), mLose.getY()));
		mPositionHide.put(mLose, new Vector2(R.getPixel(1600), mLose.getY()));

		mMatch = new Row(Resources.getString(R.strings.label_total_match));
		mMatch.setPosition(mLose.getX(), mLose.getY() - mLose.getHeight() - R.getPixel(30));
		addActor(mMatch);
		mPositionShow.put(mMatch, new Vector2(mMatch.getX(), mMatch.getY()));
		mPositionHide.put(mMatch, new Vector2(R.getPixel(1600), mMatch.getY()));

		mTopTrophy = new Row(Resources.getString(R.strings.label_top_trophy));
		mTopTrophy.setPosition(mMatch.getX(), mMatch.getY() - mMatch.getHeight() - R.getPixel(30));
		addActor(mTopTrophy);
		mPositionShow.put(mTopTrophy, new Vector2(mTopTrophy.getX(), mTopTrophy.getY()));
		mPositionHide.put(mTopTrophy, new Vector2(R.getPixel(1600), mTopTrophy.getY()));

		mTopChips = new Row(Resources.getString(R.strings.label_top_chips));
		mTopChips.setPosition(mTopTrophy.getX(), mTopTrophy.getY() - mTopTrophy.getHeight() - R.getPixel(30));
		addActor(mTopChips);
		mPositionShow.put(mTopChips, new Vector2(mTopChips.getX(), mTopChips.getY()));
		mPositionHide.put(mTopChips, new Vector2(R.getPixel(1600), mTopChips.getY()));

		// Needs every row to exist first, since update() writes to all of them.
		update(BigTwoGame.getPlayer());

		// Parks each mapped actor at its hide position, so the first show() slides it in from
		// off-screen.
		synchronized (mPositionShow)
		{
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
				entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
		}
	}

	/**
	 * Rewrites every row from the given player; it is called once from the constructor and again
	 * after each successful profile response.
	 */
	public void update(Player player)
	{
		// A pending name, when present, takes precedence over the confirmed name.
		mName.setText(player.getPlayerNamePending()==null? player.getPlayerName(): player.getPlayerNamePending());

		// Losses are derived rather than stored: with win 10, lose 5, match-winner 3 and survivor
		// 2, this shows 10 + 5 - 3 - 2 = 10, while the match row below shows 10 + 5 = 15.
		mLose.setText(NumberFormat.format(player.getPlayerWin() + player.getPlayerLose()
				- player.getPlayerMatchWinner() - player.getPlayerSurvivor()));
		mWin.setText(NumberFormat.format(player.getPlayerWin()));
		mMatch.setText(NumberFormat.format(player.getPlayerLose()+player.getPlayerWin()));
		mLevel.setText(""+player.getPlayerLevel());
		mGender.setGender(player.getPlayerGender());
		mTopChips.setText(NumberFormat.format(player.getPlayerMaxChip()));
		mTopTrophy.setText(NumberFormat.format(player.getPlayerMaxTrophy()));

		// Re-asserts the change-thumbnail button's visibility and touchability on every refresh.
		mChangeThumbnail.setVisible(true);
		mChangeThumbnail.setTouchable(Touchable.enabled);

		mThumbnail.update(player, true);
	}

	/**
	 * A status of 1 is treated as success, and the player in the response then replaces the game's
	 * current player before the rows are redrawn. Any other status shows the mapped error text and
	 * logs an error event. In both outcomes the overlay is hidden and both buttons are re-enabled,
	 * and the branches for the two response types are identical apart from the cast.
	 */
	@Override
	public void onResponseArrived(Response response)
	{
		if (response instanceof ResponseUpdatePlayerProfile)
		{
			if (response.getResponseStatus() == 1)
			{
				BigTwoGame.setPlayer(((ResponseUpdatePlayerProfile)response).getResponsePlayer());
				update(BigTwoGame.getPlayer());
			}
			else
			{
				Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
				BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(),
						""+response.getResponseStatus());
			}
			LoadingLite.hide();
			mChangeThumbnail.setDisabled(false);
			mEdit.setDisabled(false);
		}
		if (response instanceof ResponseUploadProfile)
		{
			if (response.getResponseStatus() == 1)
			{
				BigTwoGame.setPlayer(((ResponseUploadProfile)response).getResponsePlayer());
				update(BigTwoGame.getPlayer());
			}
			else
			{
				Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
				BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(),
						""+response.getResponseStatus());
			}
			LoadingLite.hide();
			mChangeThumbnail.setDisabled(false);
			mEdit.setDisabled(false);
		}
	}

	/**
	 * Blocks until the asset manager has finished every pending load before the screen continues.
	 */
	@Override
	public void resume()
	{
		super.resume();
		BigTwoGame.getAssetManager().finishLoading();
	}

	/**
	 * Only the two profile request types are handled here; a timeout of any other request is
	 * ignored. It undoes the pending state the same way a response does.
	 */
	@Override
	public void onRequestTimeout(Request request)
	{
		if (request instanceof RequestUpdatePlayerProfile || request instanceof RequestUploadProfile)
		{
			Toast.show(mStage, Resources.getString(R.strings.request_timeout));
			LoadingLite.hide();
			mChangeThumbnail.setDisabled(false);
			mEdit.setDisabled(false);

			BigTwoGame.trackEvent(Category.Timeout, Action.SendReceive, request.getClass().getSimpleName());
		}
	}

	/**
	 * Registers for responses under this class's name, then slides every actor in. Delays grow by
	 * 0.05s per entry (0.05, 0.10, ...) in HashMap iteration order, so the order of the stagger is
	 * not fixed.
	 */
	@Override
	public void show()
	{
		BigTwoGame.trackScreen(getScreenID());
		BigTwoGame.addResponseListener(ProfileScreen.class.getName(), this);
		super.show();

		synchronized (mPositionShow)
		{
			float delay = 0.05f;
			for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet())
			{
				// Cancels any slide still running, such as a hide that has not finished, so the
				// two moves do not fight over the actor.
				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
				delay += 0.05f;
			}
		}
	}

	/**
	 * Unregisters the key added in show(), then slides each actor to its hide position.
	 * FunActions.show() keeps the actors visible while they move out.
	 */
	@Override
	public void hide()
	{
		BigTwoGame.removeResponseListener(ProfileScreen.class.getName());
		super.hide();

		synchronized (mPositionShow)
		{
			float delay = 0.05f;
			for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
			{
				entry.getKey().clearActions();
				entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(),
						FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
				delay += 0.05f;
			}
		}
	}

	/**
	 * Tags the tracked exception as "<screen id>.render".
	 */
	@Override
	public void handleRenderException(Exception exception)
	{
		BigTwoGame.trackException(getScreenID().toString() + ".render", exception);
	}

	@Override
	public ScreenIdentifier getScreenID()
	{
		return BigTwoGame.ScreenIdentifiers.PROFILE;
	}

	/**
	 * Returns to the main menu, the same as the close button.
	 */
	@Override
	public boolean onBackPressed()
	{
		BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
		return false;
	}

	/**
	 * With content, any open edit mode is locked back to "edit" without sending name or gender,
	 * and the image bytes are uploaded under the current player ID. Without content, a status of 2
	 * is silent and any other status shows its error text.
	 */
	@Override
	public void onImagePicked(byte[] content, int status, String message)
	{
		if (content != null)
		{
			mName.setDisabled(true);
			mGender.setDisabled(true);
			mEdit.getStyle().up = Resources.getDrawable(R.region.profile_btn_edit);
			mEdit.getStyle().down = Resources.getDrawable(R.region.profile_dimbtn_edit);
			mEdit.getStyle().disabled = mEdit.getStyle().down;

			mEdit.setDisabled(true);
			mChangeThumbnail.setDisabled(true);

			RequestUploadProfile request = new RequestUploadProfile(BigTwoGame.getPlayer().getPlayerID(), content);
			BigTwoGame.getMessagingChannel().submit(request);
			LoadingLite.show(mStage);
		}
		else
		{
			if (status != 2)
				Toast.show(mStage, BigTwoGame.getErrorMessage(status));
		}
	}

	/**
	 * One labelled line made of a label, a ":" separator and either a text field or, after
	 * showGender(), a gender toggle button. The text field's disabled flag is the source of truth
	 * for isDisabled().
	 */
	public class Row extends PanelLayout
	{
		private ImageLabel mLabel = null;
		private ImageLabel mSp = null;
		private TextField  mValue = null;
		private Button     mGender = null;
		/**
		 * Holds the gender currently chosen on the button, which can differ from the player's
		 * gender until it is saved.
		 */
		private Player.Gender mGValue = Player.Gender.Male;

		public Row(String label)
		{
			mLabel = new ImageLabel(label, 32);
			mSp = new ImageLabel(":", 32);
			// The separator sits at a fixed x of 240, not passed through R.getPixel, and is
			// centered vertically on the label.
			mSp.setPosition(240, mLabel.getY() + (mLabel.getHeight() - mSp.getHeight()) / 2);
			// Each row builds its own BitmapFont, so the 1.1 scale below is applied once per row's
			// font.
			TextField.TextFieldStyle style = new TextField.TextFieldStyle(new BitmapFont(), Color.BLACK,
					Resources.getDrawable(R.region.textfield_cursor),
					new NinePatchDrawable(Resources.getNinePatch(R.region.textfield_highlight)),
					new NinePatchDrawable(Resources.getNinePatch(R.region.textfield)));
			style.disabledFontColor = Color.WHITE;
			style.disabledBackground = Resources.getDrawable(R.region.textfield_disable);
			style.font.getData().scale(1.1f);
			mValue = new TextField("", style);
			// Limits the name to 20 characters.
			mValue.setMaxLength(20);
			mValue.setWidth(R.getPixel(440));
			mValue.setDisabled(true);
			// The field starts 30px right of the separator and is centered vertically against the
			// label.
			mValue.setPosition(mSp.getX() + R.getPixel(30), (mLabel.getHeight() - mValue.getHeight()) / 2);
			mValue.setTextFieldListener(new TextField.TextFieldListener()
			{
				@Override
				public void keyTyped(TextField textField, char key)
				{
					// Pressing Enter closes the on-screen keyboard.
					if (key == '\n')
						textField.getOnscreenKeyboard().show(false);
				}
			});

			addActor(mValue);
			addActor(mLabel);
			addActor(mSp);
			// Sizes the row to its children, giving the height that the screen uses to stack the
			// next row.
			pack();
		}

		/**
		 * Sets the outer screen's stage keyboard focus to the text field and opens the on-screen
		 * keyboard.
		 */
		public void setFocus()
		{
			ProfileScreen.this.mStage.setKeyboardFocus(mValue);
			mValue.getOnscreenKeyboard().show(true);
		}

		/**
		 * Null and any value other than Female both resolve to Male. This needs showGender() to
		 * have run first.
		 */
		public void setGender(Player.Gender gender)
		{
			if (gender == null)
				gender = Player.Gender.Male;
			if (gender == Player.Gender.Female)
			{
				mGValue = Player.Gender.Female;
				mGender.getStyle().up = Resources.getDrawable(R.region.profile_btn_female);
			}
			else
			{
				mGValue = Player.Gender.Male;
				mGender.getStyle().up = Resources.getDrawable(R.region.profile_btn_male);
			}
		}

		public Player.Gender getGender()
		{
			return mGValue;
		}

		/**
		 * Turns the row into a gender toggle at the text field's spot. The field is hidden and
		 * untouchable but still holds the disabled flag, and the button starts disabled, in step
		 * with it.
		 */
		public void showGender()
		{
			mGender = new Button(Resources.getDrawable(R.region.profile_btn_male));
			mGender.setPosition(mSp.getX() + R.getPixel(30), (mLabel.getHeight() - mGender.getHeight()) / 2);
			mGender.setDisabled(true);
			mGender.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// Each enabled click flips between Male and Female and swaps the button's icon
					// to match.
					if (!mGender.isDisabled())
					{
						BigTwoGame.playSound(R.sound.button, 1, 0);

						if (mGValue == Player.Gender.Male)
						{
							mGValue = Player.Gender.Female;
							mGender.getStyle().up = Resources.getDrawable(R.region.profile_btn_female);
						}
						else
						{
							mGValue = Player.Gender.Male;
							mGender.getStyle().up = Resources.getDrawable(R.region.profile_btn_male);
						}
					}
				}
			});
			addActor(mGender);
			mValue.setVisible(false);
			mValue.setTouchable(Touchable.disabled);
		}

		public boolean isDisabled()
		{
			return mValue.isDisabled();
		}

		public void setText(String text)
		{
			mValue.setText(text);
		}

		public String getText()
		{
			return mValue.getText();
		}

		/**
		 * Keeps the field and the gender button, when present, in the same state, so isDisabled()
		 * stays accurate for gender rows too.
		 */
		public void setDisabled(boolean disabled)
		{
			mValue.setDisabled(disabled);
			if (mGender != null)
				mGender.setDisabled(disabled);
		}
	}
}
