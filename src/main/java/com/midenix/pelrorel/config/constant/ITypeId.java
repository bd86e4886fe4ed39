/*
 * Declares the string codes that tag message types; as interface fields they are implicitly
 * public, static and final, so implementing classes can use them unqualified. Codes run from four
 * to six characters and a few are negative, so only an exact String.equals match tells types
 * apart, while prefix or numeric range checks would mix unrelated types. A few names share one
 * value, and those pairs cannot be told apart by value at all.
 */
package com.midenix.pelrorel.config.constant;

public interface ITypeId {

    //文字 语音 图片 视频 问答

    String MSG_TEXT = "10001";
    String MSG_PIC = "10002";
    String MSG_AUDIO = "10003";
    String MSG_VIDEO = "10004";
    String MSG_QA = "10005";
    String MSG_SYSTEM = "10006";
    String MSG_PHONE = "10007";
    String MSG_IMAGE_WITHDRAW_LETTER = "10008";
    /**
     * Has the same value as MSG_PHONE, so equals cannot tell the two apart, and they cannot both
     * be case labels in one switch.
     */
    String MSG_TEXT_WITHDRAW_LETTER = "10007";
    String AT_PUBLIC_QA_REPLY_MSG = "10306";




    /**
     * The codes from here down to MSG_AUTO_ZXH_MB count down from 10081 to 10074, skipping 10075.
     */
    String MSG_AUTO_SUPPLY_ZXH_TEXT = "10081";
    String MSG_AUTO_SUPPLY_ZXH_AUDIO = "10080";
    String MSG_AUTO_ASSESS_ZXH_TEXT = "10079";
    String MSG_AUTO_ASSESS_ZXH_AUDIO = "10078";
    String MSG_AUTO_REPLY_ZXH_GIRL = "10077";
    String MSG_AUTO_REPLY_ZXH_BOY = "10076";
    String MSG_AUTO_ZXH_MB = "10074";
    /**
     * The drop and no-answer codes below extend this value with a trailing 1 or 2, so
     * startsWith("30312") matches all three while equals keeps them apart.
     */
    String MSG_VIDEO_CALL = "30312";
    String MSG_CARD_MSG = "30206";
    //掉线
    String MSG_VIDEO_DROP = "303121";
    //无人接听
    String MSG_VIDEO_NO_RECIEVE = "303122";

    String MSG_SYSTEM1 = "10213";
    /**
     * Negative codes such as this one fall outside any positive numeric range, so a parsed-value
     * check for codes above zero would skip them.
     */
    String MSG_READ_BACK = "-1212";
    String MSG_NATURE_Girl_GET_YINYUE = "-1213";
    /**
     * Six-digit codes overlap five-digit ones by prefix: "100057".startsWith(MSG_QA) is true
     * because MSG_QA is "10005", so only equals keeps them apart.
     */
    String MSG_DMX_TEXT = "100057";
    String MSG_SUPPLY_DMX_TEXT = "100071";
    String MSG_REPLY_DMX_SUCC = "100072";
    String MSG_EXTRA_DMX_SUCC = "100073";
    String MSG_ASSESS_TRUTH_AUDIO = "100065";//真心话评价
    String MSG_ASSESS_TRUTH_TEXT = "100066";//真心话评价
    String MSG_COMMENT_TRUTH_SUCC = "100061";
    String MSG_EXTRA_TRUTH_GIRL = "100062";
    String MSG_SUPPLY_TRUHT_TEXT = "100064";//补充真心话文字
    String MSG_SUPPLY_TRUTH_AUDIO = "100063";//补充真心话语音
    String MSG_START_TRUTH = "100056";
    String MSG_SET_INTEREST_REPLY = "100122";
    String MSG_INTEREST_SAYHI = "100121";
    String MSG_PAIR_GAME_BIG = "100112";
    String MSG_SUPPLY_DMX_AUDIO = "100070";

    String MSG_MALE_FOLLOW = "100013";
    /**
     * Only four digits, so it differs from MSG_IMAGE_WITHDRAW_LETTER ("10008") and must be matched
     * exactly.
     */
    String MSG_GIRL_RED_PACKET = "1008";
    String MSG_PAIR_GAME_CHAT = "100111";
    String MSG_FORBIDDEN = "90704";
    String MSG_LIKE_DATE = "100052";
    String MSG_MALE_QA_ANS = "10507";

