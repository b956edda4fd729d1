package gable.sto.adaarchitecture.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import gable.sto.adaarchitecture.GlideApp;
import gable.sto.adaarchitecture.R;
import gable.sto.adacore.utils.NotificationCenter;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives both scheduled reminder broadcasts (extras carrying "type") and phone state broadcasts
 * (no "type"), and branches on which kind arrived.
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {
    /**
     * Static so the same caller overlay survives across receiver instances; a later non-ringing
     * state can then dismiss the dialog shown on ringing.
     */
    static Dialog dialog;
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCenter.notification(context, intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Assumes the intent carries extras; an intent with no extras would fail here.
            if(extras.containsKey("type")){
                if("bus".equals(Objects.requireNonNull(extras.getString("type")))){
                    int id = 0;
                    if(extras.containsKey("time")){
                        // The "time" extra doubles as the reminder id; 0 or a missing key means
                        // nothing is cancelled.
                        id = extras.getInt("time");
                    }
                    if(id>0){
                        NotificationScheduleHelper.cancelReminder(context,id);
                    }
                }
            }else {
                /* detect incoming call start */
                SharedPreferencesUtil prefers = new SharedPreferencesUtil(context);
                boolean show_initial = prefers.getBoolean("show_identification",false);
                // Caller identification is opt-in; with the preference off, phone state broadcasts
                // are ignored entirely.
                if (!show_initial) {
                    return;
                }
                if (dialog==null)
                {

                    // Built on the application context with an overlay window type, so it can
                    // appear over other apps without an activity; this requires the draw-over-apps
                    // permission.
                    dialog = new Dialog(context.getApplicationContext(),R.style.CallerTheme);
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Not touch modal, so touches outside the card still reach the screen beneath,
                    // such as the incoming call UI.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    // Must be requested before setContentView, or the window feature request
                    // fails.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_dialog_caller);
                    dialog.setCancelable(true);
                }

                // Any state other than RINGING (offhook or idle) takes the else branch below and
                // hides the overlay.
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
                    String contactJSON = sharedPreferencesUtil.getString("all_phone_book", null);
                    try {
                        // A missing stored phone book gives null here; the resulting exception is
                        // caught below and no overlay is shown.
                        JSONArray contacts = new JSONArray(contactJSON);
                        Boolean isMatch = false;
                        if (phoneNumber != null) {
                            // Only dashes are stripped, so "081-234-5678" becomes "0812345678";
                            // spaces or a country prefix would still make the comparison fail.
                            phoneNumber = phoneNumber.replace("-", "");
                        } else {
                            return;
                        }

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject contact = contacts.getJSONObject(i);
                            String cPhoneNumber = contact.has("mobile") ? contact.getString("mobile") : null;
                            // The first contact whose "mobile" equals the number wins; later
                            // duplicates are never considered.
                            if (cPhoneNumber != null && cPhoneNumber.equalsIgnoreCase(phoneNumber)) {
                                isMatch = true;
                                String name = contact.has("contact_display") ? contact.getString("contact_display") : "";
                                String imageUrl = contact.has("image_url") ? contact.getString("image_url") : "";
                                Button btnClose = dialog.findViewById(R.id.btnClose);
                                TextView tvName = dialog.findViewById(R.id.tvName);
                                tvName.setText(name);
                                FontHelper.setFontRegular(context, tvName, btnClose);
                                ImageView imageView = dialog.findViewById(R.id.imageView);
                                GlideApp.with(context)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.im_person_placeholder)
                                        .circleCrop()
                                        .into(imageView);
                                // The listener is replaced on each match, so only one close
                                // handler is ever attached to the shared dialog.
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            }
                        }

                        if (isMatch)
                        {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                }
                /* detect incoming call end */
            }
        }
    }
}
