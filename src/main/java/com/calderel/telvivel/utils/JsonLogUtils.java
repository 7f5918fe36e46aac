/*
 * Records client events as JSON objects appended to a per-day text file, and packs that log
 * folder, a database file or a preferences file into password-protected zips for upload. Each
 * write method fills a LogEntity with a type tag, a timestamp and mostly the user name plus
 * service, socket and network state, then passes it to writeJsonLog, which serializes it on a new
 * thread and appends it through the synchronized writeLog. The encrypt upload methods delete old
 * zips, build a timestamped zip and upload it with FilePostUpload. The upload callback goes to
 * sendLogFIleToIm, which on success passes the returned address to subMitLogOrDb in a background
 * task and reports the outcome by toast.
 */
package com.calderel.telvivel.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.comment.manage.net.ChatHttpApi;
import com.calderel.telvivel.entity.LogEntity;
import com.calderel.telvivel.entity.SubmitLogResultInfo;
import com.calderel.telvivel.fileoption.FilePostUpload;
import com.calderel.telvivel.interfaces.FileBackDataI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import nochump.util.extend.ZipFileWithPassword;

public class JsonLogUtils {
    /**
     * 发送成功
     */
    public static final int SENDMESSAGE_OK = 1;
    /**
     * 发送失败，service仍在
     */
    public static final int SENDMESSAGE_CLIENT_ERROR = 2;
    /**
     * 发送失败，service也不在
     */
    public static final int SENDMESSAGE_SOCKET_ERROR = 3;

    /**
     * 按发送结果记录发送消息日志
     *
     * @param message
     * @param command
     * @param result
     */
    public static void writeSendJson(String message, String command, int result) {
        // Result values other than the three constants match no case, so nothing is written for
        // them.
        switch (result) {
            case SENDMESSAGE_OK:
                // The flags map as follows: OK sets connection and service true, CLIENT_ERROR
                // keeps service true with connection false, and SOCKET_ERROR clears both.
                writeSendMessageLog(message, command, "发送消息", true, true);
                break;
            case SENDMESSAGE_CLIENT_ERROR:
                writeSendMessageLog(message, command, "发送失败", false, true);
                break;
            case SENDMESSAGE_SOCKET_ERROR:
                writeSendMessageLog(message, command, "发送失败", false, false);
                break;
        }
    }

    /**
     * Builds a "SendMessage" entry from the caller's flags instead of querying ChatManager, and
     * sets netState to true in every case.
     */
    private static void writeSendMessageLog(String message, String command, String result, boolean connectionState, boolean serviceState) {
        LogEntity entity = new LogEntity();
        entity.logType = "SendMessage";
        entity.logTime = System.currentTimeMillis();
        entity.command = command;
        entity.message = message;
        entity.result = result;
        entity.serviceState = serviceState;
        entity.connectionState = connectionState;
        entity.netState = true;
        entity.userName = ChatInit.getImusername();
        writeJsonLog(entity);
    }

    /**
     * 发送文件日志
     *
     * @param url     文件地址
     * @param context
     */

    private static void writeSendFileLog(String url, Context context) {
        LogEntity entity = new LogEntity();
        entity.logType = "SendFile";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        entity.result = url;
        // serviceState is true only when the chat service and its client both exist, and
        // connectionState short-circuits on it, so getConnectState is called only when a client is
        // present; the other context-taking writers below repeat this pattern.
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client
                .getConnectState());
        // netState comes from TelviVelUtils.isNetConn, so the given context must be usable for
        // that check.
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 回执接口
     *
     * @param messageKey
     * @param result
     * @param context
     */

