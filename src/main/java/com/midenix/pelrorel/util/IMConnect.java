/*
 * Starts and stops one push connection per signed-in user and stores what arrives.
 * connectSocketServer builds a Connection from the stored user id and token, keeps it in the
 * static current and runs it on its own thread. The Connection loop connects, writes the hello
 * line, then parses each non-blank line into a Chat for handleMsg. handleMsg sends it to the call
 * screen, NotifyContract or MessageDao. Both static entry points are synchronized on the class, so
 * the old connection is closed before a new one is stored.
 */
package com.midenix.pelrorel.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.flyup.ui.ModelApplication;
import com.flyup.utils.UserPreference;
import com.midenix.pelrorel.BuildConfig;
import com.midenix.pelrorel.config.data.SettingManager;
import com.midenix.pelrorel.config.model.ConfigMessage_MessageType;
import com.midenix.pelrorel.dao.MessageDao;
import com.midenix.pelrorel.dao.NotifyContract;
import com.midenix.pelrorel.model.bean.Chat;
import com.midenix.pelrorel.model.bean.MessageBean;
import com.midenix.pelrorel.model.bean.NotifyCommonObj;
import com.midenix.pelrorel.one.chat.OnePhoneStrategyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;

/**
 * The IM push connection: a plain socket to the push host (the setting "pelrorel.im.host", else
 * BuildConfig.URL_IM_HOST) for the signed-in user. The first line sent is {"userId":..,"token":..};
 * then the server sends one JSON line per message, each handed to handleMsg on the socket's thread.
 * A dropped connection is opened again after a pause until disconnect() or a change of user.
 */
public class IMConnect {
    private static final String TAG = "IMConnect";
    /**
     * Type id of an incoming call; handleMsg opens the call screen for it instead of storing
     * anything.
     */
    private static final String MSG_PHONE = "10007";
    /**
     * Pause between a dropped connection and the next attempt; it is skipped once closed is set.
     */
    private static final long RETRY_MS = 3000;

    /**
     * The running connection, or null; it is read and replaced only inside the synchronized static
     * methods.
     */
    private static Connection current;

    /** Opens the push connection of the signed-in user, closing any earlier one. */
    public static synchronized void connectSocketServer() {
        // Closing first keeps two connections from running at once after a change of user.
        disconnect();
        String userId = UserPreference.getUserId();
        // Without a signed-in user nothing is opened, and current stays null after the disconnect
        // above.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Only the host and port of the URI are used; the scheme and path are ignored.
        URI uri = URI.create(System.getProperty("pelrorel.im.host", BuildConfig.URL_IM_HOST));
        current = new Connection(uri.getHost(), uri.getPort(), userId, UserPreference.getToken());
        Thread thread = new Thread(current, "im-connect");
        // A daemon thread, so the blocking read does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void disconnect() {
        if (current != null) {
            current.close();
            current = null;
        }
    }

