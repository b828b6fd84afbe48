/*
 * Declares the bot contract, in which a subclass picks the Hand a player puts down in a Match, and
 * keeps a static cache of bot instances keyed by Type.
 */
package fun.logic.game.bigtwo.logic.bot;

import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Match;

import java.util.HashMap;

/*
 * This is the abstract class for the concrete types of robot.
 *
 */
public abstract class Robot {

    public enum Type{
        NONE,
        RANDOM,
        BASIC,
        BASICPRE2,
        RANDOM_1,
        RANDOM_2,
        RANDOM_3,
        RANDOM_4,
        RANDOM_5,
        RANDOM_6
    }

    private static HashMap<Type, Robot> mRobotList = new HashMap<Type, Robot>();

    public static Robot getRobot(){
        return getRobot(Type.RANDOM);
    }

    /**
     * Builds at most one bot per Type and reuses it afterwards; whatever the type, the instance
     * built is a RobotBasicPreserve3. The no-argument overload asks for RANDOM.
     */
    public static Robot getRobot(Type type){
        Robot robot = mRobotList.get(type);
        if (robot == null){
            robot = new RobotBasicPreserve3();
            mRobotList.put(type, robot);
        }
        return robot;
    }

    abstract public Hand decideHand(Match match, String playerID,  boolean allowPass);

}
