/*
 * Describes the signed-in user and reads it from GlobalStore under the User class. Every static
 * accessor goes through current(), which falls back to a fresh User whose fields are zero or null,
 * so callers never handle null. isLogin treats id 0 as logged out. The many getters are other
 * names for the same few fields. The setVar setters change only the instance they are called on,
 * and other readers see a change only after that instance is put back into GlobalStore.
 */
package com.lanlatra.basic.bean;

import com.lanlatra.basic.global.GlobalStore;

/**
 * The signed-in user, held in GlobalStore. A User with id 0 is the logged-out user: logging out
 * publishes one, so observers never get null.
 */
public class User {

    private int id;
    private String nickname;
    private String avatar;
    private String headPendant;
    private String idNumber;
    private int gender;
    private int score;
    private String mobile;
    private String birthday;
    private int growthValue;
    private String area;
    private String constellation;
    private String signature;

    /** The user in GlobalStore, or a logged-out user; never null. */
    public static User current() {
        User user = GlobalStore.getInstance().get(User.class);
        // The fallback is a new object on each call and is never stored, so setters called on it
        // change nothing shared.
        return user != null ? user : new User();
    }

    public static User getCurrent() {
        return current();
    }

    public static User getInstance() {
        return current();
    }

    public static User getCurrentUser() {
        return current();
    }

    public static boolean isLogin() {
        // Reads the store on each call; with no User stored, the fallback's id is 0 and this
        // returns false.
        return current().id != 0;
    }

    public int getId() {
        return id;
    }

    public String userId() {
        // A logged-out user gives "0" here, not an empty string.
        return String.valueOf(id);
    }

    public String getUserId() {
        return userId();
    }

    public String avatar() {
        return avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String nickname() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public int gender() {
        return gender;
    }

    public int getGender() {
        return gender;
    }

    public int getGenderCode() {
        return gender;
    }

    public String headPendant() {
        return headPendant;
    }

    public String idNumber() {
        return idNumber;
    }

    public int score() {
        return score;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGrowthValue() {
        return growthValue;
    }

    public String getArea() {
        return area;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getSignature() {
        return signature;
    }

    public String getVarHeadIco() {
        return avatar;
    }

    public void setVarHeadIco(String avatar) {
        this.avatar = avatar;
    }

    public String getVarNickname() {
        return nickname;
    }

    public void setVarNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getVarSex() {
        return gender;
    }

    public void setVarSex(int gender) {
        this.gender = gender;
    }
}
