/*
 * Shows the log text held in FusionLoggerReceiver.loglistItems in a scrolling view. A
 * self-requeuing Handler message redraws it every 500 ms while the activity is in front. The
 * auto-scroll choice is kept as one line in tmp/fusionlogger.conf under the data directory:
 * onCreate writes the default true only when the file is missing, onResume reads it back into the
 * checkbox, and each checkbox click rewrites it. One shared click listener handles saving the log
 * to external storage, clearing it, toggling scroll and opening LoggerWifiStatus.
 */
package com.zalvidor.fusionlogger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FusionLogger extends Activity {
    private String TAG = "FusionLogger";
    TextView loggertextview;
    Button savebutton;
    Button clearbutton;
    CheckBox autoscroll;
    Button statusbutton;
    ScrollView scroll;
    /**
     * Gates the refresh loop, which redraws and re-queues only while this is true. onResume sets
     * it, and onPause stops the loop by removing the queued message.
     */
    private boolean mResumed = false;
    private String newLine = System.getProperty("line.separator");

    /**
     * Static, so the value outlives a single activity instance, but onResume overwrites it from
     * the conf file each time.
     */
    private static boolean scrollchecked = true;
    private static final long REFRESH_INTERVAL_MILLIS = 500;
    private static final int MESSAGE_REFRESH = 0;
    /**
     * Holds the name of the last saved log file: the user's text, or "wirelesslogs" when the field
     * was left empty.
     */
    private static String logFileName;
    private static final String SCROLL_ENABLE = "true";
    private static final String SCROLL_DISABLE = "false";
    private static final String SCROLL_PARAMETER = "EnableScroll=";
    private static final String PATH_SEPARATOR = System.getProperty("file.separator");
    private static final String FUSION_LOGGER_CONF_FILE = "tmp" + PATH_SEPARATOR + "fusionlogger.conf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fusion_logger);
        loggertextview = (TextView) findViewById(R.id.logstextview);
        savebutton = (Button) findViewById(R.id.savebutton);
        clearbutton = (Button) findViewById(R.id.clearbutton);
        statusbutton = (Button) findViewById(R.id.statusbutton);
        autoscroll = (CheckBox) findViewById(R.id.autoscroll);
        scroll = (ScrollView) findViewById(R.id.scroll);

        autoscroll.setOnClickListener(buttonlistener);
        savebutton.setOnClickListener(buttonlistener);
        clearbutton.setOnClickListener(buttonlistener);
        statusbutton.setOnClickListener(buttonlistener);

        // The default is written only on first creation, so an existing choice survives restarts.
        // If createNewFile fails, writeToConfFile still tries to open the file itself.
        File fusionLoggerConfFile = new File(Environment.getDataDirectory(), FUSION_LOGGER_CONF_FILE);
        if (!fusionLoggerConfFile.exists()) {
            try {
                fusionLoggerConfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writeToConfFile(true);
        }

        // Renders at once only when the receiver's buffer already exists; otherwise the first
        // render comes from the refresh loop started in onResume.
        if (FusionLoggerReceiver.loglistItems != null) {
            list();
        }
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Replaces the whole view text with the current buffer on every call rather than appending,
     * then applies auto-scroll.
     */
    private void list() {
        loggertextview.setText(FusionLoggerReceiver.loglistItems);
        CheckScroll();
    }

    private View.OnClickListener buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.savebutton) {
                final AlertDialog saveDialog = new AlertDialog.Builder(FusionLogger.this).create();
                saveDialog.setTitle("Save logs to");
                final EditText filenameInput = new EditText(getApplicationContext());
                filenameInput.setHint("wirelesslogs");
                saveDialog.setView(filenameInput);
                saveDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            String directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String userinput = filenameInput.getText().toString();

                            // Example: an empty field saves to <external storage>/wirelesslogs,
                            // and "day1" saves to <external storage>/day1. No extension is added.
                            if (userinput == null || userinput.length() <= 0) {
                                logFileName = "wirelesslogs";
                            } else {
                                logFileName = userinput;
                            }

                            final File file = new File(directory_path + PATH_SEPARATOR + logFileName);
                            // Both branches write the same content. FileWriter without the append
                            // flag truncates, so saving again under the same name replaces the
                            // earlier file.
                            if (file.exists()) {
                                Log.i(TAG, "wirelesslogs.txt is Saved to " + directory_path);
                                final BufferedWriter fileWriter = new BufferedWriter (new FileWriter(file));
                                try {
                                    fileWriter.write(FusionLoggerReceiver.loglistItems.toString());
                                    fileWriter.flush();
                                } finally {
                                    fileWriter.close();
                                }
                            } else {
                                file.createNewFile();
                                final BufferedWriter fileWriter = new BufferedWriter (new FileWriter(file));
                                try {
                                    fileWriter.write(FusionLoggerReceiver.loglistItems.toString());
                                    fileWriter.flush();
                                } finally {
                                    fileWriter.close();
                                }
                            }
                            Toast.makeText(getApplicationContext(), "Logs saved to " + directory_path + PATH_SEPARATOR + logFileName, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Logs not saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                       }
                    }
                });
                saveDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                filenameInput.setSingleLine(true);
                saveDialog.show();
            } else if (v.getId() == R.id.clearbutton) {
                Log.i(TAG, "wirelesslogs.txt logs are cleared from sdcard");
                // Empties the shared buffer in place, so loglistItems still refers to the same,
                // now empty, object; list() then redraws the empty text.
                FusionLoggerReceiver.loglistItems.delete(0, FusionLoggerReceiver.loglistItems.length());
                loggertextview.setText("");
                list();
            } else if (v.getId() == R.id.autoscroll) {
                // Checking also jumps to the bottom at once. Both branches persist the choice so
                // the next onResume restores it.
                if (autoscroll.isChecked()) {
                    scroll.fullScroll(View.FOCUS_DOWN);
                    scrollchecked = true;
                    writeToConfFile(scrollchecked);
                } else {
                    scrollchecked = false;
                    writeToConfFile(scrollchecked);
                }
            } else if (v.getId() == R.id.statusbutton) {
                Intent intent = new Intent(getApplicationContext(), LoggerWifiStatus.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Truncates the conf file and writes exactly one line; for example, false gives
     * "EnableScroll=false\n". Errors are only printed, and the finally block flushes and closes
     * the writer whenever it was opened.
     */
    private void writeToConfFile(boolean enable) {
        BufferedWriter writer = null;
        try {
            File fusionLoggerConfFile = new File(Environment.getDataDirectory(), FUSION_LOGGER_CONF_FILE);
            writer = new BufferedWriter(new FileWriter(fusionLoggerConfFile, false));

            String buffer;
            if (enable) {
                buffer = SCROLL_PARAMETER + SCROLL_ENABLE + "\n";
                writer.write(buffer, 0, buffer.length());
            } else {
                buffer = SCROLL_PARAMETER + SCROLL_DISABLE + "\n";
                writer.write(buffer, 0, buffer.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips the prefix by its length without checking its text, then returns true only for exactly
     * "true". For example, "EnableScroll=false" gives false. A missing or empty file makes the
     * open, readLine or substring fail; the exception is printed and the default true is returned.
     */
    private boolean readFromConfFile() {
        BufferedReader reader = null;
        String line;
        boolean enable = true;

        /* Assuming there will be a single line in fusionlogger.conf */
        try {
            File fusionLoggerConfFile = new File(Environment.getDataDirectory(), FUSION_LOGGER_CONF_FILE);
            reader = new BufferedReader(new FileReader(fusionLoggerConfFile));
            line = reader.readLine();
            line = line.substring(SCROLL_PARAMETER.length());
            if (line.equals(SCROLL_ENABLE)) {
                enable = true;
            } else {
                enable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
         }
         return enable;
    }

    /**
     * Posting defers the scroll until after layout, so the measured height includes the text just
     * set. ScrollView clamps the target, so scrolling to the full height lands at the bottom.
     */
    private void CheckScroll() {
        if (autoscroll.isChecked()) {
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(loggertextview.getMeasuredWidth(), loggertextview.getMeasuredHeight());
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Starts the 500 ms refresh loop, which re-queues itself in handleMessage until onPause
        // removes the message.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_INTERVAL_MILLIS);
        scrollchecked = readFromConfFile();
        autoscroll.setChecked(scrollchecked);
        CheckScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "OnPause");
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "OnStop");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_REFRESH:
                if (mResumed) {
                    list();
                    sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_INTERVAL_MILLIS);
                }
                break;
            }
        }
    };

    private WifiManager mWifiManager;

    @Override
    public void onBackPressed() {
        // With Wi-Fi off, Back opens the home screen and leaves this activity unfinished; with
        // Wi-Fi on, it finishes normally.
        if (!mWifiManager.isWifiEnabled()) {
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        } else {
            FusionLogger.this.finish();
        }
    }
}
