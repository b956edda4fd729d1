/*
 * Serves as the capture screen that IntentIntegrator opens. A CaptureManager, given this
 * activity's lifecycle calls, decodes codes from the camera and returns the text to the caller. A
 * second path picks an image through FullGalleryActivity (request 902), decodes it with
 * MultiFormatReader, and returns the text in the same Intents.Scan form. The caller therefore
 * parses gallery and camera results alike. The torch callbacks do nothing.
 */
package gable.sto.adaarchitecture.ui.services.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import gable.sto.adaarchitecture.R;
import gable.sto.adaarchitecture.ui.services.event.EventWebViewActivity;
import gable.sto.adaarchitecture.utils.ADAApplication;
import gable.sto.adaarchitecture.utils.DimensionHelper;
import gable.sto.adaarchitecture.utils.FontHelper;
import gable.sto.adaarchitecture.utils.FullGalleryActivity;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class QRCodeScanner extends AppCompatActivity implements DecoratedBarcodeView.TorchListener
{

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private ImageView imageFrame;
    private LinearLayout layoutGallery;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        imageFrame = findViewById(R.id.imageFrame);
        layoutGallery = findViewById(R.id.layoutGallery);

        // The frame is half the screen width, for example 1080 px gives 540. The cast truncates
        // any fraction.
        int width = (int) ((float) DimensionHelper.getWidthOfScreen(this) / 2f);
        imageFrame.getLayoutParams().width = width;
        imageFrame.requestLayout();
        TextView iconGallery = findViewById(R.id.iconGallery);
        TextView tvGallery = findViewById(R.id.tvGallery);
        TextView tvLabel = findViewById(R.id.tvLabel);
        TextView iconAdmin = findViewById(R.id.iconAdmin);
        // This label is stored by QRCodeActivity just before it starts the scan.
        tvLabel.setText(ADAApplication.Companion.getLabelQRCode());
        // These single characters show as icons only after setFontAwesome applies the icon font on
        // the next lines.
        iconGallery.setText(String.valueOf('\uf03e'));
        iconAdmin.setText(String.valueOf('\uf13e'));
        FontHelper.setFontAwesome(this, iconGallery, iconAdmin);
        FontHelper.setFontRegular(this, tvGallery, tvLabel);
        iconAdmin.setOnClickListener(v -> {
            startActivity(new Intent(QRCodeScanner.this, EventWebViewActivity.class));
        });
        barcodeScannerView.setTorchListener(this);
        capture = new CaptureManager(this, barcodeScannerView);
        // Reads the scan settings from the launching intent, and any saved state, before decode()
        // starts decoding camera frames. On success, CaptureManager sets the result and finishes
        // this activity.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        barcodeScannerView.getViewFinder().setVisibility(View.INVISIBLE);
        layoutGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(QRCodeScanner.this, FullGalleryActivity.class);
                startActivityForResult(photoPickerIntent, 902);
            }
        });
        // If there are no extras at all, the admin icon stays visible. If extras exist but lack
        // "admin", getBoolean returns false and the icon is hidden.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isAdmin = extras.getBoolean("admin");
            if (!isAdmin) {
                iconAdmin.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The capture methods assume onCreate has already built capture. Each call forwards the
        // matching lifecycle step to the camera.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 902 matches the request code used to open the gallery picker.
        if (requestCode == 902 && resultCode == Activity.RESULT_OK) {
            // The picker's data string is used directly as a file path, both here and for the Exif
            // read below.
            File file = new File(data.getDataString());
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            // An unreadable image returns without a result, so the scanner stays open.
            if (bitmap == null) {
                return;
            }
            try {
                // Only the 90-degree Exif orientation is corrected. Other orientations, or a
                // failed Exif read, leave the bitmap as decoded.
                ExifInterface exif = new ExifInterface(data.getDataString());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // The rotation swaps the dimensions, for example 4000x3000 becomes 3000x4000.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Holds one ARGB int per pixel, so a 3000x4000 image needs 12,000,000 ints.
            // RGBLuminanceSource turns these into the brightness values the binarizer needs.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            BinaryBitmap sbmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader mfr = new MultiFormatReader();
            try {
                Map<DecodeHintType, Object> hints = new HashMap<>();
                // PURE_BARCODE false lets the code sit anywhere in a photo. TRY_HARDER and all
                // formats trade speed for a better chance of a match.
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.FALSE);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                // Packing the text under Intents.Scan.RESULT with the scan action lets
                // IntentIntegrator.parseActivityResult in the caller read it like a camera result.
                setResult(RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, mfr.decode(sbmap, hints).getText()));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by TorchListener. Torch changes need no handling here.
     */
    public void onTorchOn() {

    }

    public void onTorchOff() {

    }
}
