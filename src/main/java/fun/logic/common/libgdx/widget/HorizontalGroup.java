package fun.logic.common.libgdx.widget;

/**
 * libGDX's HorizontalGroup, children in a row from the left.
 */
public class HorizontalGroup extends com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup {
}
