/*
 * Shows ten help images in a horizontally paging scroll pane inside a titled dialog, with a row of
 * numbered page buttons underneath. Scrolling and the buttons stay in step. When the pane lands
 * exactly on a page, that page's button is disabled and shows its highlighted image. Clicking
 * another button scrolls the pane to its page. Every actor recorded in the two position maps
 * starts at its hidden spot. show slides each actor to its shown spot and hide slides it back,
 * with staggered delays.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.PagedScrollPane;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;

import java.util.HashMap;
import java.util.Map;

public class HelpScreen extends Screen
{
    /**
     * Target positions per actor for the slide-in and slide-out animations; both maps hold the
     * same actors. Access to them is guarded by locking mPositionShow.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

    private PagedScrollPane mPagedScrollPane = null;
    /**
     * One button per help page, filled in by the constructor loop. Index n matches the page at a
     * scrollX of n times R.getPixel(1075).
     */
    private Button[] mPages = new Button[10];

    public HelpScreen()
    {
        /* Background */
        Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
        background.setPosition((getWidth() - background.getWidth()) / 2.0f, (getHeight() - background.getHeight()) / 2.0f);
        addActor(background);

        /* Dialog */
        Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_blue_penal));
        Image dialog = new Image(Resources.getNinePatch(R.region.help_background));
        dialog.setSize(R.getPixel(1075), R.getPixel(644));
        // Centers the dialog and its title together vertically, so the title that sits on top of
        // the dialog does not push the pair off-center.
        dialog.setPosition((getWidth() - dialog.getWidth()) / 2.0f, (getHeight() - (dialog.getHeight() + dialogTitle.getHeight())) / 2.0f);
        addActor(dialog);
        mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
        // The hidden spot is below the bottom edge by the dialog's own height plus
        // R.getPixel(200).
        mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(200) - dialog.getHeight()));

        /* Title */
        final PanelLayout dialogTitleBar = new PanelLayout();
        // The title bar's origin is the dialog's origin, so children placed at y equal to the
        // dialog height sit directly above the dialog.
        dialogTitleBar.setPosition(dialog.getX(), dialog.getY());
        dialogTitle.setWidth(dialog.getWidth());
        dialogTitle.setPosition(0.0f, dialog.getHeight());
        dialogTitleBar.addActor(dialogTitle);

        ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.rules_regulation), 32);

        dialogTitleLabel.pack();
        dialogTitleLabel.setPosition(dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2.0f,
                dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2.0f);
        dialogTitleBar.addActor(dialogTitleLabel);

        /* Button */
        Button closeBtn = new Button(Resources.getDrawable(R.region.dialog_close), Resources.getDrawable(R.region.dialog_blue_close_down));
        // Right-aligned on the title strip, level with its bottom.
        closeBtn.setPosition(dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(), dialogTitle.getY());
        closeBtn.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
            }
        });
        dialogTitleBar.addActor(closeBtn);
        addActor(dialogTitleBar);
        mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
        // The title bar hides above the top of the screen, unlike the other parts, which hide
        // below the bottom.
        mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(400)));

        /* Help Pane*/
        mPagedScrollPane = new PagedScrollPane(new PagedScrollPane.Listener()
        {
            @Override
            public void onScrollX(float scrollX)
            {
                // Each page is R.getPixel(1075) wide, so a scrollX of n times that width means
                // page n is fully shown; for example, R.getPixel(2150) selects mPages[2]. The
                // comparisons use exact equality, so mid-scroll positions match nothing and leave
                // the buttons unchanged.
                Button page = null;
                if (scrollX == 0.0f)
                    page = mPages[0];

                if (scrollX == R.getPixel(1075))
                    page = mPages[1];

                if (scrollX == R.getPixel(2150))
                    page = mPages[2];

                if (scrollX == R.getPixel(3225))
                    page = mPages[3];

                if (scrollX == R.getPixel(4300))
                    page = mPages[4];

                if (scrollX == R.getPixel(5375))
                    page = mPages[5];

                if (scrollX == R.getPixel(6450))
                    page = mPages[6];

                if (scrollX == R.getPixel(7525))
                    page = mPages[7];

                if (scrollX == R.getPixel(8600))
                    page = mPages[8];

                if (scrollX == R.getPixel(9675))
                    page = mPages[9];

                if (scrollX == R.getPixel(10750))
                    page = mPages[10];

                // Re-enables every button, then disables the current one. The disabled style, the
                // highlighted image, then marks the page being viewed.
                if (page != null)
                {
                    clearPage();
                    page.setDisabled(true);
                }
            }
        });

        mPagedScrollPane.addPages(new Image(Resources.getTexture(R.texture.help_1)),
                new Image(Resources.getTexture(R.texture.help_2)),
                new Image(Resources.getTexture(R.texture.help_3)),
                new Image(Resources.getTexture(R.texture.help_4)),
                new Image(Resources.getTexture(R.texture.help_5)),
                new Image(Resources.getTexture(R.texture.help_6)),
                new Image(Resources.getTexture(R.texture.help_7)),
                new Image(Resources.getTexture(R.texture.help_8)),
                new Image(Resources.getTexture(R.texture.help_9)),
                new Image(Resources.getTexture(R.texture.help_10)));

        // One page wide, so the pane shows exactly one help image at a time. Only horizontal
        // scrolling stays enabled.
        mPagedScrollPane.setWidth(R.getPixel(1075));
        mPagedScrollPane.setHeight(R.getPixel(611));
        mPagedScrollPane.setScrollingDisabled(false, true);

        // Raised R.getPixel(30) above the dialog's bottom edge, which leaves a strip for the page
        // buttons at R.getPixel(15).
        mPagedScrollPane.setPosition(dialog.getX(), dialog.getY() + R.getPixel(30));
        addActor(mPagedScrollPane);
        mPositionShow.put(mPagedScrollPane, new Vector2(mPagedScrollPane.getX(), mPagedScrollPane.getY()));
        mPositionHide.put(mPagedScrollPane, new Vector2(mPagedScrollPane.getX(), -mPagedScrollPane.getHeight() - R.getPixel(1100)));

        /* Pagination */
        final Drawable[] up = new Drawable[]{
                Resources.getDrawable(R.region.help_page1),
                Resources.getDrawable(R.region.help_page2),
                Resources.getDrawable(R.region.help_page3),
                Resources.getDrawable(R.region.help_page4),
                Resources.getDrawable(R.region.help_page5),
                Resources.getDrawable(R.region.help_page6),
                Resources.getDrawable(R.region.help_page7),
                Resources.getDrawable(R.region.help_page8),
                Resources.getDrawable(R.region.help_page9),
                Resources.getDrawable(R.region.help_page10)};

        final Drawable[] down = new Drawable[]{
                Resources.getDrawable(R.region.help_page1on),
                Resources.getDrawable(R.region.help_page2on),
                Resources.getDrawable(R.region.help_page3on),
                Resources.getDrawable(R.region.help_page4on),
                Resources.getDrawable(R.region.help_page5on),
                Resources.getDrawable(R.region.help_page6on),
                Resources.getDrawable(R.region.help_page7on),
                Resources.getDrawable(R.region.help_page8on),
                Resources.getDrawable(R.region.help_page9on),
                Resources.getDrawable(R.region.help_page10on)};

        for (int pageIndex = 0; pageIndex < mPages.length; pageIndex++)
        {
            Button button = new Button(up[pageIndex], down[pageIndex]);
            // The disabled look reuses the pressed image, so the disabled button reads as the
            // selected page.
            button.getStyle().disabled = down[pageIndex];
            // Buttons run left to right from R.getPixel(530), each step being the button width
            // plus R.getPixel(10); button 3 sits three such steps to the right of that start.
            button.setPosition(R.getPixel(530) + ((button.getWidth() + R.getPixel(10)) * pageIndex), dialog.getY() + R.getPixel(15));
            addActor(button);

            button.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    // The disabled button is the current page, so clicking it does nothing, not
                    // even the sound.
                    if (((Button) event.getTarget()).isDisabled())
                        return;

                    BigTwoGame.playSound(R.sound.button, 1, 0);

                    for (int index = 0; index < mPages.length; index++)
                    {
                        // The clicked button is found by comparing it with each stored entry. Its
                        // index n scrolls the pane to n times R.getPixel(1075), the same spacing
                        // that onScrollX checks.
                        if (mPages[index].equals(event.getTarget()))
                        {
                            switch (index)
                            {
                                case 0:
                                    mPagedScrollPane.setScrollX(0.0f);
                                    return;
                                case 1:
                                    mPagedScrollPane.setScrollX(R.getPixel(1075));
                                    return;
                                case 2:
                                    mPagedScrollPane.setScrollX(R.getPixel(2150));
                                    return;
                                case 3:
                                    mPagedScrollPane.setScrollX(R.getPixel(3225));
                                    return;
                                case 4:
                                    mPagedScrollPane.setScrollX(R.getPixel(4300));
                                    return;
                                case 5:
                                    mPagedScrollPane.setScrollX(R.getPixel(5375));
                                    return;
                                case 6:
                                    mPagedScrollPane.setScrollX(R.getPixel(6450));
                                    return;
                                case 7:
                                    mPagedScrollPane.setScrollX(R.getPixel(7525));
                                    return;
                                case 8:
                                    mPagedScrollPane.setScrollX(R.getPixel(8600));
                                    return;
                                case 9:
                                    mPagedScrollPane.setScrollX(R.getPixel(9675));
                                    return;
                                case 10:
                                    mPagedScrollPane.setScrollX(R.getPixel(10750));
                                    return;
                            }
                        }
                    }
                }
            });

            // Stored after its listener is attached. The listener reads mPages only when clicked,
            // and by then the array is full.
            mPages[pageIndex] = button;
            mPositionShow.put(button, new Vector2(button.getX(), button.getY()));
            mPositionHide.put(button, new Vector2(button.getX(), -R.getPixel(800)));
        }

        /* Init transition */
        synchronized (mPositionShow)
        {
            // Every actor starts at its hidden position, so the first show animates it into place.
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
            {
                entry.getKey().setPosition(entry.getValue().x, entry.getValue().y);
            }
        }
    }

    private void clearPage()
    {
        // Null entries are skipped, which covers buttons that have not yet been created.
        for (Button button : mPages)
        {
            if (button != null)
                button.setDisabled(false);
        }
    }

    @Override
    public void resume()
    {
        super.resume();

        /* Wait for pending assets to finish loading */
        BigTwoGame.getAssetManager().finishLoading();
    }

    @Override
    public void show()
    {
        BigTwoGame.trackScreen(getScreenID());

        super.show();

        synchronized (mPositionShow)
        {
            // Each actor starts 0.05 seconds after the previous one, the first at 0.05. Because
            // these are HashMap entries, the order in which actors start is not fixed.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet())
            {
                // Clearing pending actions stops a half-finished hide animation from competing
                // with this one.
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.05f;
            }
        }
    }

    @Override
    public void hide()
    {
        super.hide();

        synchronized (mPositionShow)
        {
            // Mirrors show, sliding each actor to its hidden position with the same 0.05 second
            // stagger and 0.5 second exp5 easing.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet())
            {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(delay, FunActions.sequence(FunActions.show(), FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5))));
                delay += 0.05f;
            }
        }
    }

    @Override
    public void handleRenderException(Exception exception)
    {
        BigTwoGame.trackException(getScreenID().toString() + ".render", exception);
    }

    @Override
    public Screen.ScreenIdentifier getScreenID()
    {
        return BigTwoGame.ScreenIdentifiers.HELP;
    }


    @Override
    public boolean onBackPressed()
    {
        // Back returns to the main menu, as the close button does.
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
        return false;
    }
}
