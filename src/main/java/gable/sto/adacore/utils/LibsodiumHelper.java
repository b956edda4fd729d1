/*
 * Runs a key exchange with a server over HTTP, then uses the shared symmetric secret it yields to
 * encrypt and decrypt data. The handshake makes a fresh key pair and POSTs its public key with a
 * udid header. From the reply it opens a public-key box to get a secret, checks that the secret
 * decrypts a confirmation message, and stores the secret and nonce in private SharedPreferences.
 * The encrypt and decrypt methods read that pair back, so they rely on an earlier handshake that
 * succeeded; handshake results arrive later through the listener.
 */
package gable.sto.adacore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import gable.sto.adacore.callback.LibSodiumListener;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.libsodium.jni.crypto.Box;
import org.libsodium.jni.crypto.SecretBox;
import org.libsodium.jni.keys.KeyPair;

public class LibsodiumHelper {
   // internal preferences name
   private static String SODIUM_PREFS_NAME = "libsodium-user-prefs";
   /**
    * The preferences name and these two keys link the handshake, which writes the pair, to the
    * three methods that read it; renaming any of them hides values already stored.
    */
   private static String KEY_SECRET = "secret";
   private static String KEY_NONCE = "nonce";

   /**
    * Passes null headers, which the full overload replaces with an empty map.
    */
   public static final void handshake(String serverURIString, String deviceID, Context context, LibSodiumListener libSodiumListener) {
      handshake(serverURIString, deviceID, null, context, libSodiumListener);
   }

   /**
    * A malformed URL, or any other exception thrown while the URL overload builds the request, is
    * caught here and sent to onHandshakeFail instead of being thrown to the caller.
    */
   public static final void handshake(String serverURIString, String deviceID, Map<String, String> headers, Context context,LibSodiumListener libSodiumListener) {
      try {
         URL uri = new URL(serverURIString);
         handshake(uri, deviceID, headers, context, libSodiumListener);
      } catch (Exception e) {
         if (libSodiumListener != null) {
            libSodiumListener.onHandshakeFail(e);
         }
      }
   }

   public static final void handshake(URL serverURI, String deviceID, Context context, LibSodiumListener libSodiumListener) {
      handshake(serverURI, deviceID, null, context, libSodiumListener);
   }