    public static void writeMessageReceiptJson(String messageKey, String result, Context context) {
        // Tags a "ReceivedReplyInTenSecond" entry, where messageKey identifies the message and
        // result carries the caller's outcome text.
        LogEntity entity = new LogEntity();
        entity.logType = "ReceivedReplyInTenSecond";
        entity.logTime = System.currentTimeMillis();
        entity.messageKey = messageKey;
        entity.userName = ChatInit.getImusername();
        entity.result = result;
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 操作日志
     *
     * @param operator
     * @param result
     */

    public static void writeOperatorJson(String operator, String result, Context context) {
        LogEntity entity = new LogEntity();
        // The operator field names the action and result its outcome; unlike its neighbours, this
        // entry does not fill userName.
        entity.logType = "OperatorRecorder";
        entity.logTime = System.currentTimeMillis();
        entity.operator = operator;
        entity.result = result;
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 异常接口
     *
     * @param e
     * @param context
     */

    public static void writeExceptionJson(Exception e, Context context) {
        // The stack trace is printed into an in-memory buffer so that it can be stored as the
        // entry's result text.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        Throwable t = e.getCause();
        // Walks the cause chain until getCause returns null, and prints each cause's own trace
        // into the same buffer after the top-level trace.
        while (t != null) {
            t.printStackTrace(printWriter);
            t = t.getCause();
        }
        // Closing the PrintWriter flushes its content into the StringWriter before toString reads
        // it.
        printWriter.close();
        String ExceptionString = writer.toString();

        LogEntity entity = new LogEntity();
        entity.logType = "CatchException";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        entity.result = ExceptionString;
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 记录收到消息的日志
     */
    public static void writeReceiveJson(String messageKey, Context context) {
        LogEntity entity = new LogEntity();
        entity.logType = "ReceivedMessage";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        entity.messageKey = messageKey;
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 记录收到的指令（URL解码后）
     */
    public static void writeReceiveCommandJson(String result, Context context) {
        LogEntity entity = new LogEntity();
        entity.logType = "ReceivedCommand";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        try {
            // Decodes percent escapes as UTF-8 and turns '+' into a space, so "a%20b+c" is stored
            // as "a b c"; if the encoding is rejected, the raw string is kept.
            entity.result = URLDecoder.decode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            entity.result = result;
        }
        writeJsonLog(entity);
    }

    /**
     * 记录发送回执的日志
     */
    public static void writeMessageReceiptJsonForService(String messageId, Context context) {
        LogEntity entity = new LogEntity();
        entity.logType = "SendReply";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        // Sent replies are keyed by messageId, whereas received messages use messageKey.
        entity.messageId = messageId;
        entity.serviceState = (ChatManager.getInstance().getChatService() != null) && (ChatManager.getInstance().getChatService().client != null);
        entity.connectionState = entity.serviceState && (ChatManager.getInstance().getChatService().client.getConnectState());
        entity.netState = TelviVelUtils.isNetConn(context);
        writeJsonLog(entity);
    }

    /**
     * 记录网络及socket连接状态变化的日志
     *
     * @param connectionState
     * @param serviceState
     * @param netState
     * @param result
     */
    public static void writeSockeAndBroadcastJsonForService(boolean connectionState, boolean serviceState, boolean netState, String result) {
        // The caller supplies all three states, for example from a network change, so this method
        // needs no Context and does no ChatManager lookup.
        LogEntity entity = new LogEntity();
        entity.logType = "InterNetChanged";
        entity.logTime = System.currentTimeMillis();
        entity.userName = ChatInit.getImusername();
        entity.serviceState = serviceState;
        entity.connectionState = connectionState;
        entity.netState = netState;
        entity.result = result;
        writeJsonLog(entity);
    }

    private static void writeJsonLog(final LogEntity entity) {
        // Each entry gets its own thread, so callers never block on disk I/O. Entries may reach
        // the file in a different order than they were created, but logTime still records creation
        // time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String js = gson.toJson(entity, LogEntity.class);
                // The trailing comma makes the file a run of comma-separated JSON objects with no
                // enclosing brackets. To parse it as an array, a reader must add the brackets and
                // drop the final comma.
                writeLog(js + ",");
            }
        }).start();
    }

    /**
     * A static synchronized method locks on the class, so only one thread appends at a time and
     * concurrent entries cannot interleave mid-write.
     */
    private static synchronized void writeLog(String dataString) {
        BufferedWriter writer = null;
        try {
            long time = System.currentTimeMillis();
            // "yyyyMMdd" gives eight digits with no time part, so every write on the same calendar
            // day, in the device's default time zone, appends to one file, and a new file starts
            // the next day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String exterileName = sdf.format(time);
            // The path comes from ChatManager's stored context, so ChatManager must hold a context
            // before any entry is written.
            String path = ChatManager.getInstance().getContext().getFilesDir() + "/Solvivo_imsdk/log_cache/messagelog";
            File logFile = new File(path, exterileName + "_log.txt");
            File logDirectory = new File(path);
            // The directory is created on the first write; if creation fails, the FileWriter below
            // throws an IOException that the catch handles.
            if (!logDirectory.exists())
                logDirectory.mkdirs();
            // Append mode keeps earlier entries of the day; without it, each write would replace
            // the file.
            writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.write(dataString);
        } catch (IOException e) {
            // Write errors are only printed, so that entry is lost.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加密打包日志目录并上传
     */
    public static void encryptLogUpload(final Context context) {
        // Only zips directly inside log_cache are removed here; the daily text files in messagelog
        // stay, so they are included in the new archive.
        File cacheDirectory = new File(context.getFilesDir().getAbsolutePath() + "/Solvivo_imsdk/log_cache");
        File[] zipList = cacheDirectory.listFiles();
        if (zipList != null) {
            for (File mFile : zipList) {
                if (mFile.isFile() && mFile.getName().endsWith(".zip")) {//如果文件是.zip文件
                    mFile.delete();
                }
            }
        }

        long time = System.currentTimeMillis();
        // Second-level resolution keeps zip names distinct between runs, in the form
        // yyyyMMddHHmmss followed by "_log.zip".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String exterileName = sdf.format(time);
        String mSavePath = context.getFilesDir() + "/Solvivo_imsdk/log_cache/messagelog";
        String mSaveZipPath = context.getFilesDir() + "/Solvivo_imsdk/log_cache/" + exterileName + "_log.zip";

        File cacheDirs = new File(mSavePath);
        // The directory is created so that the zip step always has a source folder, even when
        // nothing has been logged yet.
        if (!cacheDirs.exists()) {
            cacheDirs.mkdirs();
        }
        // Zips the whole messagelog folder, all daily files together, with a password into
        // log_cache. The zip sits beside that folder, not inside the folder being archived.
        ZipFileWithPassword.EncryptZipFile(cacheDirs.getAbsolutePath(), mSaveZipPath, "YOUR_ZIP_PASSWORD");
        // The upload result is forwarded to sendLogFIleToIm; on success it is the address that is
        // then submitted to the IM server.
        FilePostUpload p = new FilePostUpload(new FileBackDataI() {
            @Override
            public void onPostBack(final String result, boolean isSuccess) {
                JsonLogUtils.sendLogFIleToIm(context, result, isSuccess);
            }
        });
        // Uses the static ChatManager.imei, whereas the database and config uploads read the
        // device id from TelephonyManager.
        p.execute(ChatManager.imei, mSaveZipPath);
    }

    /**
     * Follows the same delete, zip and upload flow for the single database file, keeping its zips
     * in log_cache/db.
     */
    public static void encryptDbUpload(final Context context) {
        String mSavePath = context.getFilesDir() + "/Solvivo_imsdk/log_cache/db";
        File file = new File(mSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] zipList = file.listFiles();
        if (zipList != null) {
            for (File mFile : zipList) {
                if (mFile.isFile() && mFile.getName().endsWith(".zip")) {//如果文件是.zip文件
                    mFile.delete();
                }
            }
        }
        // The database path is built from the fixed /data/data/<package> layout rather than from a
        // Context lookup.
        String DATABASES_DIR = "/data/data/" + context.getPackageName() + "/solvivo_telvivel.db";
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String exterileName = sdf.format(time);
        String mSaveZipPath = mSavePath + "/" + exterileName + "_db.zip";
        ZipFileWithPassword.EncryptZipFile(DATABASES_DIR, mSaveZipPath, "YOUR_ZIP_PASSWORD");
        FilePostUpload p = new FilePostUpload(new FileBackDataI() {
            @Override
            public void onPostBack(final String result, boolean isSuccess) {
                JsonLogUtils.sendLogFIleToIm(context, result, isSuccess);
            }
        });
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission.
        String imei = tm.getDeviceId();
        p.execute(imei, mSaveZipPath);
    }

    /**
     * Follows the same flow for the user_data.xml preferences file, keeping its zips in
     * log_cache/config.
     */
    public static void encryptConfigDataUpload(final Context context) {
        String mSavePath = context.getFilesDir() + "/Solvivo_imsdk/log_cache/config";
        File file = new File(mSavePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        File[] zipList = file.listFiles();
        if (zipList != null) {
            for (File mFile : zipList) {
                if (mFile.isFile() && mFile.getName().endsWith(".zip")) {//如果文件是.zip文件
                    mFile.delete();
                }
            }
        }
        String CONFIG_DIR = "/data/data/" + context.getPackageName() + "/shared_prefs/user_data.xml";
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String exterileName = sdf.format(time);
        String mSaveZipPath = mSavePath + "/" + exterileName + "_config.zip";
        ZipFileWithPassword.EncryptZipFile(CONFIG_DIR, mSaveZipPath, "YOUR_ZIP_PASSWORD");
        FilePostUpload p = new FilePostUpload(new FileBackDataI() {
            @Override
            public void onPostBack(final String result, boolean isSuccess) {
                JsonLogUtils.sendLogFIleToIm(context, result, isSuccess);
            }
        });
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        p.execute(imei, mSaveZipPath);
    }

    /**
     * When the upload fails, the user only sees a toast. On success, data is submitted off the
     * calling thread through the task below.
     */
    public static void sendLogFIleToIm(final Context context, final String data, boolean isSuccess) {
        if (isSuccess) {
            MyAsynckTask task = new MyAsynckTask() {
                Integer logCode;

                @Override
                public void preTask() {
                }

                @Override
                public void postTask() {
                    // subMitLogOrDb returns only 1 or 0, which choose the success or failure
                    // toast.
                    if (logCode == 1) {
                        TelviVelUtils.showToast(context, "上传日志文件到im服务器成功");
                    } else if (logCode == 0) {
                        TelviVelUtils.showToast(context, "上传日志文件到im服务器失败");
                    }
                }

                @Override
                public void doInBack() {
                    // The network submission runs here and stores its code in the field that
                    // postTask reads afterwards.
                    logCode = JsonLogUtils.subMitLogOrDb(data, context);
                }
            };
            task.execute();
        } else {
            TelviVelUtils.showToast(context, "上传日志文件失败");
        }
    }

    public static void clearLocaLogAndDbFile(final Context context) {
        new Thread() {
            @Override
            public void run() {
                File cacheDirectory = new File(context.getFilesDir().getAbsolutePath() + "/Solvivo_imsdk/log_cache");
                File[] zipList = cacheDirectory.listFiles();
                if (zipList != null) {
                    for (File mFile : zipList) {
                        // Goes one level down: in each child directory, such as messagelog, db or
                        // config, text and zip files are deleted and deeper folders are left
                        // alone. At the top level, only zips are removed.
                        if (mFile.isDirectory()) {
                            File[] files = mFile.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    File test = new File(dir, name);
                                    return test.isFile() && (name.endsWith(".txt") || name.endsWith(".zip"));
                                }
                            });
                            for (File file : files) {
                                file.delete();
                            }
                        } else if (mFile.isFile() && mFile.getName().endsWith(".zip")) {//如果文件是.zip文件
                            mFile.delete();
                        }
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted with runOnUiThread, so context must be an Activity.
                        // It appears whether or not each delete succeeded.
                        TelviVelUtils.showToast(context, "清除缓存成功");
                    }
                });
            }
        }.start();
    }

