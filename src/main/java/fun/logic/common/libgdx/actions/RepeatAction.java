/*
 * Wraps an action and restarts it each time it completes, until the repeat count is reached or
 * finish has been called.
 */
package fun.logic.common.libgdx.actions;

import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

public class RepeatAction extends DelegateAction {
	
	// Special action for repeating a single decorated action for a number of times

	public static final int FOREVER = -1;
	
	private int repeatCount;
	private int executedCount;
	private boolean finished;
	
	protected synchronized boolean delegate (float delta) {
		boolean result = true;
		// A count of 0 completes before the wrapped action ever runs. With a count of 3,
		// executedCount goes 1, 2, 3 and the third completion returns true. FOREVER never
		// increments, so it stops only through finish.
		if(executedCount == repeatCount) return result;
		if (action.act(delta)) {
			// finish takes effect only when the current pass completes; it never cuts a pass
			// short.
			if (finished) return result;
			if (repeatCount > 0) ++executedCount;
			if (executedCount == repeatCount) return result;
			if (action != null) action.restart();
		}
		result = false;
		return result;
	}

	public void finish () {
		finished = true;
	}
	
	public void restart () {
		super.restart();
		executedCount = 0;
		finished = false;
	}
	
	public void setCount (int count) {
		repeatCount = count;
	}

	public int getCount () {
		return repeatCount;
	}
}
