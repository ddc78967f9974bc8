// Stand-in for Umeng feedback's contact page: one field for the user's contact, saved into the
// feedback user info on the device.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FeedbackAgent agent = new FeedbackAgent(this);
        UserInfo saved = agent.getUserInfo();
        final UserInfo info = saved == null ? new UserInfo() : saved;
        final EditText contactEdit = new EditText(this);
        contactEdit.setHint("QQ/电话/邮箱");
        if (info.getContact() != null) {
            contactEdit.setText(info.getContact().get("plain"));
        }
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> {
            Map<String, String> contact = info.getContact() == null
                    ? new HashMap<String, String>() : info.getContact();
            contact.put("plain", contactEdit.getText().toString().trim());
            info.setContact(contact);
            agent.setUserInfo(info);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(contactEdit);
        layout.addView(save);
        // The page is built in code from one field and one button, not from the feedback SDK's own
        // layout and resources.
        setContentView(layout);
    }
}
