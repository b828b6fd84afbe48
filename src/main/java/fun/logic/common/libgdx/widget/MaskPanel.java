package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;

/**
 * Panel whose children are drawn only inside a mask of triangles or a circle, given in the panel's
 * own coordinates. The mask is written into the depth buffer, which the default configurations
 * have; without a mask the children are drawn normally.
 */
public class MaskPanel extends PanelLayout {

    /**
     * Shared by all panels; drawn on the render thread only.
     */
    private static ShapeRenderer mShapeRenderer = null;

    private float[] mTriangles = null;
    private Circle mCircle = null;

    /**
     * @param triangles x,y pairs, three vertices per triangle
     */
    public void setMask(float[] triangles) {
        mTriangles = triangles;
        mCircle = null;
    }

    public void setMask(Circle circle) {
        mCircle = circle;
        mTriangles = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (mTriangles == null && mCircle == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        // Returns before ending the batch, so a hidden panel leaves the GL state alone.
        if (!isVisible()) return;
        // Flushes the sprites drawn so far before the depth state changes and ShapeRenderer draws.
        batch.end();

        // Depth 0 where the mask is, 1 elsewhere; the colours are left untouched.
        Gdx.gl.glClearDepthf(1f);
        // Clears the depth of the whole screen, not only the panel's area.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);
        // Made lazily on the first masked draw, when a GL context exists.
        if (mShapeRenderer == null) mShapeRenderer = new ShapeRenderer();
        mShapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        // computeTransform puts the mask in the panel's own coordinates, the same ones setMask
        // takes.
        mShapeRenderer.setTransformMatrix(computeTransform());
        mShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        if (mCircle != null) {
            // 48 segments make the circle smooth at the usual sizes.
            mShapeRenderer.circle(mCircle.x, mCircle.y, mCircle.radius, 48);
        } else {
            // An incomplete trailing triangle is skipped: 14 floats draw two triangles.
            for (int i = 0; i + 5 < mTriangles.length; i += 6) {
                mShapeRenderer.triangle(mTriangles[i], mTriangles[i + 1], mTriangles[i + 2],
                        mTriangles[i + 3], mTriangles[i + 4], mTriangles[i + 5]);
            }
        }
        mShapeRenderer.end();
        // Colour writes come back on before the children draw.
        Gdx.gl.glColorMask(true, true, true, true);

        // The children pass only where their depth equals the mask's.
        Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
        // The children are flushed by their own begin and end while EQUAL still holds.
        batch.begin();
        super.draw(batch, parentAlpha);
        batch.end();
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        // Leaves the batch begun, as the caller handed it in.
        batch.begin();
    }
}
