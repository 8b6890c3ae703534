/*
 * Records app events as comma-separated lines in text files on external storage and uploads
 * finished files to a log endpoint. trace builds a line with constructLog and hands it to
 * recordLog, which appends to the current file tracked in the "WALLPAPER_SP" preferences and
 * starts a new file after ROWS lines. Each new file is registered through LogDBUtil, and starting
 * one also launches UploadTask. That task joins every registered file except the current one,
 * posts the result, and on a non-null response deletes the sent files and their records and
 * advances the stored upload counter.
 */
package com.calnelor.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calnelor.wallpaper.constant.InterfaceType;
import com.calnelor.wallpaper.constant.MyDirectory;
import com.calnelor.wallpaper.database.LogDBUtil;
import com.calnelor.wallpaper.entities.LogEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class Tracer
{

    private static final String TAG = "Tracer";

    private static final String ACCESS_FILE_PERMISSION = "rw";
    private static final String VERTICAL_LINE = "|";
    private static final String COMMA = ",";
    private static final String FILE_SUFFIX = ".txt";
    private static final String LOG_FOLDER = MyDirectory.APP_DIR + File.separator + "Logs";

    private static final String FILE_PATH = "file_path";
    private static final String FILE_ROWS = "file_rows";

    private static final String LOG_AID = "a_id";
    private static final String A_LOG = "aLog";
    private static final String A_ID = "aId";

    /**
     * Fixed reference instant set in the static block; log timestamps are whole seconds elapsed
     * since it.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    /**
     * Lines per log file; recordLog rolls over to a new file when the stored count reaches this
     * value.
     */
    private static final int ROWS = 5;

    static
    {
        CALENDAR.set(Calendar.YEAR, 2011);
        CALENDAR.set(Calendar.MONTH, Calendar.FEBRUARY);
        CALENDAR.set(Calendar.DAY_OF_MONTH, 1);
        CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
        CALENDAR.set(Calendar.MINUTE, 0);
        CALENDAR.set(Calendar.SECOND, 0);
    }

    private Context context;

    /**
     * Request parameters reused by every upload from this instance; each upload overwrites the
     * A_ID and A_LOG keys.
     */
    private HashMap<String, String> parameters;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public Tracer(Context context)
    {
        this.context = context;
        sp = this.context.getSharedPreferences("WALLPAPER_SP", Context.MODE_PRIVATE);
        editor = sp.edit();
        parameters = new HashMap<String, String>();
    }

    public synchronized void trace(String actionID, String... parameters)
    {
        // When external storage is absent the event is dropped, not queued.
        if (SDCardUtil.sdCardExists())
        {
            File file = new File(LOG_FOLDER);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        else
        {
            YokaLog.d(TAG, "当前sdcard不可用无法记录日志");
            return;
        }
        String content = constructLog(actionID, parameters);
        recordLog(content);
    }

    private synchronized void recordLog(String content)
    {
        String filePath;

        // The FILE_PATH and FILE_ROWS pair in preferences is the only record of the current file
        // and its line count, so it carries over between Tracer instances and app restarts.
        if (!sp.contains(FILE_PATH))
        {
            filePath = constructLogFilePath();
            writeFile(filePath, content);
            editor.putString(FILE_PATH, filePath).commit();
            editor.putInt(FILE_ROWS, 1).commit();
            LogEntity logEntity = new LogEntity(filePath, 0);
            LogDBUtil.getInstance(context).insert(logEntity);
            YokaLog.d(TAG, "第一次记录日志文件");
        }
        else
        {
            filePath = sp.getString(FILE_PATH, null);
            int rows = sp.getInt(FILE_ROWS, 0);
            YokaLog.d(TAG, "当前写入的文件------>" + filePath);
            YokaLog.d(TAG, "当前写入的行数------>" + rows);
            // Example: after five lines rows is 5, so the sixth event opens a new file with count
            // 1, and the upload starts with the full file no longer current.
            if (rows == ROWS)
            {
                filePath = constructLogFilePath();
                writeFile(filePath, content);
                editor.putString(FILE_PATH, filePath).commit();
                editor.putInt(FILE_ROWS, 1).commit();
                LogEntity logEntity = new LogEntity(filePath, 0);
                LogDBUtil.getInstance(context).insert(logEntity);
                new UploadTask().execute();
            }
            else
            {
                writeFile(filePath, content);
                editor.putInt(FILE_ROWS, rows + 1).commit();
            }
        }
    }

    private synchronized void writeFile(String filePath, String content)
    {
        YokaLog.d(TAG, "当前写入的内容------>" + content);
        try
        {
            // Seeking to the current length makes each write an append, and "rw" mode creates a
            // missing file. getBytes uses the platform default charset, and any write error is
            // only logged.
            RandomAccessFile raf = new RandomAccessFile(filePath, ACCESS_FILE_PERMISSION);
            long fileLength = raf.length();
            raf.seek(fileLength);
            raf.write(content.getBytes());
            raf.writeBytes("\r\n");
            raf.close();
        }
        catch (Exception e)
        {
            YokaLog.d(TAG, "写入" + filePath + "日志出现异常");
        }
    }

    /**
     * Returns every line followed by "|", e.g. lines "a" and "b" give "a|b|"; an empty file gives
     * "" and an unreadable one gives null.
     */
    private synchronized String readFile(String filePath)
    {
        StringBuffer temp = new StringBuffer();
        try
        {
            FileReader fr = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fr);
            for (; ; )
            {
                String content = br.readLine();
                if (content == null)
                {
                    br.close();
                    fr.close();
                    break;
                }
                temp.append(content);
                temp.append(VERTICAL_LINE);
            }
        }
        catch (Exception e)
        {
            YokaLog.d(TAG, "读取" + filePath + "文件出现异常");
            return null;
        }
        return temp.toString();
    }

    private synchronized String constructLog(String actionID, String... parameters)
    {
        // Example: 90,500 ms after CALENDAR, actionID "A" with parameters "x" and "y" gives
        // "A,90,x,y"; with no parameters the line is "A,90".
        long time = CALENDAR.getTimeInMillis();
        long timestamp = System.currentTimeMillis() - time;
        StringBuffer temp = new StringBuffer();
        temp.append(actionID);
        temp.append(COMMA);
        temp.append(timestamp / 1000);
        int length = parameters.length;
        if (length > 0)
        {
            temp.append(COMMA);
            for (int i = 0; i < length; i++)
            {
                temp.append(parameters[i]);
                if (i != length - 1)
                {
                    temp.append(COMMA);
                }
            }
        }

        return temp.toString();
    }

    private synchronized String constructLogFilePath()
    {
        StringBuffer temp = new StringBuffer();
        temp.append(LOG_FOLDER)
                .append(File.separator)
                .append(UUIDUtil.generateUUID())
                .append(FILE_SUFFIX);

        return temp.toString();
    }

    private class UploadTask extends AsyncTask<Void, Void, ArrayList<LogEntity>>
    {
        /**
         * The file that was current when the upload started; it was skipped, so it is not deleted.
         */
        private String tempFilePath;

        @Override
        protected ArrayList<LogEntity> doInBackground(Void... params)
        {

            // A null or empty list means there is nothing to send, and onPostExecute then only
            // logs a failure.
            ArrayList<LogEntity> failedLogList = LogDBUtil.getInstance(context).selectAllFailedLogs();
            if (failedLogList == null)
            {
                return null;
            }
            if (failedLogList.size() == 0)
            {
                return null;
            }

            StringBuffer temp = new StringBuffer();
            // Read here because recordLog has already switched to the new file before starting
            // this task.
            tempFilePath = sp.getString(FILE_PATH, null);

            for (LogEntity logEntity : failedLogList)
            {
                String filePath = logEntity.getFilePath();
                YokaLog.d(TAG, "读取出来的文件------>" + filePath);
                // The current file is still being appended to, so only closed files are joined.
                if (!filePath.equalsIgnoreCase(tempFilePath))
                {
                    String content = readFile(filePath);
                    YokaLog.d(TAG, "每个文件读取的内容为------>" + content);
                    if (StringUtils.isNotBlank(content))
                    {
                        temp.append(content);
                    }
                }

            }

            String record = temp.toString();

            // Empty joined text cancels the task; after cancel(true) AsyncTask calls onCancelled
            // instead of onPostExecute, so nothing is deleted or counted.
            if (record.length() == 0)
            {
                cancel(true);
                return null;
            }
            // Drops the trailing "|" left by readFile: "a|b|" followed by "c|" becomes "a|b|c".
            record = record.substring(0, record.lastIndexOf(VERTICAL_LINE));
            YokaLog.d(TAG, "准备上传的内容------>" + record);
            // The stored LOG_AID counter is sent as A_ID and advanced only after a non-null
            // response, so a retried batch carries the same value.
            int aID = sp.getInt(LOG_AID, 0);
            parameters.put(A_ID, String.valueOf(aID));
            try
            {
                parameters.put(A_LOG, URLEncoder.encode(record, "UTF-8"));
            }
            catch (Exception e)
            {
                YokaLog.d(TAG, "编码上传内容抛异常不进行文件上传");
                return null;
            }

            String responseStr = Network.getInstance().requestByPostMethod(context, parameters, null,
                    InterfaceType.UPLOAD_LOG);

            YokaLog.d(TAG, "上传返回数据------>" + responseStr);

            // Only a null response counts as failure; any returned body, whatever it contains,
            // lets onPostExecute delete the files.
            if (responseStr == null)
            {
                failedLogList = null;
            }
            return failedLogList;
        }

        @Override
        protected void onPostExecute(ArrayList<LogEntity> failedLogList)
        {
            super.onPostExecute(failedLogList);

            if (failedLogList != null)
            {
                // The file skipped at the start is kept even if another file has become current
                // during the upload.
                for (LogEntity logEntity : failedLogList)
                {
                    String filePath = logEntity.getFilePath();
                    if (!filePath.equalsIgnoreCase(tempFilePath))
                    {
                        // A record whose file is already gone keeps its database row, since the
                        // delete sits inside the exists check.
                        File file = new File(filePath);
                        if (file.exists())
                        {
                            file.delete();
                            YokaLog.d(TAG, filePath + "内容上传成功本地" + filePath + "文件已删除");
                            LogDBUtil.getInstance(context).delete(filePath);
                            YokaLog.d(TAG, filePath + "内容上传成功数据库" + filePath + "记录已删除");
                        }
                    }
                }
                int aID = sp.getInt(LOG_AID, 0);
                editor.putInt(LOG_AID, ++aID).commit();
            }
            else
            {
                YokaLog.d(TAG, "日志上传失败");
            }
        }
    }


}
