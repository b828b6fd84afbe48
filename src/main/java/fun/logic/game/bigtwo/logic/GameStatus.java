/*
 * Defines the integer status codes the server sends back. Outcomes that are not errors get small
 * positive values; errors get negative codes grouped by block: -10000 system, -20000 to -22003
 * data, achievements, redemption and referral, -30000 match, -40000 player and account, -50000
 * played hand, -60000 login and connection, -70000 payment, -80000 event, and -90000 unknown. The
 * class only holds constants.
 */
package fun.logic.game.bigtwo.logic;

/**
 * 伺服器回傳給前端的狀態錯誤 Code
 */
public class GameStatus {
    /**
     * Non-error outcomes are the positive codes 1 to 4 and every error below is negative, so the
     * sign alone separates success from failure.
     */
    public static final int SUCCESS = 1;
    public static final int CANCELED = 2;
    public static final int MAINTENANCE = 3;
    public static final int BUSY = 4;

    /**
     * System failures take -10000 to -10004; the upload and JSON-decoding codes continue the same
     * block.
     */
    public static final int ERR_LOCK_UNABLE_TO_LOCK = -10000;// 系統錯誤，無法取得 Lock
    public static final int ERR_UPDATE_FAILED = -10001;// 系統錯誤，無法更新玩家資料
    public static final int ERR_GAME_LOGIC_FLOW_INCOMPLETE = -10002;// 系統錯誤，遊戲邏輯流程未到達某處
    public static final int ERR_UPLOAD_FAILED = -10003;
    public static final int ERR_UNABLE_TO_DECODE_JSON = -10004;

    public static final int ERR_PLAYER_NOT_FOUND = -40000;// 找不到該玩家資料
    public static final int ERR_UNAUTHORIZED_REQUEST = -40001;// Request 不合法
    public static final int ERR_UNAUTHORIZED_TOKEN = -40002;// 非法 Token
    public static final int ERR_FACEBOOK_ACCOUNT_EXISTS = -40003;// Facebook 帳號已存在
    public static final int ERR_NOT_GUEST_ACCOUNT = -40004;// 非訪客帳號不得執行此動作
    public static final int ERR_ALREADY_LINKED = -40005;// 已綁定帳號，不得重複執行

    public static final int ERR_TABLE_NOT_FOUND = -20000;// 找不到該排桌紀錄
    public static final int ERR_DATA_NOT_FOUND = -20001;// 找不到該筆資料
    public static final int ERR_ACHIEVEMENT_NOT_FOUND = -20002;// 找不到該筆紀錄
    public static final int ERR_ACHIEVEMENT_UNCLAIMABLE = -20003;// 成就尚無法領取獎勵
    public static final int ERR_ACHIEVEMENT_NA = -20004;// 成就無相對應的分桌

    public static final int ERR_REDEMPTION_CODE_DEPLETED = -21001;// 序號已被領取完
    public static final int ERR_REDEMPTION_CODE_EXPIRED = -21002;// 序號已過期
    public static final int ERR_REDEMPTION_CODE_NOT_FOUND = -21003;// 序號無效
    public static final int ERR_REDEMPTION_CODE_CLAIMED = -21004;// 序號已被領取過

    /**
     * Referral errors have their own -22000 block next to the redemption codes.
     */
    public static final int ERR_REFERRAL_EXISTS = -22001;
    public static final int ERR_REFERRAL_CANNOT_CLAIM_OWN_CODE = -22002;
    public static final int ERR_REFERRAL_REFERRED = -22003;

    public static final int ERR_MATCH_NOT_FOUND = -30000;// 找不到該場遊戲紀錄
    public static final int ERR_WRONG_MATCH_ID = -30001;// 此遊戲格式與目前所在的遊戲不符合
    public static final int ERR_WRONG_GAME_PROGRESS_SEQUENCE = -30002;// 此 Request 與目前的遊戲進程不符合
    public static final int ERR_MATCH_IN_PROGRESS = -30003;// 目前已有遊戲在進行中
    public static final int ERR_READY_TIMEOUT = -30004;// 無法於時限內準備遊戲
    public static final int ERR_GAME_PROGRESS_NOT_FOUND = -30005;// 遊戲進行中，但找不到遊戲進程
    public static final int ERR_INVALID_GAME_PROGRESS = -30006;// 遊戲進程不合法
    public static final int ERR_UNFINISHED_MATCH = -30007;// 有結算中的遊戲
    public static final int ERR_NOT_ENOUGH_CHIP = -30008;// 籌碼不足
    public static final int ERR_IN_TABLE = -30009;// 已於遊戲中的桌子
    public static final int ERR_NOT_ENOUGH_GEMS = -30010;
    public static final int ERR_CANNOT_CHANGE_CARD_SEQUENCE = -30011;// 於天花排名賽中，無法更改出牌順序
    public static final int ERR_NO_DIAMOND_THREE = -30012;//  應持有方塊　3 者無法準備
    public static final int ERR_CANNOT_SKIP_LOBBY = -30013;// 無法略過一般賽事

    public static final int ERR_WRONG_HAND_TYPE = -50000;// 出牌牌型錯誤
    public static final int ERR_WRONG_HAND_WEIGHT = -50001;// 出牌重量錯誤
    public static final int ERR_HAND_CARD_NOT_IN_DECK = -50002;// 出牌不在原始手牌裡

    public static final int ERR_INVALID_USERNAME_OR_PASSWORD = -60000;
    public static final int ERR_CONNECTION_FAILED = -60001;

    /**
     * In the payment block, -70001 is declared before -70000; declaration order has no effect on
     * the values.
     */
    public static final int ERR_PAYMENT_CHANNEL_NOT_READY = -70001;
    public static final int ERR_TRANSACTION_NOT_FOUND = -70000;

    public static final int ERR_EVENT_NOT_ACTIVE = -80000;
    public static final int ERR_EVENT_ID_NOT_MATCH_WITH_PREFERENCE = -80001;

    public static final int ERR_UNKNOWN = -90000;// 系統不明錯誤

}
