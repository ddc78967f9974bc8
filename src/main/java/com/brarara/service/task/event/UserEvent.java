/*
 * Carries a user's agent status with face-photo, phone and password-change flags. Three
 * constructors fill different subsets, and any field a constructor skips keeps false or -1. For
 * example, new UserEvent(true, 3) yields facePhotoFlag false and passwordChangeFlag -1.
 */
package com.brarara.service.task.event;

public class UserEvent {
    private boolean agent = false;
    private boolean facePhotoFlag = false;//人脸照片标记
    private int agentPhoneFlag = -1;//手机号标记
    private int passwordChangeFlag = -1;//修改密码标记

    public UserEvent(boolean agent, boolean facePhotoFlag, int agentPhoneFlag, int passwordChangeFlag) {
        this.agent = agent;
        this.facePhotoFlag = facePhotoFlag;
        this.agentPhoneFlag = agentPhoneFlag;
        this.passwordChangeFlag = passwordChangeFlag;
    }

    /**
     * Leaves both integer flags at -1.
     */
    public UserEvent(boolean agent, boolean facePhotoFlag) {
        this.agent = agent;
        this.facePhotoFlag = facePhotoFlag;
    }

    public int getAgentPhoneFlag() {
        return agentPhoneFlag;
    }

    public int getPasswordChangeFlag() {
        return passwordChangeFlag;
    }

    public boolean isAgent() {
        return agent;
    }

    public boolean isFacePhotoFlag() {
        return facePhotoFlag;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public void setAgentPhoneFlag(int agentPhoneFlag) {
        this.agentPhoneFlag = agentPhoneFlag;
    }

    public void setFacePhotoFlag(boolean facePhotoFlag) {
        this.facePhotoFlag = facePhotoFlag;
    }

    public void setPasswordChangeFlag(int passwordChangeFlag) {
        this.passwordChangeFlag = passwordChangeFlag;
    }

    /**
     * Overload chosen by the second argument's type: an int selects this constructor, a boolean
     * the face-photo one; facePhotoFlag and passwordChangeFlag keep false and -1.
     */
    public UserEvent(boolean agent, int agentPhoneFlag) {
        this.agent = agent;
        this.agentPhoneFlag = agentPhoneFlag;
    }
}
