package com.midenix.pelrorel.dao;

/**
 * The tables of the people this user talks with.
 */
public final class ContactsContract {

    private ContactsContract() {
    }

    /**
     * contacts: each partner's profile as the newest message gave it (nickname, icon). It outlives
     * the conversation row in contacts_new, so a chat opened after its row was deleted still finds
     * the partner's icon.
     */
    public static final class Contacts {
        public static final String TABLE = "contacts";
        public static final String USER_ID = "userId";
        public static final String NICK_NAME = "nickName";
        public static final String ICON = "icon";

        public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + USER_ID + " CHAR(50) PRIMARY KEY," + NICK_NAME + " CHAR," + ICON + " CHAR)";

        private Contacts() {
        }
    }
}
