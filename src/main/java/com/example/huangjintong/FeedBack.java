/*
 * Lets the user send a feedback text to a web endpoint, with a minimum gap between submissions. A
 * button tap starts a worker thread that checks the text, reads the last submission time from the
 * first row of the config table, stores the current time and then calls feedBackOkHTTP. That
 * method posts the text and device details through OkHttp, and its callbacks show the result. On
 * failure they reset the stored time so the next tap is accepted.
 */
package com.example.huangjintong;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedBack extends AppCompatActivity {
    private EditText editText;
    /**
     * Shared by the worker thread and the OkHttp callbacks to read and write the submission time.
     */
    private HuangJinTong huangjintong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        editText = findViewById(R.id.editTextTextPersonName);
        Button button = findViewById(R.id.button2);

        // Opening is lazy: the Config table is created by the helper's onCreate on the first
        // getWritableDatabase call, not here.
        huangjintong = new HuangJinTong(this, "HuangJinTong.db", null, 1);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tap starts a separate thread running FeedBackThread, keeping the database work off
        // the main thread.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread thread = new Thread(new FeedBackThread());
                thread.start();
            }
        });

    }

    /**
     * Validates the text and enforces the interval between submissions, writing the new time
     * before the request is sent.
     */
    private class FeedBackThread implements Runnable {
        @Override
        public void run() {
            // This thread needs a Looper for the Handler below and for Toast, since both throw
            // without one.
            Looper.prepare();
            // Quit the looper once the toast has had its time, so the thread ends
            new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
            String editTextString = editText.getText().toString().trim();
            if (TextUtils.isEmpty(editTextString)) {
                Toast.makeText(FeedBack.this,"反馈内容不能为空",Toast.LENGTH_LONG).show();
            } else {
                SQLiteDatabase db=huangjintong.getWritableDatabase();
                // Only the first row is read; SQLite table names ignore case, so config finds the
                // Config table.
                Cursor cursor=db.query("config",new String[]{"feedbacktime"},null,null,null,null,null);
                if (cursor.moveToFirst()){
                    String feedbacktime=cursor.getString(cursor.getColumnIndex("feedbacktime"));
                    // A row whose time is null has never been stamped, so it counts as a first
                    // submission.
                    if(feedbacktime==null){

                        ContentValues values=new ContentValues();
                        values.put("feedbacktime",System.currentTimeMillis());
                        // Updates target id 1, the id an autoincrement insert gives the first row
                        // of an empty table.
                        db.update("config",values,"id = ?",new String[]{"1"});
                        feedBackOkHTTP();

                    }else {
                        // Example: stored 1000000 and now 4700000 give 3700000, above 3599173, so
                        // it submits. A reset value of 00000 parses to 0, so the difference is the
                        // whole current time and passes.
                        if((System.currentTimeMillis()-Long.parseLong(feedbacktime))>3599173){
                            ContentValues values=new ContentValues();
                            values.put("feedbacktime",System.currentTimeMillis());
                            db.update("config", values,"id = ?",new String[]{"1"});
                            feedBackOkHTTP();
                        }else {
                            Toast.makeText(FeedBack.this,"每次提交需间隔一小时",Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("feedbacktime", System.currentTimeMillis());
                    db.insert("config", null, contentValues);
                    contentValues.clear();
                    feedBackOkHTTP();
                }
                cursor.close();
            }
            // Blocks until the posted quitSafely runs, keeping the thread alive while the toast
            // shows.
            Looper.loop();
        }
    }

    /**
     * Runs on the worker thread; enqueue returns at once and the callbacks run on an OkHttp
     * thread, so they prepare their own Looper before showing a toast.
     */
    public void feedBackOkHTTP(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The form carries screen width and height in pixels, density dpi, the Build manufacturer,
        // model and release, and the text as it reads now.
        FormBody requestBody=new FormBody.Builder()
                .add("width",String.valueOf(getResources().getDisplayMetrics().widthPixels))
                .add("height",String.valueOf(getResources().getDisplayMetrics().heightPixels))
                .add("pinpei",Build.MANUFACTURER)
                .add("xinghao",Build.MODEL)
                .add("androidbanben",Build.VERSION.RELEASE)
                .add("dpi",String.valueOf(dm.densityDpi))
                .add("content",String.valueOf(editText.getText()))
                .build();
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder()
                .url("http://feedback.example/public/index.php/savefeedback")
                .post(requestBody)
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.getMessage();
                Looper.prepare();
                new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                ContentValues values=new ContentValues();
                // 00000 parses to 0 in the interval check, so the next tap submits without
                // waiting.
                values.put("feedbacktime","00000");
                huangjintong.getWritableDatabase().update("config", values,"id = ?",new String[]{"1"});
                Toast.makeText(FeedBack.this,"反馈失败",Toast.LENGTH_LONG).show();
                Looper.loop();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Looper.prepare();
                new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
                // Only a 2xx status counts as success; any other status takes the reset path
                // below.
                if(response.isSuccessful()){
                    Toast.makeText(FeedBack.this,"反馈成功,我们会尽快解决",Toast.LENGTH_LONG).show();
                }
                else {
                    SQLiteDatabase db=huangjintong.getWritableDatabase();
                    // Reset the stored time so the user can resubmit right away
                    ContentValues values=new ContentValues();
                    values.put("feedbacktime","00000");
                    db.update("config", values,"id = ?",new String[]{"1"});
                    Toast.makeText(FeedBack.this,"反馈失败",Toast.LENGTH_LONG).show();
                }
                Looper.loop();
            }
        });
    }

}