    /**
     * 向im服务器提交已上传文件的地址
     *
     * @param path
     * @return 1 成功，0 失败
     */
    public static Integer subMitLogOrDb(String path, Context context) {
        // Connectivity is checked first; when offline, no request is sent and 0 is returned.
        boolean isOnline = TelviVelUtils.isNetConn(context);
        // The signature is the MD5 of "command=submitLog", "url=" plus path, the public key,
        // "key_" and the sign key, joined with no separators, so path "p" starts the string as
        // "command=submitLogurl=p". The server must build the identical string.
        String paramString = "command=submitLog" + "url=" + path + ChatInit.publickey
                + "key_" + "YOUR_SIGN_KEY";
        String sign = TelviVelStringUtils.getMD5Str(paramString);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "submitLog");
        params.put("url", path);
        // im_username is sent but is not part of the signed string.
        params.put("im_username", ChatInit.getImusername());
        params.put("sign", sign);
        Integer ret;
        if (isOnline) {
            SubmitLogResultInfo errorResult1 = ChatHttpApi.getChatDataResult(params);
            if (errorResult1 != null) {
                // Only ret_code 1 maps to 1; any other code, a null response or being offline
                // yields 0.
                ret = 1 == errorResult1.ret_code ? 1 : 0;
            } else {
                ret = 0;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

}
