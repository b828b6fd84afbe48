/*
 * Shows a splash and progress bar while the game's assets load, then moves on to the login screen.
 * The constructor queues four textures in Resources. preRenderScreen first polls Resources until
 * those textures are loaded and then calls init to build the stage. After that it starts
 * BigTwoGame.preInitGame once and follows the asset manager's progress. When loading completes it
 * records the load time, waits until the minimum delays have passed and the config is updated, and
 * then changes screen once.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.ProgressBar;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.analytic.Variable;
import fun.logic.game.bigtwo.asset.R;

public class LoadingScreen extends Screen {

    /**
     * Seconds that must pass after loading completes before the screen may leave; completeTime
     * must be greater than this.
     */
    private static final float mCompleteDelay = 2f;
    /**
     * mTime must be greater than this, so with a value of zero at least one frame with a positive
     * delta must have passed.
     */
    private static final float mMinDelay = 0f;

    private float mTime = 0f;
    private boolean isComplete = false;
    private ProgressBar mProgress = null;
    /**
     * Makes sure BigTwoGame.preInitGame runs only once, on the first frame after init.
     */
    private boolean initGame = false;
    private boolean isTimed = false;
    /**
     * Once set, the screen change has been requested and preRenderScreen does nothing more inside
     * the loaded branch.
     */
    private boolean isDone = false;

    private long startTime = 0L;
    private float completeTime = 0f;
    private int clickCount = 0;

    /**
     * Chooses between the two phases of preRenderScreen. It stays false until the constructor's
     * textures are loaded and init has built the stage.
     */
    private boolean isScreenLoaded = false;

    /**
     * Texture paths get the DPI suffix from BigTwoGame.getDPI(). They are only queued here, and
     * init reads them only after Resources.update() has reported them loaded.
     */
    public LoadingScreen() {
        Resources.getInstance().load("background/ig_sdk_res_background" + BigTwoGame.getDPI() + ".jpg", Texture.class);
        Resources.getInstance().load("background/mainmenu_background" + BigTwoGame.getDPI() + ".jpg", Texture.class);
        Resources.getInstance().load("background/funloigiclogo" + BigTwoGame.getDPI() + ".png", Texture.class);
        Resources.getInstance().load("background/goplayplaylogo" + BigTwoGame.getDPI() + ".png", Texture.class);
    }

    /**
     * Places the actors top to bottom. The product logo sits at the centre raised by 30 px, the
     * bar goes 30 px below the logo, the tip 5 px below the bar, and the company logo 50 px below
     * the tip. Each pixel value goes through R.getPixel.
     */
    private void init() {
        Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
        background.setPosition((getWidth() - background.getWidth()) / 2f, (getHeight() - background.getHeight()) / 2f);

        Texture funlogo = Resources.getTexture(R.texture.funloigiclogo);
        funlogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Texture texture1 = Resources.getTexture(R.texture.goplayplaylogo);
        texture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image logo = new Image(texture1);
        logo.setPosition(
                getWidth() / 2 - logo.getWidth() / 2f,
                (getHeight() - logo.getHeight()) / 2f + R.getPixel(30)
        );
        logo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clickCount++;
                // From the sixth click on, every click calls showFPS and schedules a notification
                // 10000 ms (ten seconds) after the current time.
                if (clickCount > 5) {
                    BigTwoGame.showFPS();
                    BigTwoGame.scheduleNotification(System.currentTimeMillis() + 10000, "TEST", "TITLE", "BODY");
                }
            }
        });

        mProgress = new ProgressBar(
                Resources.getNinePatch(R.region.progressbar_white),
                Resources.getNinePatch(R.region.progressbar_blue)
        );
        mProgress.setWidth(logo.getWidth());
        mProgress.setProgress(0);
        mProgress.setPosition(getWidth() / 2 - mProgress.getWidth() / 2f, logo.getY() - R.getPixel(30));

        ImageLabel tip = new ImageLabel(Resources.getString(R.strings.tip_wifi), 24, Color.WHITE.toIntBits(), false, false);
        tip.setPosition(
                getWidth() / 2 - tip.getWidth() / 2f,
                mProgress.getY() - tip.getHeight() - R.getPixel(5)
        );

        Image funlogiclogo = new Image(funlogo);
        funlogiclogo.setPosition(
                getWidth() / 2 - funlogiclogo.getWidth() / 2f,
                tip.getY() - R.getPixel(50)
        );

        mStage.addActor(background);
        mStage.addActor(mProgress);
        mStage.addActor(logo);
        mStage.addActor(tip);
        mStage.addActor(funlogiclogo);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = new BitmapFont();
        Label version = new Label(BigTwoGame.getPlatformAdapter().getGameVersion(), style);
        version.setPosition(R.getPixel(10), R.getPixel(10));
        mStage.addActor(version);

        // Start of the period that trackTiming reports once loading completes.
        startTime = System.currentTimeMillis();
        isScreenLoaded = true;
    }

    @Override
    public void show() {
        super.show();
        BigTwoGame.trackScreen(getScreenID());
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.LOADING;
    }

    @Override
    public void preRenderScreen(float delta) {
        if (isScreenLoaded) {
            if (!isDone) {
                if (!initGame) {
                    initGame = true;
                    BigTwoGame.preInitGame();
                }

                if (!isComplete) {
                    // update() returns true once the asset manager has loaded everything queued.
                    // Until then the bar shows getProgress() scaled to 0..100, so 0.42 becomes 42.
                    if (BigTwoGame.getAssetManager().update() && initGame) {
                        isComplete = true;
                        mProgress.setProgress(100);
                    } else {
                        if (initGame) {
                            mProgress.setProgress((int) (BigTwoGame.getAssetManager().getProgress() * 100));
                        } else {
                            mProgress.setProgress(0);
                        }
                    }
                } else {
                    if (!isTimed) {
                        // Reports the milliseconds between init and the first frame that saw
                        // loading complete; isTimed keeps it to one report.
                        BigTwoGame.trackTiming(Category.Loading, Variable.Resources, "", System.currentTimeMillis() - startTime);
                        isTimed = true;
                    }
                    // All three conditions must hold together. At 60 fps, with a delta of about
                    // 0.0167, completeTime passes 2 seconds after roughly 120 frames, and the
                    // screen keeps waiting after that if the config is not yet updated.
                    if (mTime > mMinDelay && completeTime > mCompleteDelay && BigTwoGame.isConfigUpdated()) {
                        isDone = true;
                        // WebGL builds go to WEBLOGIN and every other application type goes to
                        // LOGIN.
                        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
                            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.LOGIN);
                        } else {
                            BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.WEBLOGIN);
                        }
                    }
                }
                mTime += delta;
                // completeTime starts counting in the same frame that sets isComplete, because
                // this runs after the check above.
                if (isComplete) {
                    completeTime += delta;
                }
            }
        } else {
            // Resources.update() returns true once the four constructor textures are loaded, and
            // init then runs in that same frame.
            if (Resources.getInstance().update()) {
                init();
            }
        }
    }

    @Override
    public void handleRenderException(Exception e) {
        // The exception is reported under the screen id with ".render" added.
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
