/*
 * Reports the end of one answer submission: the answer, whether it ended in SUCCESS or FAIL, and a
 * reason text. All three come from the constructor and can be replaced through setters; nothing
 * here ties the reason to either outcome.
 */
package com.brarara.service.task.event;

import com.brarara.service.entity.AnswerV2;

public class SubmitCompletedEvent {
    private AnswerV2 answer;
    private Type type;
    private String reason;

    public SubmitCompletedEvent(AnswerV2 answer, Type type, String reason) {
        this.answer = answer;
        this.type = type;
        this.reason = reason;
    }

    public AnswerV2 getAnswer() {
        return answer;
    }

    public String getReason() {
        return reason;
    }

    public Type getType() {
        return type;
    }

    public void setAnswer(AnswerV2 answer) {
        this.answer = answer;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        SUCCESS, FAIL
    }
}
