/*
 * A single shared AssetManager with static lookups by ResourceKey. It registers a ByteArray loader
 * for raw files and forwards load errors and completion to one Listener. initialize must run
 * before any static method, since they all use mInstance; dispose clears mInstance so initialize
 * can build a new one. Each update that finds loading finished notifies the listener and sets
 * linear filtering on every loaded atlas texture. Bitmap fonts are stored and looked up by getKey;
 * raw data, textures and atlases use getPath.
 */
package fun.logic.common.libgdx.asset;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.I18NBundle;

import fun.logic.common.libgdx.util.TextureUtil;

public class Resources extends AssetManager implements AssetErrorListener {

    /**
     * onAssetLoadComplete fires on every update call that finds loading finished, not only the
     * first one.
     */
    public interface Listener{
        void onAssetLoadComplete(Resources res);
        void onAssetLoadError(AssetDescriptor asset, Throwable throwable);
    }

    // 单例.
    private static Resources mInstance = null;
    private Resources(){}
    /**
     * Only the first call builds the instance. Later calls return it and ignore their arguments
     * until dispose resets mInstance.
     */
    public static Resources initialize(Listener assetLoadListener, I18NBundle i18NBundle){
        if(mInstance == null) mInstance = new Resources(assetLoadListener, i18NBundle);
        return mInstance;
    }
    /**
     * Returns null before initialize and after dispose.
     */
    public static Resources getInstance(){ return mInstance; }
    private Resources(Listener assetLoadListener, I18NBundle i18NBundle){
        mAssetLoadListener = assetLoadListener;
        mLangBundle = i18NBundle;
        // Raw files load as internal files through AssetLoader and are stored as ByteArray assets.
        this.setLoader(ByteArray.class, new AssetLoader(new InternalFileHandleResolver()));
        // A failed load goes to error below, and from there to the listener.
        this.setErrorListener(this);
    }


    private Listener mAssetLoadListener = null;
    private I18NBundle mLangBundle = null;