    /**
     * Handles one message: a call (MSG_PHONE) opens the incoming-call screen, a notice type is
     * stored in the notify table, any other message in message_new with its conversation.
     */
    public static void handleMsg(final Chat chat, StatisticsUtil.PushSource source) {
        if (chat == null) {
            return;
        }
        LogUtil.i(TAG, "handleMsg " + source + " type " + chat.getTypeId() + " from " + chat.getFrom());
        Context context = ModelApplication.getApplication();
        String me = UserPreference.getUserId();
        // A call is not stored here; the Chat itself goes to OnePhoneStrategyActivity as the
        // "chat" extra.
        if (MSG_PHONE.equals(chat.getTypeId())) {
            final Intent intent = new Intent(context, OnePhoneStrategyActivity.class);
            intent.putExtra("chat", chat);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Posted to the main thread because handleMsg runs on the socket thread.
            ModelApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ModelApplication.getApplication().startActivity(intent);
                }
            });
            return;
        }
        // A missing or zero send time becomes the time of receipt, and it also builds the id of a
        // notice that has none.
        long sendTime = chat.getSendTime() > 0 ? chat.getSendTime() : System.currentTimeMillis();
        ConfigMessage_MessageType type = SettingManager.getInstance().getMessageType(chat.getTypeId());
        // The configured type decides the route: a type with a notify type becomes a notice, any
        // other becomes a chat message.
        if (!TextUtils.isEmpty(type.getNotifyType())) {
            NotifyCommonObj notify = new NotifyCommonObj();
            // For example, a chat of type "5" sent at 1000 with no msgId is stored as "5_1000".
            notify.setMsgId(TextUtils.isEmpty(chat.getMsgId()) ? chat.getTypeId() + "_" + sendTime : chat.getMsgId());
            notify.setIdtype(type.getNotifyType());
            notify.setTitle(TextUtils.isEmpty(chat.getTitle()) ? type.getName() : chat.getTitle());
            notify.setContent(chat.getContent());
            notify.setSendId(chat.getFrom());
            notify.setSendUserIcon(chat.getIcon());
            notify.setSendUserNickName(chat.getNickname());
            notify.setToUserId(me);
            notify.setIsRead(0);
            notify.setSendTime(sendTime);
            notify.setLifeTime(TextUtils.isEmpty(chat.getLifeTime()) ? "0" : chat.getLifeTime());
            notify.setExt(chat.getExt());
            NotifyContract.insert(context, notify);
            return;
        }
        MessageBean msg = new MessageBean();
        msg.setMsgId(chat.getMsgId());
        msg.setTypeId(chat.getTypeId());
        msg.setSendId(chat.getFrom());
        // A message with no recipient is taken as sent to the signed-in user.
        msg.setReceiveId(TextUtils.isEmpty(chat.getTo()) ? me : chat.getTo());
        msg.setContent(chat.getContent());
        msg.setSendTime(sendTime);
        msg.setNickName(chat.getNickname());
        msg.setAvatar(chat.getIcon());
        msg.setExt(chat.getExt());
        msg.setMsgStatus(0);
        // True only when a user is signed in and that user is the sender.
        msg.setIsCreateByMyself(!TextUtils.isEmpty(me) && me.equals(chat.getFrom()));
        MessageDao.insertMsg(msg);
    }

    /**
     * The connect-read-retry loop for one user; closed and socket are shared between the reading
     * thread and close() called from another thread.
     */
    private static final class Connection implements Runnable {
        private final String host;
        private final int port;
        private final String userId;
        private final String token;
        /**
         * volatile so the loop sees close() without taking the lock.
         */
        private volatile boolean closed;
        private Socket socket;

        Connection(String host, int port, String userId, String token) {
            this.host = host;
            this.port = port;
            this.userId = userId;
            this.token = token;
        }

        @Override
        public void run() {
            while (!closed) {
                try {
                    Socket s = new Socket();
                    // Checking and storing under the lock settles the race with close(): if close
                    // ran first, this socket is never stored or connected; if it runs later, it
                    // closes this socket.
                    synchronized (this) {
                        if (closed) {
                            return;
                        }
                        socket = s;
                    }
                    // 10 second connect timeout; there is no read timeout, so readLine waits until
                    // data arrives, the stream ends or the socket is closed.
                    s.connect(new InetSocketAddress(host, port), 10000);
                    JSONObject hello = new JSONObject();
                    hello.put("userId", userId);
                    hello.put("token", token);
                    OutputStream out = s.getOutputStream();
                    // The hello line must come before anything else, and its newline marks the end
                    // of the line.
                    out.write((hello.toJSONString() + "\n").getBytes(Charset.forName("UTF-8")));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), Charset.forName("UTF-8")));
                    String line;
                    // null means the server ended the stream; the finally then closes the socket
                    // and a retry follows.
                    while ((line = in.readLine()) != null) {
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        // A line that fails to parse or store is logged and skipped, so one bad
                        // message does not drop the connection.
                        try {
                            handleMsg(JSON.parseObject(line, Chat.class), StatisticsUtil.PushSource.Socket);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "cannot handle " + line + ": " + e);
                        }
                    }
                } catch (IOException e) {
                    // Also reached when close() shuts the socket under a blocked read.
                    LogUtil.i(TAG, "push connection of " + userId + " ended: " + e);
                } finally {
                    closeSocket();
                }
                if (!closed) {
                    try {
                        Thread.sleep(RETRY_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop for good.
                        return;
                    }
                }
            }
        }

        synchronized void close() {
            closed = true;
            closeSocket();
        }

        /**
         * Called from both run's finally and close(); the null check makes the second call do
         * nothing.
         */
        private synchronized void closeSocket() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
                socket = null;
            }
        }
    }
}
