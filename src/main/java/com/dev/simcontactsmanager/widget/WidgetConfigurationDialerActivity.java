/*
 * Builds a launcher shortcut that opens Dialer_Activity, labelled with the phone string and using
 * the widget mipmap as its icon. It hands the shortcut back to the caller through setResult and
 * closes without showing any screen.
 */
package com.dev.simcontactsmanager.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dev.simcontactsmanager.Dialer_Activity;
import com.dev.simcontactsmanager.R;

public class WidgetConfigurationDialerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // shortcut meta data
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_widget);
        if (drawable != null) {
            // The mipmap must resolve to a BitmapDrawable for this cast to succeed.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Intent intent = new Intent();

            // creating the intent (pay attention that we don't use ACTION_VIEW here)
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, Dialer_Activity.class));
            // setting the shortcut label
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.phone));
            // setting the shortcut icon
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            setResult(RESULT_OK, intent);
        }
        // This runs on both paths. When the drawable is null no result was set, so the caller
        // receives the default RESULT_CANCELED.
        finish();
    }
}
