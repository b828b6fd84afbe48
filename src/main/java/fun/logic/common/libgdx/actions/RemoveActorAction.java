/*
 * Scene2D action that removes one actor from its parent the first time it acts, then reports that
 * it is complete.
 */
package fun.logic.common.libgdx.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class RemoveActorAction extends Action {
	
	// Removes the given actor, or the target actor if none is set
	
	private Actor removeActor;
	
	/**
	 * Set after the first removal so that later act calls do nothing; restart clears it so a
	 * reused action can remove again.
	 */
	private boolean removed;
	
	public synchronized boolean act (float delta) {
		// An attached actor is needed even when removeActor is set; the method returns true either
		// way.
		if (!removed && actor != null) {
			removed = true;
			(removeActor != null ? removeActor : actor).remove();
		}
		return true;
	}

	public synchronized void restart () {
		removed = false;
	}

	public synchronized void reset () {
		super.reset();
		removeActor = null;
	}

	public Actor getRemoveActor () {
		return removeActor;
	}

	public synchronized void setRemoveActor(Actor removeActor) {
		this.removeActor = removeActor;
	}
}
