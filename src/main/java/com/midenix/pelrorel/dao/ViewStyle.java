package com.midenix.pelrorel.dao;

/**
 * 消息类型
 */
public interface ViewStyle {

    //********************************     dmx 消息类型  start      *************************************************************
    //普通文字消息(频率调用图片)
    String TEXT = "100";
    //TEXT加系统消息
    String TEXT_WITH_SYSTEM = "101";
    //普通icon gif消息(头像)
    String GIF = "201";
    //普通icon 图片类型(头像)
    String PIC = "200";
    //语音
    String AUDIO = "300";
    //小视频(kikApp使用fileid url format(imgId,audioid,videoid)给服务器,dmx使用(url,format(audioid)))
    String VIDEO = "400";

    //Q&A
    //学妹问题推荐消息(横划卡片)
    String QA = "500";
    //系统推荐信息数据初始化动画
    String QA_SYSTEM = "501";
    //Q&A 动画表情
    String MOJI = "502";
    //Q&A 自己输入问题(查表获取答案)
    String QA_WORD = "503";
    //Q&A 自己输入问题(送礼物 A)
    String QA_WORD_GIFT = "504";

    //系统消息
    //day 1 -30 分服务器提示消息(卡片)
    String SYSTEM = "600";
    //开场action 推荐给男神热门回复推荐消息
    String SYSTEM_ACTION = "601";
    //开场action 4 条 可点击消息
    String SYSTEM_CLICK = "602";

    //破冰消息
    //破冰消息
    String ICE_BREAK = "700";
    //破冰推荐消息(视频，send:适应素材)
    String ICE_BREAK_VIDEO = "701";
    //钱包
    String MONEY = "702";
    //Q&A问题(送招呼)
    String QA_QUESTION = "703";
    //推荐(送招呼视频)
    String RECOMMEND_VIDEO = "704";
    //恋爱任务 自拍(视频)
    String LOVER_VIDEO = "705";
    //恋爱任务 喜欢声音(语音)
    String LOVER_AUDIO = "706";
    //恋爱任务 喜欢照片（文字,图片,礼物提醒)
    String LOVER_IMAGE = "707";
    //告诉我，你喜欢什么样的男生（文字提示，卡片）
    String LOVER_HAHA = "708";
    //约会金标(卡片形式)
    String DATE_MSG_CARD = "709";
    //第二步提示约会金标（文字提示，破冰提示）
    String DATE_MSG_PROMPT = "710";
    //Q&A重复问题
    String QA_QUESTION_STR = "711";


    //礼物
    String GIFT = "900";
    //红包消息
    String HONG_BAO = "901";
    //互动—送动态数
    String DYNAMIC_ONE = "902";
    //已完成-有礼物
    String INTERVIEW_QA = "903";
    //互动-心愿礼物
    String WISH_GIFT_FEMALE = "904";
    //互动-打破尴尬
    String DYNAMIC_BREAK = "905";

    //无效消息,通知动态加载新消息
    String NONE = "";
    //礼物,view 显示怎么处理
    String GIFT_PHOTO = "";

    //解释-上传头像
    String EXPLAIN_UPLOAD_AVATAR = "906";
    //解释-关注
    String EXPLAIN_FOLLOW = "907";
    //解释-发表动态
    String EXPLAIN_DYNAMIC = "908";
    //解释-喜欢动态
    String EXPLAIN_LIKE_DYNAMIC = "909";
    //解释-喜欢报名
    String EXPLAIN_LIKE_DATE = "910";


    //大冒险
    String ADVENTURE_Q = "912";
    //爱我就要说 q
    String WORD_Q = "911";
    //爱我就要说 a
    String WORD_A = "913";



    /**
     * Dating card types 920 to 924 continue the 9xx block after 911 to 913. Codes are strings, so
     * a lookup must compare the text "920", not the number 920.
     */
    String DATING_GIRL_PUBLISH_DATING_CARD_1 = "920";

    String DATING_GIRL_PUBLISH_DATING_CARD_2= "921";

    String DATING_BOY_PPUBLISH_DATING_SHOW_CARD_1= "922";

    String DATING_BOY_PPUBLISH_DATING_SHOW_CARD_2= "923";

    /**
     * 924 is the highest code in this dmx block. 800 and 801 below form a separate group.
     */
    String DATING_GIRL_PBTIP= "924";

    //********************************     dmx 消息类型  end      *************************************************************


    //********************************     其他 消息类型   start    *************************************************************

    //视频插话
    String VIDEO_CALL = "801";

    //名片
    String BUSINESS_CARD = "800";


    //********************************     其他 消息类型  end     *************************************************************

}
