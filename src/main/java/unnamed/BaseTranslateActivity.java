/*
 * Shows the translate layout and handles its one button. The button builds a mailto intent
 * addressed to the subclass's contact address, with a fixed subject taken from the resources.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import obravo.android.appsshare.R;

/**
 * Invites users to translate the app; the button writes an e-mail to getContactEmail(), with a
 * toast when no mail app exists.
 */
public abstract class BaseTranslateActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract String getContactEmail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        findViewById(R.id.button_translate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ACTION_SENDTO with a mailto: URI matches only apps that handle e-mail, so other share
        // targets are not offered.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getContactEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.translate_email_subject));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
