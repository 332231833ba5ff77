/*
 * Gates entry to the app with a password kept in the "CallRecordingPro" preferences. The two
 * intent flags read in onCreate choose between saving a new password and checking the stored one.
 * submitPassword serves both modes and leaves the screen only on a non-empty entry that is saved
 * or that matches. Every successful path ends in goOn, which decides whether MainActivity follows.
 */
package com.dalbeto.callrecorder.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeto.callrecorder.R;

/**
 * With "shouldAsForPass" it lets the user choose the password, else it asks for the stored one.
 * Opened from the splash ("fromSplash") it goes on to MainActivity; from Settings it only
 * finishes.
 */
public class LockActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private EditText et_password;
    /**
     * True when the user is choosing a password rather than entering one; it switches the title,
     * the button text, the skip button and the branch taken in submitPassword.
     */
    private boolean shouldAsForPass;
    /**
     * Only when this is true does goOn start MainActivity.
     */
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_layout);
        preferences = getSharedPreferences("CallRecordingPro", MODE_PRIVATE);
        shouldAsForPass = getIntent().getBooleanExtra("shouldAsForPass", false);
        fromSplash = getIntent().getBooleanExtra("fromSplash", false);

        TextView tv_lock_title = (TextView) findViewById(R.id.tv_lock_title);
        et_password = (EditText) findViewById(R.id.et_password);
        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        Button btn_skip = (Button) findViewById(R.id.btn_skip);

        tv_lock_title.setText(shouldAsForPass ? R.string.set_password : R.string.enter_password);
        btn_ok.setText(shouldAsForPass ? R.string.save : R.string.unlock);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

        // Choosing a password can be put off on the first launch only.
        if (shouldAsForPass && fromSplash) {
            btn_skip.setVisibility(View.VISIBLE);
        }
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOn();
            }
        });
    }

    private void submitPassword() {
        String password = et_password.getText().toString();
        // An empty entry is refused in both modes, so an empty password is never stored.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.empty_password, Toast.LENGTH_SHORT).show();
        } else if (shouldAsForPass) {
            // The password and the flag go in one synchronous commit before leaving, so the next
            // launch already sees isPasswordSet.
            preferences.edit().putString("password", password).putBoolean("isPasswordSet", true).commit();
            goOn();
        } else if (password.equals(preferences.getString("password", null))) {
            goOn();
        } else {
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
        }
    }

    private void goOn() {
        if (fromSplash) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish runs in both cases, so from Settings the screen simply closes and nothing else is
        // started.
        finish();
    }
}
