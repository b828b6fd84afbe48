/*
 * Sets the attached actor's touchability to the configured value and completes on its first act
 * call; without an attached actor it just completes.
 */
package fun.logic.common.libgdx.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class TouchableAction extends Action {
	
	// Basically a extended action to enable or disable actor's touchability

	private Touchable touchable;
	
	public synchronized boolean act (float delta) {
		if (actor != null) actor.setTouchable(touchable);
		return true;
	}

	public Touchable getTouchable () {
		return touchable;
	}

	public void setTouchable (Touchable touchable) {
		this.touchable = touchable;
	}
}
