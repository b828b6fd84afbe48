/*
 * Builds scene2d actions through static methods, each creating a fresh instance and setting its
 * fields before returning it. Composite factories such as sequence, parallel, forever and delay
 * wrap actions made by the other methods, so calls nest into one tree that is then added to an
 * actor. moveTo and show or hide pass through to shared helpers, so the defaults for duration and
 * interpolation come from one overload each.
 */
package fun.logic.common.libgdx.actions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;

/**
 * Static action factory in the manner of libGDX's Actions. Every action is built with new rather
 * than taken from the shared pools, because some are built off the render thread.
 * The alpha, repeat, remove and touchable actions are this package's own classes.
 */
public class FunActions {

    /**
     * Only static factories, so there is nothing to instantiate.
     */
    private FunActions() {
    }

    public static SequenceAction sequence(Action... actions) {
        SequenceAction action = new SequenceAction();
        // The actions are added in argument order, and the sequence runs them one after another in
        // that order; an empty call gives a sequence with no children.
        for (Action a : actions) action.addAction(a);
        return action;
    }

    public static ParallelAction parallel(Action... actions) {
        ParallelAction action = new ParallelAction();
        // Every child runs at the same time, and the parallel action ends only once all of them
        // have finished.
        for (Action a : actions) action.addAction(a);
        return action;
    }

    /**
     * Repeats the given action until the repeat is finished or removed.
     */
    public static RepeatAction forever(Action repeatedAction) {
        RepeatAction action = new RepeatAction();
        // FOREVER as the count means the wrapped action restarts each time it completes.
        action.setCount(RepeatAction.FOREVER);
        action.setAction(repeatedAction);
        return action;
    }

    public static DelayAction delay(float duration) {
        DelayAction action = new DelayAction();
        action.setDuration(duration);
        return action;
    }

    public static DelayAction delay(float duration, Action delayedAction) {
        // Reuses the plain delay and then attaches the action, which only begins after the
        // duration has passed.
        DelayAction action = delay(duration);
        action.setAction(delayedAction);
        return action;
    }

    /**
     * Fades the actor's alpha from its current value to the given one over the duration.
     */
    public static AlphaAction alpha(float a, float duration) {
        AlphaAction action = new AlphaAction();
        action.setAlpha(a);
        action.setDuration(duration);
        return action;
    }

    public static AlphaAction fadeIn(float duration) {
        return alpha(1, duration);
    }

    public static AlphaAction fadeOut(float duration) {
        return alpha(0, duration);
    }

    public static VisibleAction show() {
        return visible(true);
    }

    public static VisibleAction hide() {
        return visible(false);
    }

    /**
     * One private helper serves show and hide, which differ only in the flag.
     */
    private static VisibleAction visible(boolean visible) {
        VisibleAction action = new VisibleAction();
        action.setVisible(visible);
        return action;
    }

    /**
     * Removes the actor the action is attached to.
     */
    public static RemoveActorAction removeActor() {
        return new RemoveActorAction();
    }

    public static TouchableAction touchable(Touchable touchable) {
        TouchableAction action = new TouchableAction();
        action.setTouchable(touchable);
        return action;
    }

    public static MoveToAction moveTo(float x, float y) {
        // Duration 0 with a null interpolation makes the move complete on the first act, so the
        // actor jumps straight to x, y.
        return moveTo(x, y, 0, null);
    }

    public static MoveToAction moveTo(float x, float y, float duration) {
        return moveTo(x, y, duration, null);
    }

    public static MoveToAction moveTo(float x, float y, float duration, Interpolation interpolation) {
        MoveToAction action = new MoveToAction();
        action.setPosition(x, y);
        action.setDuration(duration);
        // A null interpolation leaves the progress unchanged, which gives linear motion.
        action.setInterpolation(interpolation);
        return action;
    }

    public static RotateByAction rotateBy(float rotationAmount, float duration) {
        RotateByAction action = new RotateByAction();
        // The amount is added to the actor's current rotation, so 90 turns an actor at 45 degrees
        // to 135.
        action.setAmount(rotationAmount);
        action.setDuration(duration);
        return action;
    }

    public static SizeToAction sizeTo(float width, float height, float duration) {
        SizeToAction action = new SizeToAction();
        // Width and height are absolute target sizes, not deltas.
        action.setSize(width, height);
        action.setDuration(duration);
        return action;
    }
}
