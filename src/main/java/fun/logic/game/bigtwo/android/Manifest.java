/*
 * String constants naming permissions, nested in a permission class.
 */
package fun.logic.game.bigtwo.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.beltania.demo.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
