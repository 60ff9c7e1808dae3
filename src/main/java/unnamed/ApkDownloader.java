/*
 * Downloads an APK over HTTP into the app's private files directory on a background thread, then
 * opens the system installer for it. download streams the body to one fixed file and reports to
 * the caller's handler: what 2 with arg1 as a percentage while copying, then what 1 on completion
 * or what 3 on failure. A second handler owned by this object receives the completion message and
 * calls installApk. cancel sets a flag that the copy loop checks, and once it is set neither
 * completion nor failure is sent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

    private final String apkName = "shopapp.apk";

    private final String apkDir;

    private final String apkPath;

    /**
     * Set from the caller's thread and read by the download thread after each read; once true, the
     * loop stops before writing and no final message goes out.
     */
    private boolean cancelled = false;

    private Context context;

    private Handler progressHandler;

    /**
     * Created with the no-argument Handler constructor while this object is constructed, so it is
     * bound to the Looper of the thread that builds the downloader, and installApk runs there
     * rather than on the download thread.
     */
    Handler completionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 安装APK
            installApk();
        }
    };

    public ApkDownloader(Context context, Handler progressHandler) {
        this.context = context;
        this.progressHandler = progressHandler;
        // 存放在应用自己的目录，其他应用无法替换
        this.apkDir = context.getFilesDir().getAbsolutePath() + "/shopapp/apk/";
        // Both paths come from the same directory, so the stream opened in download and the file
        // installApk hands to the installer are the same file.
        this.apkPath = apkDir + apkName;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void download(final String url) {
        new Thread() {

            @Override
            public void run() {

                URL myURL = null;
                HttpURLConnection conn = null;

                try {

                    myURL = new java.net.URL(url);
                    conn = (HttpURLConnection) myURL.openConnection();
                } catch (Exception e) {
                    // Errors here are only printed; conn stays null and the first call on it in
                    // the next block throws into the outer catch.
                    e.printStackTrace();
                }

                try {

                    // 获取下载文件总大小
                    long fileSize = conn.getContentLength();

                    FileOutputStream fos = null;

                    InputStream is = conn.getInputStream();

                    if (is != null) {

                        File dir = new File(apkDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        File file = new File(apkDir, apkName);

                        try {
                            // False means an earlier download left the file in place;
                            // FileOutputStream then truncates it, so no old bytes remain.
                            if (!file.createNewFile()) {
                                Logger.printDebug("File already exists");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fos = new FileOutputStream(apkPath);

                        byte buf[] = new byte[1024];
                        int total = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            if (cancelled) {
                                break;
                            }
                            fos.write(buf, 0, len);
                            total += len;
                            // Multiplying by 100L makes the arithmetic long so total times 100
                            // cannot overflow int; e.g. total 512000 of fileSize 1024000 gives
                            // 51200000 / 1024000 = 50.
                            int progress = (int) (total * 100L / fileSize);
                            Message message = progressHandler.obtainMessage();
                            message.what = 2;
                            message.arg1 = progress;
                            progressHandler.sendMessage(message);
                        }
                    }
                    fos.flush();

                    if (fos != null) {
                        fos.close();
                    }
                    // Completion is sent two ways: what 1 to the progress handler from a separate
                    // thread, and an empty message to completionHandler, which starts
                    // installation.
                    if (!cancelled) {

                        sendProgressComplete();
                        completionHandler.sendMessage(completionHandler.obtainMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 下载失败（含连接未建立）时通知界面
                    if (!cancelled) {
                        progressHandler.sendEmptyMessage(3);
                    }
                }
            }
        }.start();
    }

    /**
     * Posts the what 1 message from a new short-lived thread, so the caller returns without
     * waiting for delivery.
     */
    public void sendProgressComplete() {

        new Thread() {
            public void run() {
                Message message = progressHandler.obtainMessage();
                message.what = 1;
                progressHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Below Android N (API 24) a file URI is passed directly; from N on, FileProvider gives a
     * content URI under the authority package name plus ".provider", with a read grant so the
     * installer can read the file in this app's private directory.
     */
    private void installApk() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkDir, apkName);
        Uri uri;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            uri = Uri.fromFile(file);
        } else {

            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // NEW_TASK lets the activity be started from a Context that may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
