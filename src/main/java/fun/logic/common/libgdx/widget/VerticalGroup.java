package fun.logic.common.libgdx.widget;

/**
 * libGDX's VerticalGroup, children stacked from the top.
 */
public class VerticalGroup extends com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup {
}
