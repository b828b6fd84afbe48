/*
 * Stacks played hands, pass and last-card markers, and multiplier rockets at the deck's own
 * origin. Every actor goes through the overridden addActor, which dims the hand widgets already
 * shown (except when a last-card marker or rocket arrives) and centers the new actor, with random
 * vertical jitter for hands and rockets. The pass and last-card images are built once and reused:
 * showing adds them and hiding removes them. reset sends every child below the screen and then
 * removes it. The public mutators are synchronized on the deck.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.log.Mon;
import fun.logic.common.util.math.RandomUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Hand;
import fun.logic.game.bigtwo.logic.model.Player;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings ("FieldCanBeLocal")
public class HandDeck extends PanelLayout {
    // Built once; showPass and hidePass add and remove this same image on every turn.
    private final Image mPass;
    private final Image mLastCard;

    public HandDeck () {
        // The timer covers only the image loading, and finally stops it even if a drawable lookup
        // throws.
        String timer = Mon.startTimer(getClass());
        try {
            mPass = new Image(Resources.getDrawable(R.region.gametable_pass));
            mLastCard = new Image(Resources.getDrawable(R.region.gametable_lastcard));
        } finally {
            Mon.stopTimer(timer);
        }
        // The 0.8 scale also applies to every hand, marker and rocket added later.
        setScale(0.8f, 0.8f);
    }

    // Places the deck and turns it by rotate degrees about originX/originY in one call; the last
    // line uses the inherited two-argument setPosition.
    public void setPosition (float x, float y, float originX, float originY, float rotate) {
        setOrigin(originX, originY);
        setRotation(rotate);
        setPosition(x, y);
    }


    public synchronized void hideLastCard () {
        // Actor.remove does nothing when the image is not on the deck, so hiding twice is
        // harmless.
        mLastCard.remove();
    }

    public synchronized void showLastCard (boolean playSound, Player.Gender gender) {
        // Re-adding an image that is already shown moves it to the top instead of duplicating it;
        // addActor does not dim hands for this marker.
        addActor(mLastCard);
        if (playSound) {
            if (gender == Player.Gender.Female) {
                // Female picks the female clip; any other value, null included, plays the male
                // clip.
                BigTwoGame.playSound(R.sound.last_card_f, 1, 1000);
            } else {
                BigTwoGame.playSound(R.sound.last_card_m, 1, 1000);
            }
        }
    }

    public synchronized void hidePass () {
        mPass.remove();
    }

    public synchronized void showPass (boolean playSound, Player.Gender gender) {
        // Unlike the last-card marker, the pass image goes through the dimming branch of addActor,
        // so every hand on the deck is dimmed.
        addActor(mPass);
        if (playSound) {
            if (gender == Player.Gender.Female) {
                BigTwoGame.playSound(R.sound.pass_f, 1, 1000);
            } else {
                BigTwoGame.playSound(R.sound.pass_m, 1, 1000);
            }
        }
    }

    public synchronized void addRocket (int x) {
        Rocket rocket = new Rocket(x);
        addActor(rocket);
        // addActor has already positioned the rocket, so getX/getY here give its final spot. It
        // waits 1s, then rises 200 scaled pixels over 1s while fading over 2s. The hide runs when
        // the longer fade ends, 3s after start, and the rocket stays a child until reset.
        rocket.addAction(
                FunActions.sequence(
                        FunActions.delay(1f),
                        FunActions.parallel(
                                FunActions.fadeOut(2f),
                                FunActions.moveTo(rocket.getX(), rocket.getY() + R.getPixel(200), 1f)
                        ),
                        FunActions.hide()
                )
        );
    }

    public synchronized void addHand (@NotNull Hand hand) {
        // The new hand is added last, so addActor dims all earlier hands before it appears.
        addActor(new HandWidget(hand));
        BigTwoGame.playSound(R.sound.card_1, 1, 0);
    }

    public synchronized void reset () {
        // Nothing is removed during this loop; removal happens later in each child's action.
        for (Actor child : getChildren()) {
            // Clearing first stops an unfinished fade or move from overriding the drop.
            child.clearActions();
            child.addAction(
                    FunActions.sequence(
                            FunActions.moveTo(child.getX(), -Game.getHeight()),
                            FunActions.removeActor()
                    )
            );
        }
    }

    @Override
    public void addActor (@NotNull Actor actor) {
        /*
        Dim the hands already on the deck, unless the last card marker or a rocket is added
         */
        if (!actor.equals(mLastCard) && !(actor instanceof Rocket)) {
            // Only HandWidget children are dimmed; the markers and rockets are left unchanged.
            for (Actor child : getChildren()) {
                if (child instanceof HandWidget) {
                    ((HandWidget) child).setDim(true);
                }
            }
        }

        /*
        Center the actor, with a random Y offset for rockets and hands
         */
        if (actor instanceof Rocket) {
            // x sits half a width plus 80 scaled pixels left of center. y is about ±10 scaled
            // pixels of jitter plus 80; if R.getPixel returned its input unchanged, y would land
            // around 70 to 90.
            actor.setPosition(-actor.getWidth() / 2f - R.getPixel(80), RandomUtils.nextInt(0, R.getPixel(20)) - R.getPixel(10) + R.getPixel(80));
        } else if (actor.equals(mLastCard) || actor.equals(mPass)) {
            // Markers sit exactly centered on the deck origin, with no jitter.
            actor.setPosition(-actor.getWidth() / 2f, -actor.getHeight() / 2f);
        } else {
            // Hands are centered, with about ±10 scaled pixels of vertical jitter so stacked hands
            // do not line up exactly.
            actor.setPosition(-actor.getWidth() / 2f, -actor.getHeight() / 2f + (RandomUtils.nextInt(0, R.getPixel(20)) - R.getPixel(10)));
        }

        // Position is set before the child is added, so a caller can read it right after addActor.
        super.addActor(actor);
    }

    // addActor recognizes this class by instanceof, so it skips dimming for it and places it up
    // and to the left.
    public class Rocket extends PanelLayout {
        public Rocket (int x) {
            Image rocket;
            // Only 1, 2, 4 … 512 have their own image; any other value, such as 3 or 2048, shows
            // the 1024 image.
            switch (x) {
                case 1: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx1));
                    break;
                }
                case 2: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx2));
                    break;
                }
                case 4: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx4));
                    break;
                }
                case 8: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx8));
                    break;
                }
                case 16: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx16));
                    break;
                }
                case 32: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx32));
                    break;
                }
                case 64: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx64));
                    break;
                }
                case 128: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx128));
                    break;
                }
                case 256: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx256));
                    break;
                }
                case 512: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx512));
                    break;
                }
                default: {
                    rocket = new Image(Resources.getDrawable(R.region.rocketx1024));
                    break;
                }
            }
            addActor(rocket);
        }
    }
}
