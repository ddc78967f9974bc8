/*
 * Counts down a confinement period and shows the total remaining hours:minutes:seconds in a
 * TextView. When it finishes, it hides the view, marks the stored user as not locked and saves it,
 * and hides the lock icon when the context is a MainActivity. It then posts a
 * ConfinementEvent(true) on the default EventBus.
 */
package com.brarara.wcs.customize;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.brarara.service.entity.UserV2;
import com.brarara.service.service.UserService;
import com.brarara.wcs.receiver.eventbus.ConfinementEvent;
import com.brarara.wcs.ui.MainActivity;

import de.greenrobot.event.EventBus;

public class ConfinementEndTimer extends CountDownTimer
{
    private Context context;
    
    private TextView timeView;
    
    private long secondsLeft;
    
    public ConfinementEndTimer(long imillisInFuture, long countDownInterval)
    {
        super(imillisInFuture, countDownInterval);
    }
    
    public ConfinementEndTimer(Context context, long millisInFuture, long countDownInterval, TextView timeView)
    {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.timeView = timeView;
        
    }
    
    @Override
    public void onFinish()
    {
        // INVISIBLE keeps the view's space in the layout while hiding it.
        timeView.setVisibility(View.INVISIBLE);
        // 禁闭结束，修改为解禁状态
        UserService userService = UserService.getInstance();
        UserV2 user = userService.getUser();
        user.setAccountLocked(false);
        userService.saveUser(user);
        if(context instanceof MainActivity)
        {
            ((MainActivity) context).setLockIconVisible(false);
        }
        EventBus.getDefault().post(new ConfinementEvent(true));
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
        secondsLeft = millisUntilFinished / 1000;
        // 计算时、分、秒
        long sec = secondsLeft % 60;
        // 秒除60取余，得到的就是分
        long min = (secondsLeft - sec) / 60 % 60;
        // 前面秒取整并除60还是60的倍数，需要减掉才能计算小时。下面取模是小时超出24的部分
        long hour = (secondsLeft - min * 60 - sec) / 3600 % 24;
        // 计算总共有多少天
        long day = secondsLeft < 60 * 60 * 24 ? 0
            : (secondsLeft - 3600 * hour - min * 60 - sec) / 86400;
        
        StringBuffer format = new StringBuffer(16).append("%02d").append(":")
            .append("%02d").append(":").append("%02d");
        timeView.setText(String.format(format.toString(),
            new Object[] { day * 24 + hour, min, sec }));
    }
    
}