    @Override
    synchronized public void dispose()
    {
        super.dispose();
        // Lets a later initialize create a fresh manager.
        mInstance = null;
    }
    @Override
    synchronized public boolean update()
    {
        boolean result = super.update();
        // The listener runs before the filter loop, and the whole block, filtering included, is
        // skipped when no listener is set.
        if(result && mAssetLoadListener!=null){
            mAssetLoadListener.onAssetLoadComplete(this);
            // Every atlas is refiltered on each finished update, including atlases that were
            // filtered on earlier calls.
            Array<TextureAtlas> atlases = new Array<TextureAtlas>();
            this.getAll(TextureAtlas.class, atlases);
            for(TextureAtlas atlas:atlases){
                com.badlogic.gdx.utils.ObjectSet<Texture> textures = atlas.getTextures();

                for(Texture texture:textures)
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        }
        return result;
    }
    @Override
    public void error(AssetDescriptor asset, Throwable throwable)
    {
        // Because this object is the error listener, AssetManager hands failures here instead of
        // throwing; with no listener set, the failure is dropped.
        if(mAssetLoadListener!=null){
            mAssetLoadListener.onAssetLoadError(asset,throwable);
        }
    }

    static public void set(ResourceKey.Raw key, byte[] data) {
        // Stored as a ByteArray under the path, where getRaw looks it up.
        mInstance.addAsset(key.getPath(), ByteArray.class, new ByteArray(data));
    }
    /**
     * Stored under getKey, which is what isLoaded, getBitmapFont and getLableStyle use for fonts.
     */
    static public void set(ResourceKey.BitmapFont key, BitmapFont data) {
        mInstance.addAsset(key.getKey(), BitmapFont.class, data);
    }
    static public void set(ResourceKey.Texture key, Texture data) {
        mInstance.addAsset(key.getPath(), Texture.class, data);
    }
    static public void set(ResourceKey.Atlas key, TextureAtlas data) {
        mInstance.addAsset(key.getPath(), TextureAtlas.class, data);
    }

    /**
     * Font checks use getKey and the other kinds use getPath, matching the set overloads.
     */
    static public boolean isLoaded(ResourceKey.BitmapFont key){ return mInstance.isLoaded(key.getKey()); }
    static public boolean isLoaded(ResourceKey.Raw key){ return mInstance.isLoaded(key.getPath()); }
    static public boolean isLoaded(ResourceKey.Atlas key){ return mInstance.isLoaded(key.getPath()); }
    static public boolean isLoaded(ResourceKey.Texture key){ return mInstance.isLoaded(key.getPath()); }

    /**
     * Returns "" when no bundle was given or the lookup throws, for example on a key missing from
     * the bundle.
     */
    static public String getString(String key){
        String out = "";
        if(mInstance.mLangBundle!=null){
            try {
                out = mInstance.mLangBundle.get(key);
            }catch (Exception ex){ }
        }
        return out;
    }
    static public String getString(ResourceKey.Strings key){
        // Uses the key object's toString rather than getKey, so implementations must make toString
        // return the bundle key.
        return getString(key.toString());
    }
    static public Label.LabelStyle getLableStyle(ResourceKey.BitmapFont key, Color color){
        // Returns null rather than throwing when the font is not loaded.
        return mInstance.isLoaded(key.getKey(), BitmapFont.class) ?
                new Label.LabelStyle(mInstance.get(key.getKey(), BitmapFont.class), color)
                : null;
    }
    static public BitmapFont getBitmapFont(ResourceKey.BitmapFont key){
        return mInstance.isLoaded(key.getKey(), BitmapFont.class) ?
                mInstance.get(key.getKey(), BitmapFont.class) : null;
    }
    static public byte[] getRaw(ResourceKey.Raw raw){
        // When the manager does not hold the data, the internal file is read directly. This lets
        // callers get bytes before or without loading through the manager.
        if(!mInstance.isLoaded(raw.getPath(), ByteArray.class))
            return Gdx.files.internal(raw.getPath()).readBytes();
        else {
            ByteArray result = mInstance.get(raw.getPath(), ByteArray.class);
            // Returns the stored bytes as a plain array trimmed to the ByteArray's size.
            return result.toArray();
        }
    }
    static public void playSound(ResourceKey.Sound key, int count, long delay){
        // Blocks the calling thread for count*delay plus the sound's duration in ms; for example,
        // count 3, delay 200 and duration 500 hold it for 1100 ms.
        if(Gdx.app.getType()!= Application.ApplicationType.WebGL) {
            Sound sound1 = getSound(key);
            if(sound1!=null){
                for(int i=0; i<count; i++){
                    sound1.play();
                    try {
                        // If interrupted, the stack trace is printed and the loop goes on to the
                        // next play.
                        Thread.sleep(delay);
                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(key.getDuration());
                }catch (InterruptedException ex){
                    ex.printStackTrace();
                }
            }
        }else{
            // On WebGL the sound plays once with no waiting, whatever count and delay are.
            Sound sound1 = getSound(key);
            if(sound1!=null)
                sound1.play();
        }
    }
    static public Sound getSound(ResourceKey.Sound key){
        return mInstance.get(key.getPath(), Sound.class);
    }
    static public ParticleEffect getParticle(ResourceKey.Particle key){
        // Builds a new effect on every call from the internal particle file, taking its images
        // from the key's atlas, so that atlas must already be loaded.
        ParticleEffect effect = new ParticleEffect();
        effect.load(Gdx.files.internal(key.getPath()),getTextureAtlas(key.getAtlas()));
        return effect;
    }
    static public Texture getTexture(ResourceKey.Texture key){
        return mInstance.get(key.getPath(), Texture.class);
    }
    static public NinePatch getNinePatch(ResourceKey.Region key) {
        // The nine-patch is built from the atlas region named by getKey.
        return getTextureAtlas(key.getAtlas()).createPatch(key.getKey());
    }
    static public TextureAtlas getTextureAtlas(ResourceKey.Atlas key) {
        return mInstance.get(key.getPath(), TextureAtlas.class);
    }
    static public TextureAtlas.AtlasRegion getRegion(ResourceKey.Region key) {
        TextureAtlas.AtlasRegion region = getTextureAtlas(key.getAtlas()).findRegion(key.getKey());
        // A missing region prints the key and returns null, which getDrawable then passes on to
        // TextureUtil.
        if(region == null)
            System.out.println(key.toString());
        return region;
    }
    static public Drawable getDrawable(ResourceKey.Region key) {
        return TextureUtil.atlasRegionToDrawable(getRegion(key));
    }
    static public Array<TextureAtlas.AtlasRegion> getRegions(ResourceKey.Regions key) {
        // Collects every region with this name, such as numbered animation frames.
        return getTextureAtlas(key.getAtlas()).findRegions(key.getKey());
    }
}
