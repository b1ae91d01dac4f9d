/*
 * Shows a list of countries and, when one is tapped, asks the API for that country's template list
 * and downloads each template into a "moneyhelper" folder on external storage. Retrofit delivers
 * the list to onResponse, which hides the list, sizes the progress bar and starts a getBills task;
 * the task reports progress and finally reveals the continue button. The tts engine is shared by
 * the activity and the task: it speaks a prompt on each resume and announces the start and the
 * outcome of a download. The continue button's label records whether the download failed, and
 * onClick reads it to decide between opening FirstActivity and simply finishing.
 */
package com.lanvaria.dineroapp334939;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvaria.dineroapp334939.io.MoneyHelperApiAdapter;
import com.lanvaria.dineroapp334939.io.responses.billResponse;
import com.lanvaria.dineroapp334939.util.CustomList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListCurrenciesActivity extends AppCompatActivity implements Callback<ArrayList<billResponse>> {

    ListView list;
    ProgressBar progressBar;
    TextView txtProgress, txtMessageDownload, txtTitleCur;
    LinearLayout progressBarLayout;
    Button btnContinuar;
    int counterBills = 1;
    private TextToSpeech tts;
    /**
     * Set in onResponse from the size of the template list; onProgressUpdate divides by it to turn
     * a count into a percentage.
     */
    int templatesToDownload = 0;

    /**
     * Array order matches the row order of the adapter, so the clicked position indexes straight
     * into it to pick the ISO code sent to getTemplates.
     */
    Country listCountries[] = new Country [] {
            new Country("ARGENTINA", "AR", R.drawable.ar, 28),
            new Country("ESTADOS UNIDOS", "US", R.drawable.us, 24)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_currency);


        CustomList adapter = new CustomList(ListCurrenciesActivity.this, listCountries);
        list = findViewById(R.id.listCurrencies);
        progressBar = findViewById(R.id.progressBar);

        txtProgress = findViewById(R.id.txtProgress);
        progressBarLayout = findViewById(R.id.progressBarLayout);
        btnContinuar = findViewById(R.id.btncontinuar);
        txtMessageDownload = findViewById(R.id.txtMessageDowload);
        txtTitleCur = findViewById(R.id.txtTitleCur);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Guards against a position beyond the two entries before indexing the array.
                    if (listCountries.length > position) {

                        Call call = MoneyHelperApiAdapter.getApiService().getTemplates(listCountries[position].getIsoName());

                        // The call runs asynchronously, and this activity is its callback, so the
                        // result arrives in onResponse or onFailure rather than here.
                        call.enqueue(ListCurrenciesActivity.this);


                    }

                } catch (Exception error) {
                    Log.i("ErrorCALL", error.getMessage());
                }

            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // After a failed download, onPostExecute relabels the button with R.string.salir.
                // Only any other label hands a Bills object to Comunicador and opens
                // FirstActivity, and both paths finish this activity.
                if (!btnContinuar.getText().toString().equals(getResources().getString(R.string.salir))) {
                    Comunicador.setObjeto(new Bills(ListCurrenciesActivity.this));

                    Intent intent = new Intent(ListCurrenciesActivity.this, FirstActivity.class);
                    startActivity(intent);
                }
                finish();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        initTTS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }

    /**
     * Called on every resume, so the previous engine is shut down before a new one replaces it. On
     * the first resume tts is still null and the shutdown call ends in the catch.
     */
    private void initTTS() {

        try {
            tts.shutdown();
        } catch (Exception error) {
            Log.i("TTS", "Error al hacer Stop");
        }

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // onInit runs later than the constructor, so the language and the prompt are set
                // only once the engine reports it is usable.
                if (status != TextToSpeech.ERROR) {

                    int result = tts.setLanguage(Locale.getDefault());

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "No soporta este lenguaje" + Locale.getDefault().toLanguageTag()) ;
                    } else {
                        tts.speak(getResources().getString(R.string.donde_vivis_largo), TextToSpeech.QUEUE_ADD, null, "a");
                    }
                }
            }
        });

    }

    @Override
    public void onResponse(Call<ArrayList<billResponse>> call, Response<ArrayList<billResponse>> response) {

        // A non-successful response is dropped without a message, leaving the list visible and no
        // download started.
        if (response.isSuccessful()) {



            // The same count becomes the progress bar maximum and the percentage denominator. For
            // example, 28 templates give a bar of 0..28.
            templatesToDownload = response.body().size();
            ArrayList<billResponse> objBillResponse = response.body();


            progressBar.setMax(templatesToDownload);
            progressBarLayout.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);

            // A new task object is created for each response because an AsyncTask instance can be
            // executed only once.
            new getBills().execute(objBillResponse);


        }
    }

    @Override
    public void onFailure(Call<ArrayList<billResponse>> call, Throwable t) {
        Log.i("callRetroFit", t.getMessage());
    }


    class getBills extends AsyncTask<ArrayList<billResponse>, Integer, String > {

        @Override
        protected String doInBackground(ArrayList<billResponse>... params) {
            // Prepares the folder and removes earlier files, so every run starts from an empty
            // folder.
            File pathTemplates = initPathTemplates();


            try {

                int size = params[0].size();
                int i = 0;
                int counterError = 0;

                // The same template is retried until it is written or fails three times in a row
                while (i < size) {

                    // i advances only when a template is written, and counterError counts
                    // consecutive failures on the same template. For example, two failures and
                    // then a success leave counterError at 0 and move to the next template, while
                    // three failures in a row stop the loop.
                    boolean written = false;
                    try {
                        Call call = MoneyHelperApiAdapter.getApiService().getTemplate(params[0].get(i).getCountry(), params[0].get(i).getName());

                        Response responseCall = call.execute();
                        written = writeResponseBodyToDisk( (ResponseBody) responseCall.body(), params[0].get(i).getFullName(), pathTemplates);

                        if (written) {
                            Log.i("TAG.PARAM", "Escrito: " + params[0].get(i).getName());
                            i++;
                            counterError = 0;
                        } else {
                            Log.i("TAG.PARAM", "ERROR: " + params[0].get(i).getName());
                            counterError++;
                        }

                        // Reports how many templates have been written so far. After a failed
                        // attempt the same value is published again.
                        publishProgress(i);

                    } catch (Exception error) {
                        Log.i("TAG.PARAM", "ERROR 2: " + params[0].get(i).getName() + " - Message: " + error.getMessage());
                        counterError++;
                    }

                    if (counterError >= 3) {
                        break;
                    }
                }

                // Success means every template was written. An empty list skips the loop and
                // returns OK at once.
                if (i == params[0].size()) {
                    return "OK";
                } else {
                    // Calling the folder setup again deletes the files already written, so a
                    // failed run leaves no partial set behind.
                    initPathTemplates();
                    return "ERROR";
                }
            } catch (Exception e) {
                Log.i("TAG.PARAM", "ERROR 3 - Message: " + e.getMessage());
                initPathTemplates();
                return "ERROR";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            progressBar.setVisibility(View.GONE);
            txtProgress.setVisibility(View.GONE);

            try {
                // Both branches set the on-screen message and speak the same text. Only the
                // failure branch changes the button label that the click handler checks.
                if (result == "OK") {

                    txtMessageDownload.setText(R.string.ya_aprendi);
                    tts.speak(getResources().getString(R.string.ya_aprendi), TextToSpeech.QUEUE_ADD, null, "a");
                } else {

                    txtMessageDownload.setText(R.string.hubo_error);
                    btnContinuar.setText(R.string.salir);
                    tts.speak(getResources().getString(R.string.hubo_error), TextToSpeech.QUEUE_ADD, null, "a");
                }
            } catch (Exception e) {
                Log.i("TAG.PARAM", "ERROR 4 - Message: " + e.getMessage());
            }
            btnContinuar.setVisibility(View.VISIBLE);
            btnContinuar.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setProgress(0);
            tts.speak(getResources().getString(R.string.estoy_conociendo), TextToSpeech.QUEUE_ADD, null);
            txtTitleCur.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {
            progressBar.setProgress(values[0]);
            // Integer division is avoided by casting first, and the result is truncated. For
            // example, 7 of 28 gives 25.0 and shows "25%", while 1 of 3 gives 33.33 and shows
            // "33%".
            double calc = ((double) values[0] / templatesToDownload) * 100;
            int i = (int) calc;
            txtProgress.setText(String.valueOf(i) + "%");

        }

        /**
         * If the storage is mounted, this creates the folder when it is missing or deletes each
         * entry directly inside it when it exists. The folder object is returned in every case,
         * even when the storage is not mounted.
         */
        protected File initPathTemplates() {
            File folder = new File(Environment.getExternalStorageDirectory(),
                    "moneyhelper");

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {



                if(!folder.exists()) {
                    folder.mkdirs();
                }

                else {

                    if (folder.isDirectory()) {
                        String[] children = folder.list();
                        for (int i = 0; i < children.length; i++) {
                            File file = new File(folder, children[i]);

                            Log.i("TAG.PARAM", "Borre: " + file.getName());

                            file.delete();
                        }
                    }
                }

            }

            return folder;

        }

        /**
         * Streams one template body into downloadPath/filename and returns false on any path or
         * I/O failure, which the caller counts as a failed attempt.
         */
        private boolean writeResponseBodyToDisk(ResponseBody body, String filename, File downloadPath) {
            try {
                String fullName = downloadPath.getAbsolutePath() + File.separator + filename;


                Log.i("TAG.PARAM", "FullName: " + fullName);
                File templateFile = new File(fullName);

                // The trailing separator makes the prefix check strict. A name such as "../x"
                // resolves outside the folder and is rejected, and so does a sibling such as
                // "moneyhelper2", which shares the prefix but not the separator.
                String basePath = downloadPath.getCanonicalPath() + File.separator;
                if (!templateFile.getCanonicalPath().startsWith(basePath)) {
                    Log.i("TAG.PARAM", "Error: " + filename);
                    return false;
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    byte[] fileReader = new byte[4096];

                    // Used only in the log line. OkHttp reports -1 here when the length is
                    // unknown.
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(templateFile);

                    // Copies in 4096-byte chunks until read returns -1 at end of stream, writing
                    // only the bytes actually read in each pass.
                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        Log.d("ERROR", "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    // Data is flushed before true is returned. The finally block then closes both
                    // streams, and an IOException from closing reaches the outer catch, which
                    // returns false.
                    outputStream.flush();

                    return true;
                } catch (IOException e) {
                    Log.i("TAG.PARAM", "Error: " + e.getMessage());
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }


    }


}
