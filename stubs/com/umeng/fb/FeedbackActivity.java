package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the feedback service's form: it takes a message and says that it is sent, but
 * nothing leaves the phone.
 */
public class FeedbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView status = new TextView(this);
		status.setText("Feedback (stand-in: nothing leaves the phone)");
		final EditText message = new EditText(this);
		message.setHint("Your message");
		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getText().length() > 0) {
					status.setText("Your message is sent. Thank you.");
					message.setText("");
				}
			}
		});
		layout.addView(status);
		layout.addView(message);
		layout.addView(send);
		setContentView(layout);
	}
}