   /**
    * A null serverURI returns without calling the listener. Only the callback below holds the new
    * key pair, so the private key lives in memory just for this one exchange.
    */
   public static final void handshake(URL serverURI, String deviceID, Map<String, String> headers, final Context context, final LibSodiumListener libSodiumListener) {
      if (serverURI != null) {
         KeyPair keyPair = new KeyPair();

         // The caller's map is changed in place: udid and Content-Type are added and replace any
         // entries already under those names.
         if (headers == null) {
            headers = new HashMap<>();
         }
         headers.put("udid", deviceID);
         headers.put("Content-Type", "application/octet-stream");

         OkHttpClient client = new OkHttpClient();
         Request request = new Request.Builder()
                 .url(serverURI)
                 .method("POST", RequestBody.create(null, keyPair.getPublicKey().toBytes()))
                 .headers(Headers.of(headers))
                 .build();

         // OkHttp runs these callbacks on a background thread, so listener code that touches UI
         // must switch threads itself.
         client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
               if (libSodiumListener != null) {
                  libSodiumListener.onHandshakeFail(e);
               }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
               final String responseBody = response.body().string();
               try {
                  JSONObject jsonObject = new JSONObject(responseBody);
                  // A false status fails with a generic exception; a missing field throws
                  // JSONException, which the catch below reports.
                  if (jsonObject.getBoolean("status")) {
                     byte[] nonce = Base64.decode(jsonObject.getString("$1"), Base64.DEFAULT);
                     byte[] publicKey = Base64.decode(jsonObject.getString("$2"), Base64.DEFAULT);
                     byte[] key = Base64.decode(jsonObject.getString("$3"), Base64.DEFAULT);
                     byte[] message = Base64.decode(jsonObject.getString("message"), Base64.DEFAULT);

                     // The server's public key with our private key opens the box under the nonce
                     // and yields the symmetric secret. The same nonce then opens the message with
                     // SecretBox.
                     Box box = new Box(publicKey, keyPair.getPrivateKey().toBytes());
                     byte[] secret = box.decrypt(nonce, key);

                     SecretBox secretBox = new SecretBox(secret);
                     byte[] decrypted = secretBox.decrypt(nonce, message);

                     Log.d("POM", new String(decrypted));

                     // The secret and nonce are stored only if the text matches exactly; on any
                     // other outcome the values already stored stay as they are.
                     if ("SECURITY-DONE".equals(new String(decrypted))) {
                        SharedPreferences sodium = context.getSharedPreferences(SODIUM_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sodium.edit();
                        editor.putString(KEY_SECRET, Base64.encodeToString(secret, Base64.DEFAULT));
                        editor.putString(KEY_NONCE, Base64.encodeToString(nonce, Base64.DEFAULT));
                        // apply writes to disk in the background, but later reads in the same
                        // process see the new values at once.
                        editor.apply();
                        if (libSodiumListener != null) {

                           libSodiumListener.onHandshakeSuccess();
                        }
                     } else {
                        if (libSodiumListener != null) {
                           libSodiumListener.onHandshakeFail(new Exception("Handshake fail"));
                        }
                     }
                  } else if (libSodiumListener != null) {
                     libSodiumListener.onHandshakeFail(new Exception("Handshake fail"));
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  Log.e("LibsodiumHelper", e.getMessage());
                  if (libSodiumListener != null) {
                     libSodiumListener.onHandshakeFail(e);
                  }
               }
            }
         });

      }
   }

   /**
    * Reads the secret and nonce from the last successful handshake; the returned ciphertext is
    * longer than data by libsodium's 16-byte authentication tag.
    */
   public static final byte[] encrypt(Context context, byte[] data){
      SharedPreferences sodium = context.getSharedPreferences(SODIUM_PREFS_NAME, Context.MODE_PRIVATE);

      byte[] secret = Base64.decode(sodium.getString(KEY_SECRET, "").getBytes(), Base64.DEFAULT);
      byte[] nonce = Base64.decode(sodium.getString(KEY_NONCE, "").getBytes(), Base64.DEFAULT);

      SecretBox secretBox = new SecretBox(secret);
      return secretBox.encrypt(nonce, data);
   }

   /**
    * Reverses encrypt using the same stored secret and nonce.
    */
   public static final byte[] decrypt(Context context, byte[] data){
      SharedPreferences sodium = context.getSharedPreferences(SODIUM_PREFS_NAME, Context.MODE_PRIVATE);

      byte[] secret = Base64.decode(sodium.getString(KEY_SECRET, "").getBytes(), Base64.DEFAULT);
      byte[] nonce = Base64.decode(sodium.getString(KEY_NONCE, "").getBytes(), Base64.DEFAULT);
      SecretBox secretBox = new SecretBox(secret);
      return secretBox.decrypt(nonce, data);
   }

   /**
    * Decodes the Base64 input to raw bytes first, then decrypts them as decrypt does.
    */
   public static final byte[] decryptFromBase64(Context context, byte[] base64EncodedData){
      SharedPreferences sodium = context.getSharedPreferences(SODIUM_PREFS_NAME, Context.MODE_PRIVATE);

      byte[] secret = Base64.decode(sodium.getString(KEY_SECRET, "").getBytes(), Base64.DEFAULT);
      byte[] nonce = Base64.decode(sodium.getString(KEY_NONCE, "").getBytes(), Base64.DEFAULT);
      SecretBox secretBox = new SecretBox(secret);
      base64EncodedData = Base64.decode(base64EncodedData,Base64.DEFAULT);
      return secretBox.decrypt(nonce, base64EncodedData);
   }
}
