/*
 * Base libGDX game. create asks the subclass to set up thread pools and then assets, then makes a
 * shared ShapeRenderer and captures the back key. dispose releases the last screen, the assets,
 * the pools and the renderer, in that order. Static fields hold the logical screen size, network
 * stats and display flags that Screen reads.
 */
package fun.logic.common.libgdx.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.util.concurrency.Executor;

public abstract class Game extends com.badlogic.gdx.Game
{
    /**
     * Logical size that each Screen uses for its viewport.
     */
    static protected int WIDTH = 1200, HEIGHT = 760;

    static protected NetStat mNetStat = new NetStat();
    static protected String mDPI = "_mdpi";
    static protected boolean mShowFPS = false;
    static protected boolean mSaveBatteryMode = true;

    protected Screen mLastScreen = null;
    protected Resources mResources = null;
    protected ShapeRenderer mShapeRenderer = null;
    protected Executor mThreadPool = null;
    protected Executor mSoundThreadPool = null;

    static public class NetStat {
        public enum Grade {
            EXCELLENT,
            GOOD,
            BAD,
            UNKNOWN
        }
        public int latency = 0;
        public int jitter = 0;
        public int lost = 0;
        public Grade status = Grade.UNKNOWN;
    }

    /**
     * Casts the running ApplicationListener, so this only works while it is a subclass of this
     * Game.
     */
    static public Executor getGameThreadPool(){ return ((Game)Gdx.app.getApplicationListener()).mThreadPool; }
    static public NetStat getNetworkStatus() {
        return mNetStat;
    }
    static public int getWidth(){
        return WIDTH;
    }
    static public int getHeight(){
        return HEIGHT;
    }

    @Override
    public void create()
    {
        // initialize thread-pool
        initThreadPool();

        // initialize assets
        initAssetManager();

        // initialize game ..
        mShapeRenderer = new ShapeRenderer();
        // The back key goes to input processors, such as Screen's back handler, instead of leaving
        // the app.
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void dispose()
    {
        if (mLastScreen!=null) { mLastScreen.dispose(); mLastScreen = null; }
        // clear unloads every asset before the manager itself is disposed.
        if (mResources!=null){ mResources.clear(); mResources.dispose();mResources = null; }
        if (mThreadPool!=null){ mThreadPool.shutdown(); mThreadPool = null;
            // The sound pool is only shut down inside the check on mThreadPool, so a subclass that
            // creates one pool must also create the other.
            mSoundThreadPool.shutdown(); mSoundThreadPool = null;
        }
        if (mShapeRenderer!=null){ mShapeRenderer.dispose(); mShapeRenderer = null; }
    }

    protected abstract void initThreadPool();
    protected abstract void initAssetManager();
}
