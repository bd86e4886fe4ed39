/*
 * Deletes the inbox rows that ContactsDao.query returns for the given time, plus every message of
 * each user those rows belong to. The work runs on a long-task pool thread, so the method returns
 * before anything is deleted.
 */
package com.midenix.pelrorel.util;

import com.flyup.common.utils.CollectionUtils;
import com.flyup.common.utils.ThreadManager;
import com.midenix.pelrorel.dao.ContactsDao;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.model.bean.MessageInboxBean;

import java.util.List;

public class ContactsUtils {

    /**
     * 根据时间删除与某人的聊天记录（同时删除收件箱）给定时间的聊天记录和聊天列表
     *
     * @param time 起始时间
     */
    public static void deleteByTime(final long time, final boolean update) {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {

                // The rows are read before the inbox delete so their user ids are still known for
                // the message deletes. An empty or missing result skips both deletes.
                List<MessageInboxBean> beans = ContactsDao.query(time);
                if (CollectionUtils.hasData(beans)) {
                    ContactsDao.deleteByTime(time, update);

                    for (MessageInboxBean bean : beans) {
                        MessageDao.deleteByUserId(bean.getUserId(), false);
                    }
                }
            }
        });
    }
}
