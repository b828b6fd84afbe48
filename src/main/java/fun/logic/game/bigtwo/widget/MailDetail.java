/*
 * A scene2d panel that shows one mail: sender, subject, a scrollable message body, up to four
 * reward slots and one button whose art switches between delete and claim. The constructor builds
 * every actor once, stacking them upward from the button at y=0 so each element's Y comes from the
 * top of the one below. setMail swaps the content, either at once or between a 0.2s fade-out and a
 * 0.2s fade-in. setContent fills the widgets and stores the mail, while clearContent empties them
 * and forgets it. A button click hands the stored mail to the listener, so clicks do nothing while
 * no mail is stored.
 */
package fun.logic.game.bigtwo.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import fun.logic.common.libgdx.actions.FunActions;
import fun.logic.common.libgdx.asset.Resources;
import fun.logic.common.libgdx.widget.HorizontalGroup;
import fun.logic.common.libgdx.widget.PanelLayout;
import fun.logic.common.libgdx.widget.ScrollPane;
import fun.logic.common.util.lang.StringUtils;
import fun.logic.game.bigtwo.BigTwoGame;
import fun.logic.game.bigtwo.ImageLabel;
import fun.logic.game.bigtwo.asset.R;
import fun.logic.game.bigtwo.logic.GameConfig;
import fun.logic.game.bigtwo.logic.model.Mail;
import fun.logic.game.bigtwo.logic.model.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MailDetail extends PanelLayout {

    /**
     * Slot icon per reward type, built when the class is first initialized, so the drawables are
     * fetched at that moment. ENERGY and ENERGY_CAP share one region, and setContent falls back to
     * the NOTHING icon for any type without an entry.
     */
    private static Map<Reward.Type, Drawable> REWARD_ICON = new HashMap<Reward.Type, Drawable>() {{
        put(Reward.Type.CHIP, Resources.getDrawable(R.region.mail_chips));
        put(Reward.Type.ENERGY, Resources.getDrawable(R.region.mail_energy));
        put(Reward.Type.UNLOCK_LOBBY, Resources.getDrawable(R.region.mail_key));
        put(Reward.Type.GEMS, Resources.getDrawable(R.region.mail_gems));
        put(Reward.Type.ENERGY_CAP, Resources.getDrawable(R.region.mail_energy));
        put(Reward.Type.NOTHING, Resources.getDrawable(R.region.mail_reward_empty));
    }};

    /**
     * Lobby id to lobby description, shared by all instances and filled once, on the first mail
     * that has rewards; it is not refilled while it holds any entry.
     */
    private static Map<String, String> LOBBY_DESC = new HashMap<>();

    /**
     * Called with the stored mail on a button click, whether the button currently shows claim or
     * delete art.
     */
    public interface Listener {
        void onClaim(@NotNull Mail mail);
    }

    private Image mClaimButton = null;
    private Image mClaimButtonDown = null;
    private ImageLabel mSender = null;
    private ImageLabel mSubject = null;
    private ImageLabel mMessage = null;
    /**
     * Exactly four slots exist; setContent skips rewards after the fourth.
     */
    private Image[] mRewardIcon = new Image[4];
    private ImageLabel[] mRewardLabels = new ImageLabel[4];

    /**
     * The mail currently shown; null after clearContent, which turns button clicks into no-ops.
     */
    private Mail mMail = null;
    private Listener mListener = null;

    public MailDetail(@NotNull Listener listener) {
        mListener = listener;

        mClaimButtonDown = new Image(Resources.getDrawable(R.region.mail_btn_dim));
        // The dim overlay is drawn above the button, so it is made untouchable to let presses
        // reach the button underneath.
        mClaimButtonDown.setTouchable(Touchable.disabled);
        mClaimButtonDown.setVisible(false);

        mClaimButton = new Image(Resources.getDrawable(R.region.mail_btn_delete));
        // Shows the dim overlay only while the button is held; the separate ClickListener below
        // handles the actual click, and both listeners receive the same events.
        mClaimButton.addListener(new ActorGestureListener() {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                mClaimButtonDown.setVisible(true);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                mClaimButtonDown.setVisible(false);
            }
        });
        mClaimButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (mListener != null && mMail != null) {
                    mListener.onClaim(mMail);
                }
            }
        });

        HorizontalGroup rewards = new HorizontalGroup();
        rewards.space(R.getPixel(8));
        // Each slot is its own PanelLayout with the label laid over the lower part of the icon.
        // Every slot starts with the NOTHING icon so it has a size before any mail arrives.
        for (int i = 0; i < 4; i++) {
            mRewardIcon[i] = new Image(REWARD_ICON.get(Reward.Type.NOTHING));
            mRewardIcon[i].pack();

            // The label starts with "M" so it has a real width to centre with on the next lines;
            // the text is cleared right after.
            mRewardLabels[i] = new ImageLabel("M", 18, Color.BLACK.toIntBits(), true, false);
            mRewardLabels[i].setAlignment(Align.center);
            mRewardLabels[i].setPosition((mRewardIcon[i].getWidth() - mRewardLabels[i].getWidth()) / 2.0F, R.getPixel(4));
            mRewardLabels[i].setText("");

            PanelLayout layout = new PanelLayout();
            layout.addActor(mRewardIcon[i]);
            layout.addActor(mRewardLabels[i]);
            layout.pack();

            rewards.addActor(layout);
        }
        rewards.pack();
        // Everything above is stacked from here: rewards sit 10 scaled pixels above the button,
        // and each following element's Y is the previous element's Y plus its height plus 10.
        rewards.setPosition(0.0F, mClaimButton.getHeight() + R.getPixel(10));

        ImageLabel reward = new ImageLabel(Resources.getString(R.strings.label_reward), 20);
        reward.setPosition(0.0F, rewards.getY() + rewards.getHeight() + R.getPixel(10));

        Image bgMessage = new Image(Resources.getNinePatch(R.region.mail_fillingtext));
        bgMessage.setSize(R.getPixel(418), R.getPixel(204));
        bgMessage.setPosition(0.0F, reward.getY() + reward.getHeight() + R.getPixel(10));

        ImageLabel message = new ImageLabel(Resources.getString(R.strings.label_message), 20);
        message.setPosition(0.0F, bgMessage.getY() + bgMessage.getHeight() + R.getPixel(10));

        mMessage = new ImageLabel("M", 20, Color.WHITE.toIntBits(), false, false);
        PanelLayout panelLayout = new PanelLayout();
        panelLayout.addActor(mMessage);
        panelLayout.pack();

        // The message label sits inside a PanelLayout in a scroll pane inset 10 scaled pixels on
        // every side of the message background (its size minus 20). Only vertical scrolling is
        // left enabled.
        ScrollPane scrollPane = new ScrollPane(panelLayout);
        scrollPane.pack();
        scrollPane.setSize(bgMessage.getWidth() - R.getPixel(20), bgMessage.getHeight() - R.getPixel(20));
        scrollPane.setPosition(
                bgMessage.getX() + R.getPixel(10),
                bgMessage.getY() + R.getPixel(10));
        scrollPane.setScrollingDisabled(true, false);
        mMessage.setText("-");

        Image bgSubject = new Image(Resources.getNinePatch(R.region.mail_fillingtext));
        bgSubject.setSize(R.getPixel(300), R.getPixel(42));
        // Both backgrounds start at x=0, so this puts the subject box's right edge on the message
        // box's right edge.
        bgSubject.setPosition(
                bgMessage.getWidth() - bgSubject.getWidth(),
                message.getY() + message.getHeight() + R.getPixel(10));

        mSubject = new ImageLabel("M", 20, Color.WHITE.toIntBits(), false, false);
        mSubject.pack();
        // Vertically centred in its 42-pixel box using the height measured from the "M"
        // placeholder, before the real text replaces it.
        mSubject.setPosition(
                bgSubject.getX() + R.getPixel(5),
                bgSubject.getY() + (bgSubject.getHeight() - mSubject.getHeight()) / 2.0F);
        mSubject.setText("-");

        ImageLabel subject = new ImageLabel(Resources.getString(R.strings.label_subject), 20);
        // Title label is 10 scaled pixels above its box's bottom rather than centred on it.
        subject.setPosition(0.0F, bgSubject.getY() + R.getPixel(10));

        Image bgSender = new Image(Resources.getNinePatch(R.region.mail_fillingtext));
        bgSender.setSize(R.getPixel(300), R.getPixel(42));
        bgSender.setPosition(
                bgMessage.getWidth() - bgSender.getWidth(),
                bgSubject.getY() + bgSubject.getHeight() + R.getPixel(10));

        mSender = new ImageLabel("M", 20, Color.WHITE.toIntBits(), false, false);
        mSender.pack();
        mSender.setPosition(
                bgSender.getX() + R.getPixel(5),
                bgSender.getY() + (bgSender.getHeight() - mSender.getHeight()) / 2.0F);
        mSender.setText("-");

        ImageLabel sender = new ImageLabel(Resources.getString(R.strings.label_sender), 20);
        sender.setPosition(0.0F, bgSender.getY() + R.getPixel(10));

        // Add order is draw order: backgrounds come before the texts over them, and the dim
        // overlay comes last so it covers the button.
        addActor(sender);
        addActor(bgSender);
        addActor(subject);
        addActor(bgSubject);
        addActor(reward);
        addActor(rewards);
        addActor(message);
        addActor(bgMessage);
        addActor(mSender);
        addActor(mSubject);
        addActor(scrollPane);
        addActor(mClaimButton);
        addActor(mClaimButtonDown);

        // Sizes the panel to the bounds of all children placed above.
        pack();
    }

    /**
     * Resets all four slots and the three texts, and drops the stored mail.
     */
    private void clearContent() {
        for (int i = 0; i < 4; i++) {
            Drawable drawable = REWARD_ICON.get(Reward.Type.NOTHING);
            mRewardIcon[i].setDrawable(drawable);
            mRewardLabels[i].setText("");
        }
        mSender.setText("");
        mSubject.setText("");
        mMessage.setText("");
        mMail = null;
    }

    /**
     * Stores the mail first, then resets all four slots so a mail with fewer rewards does not
     * leave the previous mail's icons or values behind.
     */
    private void setContent(@NotNull Mail mail) {
        mMail = mail;

        for (int i = 0; i < 4; i++) {
            Drawable drawable = REWARD_ICON.get(Reward.Type.NOTHING);
            mRewardIcon[i].setDrawable(drawable);
            mRewardLabels[i].setText("");
        }

        // No rewards shows delete art; any reward shows claim art. Either way the click calls
        // onClaim.
        if (mail.getMailRewards().size() == 0) {
            mClaimButton.setDrawable(Resources.getDrawable(R.region.mail_btn_delete));
        } else {
            if (LOBBY_DESC.size() == 0) {
                for (GameConfig.Lobby lobby : BigTwoGame.getConfig().getGameLobby()) {
                    LOBBY_DESC.put(lobby.getLobbyID(), lobby.getLobbyDescription());
                }
            }

            mClaimButton.setDrawable(Resources.getDrawable(R.region.mail_btn_claim));
            int i = 0;
            // i counts every reward, but only indices 0 to 3 fill a slot.
            for (Reward reward : mail.getMailRewards()) {
                if (i < 4) {
                    Drawable drawable = REWARD_ICON.get(reward.getRewardType());
                    if (drawable == null) {
                        drawable = REWARD_ICON.get(Reward.Type.NOTHING);
                    }
                    mRewardIcon[i].setDrawable(drawable);
                    if (reward.getRewardType() == Reward.Type.CHIP ||
                            reward.getRewardType() == Reward.Type.GEMS ||
                            reward.getRewardType() == Reward.Type.ENERGY_CAP ||
                            reward.getRewardType() == Reward.Type.ENERGY) {
                        mRewardLabels[i].setText("+" + StringUtils.formatKMB(reward.getRewardValue()));
                    } else if (reward.getRewardType() == Reward.Type.UNLOCK_LOBBY) {
                        // The reward value, as a string, is the lobby id key, e.g. value 3 looks
                        // up "3". The description is tried as a resource key; if that yields "",
                        // the raw description is used, or "" for an unknown id.
                        String desc = Resources.getString(LOBBY_DESC.get("" + reward.getRewardValue()));
                        if ("".equals(desc)) {
                            desc = LOBBY_DESC.get("" + reward.getRewardValue());
                            if (desc == null) {
                                desc = "";
                            }
                        }
                        mRewardLabels[i].setText(desc);
                    } else {
                        mRewardLabels[i].setText("");
                    }
                }
                i++;
            }
        }

        String sender = mail.getMailSender();
        // Senders over 32 characters keep the first 31 plus "...", so a 40-character name shows as
        // 34 characters.
        if (sender.length() > 32) {
            sender = sender.substring(0, 31) + "...";
        }

        mSender.setText(sender);

        //////////大标题////////////////////
        int subjectLength = 15;
        // Subject limit is 15 characters, doubled to 30 when falling back to en_US or when the
        // locale is en_US or ms_MY. The stored text is tried as a resource key, and a non-empty
        // result replaces it with newlines turned into spaces; otherwise the raw text stays.
        String subject = (String) mail.getMailSubject().get(BigTwoGame.getLocale());
        if (subject == null) {
            subjectLength = subjectLength * 2;
            subject = (String) mail.getMailSubject().get("en_US");
            if (subject == null) {
                subject = "";
            } else {
                String subjectFromLocale = Resources.getString(subject);
                if (subjectFromLocale == null || "".equals(subjectFromLocale)) {
                } else {
                    subject = subjectFromLocale.replaceAll("\n", " ");
                }
            }

        } else {
            if (BigTwoGame.getLocale().equals("en_US") || BigTwoGame.getLocale().equals("ms_MY")) {
                subjectLength = subjectLength * 2;
            }
            String subjectFromLocale = Resources.getString(subject);
            if (subjectFromLocale == null || "".equals(subjectFromLocale)) {
            } else {
                subject = subjectFromLocale.replaceAll("\n", " ");
            }
        }
        // At or above the limit, the subject keeps limit-1 characters plus "...": limit 15 and a
        // 20-character subject gives 14 characters plus "...".
        if (subject.length() >= subjectLength) {
            subject = subject.substring(0, subjectLength - 1) + "...";
        }
        mSubject.setText(subject);

        // Same lookup as the subject, with a limit of 20 characters, or 40 in the fallback and
        // en_US/ms_MY cases. Here the limit is the wrap width, not a truncation.
        int messageLength = 20;
        String message = (String) mail.getMailMessage().get(BigTwoGame.getLocale());
        if (message == null) {
            messageLength = messageLength * 2;
            message = (String) mail.getMailMessage().get("en_US");
            if (message == null) {
                message = "";
            } else {

                String messageFromLocale = Resources.getString(message);
                if (messageFromLocale == null || "".equals(messageFromLocale)) {
                } else {
                    message = messageFromLocale.replaceAll("\n", " ");
                }
            }

        } else {
            if (BigTwoGame.getLocale().equals("en_US") || BigTwoGame.getLocale().equals("ms_MY")) {
                messageLength = messageLength * 2;
            }

            String messageFromLocale = Resources.getString(message);
            if (messageFromLocale == null || "".equals(messageFromLocale)) {
            } else {
                message = messageFromLocale.replaceAll("\n", " ");
            }
        }

        // Wrap every line at messageLength characters and pad to at least 8 lines
        List<String> lines = new ArrayList<>();
        // Newlines survive only when the raw text was kept, since resolved text had them replaced.
        // Each piece is cut into chunks of messageLength: with 20, a 45-character line gives 20,
        // 20 and 5, each ending in "\n". A line of exactly 20 gives one chunk, and an empty line
        // adds nothing, so blank lines vanish.
        String[] split = message.split("\n");
        for (String l : split) {
            String l1;
            String l2 = l;
            int length = l2.length();
            List<String> subLine = new ArrayList<>();
            while (length >= messageLength) {
                l1 = l2.substring(0, messageLength) + "\n";
                l2 = l2.substring(messageLength);
                length = l2.length();
                subLine.add(l1);
            }
            if (l2.length() > 0) {
                subLine.add(l2 + "\n");
            }
            lines.addAll(subLine);
        }
        while(lines.size() < 8){
            lines.add("\n");
        }
        message = "";
        for (String line : lines) {
            message += line;
        }
        // The final text is a blank first line, the padded lines, then "." on a line of its own.
        message = "\n" + message + ".";
        mMessage.setText(message);
        // Re-packs so the label takes the new text's size, then pins it to the bottom-left of its
        // container.
        mMessage.pack();
        mMessage.setPosition(0.0F, 0.0F);
    }

    /**
     * When animating, pending actions are cleared so a quick second call replaces the first; the
     * content changes after the fade-out ends and before the fade-in. A null mail while nothing is
     * stored is ignored in both modes.
     */
    public void setMail(Mail mail, boolean animate) {
        if (animate) {
            if (mail == null && mMail != null) {
                clearActions();
                addAction(
                        FunActions.sequence(
                                FunActions.fadeOut(0.2F),
                                new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        // clearContent also forgets mMail, so a later click
                                        // reports nothing.
                                        clearContent();
                                        return true;
                                    }
                                },
                                FunActions.fadeIn(0.2F)));
            } else if (mail != null) {
                clearActions();
                addAction(
                        FunActions.sequence(
                                FunActions.fadeOut(0.2F),
                                new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        // The mail is captured when the sequence is built, so a
                                        // mail passed to a later call cannot leak into this one.
                                        setContent(mail);
                                        return true;
                                    }
                                },
                                FunActions.fadeIn(0.2F)));
            }
        } else {
            if (mail == null && mMail != null) {
                clearContent();
            } else if (mail != null) {
                setContent(mail);
            }
        }
    }

}
