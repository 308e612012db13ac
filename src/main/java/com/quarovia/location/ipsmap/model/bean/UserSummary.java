/*
 * Holds a user's id, name, avatar string, note and an integer count as mutable fields with plain
 * getters and setters.
 */
package com.quarovia.location.ipsmap.model.bean;

public class UserSummary {

    private String userId;
    private String userName;
    private String avatar;
    /**
     * count starts at 0 and the string fields start null; setCount stores any int as given.
     */
    private int count;
    private String note;

    public String getUserId() {
        return userId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

}
