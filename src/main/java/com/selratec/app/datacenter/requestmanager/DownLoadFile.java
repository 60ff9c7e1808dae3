/*
 * Downloads a file from a URL on a background thread into a fixed APK path on external storage,
 * reports progress and completion to the caller's Handler, and then opens the system package
 * installer on that file. downFile streams the body in 1 KB chunks and posts what=2 messages with
 * a percent in arg1. When the stream ends without a cancel, down posts what=1 and the internal
 * handler calls update to launch the install screen. cancle sets a flag that the copy loop checks
 * between chunks; this stops the copy and skips both the completion message and the install.
 */
package com.selratec.app.datacenter.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import unnamed.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件类
 *
 */
public class DownLoadFile {
    private final String UPDATE_SERVERAPK = "6City.apk";

    /**
     * Directory under the external storage root; APK_FILENAME and update both resolve to the same
     * file inside it.
     */
    private final String UPDATE_SERVERAPK_DIR = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/apk/";
    private final String APK_FILENAME = UPDATE_SERVERAPK_DIR + UPDATE_SERVERAPK;
    public static final String TAG = "DownLoadFile";

    private Context mContext;
    private Handler mHandler;
    /**
     * Set by cancle and read by the download thread after each chunk; it starts false and only
     * ever becomes true, so it stays true for the rest of this instance's life.
     */
    private boolean isCancle = false;

    public DownLoadFile(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void cancle() {
        isCancle = true;
    }

    /**
     *
     * @param link
     *            下载的文件的地址
     */
    public void downFile(final String link) {
        new Thread() {
            @Override
            public void run() {
                // 得到文件
                HttpURLConnection urlcon = null;
                try {
                    URL url = new URL(link);
                    urlcon = (HttpURLConnection) url.openConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    long length = urlcon.getContentLength(); // 获得文件的长度
                    InputStream is = urlcon.getInputStream();

                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File apkFile = new File(UPDATE_SERVERAPK_DIR);
                        // mkdirs creates the apk folder and any missing parents before the file is
                        // created inside it.
                        if (!apkFile.exists()) {
                            apkFile.mkdirs();
                        }
                        File f = new File(UPDATE_SERVERAPK_DIR, UPDATE_SERVERAPK);

                        // 创建apk文件
                        try {
                            // createNewFile returns false when a file is left from an earlier
                            // download; that is only logged, and the FileOutputStream opened below
                            // truncates it, so no stale bytes remain.
                            boolean flag = f.createNewFile();
                            if (!flag) {
                                Logger
                                        .printDebug("File already exists");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        fileOutputStream = new FileOutputStream(APK_FILENAME);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // The read happens before the cancel check, so after a cancel at most one
                        // extra 1 KB chunk is read but not written before the loop stops.
                        while ((ch = is.read(buf)) != -1 && !isCancle) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Multiplying by 100L keeps the product in long before dividing by the
                            // content length; for example, 51200 bytes of 102400 gives 5120000 /
                            // 102400 = 50.
                            int precent = (int) (count * 100L / length);
                            // 返回进度
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.arg1 = precent;
                            mHandler.sendMessage(msg);
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Only a finished, uncanceled copy leads to completion: down posts what=1 to
                    // the caller, and the empty message to the internal handler leads to update.
                    if (!isCancle) {
                        down(); // 下载完成
                        handler.sendMessage(handler.obtainMessage()); // 安装文件
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    /**
     * Posts a what=1 message to the caller's Handler from a short-lived thread;
     * Handler.sendMessage may be called from any thread.
     */
    public void down() {
        new Thread() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage();
                message.what = 1;
                mHandler.sendMessage(message);
            }

        }.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs DownLoadFile, so
     * that thread needs a Looper, and update runs there rather than on the download thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            update();
        }
    };

    /**
     *
     * 安装文件，打开安装页面，安装apk文件
     */
    private void update() {
        // ACTION_VIEW with the package-archive MIME type asks the system to show its install
        // screen for the downloaded file, started from the Context given to the constructor.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(UPDATE_SERVERAPK_DIR, UPDATE_SERVERAPK)),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
