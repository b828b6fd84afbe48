/*
 * Builds the settings screen: a centred dialog with a title bar and close button, on/off rows for
 * music, sound effects, social posting, notifications and vibration, two link buttons, and two
 * three-way pickers for card cover and card design. Every control reads its starting value from
 * BigTwoGame.getSetting(); changes write back into that same shared Setting object and pass it to
 * BigTwoGame.updateSetting. The constructor records two target positions per animated actor, and
 * show() and hide() slide the actors between them. Closing or pressing back goes to the main menu
 * when a player exists, otherwise to login.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.data.Model;
import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.ResourceKey;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

import java.util.HashMap;
import java.util.Map;

public class SettingScreen extends Screen {

    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

    public SettingScreen() {

        // The background file name carries the DPI suffix from BigTwoGame.getDPI(). Linear
        // filtering smooths the image when it is scaled.
        Texture texture = new Texture(Gdx.files.internal("background/mainmenu_background" + BigTwoGame.getDPI() + ".jpg"));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image image = new Image(texture);
        // Centres the image on the screen, so a background larger than the screen overflows evenly
        // on all sides.
        image.setPosition((getWidth() - image.getWidth()) / 2.0f, (getHeight() - image.getHeight()) / 2.0f);
        addActor(image);

        Image imgDialog = new Image(Resources.getNinePatch(R.region.ranking_background));
        imgDialog.setSize(R.getPixel(800), R.getPixel(550));
        imgDialog.setPosition((getWidth() - imgDialog.getWidth()) / 2.0f, (getHeight() - imgDialog.getHeight()) / 2.0f);
        addActor(imgDialog);

        // The show position is wherever the actor sits now, so every position call must come
        // before its put into mPositionShow.
        mPositionShow.put(imgDialog, new Vector2(imgDialog.getX(), imgDialog.getY()));
        // The hide position keeps x and drops the dialog until its top edge is 200 scaled pixels
        // below the bottom of the screen.
        mPositionHide.put(imgDialog, new Vector2(imgDialog.getX(), -R.getPixel(200) - imgDialog.getHeight()));

        PanelLayout dialogBarLayout = new PanelLayout();
        // The bar layout shares the dialog's origin, so its children below are placed in
        // coordinates relative to the dialog.
        dialogBarLayout.setPosition(imgDialog.getX(), imgDialog.getY());

        Image imgDialogBlueTeal = new Image(Resources.getNinePatch(R.region.dialog_blue_penal));
        imgDialogBlueTeal.setWidth(imgDialog.getWidth());
        // Places the strip flush with the top edge of the dialog, using the strip's own height.
        imgDialogBlueTeal.setPosition(0, imgDialog.getHeight() - imgDialogBlueTeal.getHeight());
        dialogBarLayout.addActor(imgDialogBlueTeal);

        ImageLabel label = new ImageLabel(Resources.getString(R.strings.title_setting), 32);
        label.pack();
        label.setPosition(imgDialogBlueTeal.getX() + ((imgDialogBlueTeal.getWidth() - label.getWidth()) / 2.0f), imgDialogBlueTeal.getY() + ((imgDialogBlueTeal.getHeight() - label.getHeight()) / 2.0f));
        dialogBarLayout.addActor(label);

        Button mClose = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_blue_close_down));
        // Right-aligns the close button with the strip and puts its bottom on the strip's bottom.
        mClose.setPosition(imgDialogBlueTeal.getX() + imgDialogBlueTeal.getWidth() - mClose.getWidth(), imgDialogBlueTeal.getY());
        mClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Same routing as onBackPressed: a logged-in player returns to the main menu, and
                // anyone else goes to login.
                if (BigTwoGame.getPlayer() != null) {
                    BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
                } else {
                    BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.LOGIN);
                }
            }
        });
        dialogBarLayout.addActor(mClose);

        addActor(dialogBarLayout);

        mPositionShow.put(dialogBarLayout, new Vector2(dialogBarLayout.getX(), dialogBarLayout.getY()));
        // The title bar leaves upwards, 400 scaled pixels above the top of the screen, while the
        // dialog body leaves downwards.
        mPositionHide.put(dialogBarLayout, new Vector2(dialogBarLayout.getX(), Game.getHeight() + R.getPixel(400)));

        Row mMusic = new Row(Resources.getString(R.strings.label_music), new CheckBoxListener() {
            @Override
            public void onChecked(boolean is) {
                // Every toggle callback changes the shared Setting object in place and then hands
                // the whole object to updateSetting.
                BigTwoGame.getSetting().setBackgroundSound(is);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        mMusic.setPosition(R.getPixel(620), R.getPixel(510));
        // setChecked only changes the drawable and flag and never calls the listener, so loading
        // the stored value does not write it back.
        mMusic.setChecked(BigTwoGame.getSetting().isBackgroundSound());
        addActor(mMusic);

        mPositionShow.put(mMusic, new Vector2(mMusic.getX(), mMusic.getY()));
        mPositionHide.put(mMusic, new Vector2(R.getPixel(1600), mMusic.getY()));

        Row mSound = new Row(Resources.getString(R.strings.label_sound_effect), new CheckBoxListener() {
            @Override
            public void onChecked(boolean is) {
                BigTwoGame.getSetting().setEffectSound(is);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        // The rows are stacked downwards: each one sits its own height plus 15 scaled pixels below
        // the previous row's y.
        mSound.setPosition(R.getPixel(620), mMusic.getY() - mSound.getHeight() - R.getPixel(15));
        mSound.setChecked(BigTwoGame.getSetting().isEffectSound());
        addActor(mSound);

        mPositionShow.put(mSound, new Vector2(mSound.getX(), mSound.getY()));
        mPositionHide.put(mSound, new Vector2(R.getPixel(1600), mSound.getY()));

        Row openGraph = new Row(Resources.getString(R.strings.label_facebook_posting), new CheckBoxListener() {
            @Override
            public void onChecked(boolean is) {
                BigTwoGame.getSetting().setPostOpenGraph(is);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        openGraph.setPosition(R.getPixel(620), mSound.getY() - openGraph.getHeight() - R.getPixel(15));
        openGraph.setChecked(BigTwoGame.getSetting().isPostOpenGraph());
        addActor(openGraph);

        mPositionShow.put(openGraph, new Vector2(openGraph.getX(), openGraph.getY()));
        mPositionHide.put(openGraph, new Vector2(R.getPixel(1600), openGraph.getY()));

        Row notification = new Row(Resources.getString(R.strings.label_notification), new CheckBoxListener() {
            @Override
            public void onChecked(boolean is) {
                BigTwoGame.getSetting().setNotification(is);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        notification.setPosition(R.getPixel(620), openGraph.getY() - notification.getHeight() - R.getPixel(15));
        notification.setChecked(BigTwoGame.getSetting().isNotification());
        // On WebGL the notification row is still built and positioned, because the vibrate row is
        // placed relative to it, but it is never added or animated.
        if (!(Gdx.app.getType() == Application.ApplicationType.WebGL)) {
            addActor(notification);

            mPositionShow.put(notification, new Vector2(notification.getX(), notification.getY()));
            mPositionHide.put(notification, new Vector2(R.getPixel(1600), notification.getY()));
        }

        // The vibrate row exists only on platforms other than WebGL.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Row mVibrate = new Row(Resources.getString(R.strings.label_vibrate), new CheckBoxListener() {
                @Override
                public void onChecked(boolean is) {
                    BigTwoGame.getSetting().setVibrate(is);
                    BigTwoGame.updateSetting(BigTwoGame.getSetting());
                }
            });
            mVibrate.setPosition(R.getPixel(620), notification.getY() - mVibrate.getHeight() - R.getPixel(15));
            mVibrate.setChecked(BigTwoGame.getSetting().isVibrate());
            addActor(mVibrate);

            mPositionShow.put(mVibrate, new Vector2(mVibrate.getX(), mVibrate.getY()));
            mPositionHide.put(mVibrate, new Vector2(R.getPixel(1600), mVibrate.getY()));
        }

        // The fan page and privacy buttons share y = 140 scaled pixels, at x = 620 and x = 800,
        // and are added only outside WebGL.
        Button fanPage = new Button(Resources.getDrawable(R.region.fp), Resources.getDrawable(R.region.fp_dim));
        fanPage.setPosition(R.getPixel(620), R.getPixel(140));
        fanPage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);

                BigTwoGame.openURL(BigTwoGame.getFanPageUrl());
            }
        });

        if (!(Gdx.app.getType() == Application.ApplicationType.WebGL)) {
            addActor(fanPage);

            mPositionShow.put(fanPage, new Vector2(fanPage.getX(), fanPage.getY()));
            mPositionHide.put(fanPage, new Vector2(R.getPixel(1600), fanPage.getY()));
        }

        Button privacy = new Button(Resources.getDrawable(R.region.ppe), Resources.getDrawable(R.region.ppe_dim));
        privacy.setPosition(R.getPixel(800), R.getPixel(140));
        privacy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);

                BigTwoGame.openURL("http://studio.example/v2/privacy.html");
            }
        });

        if (!(Gdx.app.getType() == Application.ApplicationType.WebGL)) {
            addActor(privacy);

            mPositionShow.put(privacy, new Vector2(privacy.getX(), privacy.getY()));
            mPositionHide.put(privacy, new Vector2(R.getPixel(1600), privacy.getY()));
        }

        // The three regions are shown left to right, and a click on any of them reports index 0, 1
        // or 2 to the listener.
        RowMulti mCover = new RowMulti(Resources.getString(R.strings.label_card_cover) + " :", R.region.cover_a, R.region.cover_b, R.region.cover_c, new OptionListener() {
            @Override
            public void onSelected(int index) {
                BigTwoGame.getSetting().setCardCover(index);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        mCover.setPosition(R.getPixel(230), R.getPixel(380));
        // Like Row.setChecked, setSelected does not call the listener, so restoring the stored
        // index does not trigger an update.
        mCover.setSelected(BigTwoGame.getSetting().getCardCover());
        addActor(mCover);

        mPositionShow.put(mCover, new Vector2(mCover.getX(), mCover.getY()));
        mPositionHide.put(mCover, new Vector2(R.getPixel(1600), mCover.getY()));

        RowMulti mCard = new RowMulti(Resources.getString(R.strings.label_card_design) + " :", R.region.card_a, R.region.card_b, R.region.card_c, new OptionListener() {
            @Override
            public void onSelected(int index) {
                BigTwoGame.getSetting().setCardDesign(index);
                BigTwoGame.updateSetting(BigTwoGame.getSetting());
            }
        });
        // Puts the design picker one picker height plus 20 scaled pixels below the cover picker.
        mCard.setPosition(R.getPixel(230), mCover.getY() - mCover.getHeight() - R.getPixel(20));
        mCard.setSelected(BigTwoGame.getSetting().getCardDesign());
        addActor(mCard);

        mPositionShow.put(mCard, new Vector2(mCard.getX(), mCard.getY()));
        // Outside WebGL, 11 actors are animated (dialog, bar, five rows, two buttons, two
        // pickers); on WebGL there are 7.
        mPositionHide.put(mCard, new Vector2(R.getPixel(1600), mCard.getY()));
    }

    @Override
    public void resume() {
        super.resume();

        // After the base resume, asks the game's asset manager to finish loading.
        BigTwoGame.getAssetManager().finishLoading();
    }

    @Override
    public void show() {
        // The screen is tracked before the base show runs.
        BigTwoGame.trackScreen(this.getScreenID());
        super.show();

        // slide every actor into place, one after another
        synchronized (this.mPositionShow) {
            // Starts are staggered by 0.05 s in HashMap iteration order, so the order between
            // actors is not fixed. With 11 actors, the last starts at 0.55 s and arrives at 1.05
            // s, after its 0.5 s move.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> e : this.mPositionShow.entrySet()) {
                // Clearing the actions first stops a hide slide that is still running, so it
                // cannot fight the new move.
                e.getKey().clearActions();
                e.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(e.getValue().x, e.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.05f;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();

        // slide every actor off screen, one after another
        synchronized (this.mPositionShow) {
            float delay = 0.05f;
            // Uses the same stagger and timing as show(), but moves each actor to its off-screen
            // target. The actor stays visible so that it can be seen sliding out.
            for (Map.Entry<Actor, Vector2> e : this.mPositionHide.entrySet()) {
                e.getKey().clearActions();
                e.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(e.getValue().x, e.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.05f;
            }
        }
    }

    @Override
    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.SETTING;
    }

    @Override
    public boolean onBackPressed() {
        if (BigTwoGame.getPlayer() != null) {
            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
        } else {
            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.LOGIN);

        }
        // Routes exactly as the close button does, then returns false.
        return false;
    }

    /**
     * Three image options in a row with a caption above them; only one option is undimmed at a
     * time.
     */
    public class RowMulti extends PanelLayout {

        private ImageLabel mLabel = null;
        /**
         * The array is filled at the end of the constructor, so the click handlers only read it
         * after construction has finished.
         */
        private Option[] mOptions = new Option[3];
        private OptionListener mListener = null;

        public RowMulti(String label, ResourceKey.Region regionA, ResourceKey.Region regionB, ResourceKey.Region regionC, OptionListener listener) {
            mListener = listener;

            final Option optionA = new Option(regionA);
            optionA.pack();
            optionA.setPosition(R.getPixel(20), 0f);
            optionA.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    // Undims the clicked option and dims the other two by comparing each entry
                    // with the captured optionA, before reporting the index.
                    for (Option o : mOptions) {
                        if (o.equals(optionA)) {
                            o.setSelected(true);
                        } else {
                            o.setSelected(false);
                        }
                    }

                    if (mListener != null) {
                        mListener.onSelected(0);
                    }
                }
            });
            addActor(optionA);

            final Option optionB = new Option(regionB);
            optionB.pack();
            // Each option starts 10 scaled pixels after the right edge of the one before, and the
            // first starts at x = 20.
            optionB.setPosition(optionA.getX() + optionA.getWidth() + R.getPixel(10), 0f);
            optionB.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    for (Option o : mOptions) {
                        if (o.equals(optionB)) {
                            o.setSelected(true);
                        } else {
                            o.setSelected(false);
                        }
                    }

                    if (mListener != null) {
                        mListener.onSelected(1);
                    }

                }
            });
            addActor(optionB);

            final Option optionC = new Option(regionC);
            optionC.pack();
            optionC.setPosition(optionB.getX() + optionB.getWidth() + R.getPixel(10), 0f);
            optionC.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    for (Option o : mOptions) {
                        if (o.equals(optionC)) {
                            o.setSelected(true);
                        } else {
                            o.setSelected(false);
                        }
                    }

                    if (mListener != null) {
                        mListener.onSelected(2);
                    }
                }
            });
            addActor(optionC);

            mOptions[0] = optionA;
            mOptions[1] = optionB;
            mOptions[2] = optionC;

            mLabel = new ImageLabel(label, 32);
            // The caption sits 10 scaled pixels above the top of the options, at x = 0.
            mLabel.setPosition(0.0f, optionA.getY() + optionA.getHeight() + R.getPixel(10));
            addActor(mLabel);

            // Packs the group after all children are added, so getHeight reflects both the options
            // and the caption when the next picker is placed.
            this.pack();
        }

        public void setSelected(int i) {
            // Dims all three options first. An index of 3 or more then leaves them all dimmed;
            // indices 0 to 2 undim that option.
            for (Option o : mOptions) {
                o.setSelected(false);
            }
            if (i < mOptions.length) {
                mOptions[i].setSelected(true);
            }
        }
    }

    /**
     * A single picker entry: the region image with a dim overlay on top, where a visible overlay
     * means the entry is not selected.
     */
    public class Option extends PanelLayout {

        private Image mDim = null;

        public Option(ResourceKey.Region region) {
            addActor(new Image(Resources.getDrawable(region)));

            // The overlay is added after the image, so it draws on top of it.
            mDim = new Image(Resources.getDrawable(R.region.cover_dim));
            addActor(mDim);
        }

        public void setSelected(boolean is) {
            if (is) {
                mDim.setVisible(false);
            } else {
                mDim.setVisible(true);
            }
        }
    }

    /**
     * A text label, a ":" separator at x = 210 and an on/off button 30 scaled pixels after it; the
     * button's up drawable shows the state.
     */
    public class Row extends PanelLayout {

        private ImageLabel mLabel = null;
        private ImageLabel mSp = null;
        private Button mCheckBox = null;
        /**
         * Starts true to match the "on" drawable that the button is created with.
         */
        private boolean mChecked = true;

        private CheckBoxListener mListener = null;

        public Row(String label, CheckBoxListener listener) {
            mListener = listener;

            // Both labels start as ":". The real text is only set after pack(), so the row's size
            // and the button's vertical centring come from the placeholder, not from the final
            // label.
            mLabel = new ImageLabel(":", 24);
            mSp = new ImageLabel(":", 24);

            mSp.setPosition(R.getPixel(210), 0f);
            addActor(mLabel);
            addActor(mSp);

            mCheckBox = new Button(Resources.getDrawable(R.region.friendchart_btn_on));
            mCheckBox.setPosition(mSp.getX() + R.getPixel(30), (mLabel.getHeight() - mCheckBox.getHeight()) / 2.0f);
            mCheckBox.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    // Flips the state and swaps the up drawable between on and off, then reports
                    // the new state to the listener.
                    if (mChecked) {
                        mChecked = false;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
                    } else {
                        mChecked = true;
                        mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
                    }

                    if (mListener != null) {
                        mListener.onChecked(mChecked);
                    }
                }
            });
            addActor(mCheckBox);

            this.pack();
            mLabel.setText(label);
        }

        public void setChecked(boolean is) {
            // The flag and drawable are kept in step here, so the next click flips from the value
            // set here.
            mChecked = is;
            if (is) {
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_on);
            } else {
                mCheckBox.getStyle().up = Resources.getDrawable(R.region.friendchart_btn_off);
            }
        }
    }

    public interface CheckBoxListener {

        void onChecked(boolean is);
    }

    public interface OptionListener {

        void onSelected(int index);
    }

    /**
     * Stored user preferences that the settings screen reads and writes through
     * BigTwoGame.getSetting().
     */
    public static class Setting extends Model {

        /**
         * All toggles default to on, and both card indices default to 0, the first option in each
         * picker.
         */
        private boolean backgroundSound = true;
        private boolean effectSound = true;
        private int cardCover = 0;
        private int cardDesign = 0;
        private boolean vibrate = true;
        private boolean notification = true;
        private boolean postOpenGraph = true;

        public boolean isBackgroundSound() {
            return backgroundSound;
        }

        public void setBackgroundSound(boolean backgroundSound) {
            this.backgroundSound = backgroundSound;
        }

        public boolean isEffectSound() {
            return effectSound;
        }

        public void setEffectSound(boolean effectSound) {
            this.effectSound = effectSound;
        }

        public int getCardCover() {
            return cardCover;
        }

        /**
         * Holds the picker index 0, 1 or 2 reported by RowMulti.
         */
        public void setCardCover(int cardCover) {
            this.cardCover = cardCover;
        }

        public int getCardDesign() {
            return cardDesign;
        }

        public void setCardDesign(int cardDesign) {
            this.cardDesign = cardDesign;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        public boolean isNotification() {
            return notification;
        }

        public void setNotification(boolean notification) {
            this.notification = notification;
        }

        public boolean isPostOpenGraph() {
            return postOpenGraph;
        }

        public void setPostOpenGraph(boolean postOpenGraph) {
            this.postOpenGraph = postOpenGraph;
        }
    }
}
