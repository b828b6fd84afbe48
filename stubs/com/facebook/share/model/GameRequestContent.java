/*
 * Only the recipients can be read back; the Facebook SDK's class has a getter for every field,
 * while this stub keeps the other fields unreadable.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request content.
 */
public class GameRequestContent {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private final String mMessage;
    private final String mTitle;
    private final String mObjectId;
    private final String mData;
    private final String mTo;
    private final ActionType mActionType;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mTitle = builder.mTitle;
        mObjectId = builder.mObjectId;
        mData = builder.mData;
        mTo = builder.mTo;
        mActionType = builder.mActionType;
    }

    /**
     * @return the recipients' ids, separated by commas, or null
     */
    public String getTo() {
        return mTo;
    }

    public static class Builder {
        private String mMessage;
        private String mTitle;
        private String mObjectId;
        private String mData;
        private String mTo;
        private ActionType mActionType;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mActionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
