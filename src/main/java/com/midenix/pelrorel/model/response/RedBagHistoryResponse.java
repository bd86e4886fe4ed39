/*
 * Carries a red packet's history as two counts plus a list of Record entries, each holding a user
 * id, a nickname and a time. Nothing here ties remain to count or to the number of records. For
 * example, count 5 with remain 2 would suggest three records, but the class never checks it.
 */
package com.midenix.pelrorel.model.response;

import com.flyup.model.response.BaseResponse;

import java.util.List;

/**
 * A red packet's history: how many shares it had, how many are left, and who got one.
 */
public class RedBagHistoryResponse extends BaseResponse {
    private int count;
    private int remain;
    /**
     * Null when the reply has no records; the getter does not replace it with an empty list.
     */
    private List<Record> records;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public static class Record {
        private String userId;
        private String nickName;
        private long time;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
