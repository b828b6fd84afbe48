package fun.logic.game.bigtwo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

import fun.logic.common.libgdx.util.TextureUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows text as a picture, rendering each string to a drawable through BigTwoGame.getText. On each
 * text or colour change it re-renders, resizes with pack() and shifts the actor to stay anchored.
 * With left alignment x stays put; with center the horizontal centre stays; with right the right
 * edge stays. Height is always kept vertically centred on the old bounds. Unmanaged textures that
 * were replaced are disposed unless the static CACHE still holds them. setTextAsync shows "..."
 * and queues the real rendering on BigTwoGame's queue, except on WebGL where it renders at once.
 */
public class ImageLabel extends Image implements Disposable {
    /**
     * Shared by all labels, so a drawable found here may be in use by other instances and must not
     * be disposed.
     */
    private static Map<String, Drawable> CACHE = new HashMap<String, Drawable>();
    private String mText = null;
    private int mSize = 0;
    /**
     * Colour is a packed int from Color.toIntBits, which is also what goes into the cache key.
     */
    private int mColor = Color.WHITE.toIntBits();
    private boolean mBold = false;
    private boolean mShadow = true;
    private int mAlign = Align.left;

    public String getText() {
        return mText;
    }
    
    public ImageLabel(String text, int size, int color, boolean isBold, boolean isShadow) {
        super();
        mText = text;
        mSize = size;
        mColor = color;
        mBold = isBold;
        mShadow = isShadow;
        Drawable image = getImage(mText, mSize, mColor, mBold, mShadow);
        setDrawable(image);
        pack();
        setText(mText);
    }

    public ImageLabel(final String text, final int size) {
        this(text, size, Color.WHITE.toIntBits(), false, true);
    }

    public ImageLabel(final String text, final int size, int color) {
        this(text, size, color, false, true);
    }

    public ImageLabel(final String text, final int size, final boolean bold) {
        this(text, size, Color.WHITE.toIntBits(), bold, true);
    }
    
    public void setAlignment(int align) {
        mAlign = align;
    }

    /**
     * Forces a re-render because the text itself is unchanged and setText would otherwise skip it.
     */
    public void setColor(int color) {
        if(color != mColor) {
            mColor = color;
            setText(mText, true);
        }
    }

    private Drawable getImage(String text, int size, int color, boolean isBold, boolean shadow) {
        // The key concatenates every rendering parameter, so labels that differ in any of them
        // look up different entries.
        final String cacheKey = text + size + color + isBold + shadow;
        Drawable drawable;
        if (CACHE.containsKey(cacheKey)) {
            drawable = CACHE.get(cacheKey);
        } else {
            drawable = BigTwoGame.getText(mText, mSize, mColor, mBold, mShadow);
            if("".equals(text)) {
                CACHE.put(cacheKey, drawable);
            }
        }
        return drawable;

    }

    /**
     * text must not be null, since equals is called on it. force re-renders identical text, as
     * used after a colour change.
     */
    public void setText(String text, boolean force) {
        if(!text.equals(mText) || force) {
            mText = text;
            final Drawable oldImage = getDrawable();

            // Old bounds are read before pack() replaces them, so the new image can be positioned
            // against them.
            final float oriY = getY();
            final float oriHeight = getHeight();
            
            if(mAlign == Align.center) {
                final float oriX = getX();
                final float oriWidth = getWidth();
    
                Drawable image = getImage(mText, mSize, mColor, mBold, mShadow);
                setDrawable(image);
                pack();
                
                final float newWidth = getWidth();
                final float newHeight = getHeight();
                
                // Example: old x 50, width 100, new width 60 gives x = 70, keeping the centre at
                // 100.
                setX(((oriWidth - newWidth) / 2) + oriX);
                setY(((oriHeight - newHeight) / 2) + oriY);
            } else if(mAlign == Align.right) {
                final float oriX = getX();
                final float oriWidth = getWidth();
    
                Drawable image = getImage(mText, mSize, mColor, mBold, mShadow);
                setDrawable(image);
                pack();
                
                final float newWidth = getWidth();
                final float newHeight = getHeight();
    
                // Example: old x 50, width 100, new width 60 gives x = 90, keeping the right edge
                // at 150.
                setX((oriWidth - newWidth) + oriX);
                setY(((oriHeight - newHeight) / 2) + oriY);
            } else {
                Drawable image = getImage(mText, mSize, mColor, mBold, mShadow);
                setDrawable(image);
                pack();

                final float newHeight = getHeight();
    
                setY(((oriHeight - newHeight) / 2) + oriY);
            }

            // The texture is disposed only if the drawable was actually replaced, is an unmanaged
            // region and is not shared through CACHE.
            if(oldImage != getDrawable() && oldImage instanceof TextureUtil.UnmanagedTextureRegionDrawable && !CACHE.containsValue(oldImage)) {
                ((TextureRegionDrawable)oldImage).getRegion().getTexture().dispose();
            }
        }
    }

    public void setTextAsync(String text) {            
    	if (Gdx.app.getType() == Application.ApplicationType.WebGL)
    		setText(text);
        else {
            // A placeholder is shown at once, so the label has content while the real text waits
            // in the queue.
            setText("...");
            
            BigTwoGame.getQueue().put(new AsyncGenerateText(this, text));
    	}
    }

    public void setText(String text) {
        setText(text, false);
    }

    /**
     * Carries the target label and text to whichever thread drains BigTwoGame's queue, then
     * applies them through the normal setText path.
     */
    private class AsyncGenerateText implements Runnable {
        private ImageLabel mTarget = null;
        private String mTargetText = null;
        
        public AsyncGenerateText(ImageLabel label, String text) {
            mTarget = label;
            mTargetText = text;
        }
        
        @Override
        public void run() {
            mTarget.setText(mTargetText);
        }
    }

    @Override
    public void dispose() {
        // Same release rule as in setText: only an unmanaged, uncached texture of a label that has
        // text is disposed.
        if(mText != null && getDrawable() != null && (getDrawable() instanceof TextureUtil.UnmanagedTextureRegionDrawable) && !CACHE.containsValue(getDrawable())) {
            ((TextureRegionDrawable)getDrawable()).getRegion().getTexture().dispose();
        }        
    }
}
