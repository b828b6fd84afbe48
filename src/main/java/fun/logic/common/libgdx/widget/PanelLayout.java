/*
 * Acts as a scene2d group whose width and height come from the bounding box of its children
 * instead of the actor's own size fields. invalidate marks that box stale, and the next
 * getPrefWidth or getPrefHeight call recomputes it, so pack resizes the group to fit its children.
 * Drawing is skipped when no shown, non-transparent child overlaps the game area.
 */
package fun.logic.common.libgdx.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import fun.logic.common.libgdx.base.Game;

import org.jetbrains.annotations.NotNull;

public class PanelLayout extends WidgetGroup implements Disposable {

    /**
     * Stays false after computeSize until invalidate sets it again, so the bounding box is
     * recomputed only after a change.
     */
    private boolean mInvalid = true;
    private float mWidth = 0;
    private float mHeight = 0;

    /**
     * The first child's edges seed the bounds and each later child widens them. For example,
     * children at x=10 (width 20) and x=50 (width 10) give 60-10=50. With no children, both sizes
     * stay 0.
     */
    private void computeSize() {
        mInvalid = false;

        Vector2 min = new Vector2(0, 0);
        Vector2 max = new Vector2(0, 0);

        for (int i = 0; i < getChildren().size; i++) {
            Actor actor = getChildren().get(i);
            if (i == 0) {
                min.x = actor.getX();
                max.x = actor.getX() + actor.getWidth();

                min.y = actor.getY();
                max.y = actor.getY() + actor.getHeight();
                continue;
            }

            min.x = Math.min(actor.getX(), min.x);
            max.x = Math.max(actor.getX() + actor.getWidth(), max.x);

            min.y = Math.min(actor.getY(), min.y);
            max.y = Math.max(actor.getY() + actor.getHeight(), max.y);
        }

        mWidth = (max.x - min.x);
        mHeight = (max.y - min.y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Skip drawing when no visible child lies within the game area
        boolean visibleInCamera = false;
        // Compares each child's own x and y, which are relative to this group, against the game
        // size. A child counts when its right edge is at or past 0 and its left edge is at or
        // before the game width, and the same holds vertically. For example, x=-30 with width 20
        // ends at -10, so that child does not count.
        for (Actor actor : getChildren()) {
            if (
                    actor.isVisible() &&
                            actor.getColor().a > 0) {

                if (actor.getX() >= 0 || actor.getX() + actor.getWidth() >= 0) {
                    if (actor.getX() <= Game.getWidth()) {

                        if (actor.getY() >= 0 || actor.getY() + actor.getHeight() >= 0) {
                            if (actor.getY() <= Game.getHeight()) {
                                visibleInCamera = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (isVisible() && visibleInCamera) {
            super.draw(batch, parentAlpha);
        }
    }

    @Override
    public void addActor(@NotNull Actor actor) {
        super.addActor(actor);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mInvalid = true;
    }

    /**
     * Returns the stored size rather than the actor's field and never triggers a recompute.
     */
    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public float getPrefHeight() {
        if (mInvalid) computeSize();
        return mHeight;
    }

    @Override
    public float getPrefWidth() {
        if (mInvalid) computeSize();
        return mWidth;
    }

    @Override
    public void setHeight(float height) {
        mHeight = height;
    }

    @Override
    public void setWidth(float width) {
        mWidth = width;
    }

    /**
     * Fires sizeChanged only when a dimension really changes; setWidth and setHeight on their own
     * never fire it.
     */
    @Override
    public void setSize(float width, float height) {
        float oldWidth = mWidth;
        float oldHeight = mHeight;

        mWidth = width;
        mHeight = height;

        if (width != oldWidth || height != oldHeight) sizeChanged();
    }

    /**
     * Disposes children that implement Disposable but leaves them attached.
     */
    @Override
    public void dispose() {
        for (Actor actor : getChildren()) {
            if (actor instanceof Disposable) {
                ((Disposable) actor).dispose();
            }
        }
    }

    @Override
    public void act(float delta) {
        Array<Action> actions = getActions();
        if (actions.size > 0) {
            if (getStage() != null && getStage().getActionsRequestRendering()) {
                Gdx.graphics.requestRendering();
            }
            for (int i = 0; i < actions.size; i++) {
                Action action = actions.get(i);
                // An action may add or remove actions while acting, so the size is rechecked and
                // the finished action is looked up again before removal. Stepping i back keeps the
                // next action from being skipped.
                if (action.act(delta) && i < actions.size) {
                    Action current = actions.get(i);
                    int actionIndex = current == action ? i : actions.indexOf(action, true);
                    if (actionIndex != -1) {
                        actions.removeIndex(actionIndex);
                        action.setActor(null);
                        i--;
                    }
                }
            }
        }

        // Iterates a snapshot, so children added or removed during a child's act do not disturb
        // this loop.
        Actor[] actors = getChildren().begin();
        for (int i = 0, n = getChildren().size; i < n; i++)
            if (actors[i] != null) actors[i].act(delta);
        getChildren().end();
    }
}
