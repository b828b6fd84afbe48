/*
 * Describes one mail item carrying localized subject and message text plus a list of rewards,
 * identified by a string ID that alone decides equality and hashing. Two factories fill a mail
 * from maps and lists the caller supplies, and both use the system sender; only the inbox variant
 * ties the mail to a player. importOldReward turns a player's stored rewards into mails on that
 * player. It looks up built-in text tables by each reward's message key and reuses the reward ID
 * as the mail ID, so repeated runs skip rewards already converted.
 */
package fun.logic.game.bigtwo.logic.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fun.logic.common.data.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Mail extends Model {

    /**
     * Sender value both factories assign; importOldReward writes the same text as a literal
     * instead of using this constant.
     */
    public static final String SENDER_SYSTEM = "System";

    /**
     * Jackson serializes this under the name _id. It starts as a fresh random UUID string for each
     * instance, but importOldReward overwrites it with the reward ID, and equals and hashCode read
     * only this field.
     */
    @JsonProperty("_id")
    private String mailID = UUID.randomUUID().toString();

    /**
     * Stays null unless createInboxMail sets it; createSystemMail and importOldReward both leave
     * it null.
     */
    private String mailPlayerID = null;
    private String mailSender = null;

    /**
     * Maps a locale tag such as en_US to its text. The factories replace these default maps with
     * the caller's own, while importOldReward fills the defaults in place.
     */
    private Map<String, String> mailSubject = new HashMap<>();
    private Map<String, String> mailMessage = new HashMap<>();
    private List<Reward> mailRewards = new ArrayList<>();
    /**
     * Set when the object is constructed, so a mail made by any path here is dated at the moment
     * it was built.
     */
    private Date mailCreatedDate = new Date();

    public String getMailID() {
        return mailID;
    }

    /**
     * Private, so mails come only from the two factories or from importOldReward, which writes the
     * fields directly.
     */
    private Mail() {}

    public String getMailPlayerID() {
        return mailPlayerID;
    }

    public String getMailSender() {
        return mailSender;
    }

    public Map<String, String> getMailSubject() {
        return mailSubject;
    }

    public Map<String, String> getMailMessage() {
        return mailMessage;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this mail; importOldReward
     * relies on that to attach its reward.
     */
    public List<Reward> getMailRewards() {
        return mailRewards;
    }

    public Date getMailCreatedDate() {
        return mailCreatedDate;
    }

    /**
     * Stores the given maps and list themselves, not copies, so later edits by the caller show up
     * in the mail. The ID and created date come from the field initializers.
     */
    public static Mail createInboxMail(@NotNull Map<String, String> mailSubject, @NotNull Map<String, String> mailMessage, @NotNull List<Reward> mailRewards, @NotNull String mailPlayerID) {
        Mail mail = new Mail();

        mail.mailSender = SENDER_SYSTEM;
        mail.mailSubject = mailSubject;
        mail.mailMessage = mailMessage;
        mail.mailRewards = mailRewards;
        mail.mailPlayerID = mailPlayerID;

        return mail;
    }

    /**
     * Same as createInboxMail but without a player ID, so mailPlayerID remains null.
     */
    public static Mail createSystemMail(@NotNull Map<String, String> mailSubject, @NotNull Map<String, String> mailMessage, @NotNull List<Reward> mailRewards) {
        Mail mail = new Mail();

        mail.mailSender = SENDER_SYSTEM;
        mail.mailSubject = mailSubject;
        mail.mailMessage = mailMessage;
        mail.mailRewards = mailRewards;

        return mail;
    }

    @Override
    public boolean equals(Object obj) {
        // Two mails with the same ID are equal even when their subject, message or rewards differ.
        // Since imported mails take their reward's ID, a mail built from a reward equals any other
        // mail holding that ID.
        return obj != null && obj instanceof Mail && mailID.equals(((Mail) obj).getMailID());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both read only mailID.
        return mailID.hashCode();
    }

    // Wraps each legacy reward that has no mail yet into a system mail, keyed by the reward ID
    public static Player importOldReward(Player player){
        // Message body per key for each locale. The tables prefixed with m (men_US, mms_MY,
        // mzh_CN, mzh_TW) hold the subject line for the same keys. All eight tables carry the same
        // fifteen keys, and they are rebuilt on every call.
        Map<String, String> en_US = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_KOB2_CHART_1","Congratulation! You ranked 1st in King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_2","Congratulation! You ranked 2nd in King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_3","Congratulation! You ranked 3rd in King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_4","Congratulation! You ranked top 30 in King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_x","Congratulation! You are the best match winner in King of Big2 Championship");
            put("REWARDS_MESSAGE_DAILY_CHART_1","Congratulation! You ranked 1st in Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_2","Congratulation! You ranked 2nd in Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_3","Congratulation! You ranked 3rd in Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_4","Congratulation! You were top 30 in Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1","Congratulation! You ranked 1st in Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2","Congratulation! You ranked 2nd in Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3","Congratulation! You ranked 3rd in Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4","Congratulation! You were top 30 in Weekly Chips Ranking");
            put("REWARDS_MESSAGE_DOUBLE_GEMS", "Congratulation! You get extra gem for your first topup");
            put("REWARDS_MESSAGE_ENERGTY_CAP", "Congratulation! You get extra energy capacity");
        }};
        Map<String, String> ms_MY = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","Tahniah! Anda dapat nama pertama dalam carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_2","Tahniah! Anda dapat nama kedua dalam carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_3","Tahniah! Anda dapat nama ketiga dalam carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_4","Tahniah! Anda berada dalam top 30 carta Harian");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1", "Tahniah! Anda dapat nama pertama dalam carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2", "Tahniah! Anda dapat nama kedua dalam carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3", "Tahniah! Anda dapat nama ketiga dalam carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4", "Tahniah! Anda berada dalam top 30 carta Mingguan");
            put("REWARDS_MESSAGE_DOUBLE_GEMS", "Tahniah! Anda dapat tambahan permata untuk topup pertama");
            put("REWARDS_MESSAGE_ENERGTY_CAP", "Tahniah! Anda dapat kapasiti tanaga tambahan");
            put("REWARDS_MESSAGE_KOB2_CHART_1","Tahniah! Anda dapat nama pertama dalam pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_2","Tahniah! Anda dapat nama kedua dalam pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_3","Tahniah! Anda dapat nama ketiga dalam pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_4","Tahniah! Anda berada dalam top 30 dalam pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_x","Tahniah! Anda adalah pemenang best match dalam pertandingan King of Big2");
        }};
        Map<String, String> zh_CN = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","恭喜您！您在每日获胜卡数排名获得第一名");
            put("REWARDS_MESSAGE_DAILY_CHART_2","恭喜您！您在每日获胜卡数排名获得第二名");
            put("REWARDS_MESSAGE_DAILY_CHART_3","恭喜您！您在每日获胜卡数排名获得第三名");
            put("REWARDS_MESSAGE_DAILY_CHART_4","恭喜您！您在每日获胜卡数排名获得前30名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1", "恭喜您！您在每周筹码霸主获得第一名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2", "恭喜您！您在每周筹码霸主获得第二名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3", "恭喜您！您在每周筹码霸主获得第三名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4", "恭喜您！您在每周筹码霸主获得前30名");
            put("REWARDS_MESSAGE_DOUBLE_GEMS","恭喜您！首充获得双倍的钻石");
            put("REWARDS_MESSAGE_ENERGTY_CAP","恭喜您！您获得永久性增加能源值");
            put("REWARDS_MESSAGE_KOB2_CHART_1","恭喜您！您在大地霸主获得第一名");
            put("REWARDS_MESSAGE_KOB2_CHART_2","恭喜您！您在大地霸主获得第二名");
            put("REWARDS_MESSAGE_KOB2_CHART_3","恭喜您！您在大地霸主获得第三名");
            put("REWARDS_MESSAGE_KOB2_CHART_4","恭喜您！您在大地霸主获得前30名");
            put("REWARDS_MESSAGE_KOB2_CHART_x","恭喜您！您在大地霸主获得特别奖");
        }};
        Map<String, String> zh_TW = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","恭喜您！您在每日獲勝卡數排名獲得第一名");
            put("REWARDS_MESSAGE_DAILY_CHART_2","恭喜您！您在每日獲勝卡數排名獲得第二名");
            put("REWARDS_MESSAGE_DAILY_CHART_3","恭喜您！您在每日獲勝卡數排名獲得第三名");
            put("REWARDS_MESSAGE_DAILY_CHART_4","恭喜您！您在每日獲勝卡數排名獲得前30名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1", "恭喜您！您在每週籌碼霸主獲得第一名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2", "恭喜您！您在每週籌碼霸主獲得第二名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3", "恭喜您！您在每週籌碼霸主獲得第三名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4", "恭喜您！您在每週籌碼霸主獲得前30名");
            put("REWARDS_MESSAGE_ENERGTY_CAP","恭喜您！您獲得永久性增加能源值");
            put("REWARDS_MESSAGE_DOUBLE_GEMS","恭喜您！首充獲得雙倍的鑽石");
            put("REWARDS_MESSAGE_KOB2_CHART_1","恭喜您！您在大地霸主獲得第一名");
            put("REWARDS_MESSAGE_KOB2_CHART_2","恭喜您！您在大地霸主獲得第二名");
            put("REWARDS_MESSAGE_KOB2_CHART_3","恭喜您！您在大地霸主獲得第三名");
            put("REWARDS_MESSAGE_KOB2_CHART_4","恭喜您！您在大地霸主獲得前30名");
            put("REWARDS_MESSAGE_KOB2_CHART_x","恭喜您！您在大地霸主獲得特別獎");
        }};
        Map<String, String> men_US = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_KOB2_CHART_1","King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_2","King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_3","King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_4","King of Big2 Championship");
            put("REWARDS_MESSAGE_KOB2_CHART_x","King of Big2 Championship");
            put("REWARDS_MESSAGE_DAILY_CHART_1","Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_2","Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_3","Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_DAILY_CHART_4","Daily Cards Won Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1", "Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2", "Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3", "Weekly Chips Ranking");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4", "Weekly Chips Ranking");
            put("REWARDS_MESSAGE_DOUBLE_GEMS", "First Topup");
            put("REWARDS_MESSAGE_ENERGTY_CAP", "Extra Energy");
        }};
        Map<String, String> mms_MY = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","Carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_2","Carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_3","Carta Harian");
            put("REWARDS_MESSAGE_DAILY_CHART_4","Carta Harian");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1","Carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2","Carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3","Carta Mingguan");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4","Carta Mingguan");
            put("REWARDS_MESSAGE_DOUBLE_GEMS","Topup Pertama");
            put("REWARDS_MESSAGE_ENERGTY_CAP","Kapasiti Tenaga Tambahan");
            put("REWARDS_MESSAGE_KOB2_CHART_1","Pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_2","Pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_3","Pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_4","Pertandingan King of Big2");
            put("REWARDS_MESSAGE_KOB2_CHART_x","Pertandingan King of Big2");
        }};
        Map<String, String> mzh_CN = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","每日获胜卡数排名");
            put("REWARDS_MESSAGE_DAILY_CHART_2","每日获胜卡数排名");
            put("REWARDS_MESSAGE_DAILY_CHART_3","每日获胜卡数排名");
            put("REWARDS_MESSAGE_DAILY_CHART_4","每日获胜卡数排名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1","每周筹码霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2","每周筹码霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3","每周筹码霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4","每周筹码霸主");
            put("REWARDS_MESSAGE_DOUBLE_GEMS","首充双倍钻石");
            put("REWARDS_MESSAGE_ENERGTY_CAP","永久性增加能源值");
            put("REWARDS_MESSAGE_KOB2_CHART_1","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_2","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_3","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_4","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_x","锄大地霸主");
        }};
        Map<String, String> mzh_TW = new HashMap<String, String>(){{
            put("REWARDS_MESSAGE_DAILY_CHART_1","每日獲勝卡數排名");
            put("REWARDS_MESSAGE_DAILY_CHART_2","每日獲勝卡數排名");
            put("REWARDS_MESSAGE_DAILY_CHART_3","每日獲勝卡數排名");
            put("REWARDS_MESSAGE_DAILY_CHART_4","每日獲勝卡數排名");
            put("REWARDS_MESSAGE_WEEKLY_CHART_1","每週籌碼霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_2","每週籌碼霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_3","每週籌碼霸主");
            put("REWARDS_MESSAGE_WEEKLY_CHART_4","每週籌碼霸主");
            put("REWARDS_MESSAGE_ENERGTY_CAP","永久性增加能源值");
            put("REWARDS_MESSAGE_DOUBLE_GEMS","首充雙倍鑽石");
            put("REWARDS_MESSAGE_KOB2_CHART_1","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_2","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_3","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_4","锄大地霸主");
            put("REWARDS_MESSAGE_KOB2_CHART_x","锄大地霸主");
        }};

        // Collects the IDs of the player's current mails. Because imported mails reuse the reward
        // ID, a reward converted on an earlier call is found here and skipped, so calling twice
        // adds no duplicates.
        List<String> existingMailID = new ArrayList<>();
        for(Mail mail : player.getPlayerMails()){
            existingMailID.add(mail.getMailID());
        }
        for(Reward reward : player.getPlayerRewards()){
            if(existingMailID.contains(reward.getRewardID())){
                continue;
            }
            // A reward already linked to a mail is skipped as well. This method never sets that
            // link itself, so only the ID match above keeps it from re-importing its own output.
            if(null != reward.getRewardMailID()){
                continue;
            }
            // Fills a missing key on the stored reward object itself, not on a copy. The default
            // is not one of the table keys, so the lookup below misses and the mail keeps empty
            // subject and message maps. For example, a reward with a null key ends up with key
            // congratulations and a mail that carries only the reward.
            if(null == reward.getRewardMessageKey()){
                reward.setRewardMessageKey("congratulations");
            }

            // Built directly rather than through a factory, so the default empty maps can be
            // filled in place and the ID replaced afterwards.
            Mail mail = new Mail();
            mail.mailSender = "System";
            // Only the en_US body table is checked. Since every table shares its keys, a hit there
            // means every lookup below returns text rather than null.
            boolean isNotExistedMessageInBackendLang = !en_US.containsKey(reward.getRewardMessageKey());
            if(!isNotExistedMessageInBackendLang){
                mail.mailMessage.put("en_US", en_US.get(reward.getRewardMessageKey()));
                mail.mailSubject.put("en_US", men_US.get(reward.getRewardMessageKey()));
                mail.mailMessage.put("ms_MY", ms_MY.get(reward.getRewardMessageKey()));
                mail.mailSubject.put("ms_MY", mms_MY.get(reward.getRewardMessageKey()));
                mail.mailMessage.put("zh_CN", zh_CN.get(reward.getRewardMessageKey()));
                mail.mailSubject.put("zh_CN", mzh_CN.get(reward.getRewardMessageKey()));
                // zh_HK reuses the zh_TW body and subject tables, so five locales are written from
                // four language tables.
                mail.mailMessage.put("zh_HK", zh_TW.get(reward.getRewardMessageKey()));
                mail.mailSubject.put("zh_HK", mzh_TW.get(reward.getRewardMessageKey()));
                mail.mailMessage.put("zh_TW", zh_TW.get(reward.getRewardMessageKey()));
                mail.mailSubject.put("zh_TW", mzh_TW.get(reward.getRewardMessageKey()));
            }
            // Giving the mail the reward's ID is what lets the check against existing mail IDs
            // recognise it on the next call. It replaces the random UUID set by the field
            // initializer.
            mail.mailID = reward.getRewardID() ;
            // Adds through the getter, which returns the live list, so the same reward object sits
            // in both the player's rewards and the mail.
            mail.getMailRewards().add(reward);
            player.getPlayerMails().add(mail);
        }
        // Returns the same player object that was passed in, not a copy; its rewards may already
        // have had their message key changed above.
        return player;
    }
}
