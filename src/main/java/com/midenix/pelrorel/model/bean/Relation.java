package com.midenix.pelrorel.model.bean;

/**
 * The signed-in user's standing with one chat partner, as the server answers it with a sent
 * message and RelationDao keeps it: where the chat started (source), how many messages are still
 * free for a user who has not paid (freeCount), and whether both have written (meet = 1).
 */
public class Relation {
    private String source;
    private int freeCount;
    private int meet;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getMeet() {
        return meet;
    }

    public void setMeet(int meet) {
        this.meet = meet;
    }
}
