/*
 * Shows an in-game shop dialog with a shop tab of product buttons, a perks tab of perk rows and a
 * paged banner strip along the bottom, and slides these parts in and out. The constructor builds
 * every part once, stores a shown and a hidden position for each sliding actor in two maps, and
 * parks each actor at its hidden spot. Each show(ProductConfig) call disposes and rebuilds the
 * perk rows, banner pages and product buttons, selects the shop tab, then fades in the dim layer
 * and moves each actor to its shown spot with a staggered delay; hide() runs the same animation
 * toward the hidden spots. Product taps go out through the Listener given to the constructor,
 * while perk taps open a link, send a referral message or submit a redemption request. Each button
 * class loads its picture from the web or from a byte cache, depending on how old the cached copy
 * is.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.SnapshotArray;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.CountDownTimer;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.util.PixmapUtil;
import fun.logic.common.libgdx.util.TextureUtil;
import fun.logic.common.libgdx.widget.Dialog;
import fun.logic.common.libgdx.widget.HttpImage;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.util.collection.Pair;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.ProductConfig;
import fun.logic.game.bigtwo.logic.model.Perk;
import fun.logic.game.bigtwo.logic.model.Product;
import fun.logic.game.bigtwo.logic.request.RequestRedemption;
import fun.logic.game.bigtwo.preference.ReferralPreference;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Nothing is ready for display until show(ProductConfig) is called, because the constructor leaves
 * the dim invisible and every sliding part parked off screen.
 */
public class Topup extends Dialog {

    //region Declare Types
    public interface Listener {
        /**
         * Called with the product of whichever product button is tapped; the dialog itself stays
         * open.
         */
        void onTopup(@NotNull Product product);
    }
    /**
     * Internal link from each TopupButton back to the dialog; show() wires it straight to the
     * outer Listener.
     */
    private interface TopupButtonListener {
        void onTopupButtonClicked(@NotNull Product product);
    }
    /**
     * Actions a perk row or banner page can ask for; show() builds one implementation and shares
     * it among all PerkButtons and BannerButtons made in that call.
     */
    private interface PerkButtonListener {
        void onPerkInfoClicked(@NotNull Perk perk);
        void onReferral();
        /**
         * Receives the text currently typed in a redeem field, which may be empty.
         */
        void onRedeem(final String code);
    }
    //endregion

    //region Declare Variable
    private final float                     mAnimationSpeed = 0.5f;
    /**
     * Local target position of each sliding actor while the dialog is open; show() iterates it,
     * and the constructor, show() and hide() all lock on this map.
     */
    private final HashMap<Actor, Vector2>   mPositionShow = new HashMap<>();
    /**
     * Off-screen target per actor: five of the six go below the screen at y = -800 px minus the
     * background height, while the title bar goes above it.
     */
    private final HashMap<Actor, Vector2>   mPositionHide = new HashMap<>();
    /**
     * Receives product taps; set once in the constructor and not null-checked before use.
     */
    private final Topup.Listener            mListener;

    /**
     * Scroll content that holds either the product panel or the perk list, swapped by the tabs.
     */
    private PanelLayout                     mContainer = null;
    /**
     * Holds the TopupButtons, rebuilt on every show().
     */
    private PanelLayout                     mProductContainer = null;
    /**
     * Holds the PerkButtons, stacked vertically and rebuilt on every show().
     */
    private VerticalGroup                   mPerksContainer = null;
    /**
     * Full-screen dim added first so the rest of the dialog draws on top of it; it is animated
     * separately from the two position maps.
     */
    private Image                           mDim = null;
    private Button                          mTabShop = null;
    private Button                          mTabPerks = null;
    private ScrollPane                      mScrollPanel = null;
    /**
     * Paged strip along the bottom of the dialog, one page per perk that has a bottom banner for
     * the current locale.
     */
    private ScrollableBanner                mBanner = null;
    //endregion

