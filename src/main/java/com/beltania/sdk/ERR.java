/*
 * Holds the SDK's numeric error and status codes as int constants, which callers compare against a
 * returned status, as IGHelperActivity does for the promo and fault-report codes. Most values are
 * negative numbers in the -3001 to -3028 range. Several names share one value, so an == test
 * against any of those names matches all of them.
 */
package com.beltania.sdk;

/**
 * Only static final ints, so each value is inlined as a compile-time constant into the classes
 * that use it, and changing a number here needs those classes recompiled too.
 */
public class ERR {
    /**
     * Incompatible versions, deprecated versions, tokens are no longer valid on server, please delete all cache, re-login and try again 
     */
    public static final int ERR_INCOMPATIBLE_VERSION            =   -3025;
    /**
     * "あなたは関連の充てんを利用する資格にありません。"
     */
    public static final int ERR_GLOBE                           =   -30241;
    /**
     * "創造的なアルゴリズムが無効です。ゲームを閉じ、それを再度インストールし、もう一度お試しください。" 
     */
    public static final int ERR_AUTHOR                          =   -30241;

    /**
     * ERR_GLOBE, ERR_AUTHOR, ERR_GLOBE_IP, ERR_GAME and ERR_GAME_IP all have this same value, so a
     * switch over these codes can hold only one case label for all six.
     */
    public static final int ERR_AUTHOR_IP                       =   -30241;
    /**
     * "あなたの場所から利用できない充てんのサービスです。"
     */
    public static final int ERR_GLOBE_IP                        =   -30241;
    /**
     * "デバイスのフィンガープリントが無効です。ゲームを閉じ、それを再度インストールし、もう一度お試しください。
     */
    public static final int ERR_GAME                            =   -30241;

    public static final int ERR_GAME_IP                         =   -30241;
    /**
     * "ゲームIDがありません。ゲームを閉じ、それを再度インストールし、もう一度お試しください。
     */
    public static final int ERR_GAMEID_NULL                     =   -3001;
    /**
     *  "The Facebook App Id is missing.Please try again."
     */
    public static final int ERR_FB_APPID_NULL                   =   -3002;
    /**
     * ネットワーク状態が不安定です。@何かやり直して@もう一度お試しください
     */
    public static final int ERR_NO_INTERNET                     =   -3003;
    /**
     * サーバーに接続できません。@何かやり直して@もう一度お試しください
     */
    public static final int ERR_SERVER_CONNECTION               =   -3004;
    /**
     * 情報をデコードでできません。@何かやり直して@もう一度お試しください。
     */
    public static final int ERR_DECODING_RESPONSE               =   -3005;

    /**
     * "Finger print is invalid.Please close the game, re-install it, and try again.
     */
    public static final int ERR_UUID_NULL                       =   -3006;
    /**
     * "このデバイスの利用の有効期限が切れました。ゲームを閉じ、再起動して再度お試しください。
     */
    public static final int ERR_UUID_EXPIRED                    =   -3007;
    /**
     * ユーザーがキャンセルしました
     */
    public static final int ERR_USER_CANCEL                     =   -3008;
    /**
     * "ユーザーアカウントがありません。ログインしなおし、もう一度お試しください。"
     */
    public static final int ERR_USER_ACCOUNT_NA                 =   -3009;

    public static final int ERR_INPUT_NULL                      =   -3010;
    /**
     *
     *  "そのメールアドレス、ユーザー名はすでに使われています。別のものをお使いください。"
     *
     */
    public static final int ERR_ACCOUNT_CONFLICT                =   -3011;

    /**
     *
     * "そのメールアドレス/ユーザー名はすでに使われるか、使用不可能です。"
     *
     */
    public static final int ERR_ACCOUNT_CONFLICT_2              =   -3019;


    /**
     *
     * "取引が一意になるように取引IDを代える必要があります。"
     *
     */
    public static final int ERR_DUPLICATE_TXN_ID                =   -3014;

    /**
     * ERR_EMAIL_FORMAT and ERR_PASSWORD_FORMAT take -3012 and -3013; values are not in declaration
     * order (ERR_DUPLICATE_TXN_ID is -3014 and ERR_ACCOUNT_CONFLICT_2 is -3019), so find a code by
     * scanning all constants.
     */
    public static final int ERR_EMAIL_FORMAT                    =   -3012;


    public static final int ERR_PASSWORD_FORMAT                 =   -3013;

    /**
     * ERR_GOOGLE_WALLET and ERR_UNKNOWN both equal -3999, so a status of -3999 cannot tell the two
     * apart.
     */
    public static final int ERR_GOOGLE_WALLET                   =   -3999;

    public static final int ERR_UNKNOWN                         =   -3999;

    /**
     *
     * "購入アイテムが無効です..ゲームを閉じ、それをもう一度インストールし、もう一度お試しください。@@(Invalid Item Code)"
     *
     */
    public static final int ERR_INVALID_ITEMCODE                =   -3015;

    /**
     *
     * "取引のIDが無効です..ゲームを閉じ、それをもう一度インストールし、もう一度お試しください。"
     *
     */
    public static final int ERR_INVALID_TXN_ID                  =   -3016;

    /**
     *
     * "取引が無効です..ゲームを閉じ、それをもう一度インストールし、もう一度お試しください。"
     *
     */
    public static final int ERR_INVALID_PURCHASE                =   -3017;

    /**
     *
     * "前の取引はまだ処理中に閉じ、それを再度インストールし、もう一度お試しください。"
     *
     */
    public static final int ERR_PURCHASED_ITEM_NOT_CONSUMED    =   -3018;

    /**
     *
     * プラットフォームが無効です。不明な免許ください
     *
     */
    public static final int ERR_INVALID_PLATFORM                =   -3020;

    /**
     *
     * "メールやパスワードが無効か、リンクされていません..ゲームを閉じてそれをもう一度インストールしてください。"
     *
     */
    public static final int ERR_INVALID_EMAIL_OR_PASSWORD       =   -3021;

    public static final int ERR_SAVING_TRANSACTION_INFO_ERROR   =   -3022;

    /**
     *
     * "メールアドレス/ユーザー名はすでに使われます。別のものをお使いください。"
     *
     */
    public static final int ERR_ACCOUNT_ALREADY_EXISTS          =   -3023;
    /**
     *
     * "トップアップが無料ですが、定期的にトップアップするためにソーシャル接続の恩恵を得るにはGoogle Playアカウントでログインする必要があります"
     *
     */
    public static final int ERR_NO_PROMO_AVAILABLE              =   -3026;
    /**
     * "サーバーメンテナンス中です"
     */
    public static final int ERR_SERVER_MAINTAINENCE             =   -30245;

    /**
     * IGHelperActivity.onPaymentComplete checks for this status and shows a dialog that returns
     * the collected payment results once the user taps OK.
     */
    public static final int ERR_REPORT_FAULT_TOPUP_SUCCESS               =	-3027;
    /**
     * onPaymentComplete handles this the same way as -3027, only with a failure message in the
     * dialog.
     */
    public static final int ERR_REPORT_FAULT_TOPUP_FAILED             =	-3028;
}
