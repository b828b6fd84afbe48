/*
 * Base scene2d screen built on an ExtendViewport at Game's logical size. Input passes through a
 * multiplexer: a back/escape handler comes first, then the stage. render clears the screen, runs
 * the subclass hooks around act and draw, updates the FPS overlay and may cap the frame rate.
 * Render exceptions end any open batch, are logged and go to handleRenderException. show and
 * resume install the multiplexer, and dispose frees disposable actors, the stage, its batch and
 * the label font.
 */
package fun.logic.common.libgdx.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.util.logger.Logger;
import fun.logic.common.util.logger.LoggerFactory;

import java.nio.IntBuffer;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public abstract class Screen implements com.badlogic.gdx.Screen
{
    private static final Logger logger = LoggerFactory.getLogger(Screen.class);

    public static interface ScreenIdentifier {}
    protected final float mAnimationSpeed = 0.5f;
    protected Stage mStage = null;
    protected Label mFPSLabel = null;
    protected InputMultiplexer mInputMultiplexer = null;
    private int mWidth = 0, mHeight = 0;

    /**
     * Time at the end of the last limitFPS call.
     */
    private long start = System.currentTimeMillis();
    /**
     * -1 means the maximum texture size has not been queried yet.
     */
    private int maxSize = -1;

    public Screen() {
        this(true);
    }

    public Screen(boolean fadein) {
        mWidth = Game.getWidth();
        mHeight = Game.getHeight();
        // engine ..
        mInputMultiplexer = new InputMultiplexer();
        mInputMultiplexer.addProcessor( new InputAdapter(){
            @Override
            public boolean keyDown(int keycode) {
                // The key is consumed only when onBackPressed returns true; otherwise it passes on
                // to the stage.
                return (keycode== Input.Keys.ESCAPE || keycode==Input.Keys.BACK) && onBackPressed();
            }
        });
        // The stage does not own a batch passed in, so dispose frees this 2048-sprite batch
        // separately.
        mStage = new Stage(new ExtendViewport(mWidth, mHeight, new OrthographicCamera()), new SpriteBatch(2048));
        mInputMultiplexer.addProcessor(mStage);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = new BitmapFont();
        mFPSLabel = new Label("", style);
        // Places the label at the top-left, since y grows upward.
        mFPSLabel.setPosition(0, mHeight-mFPSLabel.getHeight());
        if(Game.mShowFPS) this.addActor(mFPSLabel);
        // A near-instant fade out, then a fade in over mAnimationSpeed seconds.
        if(fadein) mStage.addAction(FunActions.sequence(FunActions.fadeOut(0.0001f), FunActions.fadeIn(mAnimationSpeed)));
    }

    public abstract ScreenIdentifier getScreenID();
    public abstract boolean onBackPressed();
    public abstract void handleRenderException(Exception e);

    protected void addActor(@NotNull Actor a) {
        mStage.addActor(a);
    }
    public int getWidth(){ return this.mWidth; }
    public int getHeight(){ return this.mHeight; }
    public Stage getStage(){ return this.mStage; }

    // override in subclass
    public void preRenderScreen(float delta){}
    public void postRenderScreen(float delta){}

    /**
     * Sleeps away the rest of the frame budget since the last call; for example, at 30 fps the
     * target is 1000/30 = 33 ms, so 20 ms elapsed gives a 13 ms sleep. A non-positive fps does
     * nothing.
     */
    public void limitFPS(int fps) {
        if (fps>0) {
            long diff = System.currentTimeMillis() - start;
            long targetDelay = 1000 / fps;
            if (diff < targetDelay) {
                try {
                    Thread.sleep(targetDelay - diff);
                } catch (InterruptedException ie) {
                }
            }
            start = System.currentTimeMillis();
        }
    }

    @Override
    public void render(float delta)
    {
        try {
            Gdx.gl.glClearColor(0,0,0,1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            preRenderScreen(delta);
            mStage.act(delta);
            mStage.draw();
            if(Game.mShowFPS){
                // GL_MAX_TEXTURE_SIZE is queried once and then reused for each frame's overlay.
                if(maxSize == -1){
                    IntBuffer buf = BufferUtils.newIntBuffer(16);
                    Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buf);
                    maxSize = buf.get();
                }
                mFPSLabel.setText("FPS="+ Gdx.graphics.getFramesPerSecond()+"\n"+Game.mDPI+"\nMaxBuff="+maxSize);
                mFPSLabel.pack();
                mFPSLabel.setPosition(0, mHeight- mFPSLabel.getHeight());
                // Keeps the overlay above actors added after it.
                mFPSLabel.toFront();
            }
            postRenderScreen(delta);
            if(Game.mSaveBatteryMode)
                limitFPS(30);
        }catch (Exception ex){
            // End batch or may cause fatal exception !
            if(mStage.getBatch().isDrawing())
                mStage.getBatch().end();
            logger.error("Failed to render screen <" + getScreenID().toString() + ":" + this + ">", ex);
            handleRenderException(ex);
        }
    }

    @Override
    public void resize(int width, int height)
    {
        // engine ..
        mStage.getViewport().update(width, height, true);
        // Re-centres the camera on the logical centre; for 1200x760 that is (600, 380), using
        // integer division.
        mStage.getCamera().translate(getWidth()/2-mStage.getCamera().position.x,getHeight()/2-mStage.getCamera().position.y, 0);
    }

    @Override
    public void show()
    {
        // engine ..
        Gdx.input.setInputProcessor(mInputMultiplexer);
        // show adds the label whatever mShowFPS is; its text only changes while mShowFPS is set.
        if(!mStage.getActors().contains(mFPSLabel, true))
            mStage.addActor(mFPSLabel);
    }

    @Override
    public void hide(){}

    @Override
    public void pause(){}

    @Override
    public void resume(){
        Gdx.input.setInputProcessor(mInputMultiplexer);
    }

    @Override
    public void dispose()
    {
        // engine ..
        Iterator<Actor> iter = mStage.getActors().iterator();
        while(iter.hasNext()){
            Actor actor = iter.next();
            // Disposable actors are freed before the stage, while they are still reachable through
            // it.
            if(actor instanceof Disposable)
                ((Disposable)actor).dispose();
        }
        mStage.dispose();
        mStage.getBatch().dispose();
        // Frees the default font created for the FPS label style in the constructor.
        mFPSLabel.getStyle().font.dispose();
    }
}
