/*
 * Supplies the contact address for the inherited translation screen.
 */
package obravo.android.appsshare;

import unnamed.BaseTranslateActivity;

public class TranslateThisAppActivity extends BaseTranslateActivity {

  @Override
  protected String getContactEmail() {
    return "translations@contact.example";
  }
}
