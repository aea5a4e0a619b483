/*
 * The application class. Its ad requests register the emulator and a fixed list of device IDs as
 * test devices, so those devices get test ads. It reports its application code from a string
 * resource.
 */
package obravo.android.appsshare;

import com.google.android.gms.ads.AdRequest;

import unnamed.AdsApplication;

public class ShareAppsApplication extends AdsApplication {

  @Override
  public AdRequest createAdRequest() {
    return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("3200EE08641D8BDE2440AF4603EB9C06")
        .addTestDevice("DE690D89CEF8FBFA376D66E3121DA17C").addTestDevice("CB9EA3D7C2738BC4C80265780FEEE8EF")
        .addTestDevice("65FE0EE01337D4A32F4321AB08175820").addTestDevice("3A8D05301FCFD1398142028217C98048")
        .addTestDevice("27281DA87C15FC8B13E74B3432D69715").addTestDevice("BD44D3D2BA033C8600F563D69A081D8D")
        .addTestDevice("34EA1AB6537ACFBA066B44D91F3C92A1")
        .build();
  }

  @Override
  public String getApplicationCode() {
    return getString(R.string.application_code);
  }
}
