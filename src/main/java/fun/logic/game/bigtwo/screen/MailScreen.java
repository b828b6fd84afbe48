/*
 * Shows the player's mailbox: a scrolling list of mail rows on the left and a MailDetail panel on
 * the right, where rewards attached to a mail can be claimed. show() rebuilds the rows from the
 * player's mails, pads the list to six rows and selects the first mail. It then slides each stored
 * actor into place, one after another. A claim disables touch on both panels and submits
 * RequestClaimRewards. The response is handled on the render thread, either as reward popups
 * followed by a list refresh or as an error toast. A timeout on a claim only turns touch back on.
 */
package fun.logic.game.bigtwo.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.base.Game;
import fun.logic.common.libgdx.base.Screen;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.libgdx.widget.VerticalGroup;
import fun.logic.common.messaging.Request;
import fun.logic.common.messaging.Response;
import fun.logic.common.messaging.ResponseListener;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.analytic.Category;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.model.Mail;
import fun.logic.game.bigtwo.logic.model.Player;
import fun.logic.game.bigtwo.logic.model.Reward;
import fun.logic.game.bigtwo.logic.request.RequestClaimRewards;
import fun.logic.game.bigtwo.logic.response.ResponseClaimRewards;
import fun.logic.game.bigtwo.widget.LoadingLite;
import fun.logic.game.bigtwo.widget.MailDetail;
import fun.logic.game.bigtwo.widget.PopupMessage;
import fun.logic.game.bigtwo.widget.PopupMessageContent;
import fun.logic.game.bigtwo.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MailScreen extends Screen implements ResponseListener {

    /**
     * Each animated actor's on-screen and off-screen target positions. show() and hide() move
     * every key to its entry in the matching map.
     */
    private final HashMap<Actor, Vector2> mPositionShow = new HashMap<>();
    private final HashMap<Actor, Vector2> mPositionHide = new HashMap<>();

    private VerticalGroup mMailList = null;
    private MailDetail mDetail = null;
    /**
     * A single click listener shared by every row that holds a mail. Placeholder rows never get
     * it.
     */
    private ClickListener mListener = null;

    /**
     * One list entry. It holds the mail (null for an empty placeholder row) and swaps between a
     * normal background and a highlight with an arrow when it is selected.
     */
    private static class MessageRow extends PanelLayout {

        private Image mHighLightArrow = null;

        private Image mBackground = null;

        private Image mHighLight = null;

        private Mail mMail = null;

        public MessageRow(Mail mail) {
            mMail = mail;

            mBackground = new Image(Resources.getDrawable(R.region.mail_row_bg));
            mBackground.setVisible(true);

            mHighLight = new Image(Resources.getDrawable(R.region.mail_row_selected));
            mHighLight.setVisible(false);

            mHighLightArrow = new Image(Resources.getDrawable(R.region.mail_arrow));
            // The arrow is centred vertically on the highlight, and its gap from the right edge
            // equals its vertical margin.
            mHighLightArrow.setY((mHighLight.getHeight() - mHighLightArrow.getHeight()) / 2);
            mHighLightArrow.setX(mHighLight.getWidth() - mHighLightArrow.getWidth() - mHighLightArrow.getY());
            mHighLightArrow.setVisible(false);

            Image mIcon = new Image(Resources.getDrawable(R.region.mail_icon));
            // The icon is centred vertically, and its left gap equals its vertical margin. The
            // sender x below repeats that gap to the right of the icon.
            mIcon.setY((mHighLight.getHeight() - mIcon.getHeight()) / 2);
            mIcon.setX(mIcon.getY());
            if (mail == null) {
                mIcon.setVisible(false);
            }

            // Maximum subject length before truncation. It doubles to 36 when the en_US fallback
            // is used or the locale is en_US or ms_MY.
            int length = 18;

            String sender = mail == null ? "" : mail.getMailSender();
            // A sender longer than 36 characters is cut to its first 35 characters plus "...", so
            // a 40-character sender becomes 38 characters.
            if (sender.length() > 36) {
                sender = sender.substring(0, 35) + "...";
            }

            ImageLabel mSender = new ImageLabel(sender, 24, Color.WHITE.toIntBits(), false, false);
            mSender.setPosition(
                    mIcon.getX() * 2 + mIcon.getWidth(),
                    R.getPixel(48)
            );

            // The subject map is looked up by the current locale first. On a miss it falls back to
            // en_US, and if that also misses the subject is empty.
            String subject = mail == null ? "" : mail.getMailSubject().get(BigTwoGame.getLocale());
            if (subject == null) { //locale not found
                length *= 2;
                subject = mail.getMailSubject().get("en_US");
                if (subject == null) { //locale not found
                    subject = "";
                } else {
                    // The stored subject is treated as a resource key. A non-empty resource string
                    // replaces it, with line breaks turned into spaces so it fits on one line.
                    String subjectFromLocale = Resources.getString(subject);
                    if (subjectFromLocale != null && !"".equals(subjectFromLocale)) {
                        subject = subjectFromLocale.replaceAll("\n", " ");
                    }
                }
            } else {
                if (BigTwoGame.getLocale().equals("en_US") || BigTwoGame.getLocale().equals("ms_MY")) {
                    length *= 2;
                }
                String subjectFromLocale = Resources.getString(subject);
                if (subjectFromLocale != null && !"".equals(subjectFromLocale)) {
                    subject = subjectFromLocale.replaceAll("\n", " ");
                }
            }
            // With length 36, a 40-character subject becomes its first 35 characters plus "...".
            // With length 18, an 18-character subject is already cut to 17 characters plus "...".
            if (subject.length() >= length) {
                subject = subject.substring(0, length - 1) + "...";
            }

            ImageLabel mSubject = new ImageLabel(subject, 20, Color.WHITE.toIntBits(), false, false);
            mSubject.setPosition(
                    mSender.getX(),
                    R.getPixel(18)
            );

            // The background is added first, so it is drawn below the other children. setSelected
            // swaps its visibility with the highlight.
            addActor(mBackground);
            addActor(mHighLight);
            addActor(mHighLightArrow);
            addActor(mIcon);
            addActor(mSender);
            addActor(mSubject);
            pack();
        }

        public Mail getMail() {
            return mMail;
        }

        public void setSelected(boolean selected) {
            if (selected) {
                mHighLight.setVisible(true);
                mHighLightArrow.setVisible(true);
                mBackground.setVisible(false);
            } else {
                mHighLight.setVisible(false);
                mHighLightArrow.setVisible(false);
                mBackground.setVisible(true);
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Two rows are equal only when both have mails and their mail IDs match. A placeholder
            // row is never equal to anything, not even itself.
            return mMail != null &&
                    obj != null &&
                    obj instanceof MessageRow &&
                    ((MessageRow) obj).getMail() != null &&
                    ((MessageRow) obj).getMail().getMailID() != null &&
                    ((MessageRow) obj).getMail().getMailID().equals(mMail.getMailID());
        }
    }

    /**
     * Builds the dialog, title bar, content background, scrolling mail list and detail panel. Each
     * one is recorded with its current position as the show target and an off-screen hide target.
     */
    public MailScreen() {
        Image background = new Image(Resources.getTexture(R.texture.mainmenu_background));
        background.setPosition((getWidth() - background.getWidth()) / 2f, (getHeight() - background.getHeight()) / 2f);
        addActor(background);

        Image dialog = new Image(Resources.getTexture(R.texture.gametotal_background));
        dialog.setSize(
                R.getPixel(1040),
                R.getPixel(660)
        );
        dialog.setPosition(
                (getWidth() - dialog.getWidth()) / 2f,
                (getHeight() - dialog.getHeight()) / 2f
        );
        addActor(dialog);
        mPositionShow.put(dialog, new Vector2(dialog.getX(), dialog.getY()));
        // The dialog hides below the screen, while the title bar, content background, list and
        // detail hide above it.
        mPositionHide.put(dialog, new Vector2(dialog.getX(), -R.getPixel(200) - dialog.getHeight()));

        PanelLayout dialogTitleBar = new PanelLayout();
        dialogTitleBar.setPosition(dialog.getX(), dialog.getY());

        Image dialogTitle = new Image(Resources.getNinePatch(R.region.dialog_purple_penal));
        dialogTitle.setWidth(dialog.getWidth());
        dialogTitle.setPosition(0f, dialog.getHeight() - dialogTitle.getHeight());
        dialogTitleBar.addActor(dialogTitle);

        ImageLabel dialogTitleLabel = new ImageLabel(Resources.getString(R.strings.title_mail), 32);
        dialogTitleLabel.pack();
        dialogTitleLabel.setPosition(
                dialogTitle.getX() + (dialogTitle.getWidth() - dialogTitleLabel.getWidth()) / 2f,
                dialogTitle.getY() + (dialogTitle.getHeight() - dialogTitleLabel.getHeight()) / 2f
        );
        dialogTitleBar.addActor(dialogTitleLabel);

        Button closeBtn = new Button(
                Resources.getDrawable(R.region.dialog_close),
                Resources.getDrawable(R.region.dialog_purple_close_down)
        );
        closeBtn.setPosition(
                dialogTitle.getX() + dialogTitle.getWidth() - closeBtn.getWidth(),
                dialogTitle.getY()
        );
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                BigTwoGame.playSound(R.sound.button, 1, 0);
                // Both the close button and the back key go to the main menu.
                BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
            }
        });
        dialogTitleBar.addActor(closeBtn);

        addActor(dialogTitleBar);
        mPositionShow.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), dialogTitleBar.getY()));
        mPositionHide.put(dialogTitleBar, new Vector2(dialogTitleBar.getX(), Game.getHeight() + R.getPixel(400)));

        Image contentBG = new Image(Resources.getNinePatch(R.region.mail_big));
        contentBG.setSize(
                R.getPixel(985),
                R.getPixel(555)
        );
        contentBG.setPosition(
                dialog.getX() + (dialog.getWidth() - contentBG.getWidth()) / 2f,
                dialog.getY() + (dialog.getWidth() - contentBG.getWidth()) / 2f
        );
        addActor(contentBG);
        mPositionShow.put(contentBG, new Vector2(contentBG.getX(), contentBG.getY()));
        mPositionHide.put(contentBG, new Vector2(contentBG.getX(), Game.getHeight() + R.getPixel(400)));

        mMailList = new VerticalGroup();
        ScrollPane scrollPane = new ScrollPane(mMailList);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setSize(
                R.getPixel(534),
                R.getPixel(552)
        );
        scrollPane.setPosition(
                contentBG.getX(),
                contentBG.getY()
        );
        addActor(scrollPane);
        mPositionShow.put(scrollPane, new Vector2(scrollPane.getX(), scrollPane.getY()));
        mPositionHide.put(scrollPane, new Vector2(scrollPane.getX(), Game.getHeight() + R.getPixel(400)));

        mDetail = new MailDetail(new MailDetail.Listener() {
            @Override
            public void onClaim(@NotNull Mail mail) {
                LoadingLite.show(mStage);
                mDetail.setTouchable(Touchable.disabled);
                mMailList.setTouchable(Touchable.disabled);
                RequestClaimRewards request = new RequestClaimRewards(BigTwoGame.getPlayer().getPlayerID(), Collections.singletonList(mail.getMailID()));
                BigTwoGame.getMessagingChannel().submit(request);
            }
        });
        // The detail is centred in the part of the content background to the right of the list.
        // With widths 985 and 534, that leaves 451 scaled units.
        mDetail.setPosition(
                scrollPane.getX() + scrollPane.getWidth() + (contentBG.getWidth() - scrollPane.getWidth() - mDetail.getWidth()) / 2f,
                scrollPane.getY() + R.getPixel(10)
        );
        addActor(mDetail);
        mPositionShow.put(mDetail, new Vector2(mDetail.getX(), mDetail.getY()));
        mPositionHide.put(mDetail, new Vector2(mDetail.getX(), Game.getHeight() + R.getPixel(400)));

        mListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only reacts when the listener is attached to a MessageRow, which in practice
                // means a row holding a mail.
                if (event.getListenerActor() instanceof MessageRow) {
                    setSelected(((MessageRow) event.getListenerActor()), true);
                }
            }
        };

        mMailList.pack();
    }

    private void setSelected(MessageRow row, boolean animate) {
        // Rows whose mail ID matches the given row are highlighted and all other rows are cleared.
        // The detail then shows that row's mail.
        for (Actor actor : mMailList.getChildren()) {
            if (actor instanceof MessageRow && !actor.equals(row)) {
                ((MessageRow) actor).setSelected(false);
            } else if (actor instanceof MessageRow) {
                ((MessageRow) actor).setSelected(true);
            }
        }
        mDetail.setMail(row.getMail(), animate);
    }

    /**
     * Splits the rewards into groups of three, one popup per group. Seven rewards give groups of
     * 3, 3 and 1, so three popups. Only the last popup has a dismiss listener, so the player
     * update and list refresh happen once. An empty reward list shows no popup and refreshes
     * nothing.
     */
    private void showPopupReward(List<Reward> rewardList, Player player, String title) {
        List<List<Reward>> rewards = new ArrayList<>();
        List<Reward> container = new ArrayList<>();
        for (Reward reward : rewardList) {
            container.add(reward);
            if (container.size() == 3) {
                rewards.add(container);
                container = new ArrayList<>();
            }
        }
        if (container.size() > 0) {
            rewards.add(container);
        }

        Iterator<List<Reward>> it = rewards.iterator();
        while (it.hasNext()) {
            List<Reward> list = it.next();
            if (it.hasNext()) {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), null);
            } else {
                PopupMessage.show(mStage, new PopupMessageContent(title, list), new PopupMessage.Listener<Player>(player) {
                    @Override
                    public void onDialogDismiss() {
                        BigTwoGame.setPlayer(mReference);
                        // Dismissing the last popup stores mReference as the game's player, clears
                        // the rows and the detail, and rebuilds the list from that player's mails
                        // with animation.
                        mMailList.clearChildren();
                        mDetail.setMail(null, true);
                        populateData(true);
                        BigTwoGame.showRateThisApp();
                    }
                });
            }
        }
    }

    private void handleResponseClaimRewards(ResponseClaimRewards response) {
        // Touch is turned back on before the popups appear.
        mDetail.setTouchable(Touchable.enabled);
        mMailList.setTouchable(Touchable.enabled);
        showPopupReward(response.getResponseRewards(), response.getResponsePlayer(), Resources.getString(R.strings.congratulations));
    }

    /**
     * Adds a row with the click listener for each mail, then adds listener-free placeholder rows
     * until there are six. Two mails give four placeholders, and eight mails give none.
     */
    private void populateData(boolean animate) {
        int i = 0;
        for (Mail mail : BigTwoGame.getPlayer().getPlayerMails()) {
            MessageRow row = new MessageRow(mail);
            row.addListener(mListener);
            mMailList.addActor(row);
            i++;
        }

        for (; i < 6; i++) {
            MessageRow row = new MessageRow(null);
            mMailList.addActor(row);
        }

        // The first child is the first mail's row, because the mail rows are added before the
        // placeholders.
        if (BigTwoGame.getPlayer().getPlayerMails().size() > 0) {
            setSelected(((MessageRow) mMailList.getChildren().get(0)), animate);
        }
    }

    @Override
    public void show() {
        BigTwoGame.trackScreen(getScreenID());
        BigTwoGame.addResponseListener(MailScreen.class.getName(), this);
        mMailList.clearChildren();
        mDetail.setMail(null, false);
        populateData(false);
        super.show();

        synchronized (mPositionShow) {
            // Delays start at 0.05 s and grow by 0.05 s per actor in HashMap order, so five actors
            // start at 0.05 through 0.25 s, and each move takes 0.5 s.
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionShow.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(
                        delay,
                        FunActions.sequence(
                                FunActions.show(),
                                FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5)
                        )));
                delay += 0.05F;
            }
        }
    }

    @Override
    public void hide() {
        // Removing the listener here means responses arriving after the screen is left are no
        // longer delivered to it.
        BigTwoGame.removeResponseListener(MailScreen.class.getName());
        super.hide();

        synchronized (mPositionShow) {
            float delay = 0.05f;
            for (Map.Entry<Actor, Vector2> entry : mPositionHide.entrySet()) {
                entry.getKey().clearActions();
                entry.getKey().addAction(FunActions.delay(
                        delay,
                        FunActions.sequence(
                                FunActions.show(),
                                FunActions.moveTo(entry.getValue().x, entry.getValue().y, 0.5f, Interpolation.exp5)
                        )));
                delay += 0.05F;
            }
        }
    }

    @Override
    public ScreenIdentifier getScreenID() {
        return BigTwoGame.ScreenIdentifiers.MAIL;
    }

    @Override
    public boolean onBackPressed() {
        BigTwoGame.changeScreen(BigTwoGame.ScreenIdentifiers.MAINMENU);
        return false;
    }

    @Override
    public void handleRenderException(Exception e) {
        BigTwoGame.trackException(getScreenID().toString() + ".render", e);
    }

    @Override
    public void onResponseArrived(final Response response) {
        // Responses are ignored unless this screen is current. The handling is posted with
        // Gdx.app.postRunnable so it runs on the render thread, where the stage may be changed.
        if (BigTwoGame.getCurrentScreen() == getScreenID()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Status 1 counts as success. Any other status turns touch back on for a
                    // claim, records an error event with the response class and status, and shows
                    // that status's error message.
                    if (response.getResponseStatus() == 1) {
                        LoadingLite.hide();
                        if (response instanceof ResponseClaimRewards) {
                            handleResponseClaimRewards((ResponseClaimRewards) response);
                        }
                    } else {
                        LoadingLite.hide();
                        if (response instanceof ResponseClaimRewards) {
                            mDetail.setTouchable(Touchable.enabled);
                            mMailList.setTouchable(Touchable.enabled);
                        }
                        BigTwoGame.trackEvent(Category.Error, response.getClass().getSimpleName(), "" + response.getResponseStatus());
                        Toast.show(mStage, BigTwoGame.getErrorMessage(response.getResponseStatus()));
                    }
                }
            });
        }
    }

    @Override
    public void onRequestTimeout(Request request) {
        // Only a claim request turns off the loading overlay and turns touch back on; other
        // timed-out requests are left alone.
        if (request instanceof RequestClaimRewards) {
            LoadingLite.hide();
            mDetail.setTouchable(Touchable.enabled);
            mMailList.setTouchable(Touchable.enabled);
        }
    }
}
