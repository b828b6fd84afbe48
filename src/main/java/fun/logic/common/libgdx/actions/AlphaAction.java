package fun.logic.common.libgdx.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Alpha fade that writes into a Color object directly, so every holder of that same Color sees the
 * change.
 */
public class AlphaAction extends TemporalAction {
	
	// Fades the alpha of a color (the actor's by default) from its current value to the target alpha
	
	private Color color;
	private float end;
	private float start;
	
	protected synchronized void begin () {
		if (actor != null) {
			// The actor's color is used only when no color was set. reset clears it, so a pooled
			// instance goes back to the actor's color.
			if(color == null) this.color = actor.getColor();
			start = color.a;
		}
	}
	
	protected synchronized void update (float percent) {
		// Linear interpolation. For example, start 1, end 0.2 and percent 0.5 gives an alpha of
		// 0.6.
		if (actor != null && color != null) color.a = start + (end - start) * percent;
	}
	
	public synchronized void reset () {
		super.reset();
		color = null;
	}

	public Color getColor () {
		return color;
	}

	public void setColor (Color color) {
		this.color = color;
	}

	public float getAlpha () {
		return end;
	}

	public void setAlpha (float alpha) {
		this.end = alpha;
	}
}
