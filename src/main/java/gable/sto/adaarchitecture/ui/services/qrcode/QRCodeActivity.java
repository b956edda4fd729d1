/*
 * Scans a QR code and routes its text to the right screen or action. onCreate sets a scan label
 * and starts the ZXing scanner with QRCodeScanner as the capture screen. onActivityResult passes
 * the scanned text to the static doProcessQRCodeResult, which other activities can also call. That
 * method picks a branch by substrings of the text: a tracking link, an event form, a reservation
 * page, or a confirm dialog that opens a URL or copies text. The fromQRCode flag decides whether
 * the calling activity is closed with onBackPressed after acting. The user ID, group and access
 * token come from shared ADAApplication fields.
 */
package gable.sto.adaarchitecture.ui.services.qrcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import gable.sto.adaarchitecture.R;
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity;
import gable.sto.adaarchitecture.ui.services.event.EventRegisterActivity;
import gable.sto.adaarchitecture.utils.ADAApplication;
import gable.sto.adaarchitecture.utils.DialogHelper;
import gable.sto.adaarchitecture.utils.LanguageHelper;
import gable.sto.adacore.ADA;
import gable.sto.adacore.utils.ADATrackScreen;
import gable.sto.adacore.utils.PathUtils;

public class QRCodeActivity extends AppCompatActivity {
    public static void doProcessQRCodeResult(final AppCompatActivity aa,
                                             final String contents,
                                             boolean fromQRCode) {
        new ADA(aa.getApplicationContext(),
                LanguageHelper.Companion.getApplicationLanguage(aa.getApplicationContext()));

        // Both the dialog title and the button label are derived from the same URL check, and only
        // the final dialog branch uses them.
        final String type = URLUtil.isValidUrl(contents) ? "URL" : "Text";
        final String actionLabel = URLUtil.isValidUrl(contents) ? "Open URL" : "Copy";
        if (contents.contains("/ada-saas/tracking/")) {
            String params[] = contents.split("\\?");
            String pres[] = params[params.length - 1].split("#");
            String pid[] = pres[0].split("=");
            // With no "=" nothing opens, but the scan screen is still closed below.
            if (pid.length > 1) {
                Intent i = new Intent(aa, DetailPresentActivity.class);
                i.putExtra("PRESENT_ID", pid[1]);
                i.putExtra("PAGE_TYPE", "PRESENT");
                aa.startActivity(i);
            }
            if (fromQRCode) {
                aa.onBackPressed();
            }
        } else if (contents.contains("event-register-form.jsp") || contents.contains("event-review-form.jsp")) {
            Intent intent = new Intent(aa, EventRegisterActivity.class);
            intent.putExtra("url", contents);
            aa.startActivity(intent);
            if (fromQRCode) {
                aa.onBackPressed();
            }
        } else if (contents.contains("reserve.jsp")) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            Uri.Builder builder = Uri.parse(contents).buildUpon();
            // Reservation pages always get the user ID and group appended, whatever their host.
            builder.appendQueryParameter("user", ADAApplication.currentUserInfo.userID);
            builder.appendQueryParameter("userGroup", ADAApplication.currentUserInfo.userGroup);
            Uri url = builder.build();

            Log.d("POM", "doProcessQRCodeResult: " + url.toString());

            customTabsIntent.launchUrl(aa, url);
            if (fromQRCode) {
                aa.onBackPressed();
            }
        } else {
            new DialogHelper(aa).confirmDialog(type, contents, new DialogHelper.ConfirmListener() {
                @Override
                public void onPositive() {
                    if (URLUtil.isValidUrl(contents)) {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        Uri.Builder builder = Uri.parse(contents).buildUpon();

                        // Only URLs ending in ".jsp" get identity parameters, and other URLs open
                        // unchanged.
                        if (contents.endsWith(".jsp")) {
                            // The session token goes only to the app's own server host.
                            if (ADAApplication.accessToken != null && Uri.parse(new PathUtils(aa).getBaseDomain()).getHost().equalsIgnoreCase(Uri.parse(contents).getHost())) {
                                builder.appendQueryParameter("accessToken", ADAApplication.accessToken);
                            } else {
                                builder.appendQueryParameter("user", ADAApplication.currentUserInfo.userID);
                                builder.appendQueryParameter("userGroup", ADAApplication.currentUserInfo.userGroup);
                            }
                        }

                        Uri url = builder.build();

                        customTabsIntent.launchUrl(aa, url);
                        if (fromQRCode) {
                            aa.onBackPressed();
                        }
                    } else {
                        // Text that is not a valid URL is copied to the clipboard, and the
                        // activity is not closed, so the user stays on the current screen.
                        ClipboardManager clipboard = (ClipboardManager) aa.getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("qrcode", contents);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(aa, "Copied", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNegative() {
                    // Dismissing the dialog closes the scan screen only when the call came from a
                    // scan.
                    if (fromQRCode) {
                        aa.onBackPressed();
                    }
                }
            }, actionLabel, aa.getString(R.string.label_close));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_qrcode);

        ADA ada = new ADA(QRCodeActivity.this, LanguageHelper.Companion.getApplicationLanguage(this));
        ada.service.trackScreenName(this.getString(R.string.global_tracker), ADATrackScreen.QR);

        Bundle extras = getIntent().getExtras();
        // An "event" extra in the launching intent selects the event label. The label is stored in
        // ADAApplication before the scanner starts.
        if (extras != null && extras.containsKey("event")) {
            ADAApplication.Companion.setLabelQRCode(getString(R.string.label_qrcode_event));
        } else {
            ADAApplication.Companion.setLabelQRCode(getString(R.string.label_qrcode_default));
        }

        // The result comes back through onActivityResult. The "admin" extra is passed as false to
        // the capture activity.
        new IntentIntegrator(this).setCaptureActivity(QRCodeScanner.class).addExtra("admin", false).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // ZXing returns null when the request code is not its own. It returns null contents when
        // the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        Log.d("QRCode", "onActivityResult");
        if (result != null) {
            if (result.getContents() != null) {
                final String contents = result.getContents();
                runOnUiThread(() -> {
                    QRCodeActivity.doProcessQRCodeResult(QRCodeActivity.this, contents, true);
                });
            } else {
                // A cancelled scan closes this activity instead of leaving an empty screen.
                onBackPressed();
            }
        } else {
            // Results that the scanner did not produce also close this activity.
            onBackPressed();
        }
    }
}
