/*
 * Pairs an agent flag with a password-change flag. The single constructor sets both fields, so
 * their declared defaults of false and -1 are always overwritten.
 */
package com.brarara.service.task.event;

public class MobileEvent {
    private boolean agent = false;
    private int passwordChangeFlag = -1;//修改密码标记

    public MobileEvent(boolean agent, int passwordChangeFlag) {
        this.agent = agent;
        this.passwordChangeFlag = passwordChangeFlag;
    }

    public int getPasswordChangeFlag() {
        return passwordChangeFlag;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public void setPasswordChangeFlag(int passwordChangeFlag) {
        this.passwordChangeFlag = passwordChangeFlag;
    }

}
