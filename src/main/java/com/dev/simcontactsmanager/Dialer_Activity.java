/*
 * Lets the user dial a number. onCreate fills the field from the NUMBER extra and wires the call
 * button to callNumber. callNumber refuses blank input with a toast, places the call when
 * CALL_PHONE is held, and otherwise asks for it with request code 3. On a grant, the permission
 * result handler runs callNumber again, so the field is read and checked afresh at that moment.
 */
package com.dev.simcontactsmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The dialer screen: a number field, filled from the extra NUMBER when there is one, and a call
 * button that places the call once CALL_PHONE is granted.
 */
public class Dialer_Activity extends AppCompatActivity {
    private EditText numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);
        numberText = findViewById(R.id.editTextNumber);
        // Null when the intent carries no NUMBER extra; the field then keeps whatever text the
        // layout gives it.
        String number = getIntent().getStringExtra("NUMBER");
        if (number != null) {
            numberText.setText(number);
        }
        findViewById(R.id.buttonCall).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callNumber();
            }
        });
    }

    private void callNumber() {
        // The text is trimmed first, so input of only spaces counts as blank, and the same trimmed
        // text forms the tel: URI below.
        if (numberText.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.number_can_not_be_blank), Toast.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberText.getText().toString().trim())));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber();
            } else {
                Toast.makeText(this, getString(R.string.app_name) + " needs CALL_PHONE permission to make call from app", Toast.LENGTH_LONG).show();
            }
        }
    }
}