    String MSG_APPLY_END = "-2301";
    String MSG_AUDIO_STRATEGY = "10211";
    String MSG_GIF = "10115";
    String MSG_ASWER_DMX_PIC = "100067";//回答图片大冒险
    String MSG_ASWER_DMX_AUDIO = "100068";//回答语音大冒险
    String MSG_ASWER_DMX_VIDEO = "100069";//回答视频大冒险
    String MSG_EMOJI = "10114";
    String MSG_AUDIO_FANS = "90012";
    String MSG_LOVERLETTER_ANS = "10406";//情书回复
    String MSG_MALE_EDITOR = "90101";
    String MSG_FEMALE_DATE = "90103";
    String MSG_VIDEO_STRATEGY = "10212";

    String MSG_FEMALE_EDITOR = "90102";
    String MSG_FEMALE_GET_GIFT = "60406";
    String MSG_LOVERLETTER_VIDEO = "10401";//情书视频
    String MSG_VIDEO_STRATEGY_THIRD = "10204";
    String MSG_LOVERLETTER_QA_ANS = "10410";//情书Q&A
    String MSG_LOVERLETTER_VOICE = "10404";//情书语音信
    String MSG_PIC_STRATEGY = "10210";
    String MSG_TEXT_STRATEGY = "10209";
    String MSG_TEXT_FANS = "90014";
    String MSG_VIDEO_FANS = "90011";

    /**
     * The only constant here without the MSG_ prefix.
     */
    String LIGHT_AUTO_CL_PLUS = "-700";
    String MSG_GIFT_CLICK = "90204";//礼物点击
    String MSG_SYSYTEM_GIFT = "90105";
    String MSG_SHOW_SEND_GIFT = "100054";
    String MSG_BOY_ANSWER_DATING_EXCHANGE = "100401";
    String MSG_BOY_CHOOSEHER_DATING_EXCHANGE = "100601";
    String MSG_BOY_ANTHPRITY_TEXT = "17002";
    String MSG_LIKE_DYNAMIC = "100053";
    String MSG_REPLY_TRUTH_BOY = "100058";

    String MSG_REPLY_TRUTH_GIRL = "100059";
    String MSG_PIC_FANS = "90013";
    String MSG_SYSTEM_CLICK = "15002";
    String MSG_ZHAOHU_REPLY1 = "60001";
    String MSG_ZHAOHU_REPLY2 = "60101";
    String MSG_DATING_ANSWER = "100702";//约会回答
    String MSG_GIFT_RECEIVE1_GARY = "60605";
    String MSG_BOY_ANTHPRITY_AUDIO = "17011";
    String MSG_AUTO_MS_ZXH = "10087";
    String MSG_REPLY_TRUTH_SUCC = "100060";
    String MSG_GIFT_SINGED1 = "60407";
    String MSG_AUTO_MS_DMX = "10089";
    String MSG_GIFT_SINGED2 = "60507";
    /**
     * Has the same value as MSG_GIFT_RECEIVE1_GARY, so a match on one is always a match on the
     * other.
     */
    String MSG_GIFT_SINGED3 = "60605";
    String MSG_DYNAMIC_BREAK = "80002";
    /**
     * Has the same value as MSG_GIFT_RECEIVE2_GARY, so equals cannot separate them.
     */
    String MSG_GIFT_SINGED4 = "60705";
    String MSG_DATING_YAOYUE_TA_GET_MONEY = "100604";
    String MSG_DATING_YINYUE_TA_GET_MONEY = "100705";
    String MSG_AUTO_GET_MONEY_A_DMX = "10090";
    String MSG_AUTO_GET_MONEY_A_ZXH = "10088";
    String MSG_AUTO_DMX_A_VIDEO = "10084";
    String MSG_AUTO_DMX_A_AUDIO = "10083";
    String MSG_AUTO_DMX_A_PIC = "10082";
    String MSG_AUTO_SUPPLY_AUDIO = "10085";
    String MSG_AUTO_SUPPLY_TEXT = "10086";
    String MSG_GIFT_RECEIVE2_GARY = "60705";
    String MSG_HONGBAO_PASS1 = "60803";
    String MSG_HONGBAO_PASS2 = "60903";
    String MSG_HONGBAO_SEND1 = "60805";
    String MSG_HONGBAO_SEND2 = "60906";
    String MSG_RECOMMEND_VIDEO = "16005";
    String MSG_VIBRATE = "18010";//震动
    String MSG_HONGBAO_SUCEESS1 = "60804";
    String MSG_HONGBAO_SUCEESS2 = "60904";
    String MSG_FROM_SELF = "99999";//给自己发送的消息
    String MSG_CONTENT_REPORT = "90401";
    String MSG_ANSWER_BOY_DATING = "-800";
    String MSG_HONGBAO_LOSE = "60905";
}
