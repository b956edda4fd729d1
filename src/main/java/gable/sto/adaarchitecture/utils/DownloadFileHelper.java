package gable.sto.adaarchitecture.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import gable.sto.adaarchitecture.R;
import gable.sto.adacore.ADA;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class DownloadFileHelper {
    private Context context;
    private String url,fileName,fileType;
    private ProgressDialog progressBar;
    private ADA ada;

    public DownloadFileHelper(Context context,String url,String fileName,String fileType)
            throws URISyntaxException, UnsupportedEncodingException, MalformedURLException {
        this.context = context;
        // Re-encodes the path while keeping slashes; a malformed URL fails the constructor.
        this.url = convertToURLEscapingIllegalCharacters(url);//remove any weird stuff from the String
        this.fileName=fileName;
        this.fileType=fileType;
        ada =new ADA(context);
    }

    public void start(){
        File outputFile; // Your application's cache folder
        if(SDCardHelper.isSDPresent() && SDCardHelper.isSDSupportDevice()){
            outputFile = new File(SDCardHelper.getCacheDirectory(context)+"/"+fileName);
        }else{
            outputFile = new File(SDCardHelper.getCacheDirectory(context)+"/"+fileName);
        }

        // An existing cached file is opened directly without downloading again, so a stale file
        // is reused as is; a failed download leaves none.
        Log.d("DL","outputFile "+outputFile.exists());
        if(!outputFile.exists()){
            DownloadingTask task=new DownloadingTask();
            task.execute(url);
        }else{
          FileHubHelper.Companion.openFile(context,fileName,fileType);
        }
    }

    private static String convertToURLEscapingIllegalCharacters(String string)
            throws MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        URL url = new URL(string);
        // URLEncoder uses "+" for spaces, which is only valid in form data; it is turned back into
        // %20, and encoded slashes are restored to keep path segments.
        String encodedPath = URLEncoder.encode(url.getPath(), "UTF-8")
                .replaceAll("%2F", "/")
                .replaceAll("\\+", "%20")
                .replaceAll("%25([0-9A-Fa-f]{2})", "%$1");

        // URI escapes the already-encoded "%" again to "%25"; this reverses that double encoding.
        return (new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), encodedPath, url.getQuery(), url.getRef())).toString()
                .replace("%25", "%");
    }

    private class DownloadingTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(context);
            progressBar.setTitle(context.getString(R.string.label_file_downloading));
            progressBar.setMessage(fileName);
            progressBar.setMax(100);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... url) {
            try  {
                URL uri = new URL(url[0]);
                URLConnection urlConnection = uri.openConnection();
                // The service's video headers are sent with every download request.
                Map<String, String> headers = ada.service.getVideoHeader();
                for (String key: headers.keySet()) {
                    urlConnection.setRequestProperty(key,headers.get(key));
                }
                urlConnection.connect();
                // -1 when the server sends no length; progress is then reported only on completion.
                int fileLength = urlConnection.getContentLength();

                File outputFile;
                if(SDCardHelper.isSDPresent() && SDCardHelper.isSDSupportDevice()){
                    outputFile = new File(SDCardHelper.getCacheDirectory(context)+"/"+fileName);
                }else{
                    outputFile = new File(SDCardHelper.getCacheDirectory(context)+"/"+fileName);
                }

                InputStream inputStream  = new BufferedInputStream(urlConnection.getInputStream());
                OutputStream outputStream = new FileOutputStream(outputFile);

                Log.d("DL","Download size "+fileLength);
                byte[] buffer = new byte[1024];
                long total = 0;
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    total += count;
                    // Percentage of bytes received, e.g. 512 of 2048 bytes gives 25.
                    if (fileLength > 0) {
                        publishProgress((int) ((total * 100) / fileLength));
                    }
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                if (fileLength <= 0) {
                    publishProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new File(SDCardHelper.getCacheDirectory(context)+"/"+fileName).delete();
            } finally {
                if (progressBar!=null){
                    // Dismissed whether or not the download succeeded; on success the file is
                    // opened from onProgressUpdate once progress reaches 100.
                    progressBar.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setProgress(values[0]);
                    if (values[0]>=100){
                        progressBar.dismiss();
                        FileHubHelper.Companion.openFile(context,fileName,fileType);
                    }
                }
            });
        }
    }
}
