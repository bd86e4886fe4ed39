package com.midenix.pelrorel.dao;

import com.midenix.pelrorel.model.bean.MessageInboxBean;

import java.util.List;

/**
 * Reads for screens outside the inbox.
 */
public class DataAccess {

    /** Every shown conversation of the signed-in user, newest first. */
    public static List<MessageInboxBean> queryAllMsgInbox() {
        return ContactsDao.queryAll();
    }
}
