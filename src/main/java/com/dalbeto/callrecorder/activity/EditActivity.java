/*
 * Fills the text field from the launching intent, then on save hands the edited text back to the
 * caller before closing, so the caller reads the new name in its own result handler.
 */
package com.dalbeto.callrecorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dalbeto.callrecorder.R;

/**
 * Edits the contact name passed in "Name" and returns it in "Name" with RESULT_OK. Back returns
 * no result.
 */
public class EditActivity extends AppCompatActivity {

    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_layout);
        et_name = (EditText) findViewById(R.id.et_name);
        // A missing "Name" extra gives null, which leaves the field empty.
        et_name.setText(getIntent().getStringExtra("Name"));

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("Name", et_name.getText().toString());
                // setResult has to run before finish for the caller to get the text; the text is
                // sent as typed, even when it is empty.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
