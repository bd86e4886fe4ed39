package com.midenix.pelrorel.config.model;

/**
 * One message type of the configuration (assets/message_types.json). A new instance with no
 * typeId stands for a type the configuration does not list.
 */
public class ConfigMessage_MessageType {
    private String typeId;
    private String name;
    /** How the chat shows it: one of the dao.ViewStyle codes. */
    private String viewStyle;
    /** 1 when a recent message of this type means the partner is typing. */
    private int inputState;
    /** The chat's bottom area: 0 input, 1 wait, 6/8 intercept panel, 9 as the message before. */
    private int bottomState;
    /** Non-empty for a notice (stored in the notify table): its kind, "1" like, "2" look. */
    private String notifyType;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewStyle() {
        return viewStyle;
    }

    public void setViewStyle(String viewStyle) {
        this.viewStyle = viewStyle;
    }

    public int getInputState() {
        return inputState;
    }

    public void setInputState(int inputState) {
        this.inputState = inputState;
    }

    public int getBottomState() {
        return bottomState;
    }

    public void setBottomState(int bottomState) {
        this.bottomState = bottomState;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }
}
