package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

import org.jetbrains.annotations.NotNull;

/**
 * Drawable of a region with a pie slice cut away: the slice starts at twelve o'clock and grows
 * clockwise with the angle, so 0 degrees draws the whole region and 360 draws nothing.
 */
public class RadialSprite extends BaseDrawable {

    private final TextureRegion mRegion;
    private final float[] mVertices = new float[20];
    private float mAngle = 0;

    public RadialSprite(@NotNull TextureRegion region) {
        mRegion = region;
    }

    public void setAngle(float degrees) {
        mAngle = degrees;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // At 360 or more the slice covers everything, and a zero size has nothing to draw.
        if (mAngle >= 360 || width <= 0 || height <= 0) return;
        // Negative angles draw the whole region.
        float start = Math.max(mAngle, 0);
        // Corners, clockwise from twelve o'clock: the visible part is cut into triangles from the
        // centre whose outer edges each lie on one side of the rectangle.
        float corner = MathUtils.atan2(width, height) * MathUtils.radiansToDegrees;
        // For a square, corner is 45, giving stops 45, 135, 225, 315 and 360.
        float[] stops = {corner, 180 - corner, 180 + corner, 360 - corner, 360};
        float from = start;
        for (float stop : stops) {
            // Corners before the start are skipped, so the first triangle runs from the start
            // angle to the next corner.
            if (stop <= from) continue;
            drawTriangle(batch, x, y, width, height, from, stop);
            from = stop;
        }
    }

    private void drawTriangle(Batch batch, float x, float y, float width, float height, float from, float to) {
        float color = batch.getPackedColor();
        setVertex(0, x, y, width, height, 0, 0, color);
        setVertex(1, x, y, width, height, from, 1, color);
        setVertex(2, x, y, width, height, to, 1, color);
        // The batch takes quads, so the third vertex is repeated and the quad draws as one
        // triangle.
        setVertex(3, x, y, width, height, to, 1, color);
        batch.draw(mRegion.getTexture(), mVertices, 0, mVertices.length);
    }

    /**
     * Sets vertex i to the point at the given angle on the rectangle's edge (scale 1) or to the
     * centre (scale 0), with the matching texture coordinates.
     */
    private void setVertex(int i, float x, float y, float width, float height, float degrees, float scale, float color) {
        float dx = MathUtils.sinDeg(degrees);
        float dy = MathUtils.cosDeg(degrees);
        // Distance from the centre to the edge along the direction; a near-zero component counts
        // as endless, so the other side bounds it.
        float t = Math.min(Math.abs(dx) < 1e-6f ? Float.MAX_VALUE : width / 2 / Math.abs(dx),
                Math.abs(dy) < 1e-6f ? Float.MAX_VALUE : height / 2 / Math.abs(dy)) * scale;
        // Fractions of the width and height, from the bottom left corner.
        float fx = (width / 2 + dx * t) / width;
        float fy = (height / 2 + dy * t) / height;
        int o = i * 5;
        mVertices[o] = x + fx * width;
        mVertices[o + 1] = y + fy * height;
        mVertices[o + 2] = color;
        mVertices[o + 3] = mRegion.getU() + fx * (mRegion.getU2() - mRegion.getU());
        // V runs from V2 at the bottom to V at the top, since region coordinates go top-down.
        mVertices[o + 4] = mRegion.getV2() + fy * (mRegion.getV() - mRegion.getV2());
    }
}