    //region Member Methods
    public Topup(Topup.Listener listener) {

        // Names the actor after the class, so a search by name on the stage can reach it.
        setName(Topup.class.getSimpleName());

        mListener = listener;

        mDim = new Image(Resources.getTexture(R.texture.dim));
        // Starts fully transparent and invisible so the first show() fades it in from zero.
        mDim.getColor().a = 0;
        mDim.setVisible(false);
        addActor(mDim);

        Image dialog = new Image(Resources.getTexture(R.texture.topup_bg));
        // Stretches the background 10 px taller than its texture; the title strip position and the
        // scroll panel size below are measured from this taller height.
        dialog.setHeight(dialog.getHeight() + R.getPixel(10));
        addActor(dialog);
        // A new Image stands at (0, 0), so the background's shown spot is the group's origin.
        mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
        mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(800) - dialog.getHeight()));

        // Groups the title strip and close button so they slide as one actor.
        PanelLayout dialogTitleBar = new PanelLayout();
        dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

        Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
        dialogTitle.setWidth(dialog.getWidth());
        // Places the title strip along the top edge of the background.
        dialogTitle.setPosition(
                0,
                dialog.getHeight() - dialogTitle.getHeight()
        );
        dialogTitleBar.addActor(dialogTitle);

        Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_purple_close_down));
        // Right-aligns the close button with the title strip.
        closeBtn.setPosition(
                dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(),
                dialogTitle.getY()
        );
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0L);
                // Plays the button sound, then runs the same slide-out as any other hide() call.
                hide();
            }
        });
        dialogTitleBar.addActor(closeBtn);

        addActor(dialogTitleBar);
        mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
        // Unlike the other parts, the title bar leaves upward, 800 px above the top of the screen.
        mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(800)));

        mTabShop = new Button(Resources.getDrawable(R.region.top_shop), Resources.getDrawable(R.region.top_shop_down));
        // pack() sizes the button to its drawable so its width can place the perks tab beside it.
        mTabShop.pack();
        mTabShop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Scroll resets to the origin and both axes are locked while the product panel is
                // shown.
                mScrollPanel.setScrollX(0);
                mScrollPanel.setScrollY(0);
                mScrollPanel.setScrollingDisabled(true, true);

                // Swaps drawables so the shop tab takes the selected look and the perks tab the
                // unselected one; show() sets the same pairs again.
                mTabShop.getStyle().up = Resources.getDrawable(R.region.top_shop);
                mTabShop.getStyle().down = Resources.getDrawable(R.region.top_shop_down);
                mTabPerks.getStyle().up = Resources.getDrawable(R.region.topblue_perks);
                mTabPerks.getStyle().down = Resources.getDrawable(R.region.topblue_perks_down);

                // Replaces the scroll content with the product panel and repacks so the container
                // takes its size.
                mContainer.clearChildren();
                mContainer.addActor(mProductContainer);
                mContainer.pack();
            }
        });
        addActor(mTabShop);
        // Both tabs sit 30 px in from the background's left edge and 20 px below the top of the
        // title strip, the perks tab one shop-tab width further right.
        mPositionShow.put(mTabShop, new Vector2(
                dialog.getX() + R.getPixel(30),
                dialogTitle.getY() - R.getPixel(20)
        ));
        mPositionHide.put(mTabShop, new Vector2(mTabShop.getX(), -R.getPixel(800) - dialog.getHeight()));

        mTabPerks = new Button(Resources.getDrawable(R.region.topblue_perks), Resources.getDrawable(R.region.topblue_perks_down));
        mTabPerks.pack();
        mTabPerks.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                mScrollPanel.setScrollX(0);
                mScrollPanel.setScrollY(0);
                // Only vertical scrolling is allowed on this tab, so a long perk list can be
                // scrolled up and down.
                mScrollPanel.setScrollingDisabled(true, false);

                mTabShop.getStyle().up = Resources.getDrawable(R.region.topblue_shop);
                mTabShop.getStyle().down = Resources.getDrawable(R.region.topblue_shop_down);
                mTabPerks.getStyle().up = Resources.getDrawable(R.region.top_perks);
                mTabPerks.getStyle().down = Resources.getDrawable(R.region.top_perks_down);

                // Shows the perk list in place of the product panel.
                mContainer.clearChildren();
                mContainer.addActor(mPerksContainer);
                mContainer.pack();
            }
        });
        addActor(mTabPerks);
        mPositionShow.put(mTabPerks, new Vector2(
                dialog.getX() + mTabShop.getWidth() + R.getPixel(30),
                dialogTitle.getY() - R.getPixel(20)
        ));
        mPositionHide.put(mTabPerks, new Vector2(mTabPerks.getX(), -R.getPixel(800) - dialog.getHeight()));

        // The tab listeners above read these containers only when clicked, so assigning them after
        // registering the listeners is enough.
        mContainer = new PanelLayout();

        mProductContainer = new PanelLayout();

        mPerksContainer = new VerticalGroup();
        // The group is sized to its parent when laid out, so it follows mContainer.
        mPerksContainer.setFillParent(true);

        // Built with arrow and dot drawables for paging and the empty banner texture; show()
        // replaces its pages each time.
        mBanner = new ScrollableBanner(
                new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.topup_empty_banner))),
                Resources.getDrawable(R.region.topup_arrow_left),
                Resources.getDrawable(R.region.topup_arrow_right),
                Resources.getDrawable(R.region.topup_dot_outline),
                Resources.getDrawable(R.region.topup_dot),
                5
        );
        addActor(mBanner);
        mPositionShow.put(mBanner, new Vector2(mBanner.getX(), mBanner.getY()));
        mPositionHide.put(mBanner, new Vector2(mBanner.getX(), -R.getPixel(800) - dialog.getHeight()));

        mScrollPanel = new ScrollPane(mContainer);
        mScrollPanel.setScrollingDisabled(true, true);
        // The scroll area takes the background height minus the title strip, 30 px and the banner,
        // and setY puts it at y = banner height, directly above the banner strip.
        mScrollPanel.setSize(
                dialog.getWidth(),
                dialog.getHeight() -
                        dialogTitle.getHeight() -
                        R.getPixel(30) - mBanner.getHeight()
        );
        mScrollPanel.setY(mBanner.getHeight());
        addActor(mScrollPanel);
        mPositionShow.put(mScrollPanel, new Vector2(mScrollPanel.getX(), mScrollPanel.getY()));
        mPositionHide.put(mScrollPanel, new Vector2(mScrollPanel.getX(), -R.getPixel(800) - dialog.getHeight()));

        // pack() sizes the dialog group to its children.
        pack();
        // Centres the background horizontally; vertically it centres the background plus title
        // height and then raises the result by 20 px. For a 1280 px wide screen and a 1000 px wide
        // background, x = (1280 - 1000) / 2 = 140.
        setPosition(
                (Game.getWidth() - dialog.getWidth()) / 2,
                (Game.getHeight() - (
                        dialog.getHeight() +
                        dialogTitle.getHeight()
                )) / 2 + R.getPixel(20)
        );

        // Child positions are local to the dialog, so subtracting the dialog's own x and y keeps
        // the dim centred on the screen rather than on the dialog.
        mDim.setPosition(
                (Game.getWidth() - mDim.getWidth()) / 2 - getX(),
                (Game.getHeight() - mDim.getHeight()) / 2 - getY()
        );

        // initial position of component to hide
        synchronized (mPositionShow) {
            // Everything starts parked off screen, so the first show() slides each part in from
            // its hidden spot.
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    /**
     * Rebuilds all three content areas from productConfig on every call, disposing the old buttons
     * first, and then plays the slide-in.
     */
    public void show(@NotNull ProductConfig productConfig) {

        // One listener instance is shared by every PerkButton and BannerButton built in this call.
        final PerkButtonListener perkButtonListener = new PerkButtonListener() {
            @Override
            public void onPerkInfoClicked(@NotNull Perk perk) {
                // A null or empty info link is ignored; otherwise the current locale is appended
                // to the link before it is opened.
                if (perk.getPerkInfoURL() != null && !"".equals(perk.getPerkInfoURL())) {
                    BigTwoGame.openURL(perk.getPerkInfoURL() + BigTwoGame.getLocale());
                }
            }

            @Override
            public void onReferral() {
                BigTwoGame.sendReferralMessage();
            }

            @Override
            public void onRedeem(final String code) {
                // Sends the typed code with the player's ID on the messaging channel; no reply is
                // awaited here.
                RequestRedemption redemption = new RequestRedemption(
                        BigTwoGame.getPlayer().getPlayerID(),
                        code
                );

                BigTwoGame.getMessagingChannel().submit(redemption);

                // When the submitted code equals the saved referral code, the saved copy is
                // removed, so showRedeem will not pre-fill it again.
                String savedCode = ReferralPreference.getReferralCode();
                if (savedCode != null) {
                    if (savedCode.equals(code)) {
                        ReferralPreference.removeReferralCode();
                    }
                }
                // Shows a loading overlay on the dialog's stage after submitting.
                LoadingLite.show(getStage());
            }
        };

        // The PerkButtons are disposed before clearChildren empties the live child array;
        // disposing stops each one's countdown timer, which would otherwise keep ticking after
        // the button is gone.
        SnapshotArray<Actor> actors = mPerksContainer.getChildren();
        // The null and size checks skip the loop when there are no rows yet, as on the first
        // show().
        if (actors != null && actors.size > 0) {
            for (Actor actor : actors) {
                if (actor instanceof PerkButton) {
                    PerkButton perkButton = (PerkButton) actor;
                    perkButton.dispose();
                }
            }
        }
        mPerksContainer.clearChildren();

        // Insertion-ordered, so banner pages follow the perk list order; keys are perk IDs, so a
        // repeated ID keeps its first position but holds the later perk.
        Map<String, Perk> banners = new LinkedHashMap<>();
        for (int i = 0; i < productConfig.getProductPerks().size(); ++i) {

            Perk perk = productConfig.getProductPerks().get(i);

            // A perk gets a banner page whenever its bottom-banner map has the current locale,
            // whether or not its row is shown below.
            if (perk.getPerkBottomURL() != null && perk.getPerkBottomURL().containsKey(BigTwoGame.getLocale())) {
                banners.put(perk.getPerkID(), perk);
            }

            boolean isShow = false;

            // Status 1 always shows; status 2 shows only strictly between the promo start and end
            // times; any other status hides the row.
            if (perk.getPerkStatus() == 1) {
                isShow = true;
            }
            else if (perk.getPerkStatus() == 2) {
                // For example, with a window from 1,000 to 5,000 ms, a show() at 3,000 ms adds the
                // row and one at 5,000 ms or later does not.
                if (perk.getPerkPromoTime() != null && System.currentTimeMillis() > perk.getPerkPromoTime().first.getTime() &&
                        perk.getPerkPromoTime().second.getTime() > System.currentTimeMillis()) {
                    isShow = true;
                }
            }

            // The "energy" and "x2gems" perks are hidden once the player has made a top-up,
            // whatever their status.
            if (perk.getPerkID().equals("energy") || perk.getPerkID().equals("x2gems")) {
                if (BigTwoGame.getPlayer().isPlayerHasTopup()) {
                    isShow = false;
                }
            }

            if (isShow) {
                PerkButton perkButton = new PerkButton(perk, perkButtonListener);
                // Status-2 rows with a promo window also get a countdown to the end time.
                if (perk.getPerkPromoTime() != null && perk.getPerkStatus() == 2) {
                    perkButton.showCD(perk.getPerkPromoTime());
                }
                // Rows get extra controls by perk ID: a code field for "redemption" and an invite
                // button for "referral"; a row with none of these extras shows only its banner.
                if (perk.getPerkID().equals("redemption")) {
                    perkButton.showRedeem();
                }
                if (perk.getPerkID().equals("referral")) {
                    perkButton.showReferral();
                }
                mPerksContainer.addActor(perkButton);
            }
        }

        // keep one empty banner page when no perk has a banner
        if (banners.size() == 0) {
            // The empty key maps to a null perk, which BannerButton turns into a placeholder page
            // that ignores taps.
            banners.put("", null);
        }

        mPerksContainer.pack();


        // Old pages are removed before the new ones are added, one BannerButton per map entry in
        // map order.
        mBanner.clearPage();
        for (Map.Entry<String, Perk> entry : banners.entrySet()) {
            BannerButton bannerButton = new BannerButton(entry.getValue(), perkButtonListener);
            mBanner.addPage(bannerButton);
        }
        if (banners.containsKey("")) {
                banners.clear();
        }

        // Forwards product taps to the dialog's Listener.
        final TopupButtonListener buttonListener = new TopupButtonListener() {
            @Override
            public void onTopupButtonClicked(@NotNull Product product) {
                mListener.onTopup(product);
            }
        };

        // product buttons
        List<Product> products = productConfig.getProductList(System.currentTimeMillis());

        // Disposing the TopupButtons before clearChildren frees their images.
        for (Actor actor : mProductContainer.getChildren()) {
            if (actor instanceof TopupButton) {
                ((TopupButton) actor).dispose();
            }
        }
        mProductContainer.clearChildren();
        // Products of type Other are skipped, but the index still counts them, so a skipped
        // product leaves an empty slot in the grid.
        for (int i = 0; i < products.size(); ++i) {

            if (products.get(i).getProductType() == Product.Type.Other) {
                continue;
            }

            TopupButton button = new TopupButton(products.get(i), buttonListener);
            // Indices 0 to 2 form the bottom row at y = 10 px. With 200 px wide buttons, index 1
            // sits at x = (200 + 60) * 1 + 70 = 330 px.
            if (i < 3) {
                button.setPosition(
                        (button.getWidth() + R.getPixel(60)) * i + R.getPixel(70),
                        R.getPixel(10)
                );
            }
            else {
                // From index 3 on, buttons go one button height higher, restarting at x = 70 px,
                // so index 4 takes the same x as index 1; index 6 and beyond keep extending this
                // row to the right.
                button.setPosition(
                        (button.getWidth() + R.getPixel(60)) * (i - 3) + R.getPixel(70),
                        button.getHeight() + R.getPixel(10)
                );
            }
            mProductContainer.addActor(button);
        }
        // Packing sizes the panel to its buttons, which the container then takes as its size.
        mProductContainer.pack();

        // Each show() starts on the shop tab: the scroll content holds only the product panel, and
        // the tab drawables below are set to match.
        mContainer.clearChildren();
        mContainer.addActor(mProductContainer);

        // selected shop tabs
        mTabShop.getStyle().up = Resources.getDrawable(R.region.top_shop);
        mTabShop.getStyle().down = Resources.getDrawable(R.region.top_shop_down);

        // unselect perks tabs
        mTabPerks.getStyle().up = Resources.getDrawable(R.region.topblue_perks);
        mTabPerks.getStyle().down = Resources.getDrawable(R.region.topblue_perks_down);

        mContainer.clearChildren();
        mContainer.addActor(mProductContainer);

        // Repacks after the swap so the container takes the product panel's size.
        mContainer.pack();
        synchronized (mPositionShow) {

            // Clearing first cancels a fade-out still running from hide(), so it does not run
            // alongside the fade-in.
            mDim.clearActions();
            mDim.addAction(FunActions.sequence(FunActions.show(), FunActions.fadeIn(mAnimationSpeed)));
            // Each actor starts 0.05 s after the previous one. With the six sliding parts the
            // delays run from 0.05 to 0.30 s, and with 0.5 s moves the last arrives at 0.80 s;
            // HashMap order, not the order they were added, decides which actor goes first.
            float delay = 0.05f;

            // animating the dialog and other position
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                // Clearing pending moves lets show() interrupt a hide() halfway, and the move
                // starts from wherever the actor then stands.
                entry.getKey().clearActions();
                entry.getKey().addAction(
                        FunActions.delay(
                                delay,
                                FunActions.sequence(
                                        FunActions.show(),
                                        FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                                )
                        )
                );
                delay += 0.05f;
            }

            super.show();
        }
    }

    @Override
    public void hide() {
        // Holds the same lock as show(), so the two never set up their actions at the same time.
        synchronized (mPositionShow) {

            mDim.clearActions();
            // The dim fades out first and is then made invisible, so it stops drawing once
            // transparent.
            mDim.addAction(FunActions.sequence(FunActions.fadeOut(mAnimationSpeed), FunActions.hide()));
            float delay = 0.05f;

            // animating the dialog and other position
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                // Actors stay visible while they move off screen; nothing here hides them after
                // they arrive.
                entry.getKey().addAction(
                        FunActions.delay(
                                delay,
                                FunActions.sequence(
                                        FunActions.show(),
                                        FunActions.moveTo(entry.getValue().x, entry.getValue().y, mAnimationSpeed, Interpolation.exp5)
                                )
                        )
                );
                delay += 0.05f;
            }

            super.hide();
        }
    }

    /**
     * Empties the redeem field in every perk row that has one; rows without a field ignore the
     * call.
     */
    public void clearTextField() {
        SnapshotArray<Actor> actors = mPerksContainer.getChildren();
        if (actors != null && actors.size > 0) {
            for (Actor actor : actors) {
                if (actor instanceof PerkButton) {
                    PerkButton perkButton = (PerkButton) actor;
                    perkButton.clearTextField();
                }
            }
        }
    }
    //endregion

    //region Inner Classes
    public class TopupButton extends PanelLayout {

        /**
         * Shadows the dialog's own mListener inside this class.
         */
        private TopupButtonListener mListener = null;
        private Product             mProduct = null;
        /**
         * Product picture; starts as an empty placeholder until the downloaded or cached picture
         * replaces it.
         */
        private HttpImage           mButton = null;
        /**
         * Press overlay, not the dialog's dim field of the same name; visible only while the image
         * is held down.
         */
        private Image               mDim = null;
        /**
         * Spinner shown only while a download is in flight.
         */
        private Image               mLoading = null;

        public TopupButton(@NotNull final Product product, @NotNull TopupButtonListener listener) {

            mListener = listener;
            mProduct = product;

            mButton = new HttpImage(Resources.getDrawable(R.region.topup_empty));
            mLoading = new Image(Resources.getDrawable(R.region.loading_spinner));
            // Centres the spinner on the placeholder image.
            mLoading.setPosition(
                    mButton.getX() + (mButton.getWidth() - mLoading.getWidth()) / 2,
                    mButton.getY() + (mButton.getHeight() - mLoading.getHeight()) / 2
            );
            mLoading.setOrigin(
                    mLoading.getWidth() / 2,
                    mLoading.getHeight() / 2
            );
            mLoading.clearActions();
            // Rotates -20 degrees every 0.2 s, that is 100 degrees per second clockwise, for as
            // long as the action runs.
            mLoading.addAction(FunActions.forever(FunActions.rotateBy(-20f, 0.2f)));
            mLoading.setVisible(false);

            mButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Passes this button's product up to the dialog.
                    mListener.onTopupButtonClicked(mProduct);
                }
            });
            // mDim is assigned later in this constructor; these handlers only read it on touch,
            // after construction has finished.
            mButton.addListener(new ActorGestureListener() {
                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    mDim.setVisible(true);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    mDim.setVisible(false);
                }
            });
            // reload the image when the cached copy is older than a week
            if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(product.getProductURL()) > 604800000l) {
                // 604800000 ms is 7 × 24 × 60 × 60 × 1000, so a picture cached eight days ago is
                // fetched again while one cached six days ago is read from the cache. The
                // placeholder is set and the spinner shown before the request starts.
                mButton.setDrawable(Resources.getDrawable(R.region.topup_empty));
                mLoading.setVisible(true);
                mButton.pack();
                // The callback hides the spinner, scales the picture to the button's current size
                // and caches the raw bytes under the key it is handed.
                PixmapUtil.getPixmapFromURL(product.getProductURL(), new PixmapUtil.Listener() {
                    @Override
                    public void onComplete(final String key, Pixmap pixmap, ByteArray bytes) {
                        mLoading.setVisible(false);
                        if (pixmap != null) {
                            // Texture uploads the pixels when built, so the resized pixmap can be
                            // disposed right after.
                            Pixmap resize = TextureUtil.resize(pixmap,
                                    new Vector2(mButton.getWidth(),
                                    mButton.getHeight()));
                            mButton.setDrawable(TextureUtil.textureToDrawable(
                                    new Texture(resize))
                            );
                            resize.dispose();
                            // Stores the original bytes, not the resized ones, so a later cache
                            // read resizes them again.
                            BigTwoGame.getInstance().setCache(key, bytes.toArray());
                        }
                        else {
                            // A failed download leaves the empty placeholder.
                            mButton.setDrawable(Resources.getDrawable(R.region.topup_empty));
                        }
                    }
                });
            }
            else {
                // The cache path is posted to the render thread, where new Texture objects can be
                // created.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = BigTwoGame.getInstance().getCache(product.getProductURL());
                        // A missing cache entry or a picture that cannot be resized falls back to
                        // the empty placeholder.
                        if (bytes != null) {
                            Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(bytes);
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mButton.getWidth(), mButton.getHeight()));
                            if (pixmap != null) {
                                mButton.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                                pixmap.dispose();
                            }
                            else {
                                mButton.setDrawable(Resources.getDrawable(R.region.topup_empty));
                            }
                        }
                        else {
                            mButton.setDrawable(Resources.getDrawable(R.region.topup_empty));
                        }
                    }
                });
            }

            mDim = new Image(Resources.getDrawable(R.region.topup_item_dim));
            // Touches pass through the overlay to the image underneath, which owns the click and
            // gesture listeners.
            mDim.setTouchable(Touchable.disabled);
            mDim.setVisible(false);

            addActor(mButton);
            addActor(mLoading);
            // Added last so the overlay draws over the image and spinner.
            addActor(mDim);
            // pack() makes the button as large as its children, which show() reads to space the
            // grid.
            pack();
        }

        @Override
        public void dispose() {
            super.dispose();
            // The downloaded or cached image is a texture of this button's own.
            if (mButton.getDrawable() instanceof TextureUtil.UnmanagedTextureRegionDrawable) {
                ((TextureRegionDrawable) mButton.getDrawable()).getRegion().getTexture().dispose();
            }
        }
    }

    /**
     * One row in the perks list: a banner image, plus the countdown, invite button or code field
     * that show() adds depending on the perk.
     */
    public class PerkButton extends PanelLayout {

        private PerkButtonListener  mListener = null;
        private Perk                mPerk = null;
        /**
         * Banner for the current locale, loaded with the same cache-or-download rule as
         * TopupButton.
         */
        private HttpImage           mBanner = null;
        /**
         * Info icon; created here but added to the row only by showCD, showReferral or showRedeem,
         * each placing it next to what it adds.
         */
        private Image               mInfo = null;
        private Image               mLoading = null;
        /**
         * Set by showCD and stopped in dispose().
         */
        private CountDownTimer      mTimer = null;
        /**
         * Set only by showRedeem; null on other rows.
         */
        private TextField           mTextField = null;

        public PerkButton(@NotNull final Perk perk, @NotNull PerkButtonListener listener) {

            mPerk = perk;
            mListener = listener;

            mBanner = new HttpImage(Resources.getDrawable(R.region.perks_dim));

            mLoading = new Image(Resources.getDrawable(R.region.loading_spinner));
            mLoading.setPosition(
                    mBanner.getX() + (mBanner.getWidth() - mLoading.getWidth()) / 2,
                    mBanner.getY() + (mBanner.getHeight() - mLoading.getHeight()) / 2
            );
            mLoading.setOrigin(
                    mLoading.getWidth() / 2,
                    mLoading.getHeight() / 2
            );
            mLoading.clearActions();
            mLoading.addAction(FunActions.forever(FunActions.rotateBy(-20f, 0.2f)));
            mLoading.setVisible(false);

            // Looks up the banner URL by the current locale; the 604800000 ms age limit matches
            // TopupButton.
            if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(perk.getPerkURL().get(BigTwoGame.getLocale())) > 604800000l) {
                // Shows a blank banner while the download runs.
                mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                mBanner.pack();
                PixmapUtil.getPixmapFromURL(perk.getPerkURL().get(BigTwoGame.getLocale()), new PixmapUtil.Listener() {
                    @Override
                    public void onComplete(String key, Pixmap pixmap, ByteArray bytes) {
                        if (pixmap != null) {
                            Pixmap resize = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(resize)));
                            resize.dispose();
                            // Caches the original bytes under the callback key.
                            BigTwoGame.getInstance().setCache(key, bytes.toArray());
                        }
                        else {
                            // On failure the blank banner stays.
                            mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                        }
                    }
                });
            }
            else {
                // Posted to the render thread like TopupButton's cache path; missing or unreadable
                // bytes leave the blank banner.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        byte[] bytes = BigTwoGame.getInstance().getCache(perk.getPerkURL().get(BigTwoGame.getLocale()));
                        if (bytes != null) {
                            Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(bytes);
                            pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                            if (pixmap != null) {
                                mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                                pixmap.dispose();
                            }
                            else {
                                mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                            }
                        }
                        else {
                            mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                        }
                    }
                });
            }

            mInfo = new Image(Resources.getDrawable(R.region.perks_info));
            // Taps open the perk's info link through the shared listener.
            mInfo.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mListener != null) {
                        mListener.onPerkInfoClicked(mPerk);
                    }
                }
            });
            // Default spot 90 px in from the banner's right edge and 30 px up; each show method
            // moves it.
            mInfo.setPosition(
                    mBanner.getWidth() - mInfo.getWidth() - R.getPixel(90),
                    R.getPixel(30)
            );

            addActor(mBanner);
            // Only the banner is a child at this point, so pack() sizes the row to the banner.
            pack();
        }

        @Override
        public void dispose() {
            // Stops and drops the timer, so a second dispose() skips this step.
            super.dispose();
            if (mTimer != null) {
                mTimer.stop();
                mTimer = null;
            }
            if (mBanner.getDrawable() instanceof TextureUtil.UnmanagedTextureRegionDrawable) {
                ((TextureRegionDrawable) mBanner.getDrawable()).getRegion().getTexture().dispose();
            }
        }

        /**
         * Adds a countdown to time.second that refreshes once a second; time.first is not read
         * here.
         */
        private void showCD(final Pair<Date, Date> time) {

            final CountDownWidget cd = new CountDownWidget(
                    Resources.getRegions(R.regions.perks_time),
                    Resources.getDrawable(R.region.perks_timebase),
                    18,
                    R.getPixel(14),
                    R.getPixel(6),
                    Color.BLACK.toIntBits()
            );
            // Placed 370 px in from the row's right edge, so it relies on pack() having sized the
            // row to the banner first.
            cd.setPosition(
                    getWidth() - R.getPixel(370),
                    R.getPixel(40)
            );
            addActor(cd);

            // The info icon moves to the left of the countdown.
            mInfo.setPosition(cd.getX() - mInfo.getWidth() - R.getPixel(10), R.getPixel(55));
            addActor(mInfo);

            ImageLabel label = new ImageLabel(Resources.getString(R.strings.label_time_perk_ends), 18, Color.BLACK.toIntBits());
            // The caption is right-aligned to a point 260 px right of the countdown's left edge
            // and sits 80 px above it.
            label.setPosition(
                    cd.getX() + R.getPixel(260) - label.getWidth(),
                    cd.getY() + R.getPixel(80)
            );
            addActor(label);

            // Each tick posts the update through Gdx.app.postRunnable so widget changes run on the
            // render thread.
            mTimer = new CountDownTimer(1000L, new CountDownTimer.Listener() {
                @Override
                public void onTick(CountDownTimer timer) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Recomputes from the wall clock on every tick rather than counting
                            // down a stored value, so a late tick does not drift the display.
                            Long countDown = time.second.getTime() - System.currentTimeMillis();

                            // Integer division on the long value; with 90,061,000 ms left, dayLeft
                            // = 1, hours = 25, minutes = 61,000 / 60,000 = 1 and seconds = 1,000 /
                            // 1,000 = 1.
                            int dayLeft = (int) Math.floor(countDown / 1000 / 60 / 60 / 24);
                            int hours = (int) Math.floor(countDown / 1000 / 60 / 60);
                            int minutes = (int) Math.floor((countDown % (60 * 60 * 1000)) / 1000 / 60);
                            int seconds = (int) Math.floor((countDown % (60 * 1000)) / 1000);

                            // With at least a day left it shows days, hours and minutes, taking
                            // hours modulo 24 (25 becomes 1, giving 1 d 1 h 1 m); under a day it
                            // shows hours, minutes and seconds, so 3,723,000 ms gives 1 h 2 m 3 s.
                            if (dayLeft > 0) {
                                if (hours >= 24) {
                                    hours = hours % 24;
                                }
                                cd.setCountDownLabel(
                                        Resources.getString(R.strings.label_days),
                                        Resources.getString(R.strings.label_hours),
                                        Resources.getString(R.strings.label_minutes)
                                );
                                cd.setCountDown(dayLeft, hours, minutes);
                            }
                            else {
                                cd.setCountDownLabel(
                                        Resources.getString(R.strings.label_hours),
                                        Resources.getString(R.strings.label_minutes),
                                        Resources.getString(R.strings.label_seconds)
                                );
                                cd.setCountDown(hours, minutes, seconds);
                            }
                        }
                    });
                }

                @Override
                public void onFinish(CountDownTimer timer) {

                }
            });
            mTimer.start(60L * 60 * 1000 * 24 * 7); // 1 Week
        }

        /**
         * Adds an invite button at (380 px, 30 px) and places the info icon 10 px to its right,
         * centred on its height.
         */
        private void showReferral() {
            Button referral = new Button(Resources.getDrawable(R.region.perks_referral_invitefriends), Resources.getDrawable(R.region.perks_referral_invitefriends_down));
            referral.setPosition(
                    R.getPixel(380),
                    R.getPixel(30)
            );
            referral.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mListener != null) {
                        // Passes the request up; the shared listener sends the referral message.
                        mListener.onReferral();
                    }
                }
            });
            addActor(referral);
            mInfo.setPosition(
                    referral.getX() + referral.getWidth() + R.getPixel(10),
                    referral.getY() + (referral.getHeight() - mInfo.getHeight()) / 2
            );
            addActor(mInfo);
        }

        private void showRedeem() {

            // Built with a fresh default BitmapFont rather than a shared one.
            TextField.TextFieldStyle style = new TextField.TextFieldStyle(
                    new BitmapFont(),
                    Color.BLACK,
                    Resources.getDrawable(R.region.textfield_cursor),
                    new NinePatchDrawable(Resources.getNinePatch(R.region.textfield_highlight)),
                    new NinePatchDrawable(Resources.getNinePatch(R.region.textfield))
            );

            style.disabledFontColor = Color.WHITE;
            style.disabledBackground = Resources.getDrawable(R.region.textfield_disable);
            // BitmapFontData.scale adds to the current scale, so the default 1.0 becomes 2.1.
            style.font.getData().scale(1.1f);

            // Pre-fills the field with the saved referral code, or leaves it empty when none is
            // saved.
            String code = ReferralPreference.getReferralCode();
            if (code == null) {
                code = "";
            }
            mTextField = new TextField(code, style);

            mTextField.setWidth(R.getPixel(300));
            // The field is 300 px wide at (400 px, 40 px); the redeem button follows 10 px to its
            // right, centred on its height, and the info icon 10 px after that.
            mTextField.setPosition(
                    R.getPixel(400),
                    R.getPixel(40)
            );
            addActor(mTextField);

            Button redeem = new Button(Resources.getDrawable(R.region.perks_redemption_redeem), Resources.getDrawable(R.region.perks_redemption_redeem_down));
            redeem.setPosition(
                    mTextField.getX() + mTextField.getWidth() + R.getPixel(10),
                    mTextField.getY() + (mTextField.getHeight() - redeem.getHeight()) / 2
            );
            redeem.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (mListener != null) {
                        // Sends whatever text is in the field at tap time, empty text included.
                        mListener.onRedeem(mTextField.getText());
                    }
                }
            });
            addActor(redeem);
            mInfo.setPosition(
                    redeem.getX() + redeem.getWidth() + R.getPixel(10),
                    mTextField.getY() + (mTextField.getHeight() - mInfo.getHeight()) / 2
            );
            addActor(mInfo);
        }

        public void clearTextField() {
            if (mTextField != null) {
                mTextField.setText("");
            }
        }

    }

    /**
     * One page of the bottom banner strip; a null perk gives a placeholder page whose taps do
     * nothing.
     */
    public class BannerButton extends PanelLayout {

        private HttpImage           mBanner = null;
        private Image               mLoading = null;
        private Perk                mPerk = null;
        private PerkButtonListener  mListener = null;

        public BannerButton(Perk perk, PerkButtonListener listener) {

            mPerk = perk;
            mListener = listener;
            // Starts with the empty banner texture, which also sets the page size before any
            // download.
            mBanner = new HttpImage(Resources.getTexture(R.texture.topup_empty_banner));
            mBanner.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Taps open the perk's info link only when this page has a perk.
                    if (mListener != null && mPerk != null) {
                        mListener.onPerkInfoClicked(mPerk);
                    }
                }
            });

            if (perk != null) {

                // show() only builds pages for perks whose bottom-banner map has the locale key,
                // so the lookup finds an entry.
                final String url = perk.getPerkBottomURL().get(BigTwoGame.getLocale());
                // Same seven-day cache age rule as the other buttons.
                if (System.currentTimeMillis() - BigTwoGame.getInstance().getLastModifyDate(url) > 604800000l) {
                    mBanner.setDrawable(new TextureRegionDrawable(new TextureRegion(Resources.getTexture(R.texture.topup_empty_banner))));
                    mBanner.pack();

                    // The spinner is created and added only on the download path, so mLoading
                    // stays null when the cache path runs.
                    mLoading = new Image(Resources.getDrawable(R.region.loading_spinner));
                    mLoading.setPosition(
                            mBanner.getX() + (mBanner.getWidth() - mLoading.getWidth()) / 2,
                            mBanner.getY() + (mBanner.getHeight() - mLoading.getHeight()) / 2
                    );
                    mLoading.setOrigin(
                            mLoading.getWidth() / 2,
                            mLoading.getHeight() / 2
                    );
                    mLoading.clearActions();
                    mLoading.addAction(FunActions.forever(FunActions.rotateBy(-20f, 0.2f)));
                    addActor(mLoading);

                    PixmapUtil.getPixmapFromURL(url, new PixmapUtil.Listener() {
                        @Override
                        public void onComplete(String key, Pixmap pixmap, ByteArray bytes) {
                            mLoading.setVisible(false);
                            if (pixmap != null) {
                                Pixmap resize = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                                mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(resize)));
                                resize.dispose();
                                BigTwoGame.getInstance().setCache(key, bytes.toArray());
                            }
                            else {
                                // A failed download shows the blank perk banner, not the
                                // empty-banner texture the page started with.
                                mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                            }
                        }
                    });
                }
                else {
                    // Cache path on the render thread; missing or unreadable bytes also fall back
                    // to the blank perk banner.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = BigTwoGame.getInstance().getCache(url);
                            if (bytes != null) {
                                Pixmap pixmap = PixmapUtil.getPixmapFromByteArray(bytes);
                                pixmap = TextureUtil.resize(pixmap, new Vector2(mBanner.getWidth(), mBanner.getHeight()));
                                if (pixmap != null) {
                                    mBanner.setDrawable(TextureUtil.textureToDrawable(new Texture(pixmap)));
                                    pixmap.dispose();
                                }
                                else {
                                    mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                                }
                            }
                            else {
                                mBanner.setDrawable(Resources.getDrawable(R.region.perks_blank));
                            }
                        }
                    });
                }
            }

            addActor(mBanner);

            // Size follows the banner image, and the spinner when one was added.
            pack();
        }


    }
    //endregion



}
