/*
 * Maps the integer task status sent with a task item to one of thirteen enum constants. Each
 * constant then decides two things for that item's button: what a click does and whether the
 * button is enabled. Every click listener first calls ApplyTaskControl.recordPositionInfo with the
 * button, then runs the status-specific ApplyTaskControl action with the context, button and task
 * JSON. Enabling depends only on the constant, the isDoubleReward flag and, for one status, the
 * kind of context. getTaskStatusByStatus is the entry point that turns a raw code into a constant.
 */
package com.brarara.wcs.entity;

import android.content.Context;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.brarara.wcs.controller.ApplyTaskControl;
import com.brarara.wcs.ui.BaseAssignmentActivity;
import com.tencent.bugly.crashreport.BuglyLog;

public enum TaskStatus {


    /**
     * Code -1. A click only records the button position, and the button is always disabled. A
     * disabled Button delivers no clicks, so this listener runs only if something enables the
     * button again.
     */
    TASK_STATUS_EXPIRED(-1) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(viewById));
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(false);
        }
    },
    /**
     * Code 0, which getTaskStatusByStatus also returns for any unknown code. A click records the
     * position and then starts the apply flow with the task JSON. The button is always enabled.
     */
    TASK_STATUS_OPEN(0) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeApplyAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(true);
        }
    },
    /**
     * Code 1 uses the same apply click action as OPEN. Its button is enabled only when
     * isDoubleReward is true.
     */
    TASK_STATUS_TIME_OUT(1) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeApplyAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(isDoubleReward);
        }
    },

    /**
     * Code 2: a click only records the position, and the button is always disabled.
     */
    TASK_STATUS_APPLIED(2) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(viewById));
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(false);
        }
    },
    /**
     * Code 3: a click starts the restart-working flow. This call takes its arguments as (context,
     * jsonObject, button), an order unlike the other execute calls.
     */
    TASK_STATUS_REJECTED(3) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeRestartWorkingAction(context, jsonObject, viewById);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(true);
        }
    },
    /**
     * Code 4: a click continues the working flow, and the button is always enabled.
     */
    TASK_STATUS_WORKING(4) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeContinueWorkingAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(true);
        }
    },
    /**
     * Codes 5, 6 and 7 share the same click action, executeHasSubmitedAction. Their button is
     * enabled only for a double reward.
     */
    TASK_STATUS_SUBMITTED(5) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeHasSubmitedAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(isDoubleReward);
        }

    },
    TASK_STATUS_REFUSED(6) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeHasSubmitedAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(isDoubleReward);
        }
    },
    TASK_STATUS_COMPLETE(7) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeHasSubmitedAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(isDoubleReward);
        }
    },
    /**
     * Code 8: a click writes a submit log line through BuglyLog and then runs the wifi submit
     * action.
     */
    TASK_STATUS_DELAY_SUBMIT(8) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                BuglyLog.i("SubmitException ", " 提交状态 上传 ");
                ApplyTaskControl.executeWifiSubmitAction(context, viewById, jsonObject);
            });

        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            // The rule depends on the context. Inside a BaseAssignmentActivity the button is
            // enabled even when isDoubleReward is false; anywhere else it follows the flag. For
            // example, isDoubleReward=false gives enabled in a BaseAssignmentActivity and disabled
            // in any other activity.
            if (context instanceof BaseAssignmentActivity) {
                viewById.setEnabled(true);
            } else {
                viewById.setEnabled(isDoubleReward);
            }
        }

    },
    /**
     * Code 9 behaves exactly like OPEN: the apply action on click, and the button always enabled.
     */
    TASK_STATUS_ABANDONED(9) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                ApplyTaskControl.executeApplyAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(true);
        }
    },
    /**
     * Code 10 behaves like EXPIRED: the click only records the position, and the button is
     * disabled.
     */
    TASK_STATUS_SELL_OUT(10) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> ApplyTaskControl.recordPositionInfo(viewById));
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {
            viewById.setEnabled(false);
        }
    },
    /**
     * Code 11 runs the same wifi submit action as code 8. Only its log text differs.
     */
    TASK_STATUS_SUBMITTING(11) {
        @Override
        public void setTaskItemBtnOnClickListener(final Context context, final Button viewById, final JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                BuglyLog.i("SubmitException ", " 提交状态  提交中 ");
                ApplyTaskControl.executeWifiSubmitAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {

        }
    },
    /**
     * Code 12 also runs the wifi submit action, with its own log text.
     */
    TASK_STATUS_WAITING_SUBMIT(12) {
        @Override
        public void setTaskItemBtnOnClickListener(Context context, Button viewById, JsonObject jsonObject) {
            viewById.setOnClickListener(v -> {
                ApplyTaskControl.recordPositionInfo(viewById);
                BuglyLog.i("SubmitException ", " 提交状态   等待中 ");
                ApplyTaskControl.executeWifiSubmitAction(context, viewById, jsonObject);
            });
        }

        @Override
        public void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward) {

        }
    };

    /**
     * Holds the server code given in the constructor, such as -1 for EXPIRED or 12 for
     * WAITING_SUBMIT.
     */
    private int index;

    TaskStatus(int index) {
        this.index = index;
    }

    /**
     * Uses a fixed switch rather than the index field. Any code outside -1..12 falls back to
     * TASK_STATUS_OPEN, so getTaskStatusByStatus(99) returns TASK_STATUS_OPEN and never null.
     */
    public static TaskStatus getTaskStatusByStatus(int status) {
        switch (status) {
            case 0:
                return TASK_STATUS_OPEN;
            case 1:
                return TASK_STATUS_TIME_OUT;
            case 2:
                return TASK_STATUS_APPLIED;
            case 3:
                return TASK_STATUS_REJECTED;
            case 4:
                return TASK_STATUS_WORKING;
            case 5:
                return TASK_STATUS_SUBMITTED;
            case 6:
                return TASK_STATUS_REFUSED;
            case 7:
                return TASK_STATUS_COMPLETE;
            case 8:
                return TASK_STATUS_DELAY_SUBMIT;
            case 9:
                return TASK_STATUS_ABANDONED;
            case 10:
                return TASK_STATUS_SELL_OUT;
            case 11:
                return TASK_STATUS_SUBMITTING;
            case 12:
                return TASK_STATUS_WAITING_SUBMIT;
            case -1:
                return TASK_STATUS_EXPIRED;
            default:
                return TASK_STATUS_OPEN;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * An enum constant is a single shared instance, so this change is seen by every user of the
     * constant. getTaskStatusByStatus keeps mapping by its switch whatever index holds.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Each constant supplies its own listener. Setting a new listener replaces any earlier one on
     * the same button, so a recycled list row takes on the latest status.
     */
    public abstract void setTaskItemBtnOnClickListener(Context context, Button button, JsonObject jsonObject);

    //设置按钮点击
    public abstract void setButtonEnableByStatus(Context context, int taskType, Button viewById, boolean isDoubleReward);

}
