/*
 * A tap on the bill text opens the camera, and the returned thumbnail goes to the Bills object
 * that the previous screen left in Comunicador; the answer is shown and spoken. Text to speech is
 * created in onCreate and shut down in onDestroy.
 */
package com.lanvaria.dineroapp334939;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class FirstActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    Bills bills;
    TextView txtBill;
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // Expects a Bills in Comunicador; any other non-null object makes this cast throw.
        bills = (Bills) Comunicador.getObjeto();
        txtBill = findViewById(R.id.txtBill);

        // Un toque en la pantalla le pide una foto a la camara
        txtBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
            }
        });

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit can run after onCreate returns; the language is set only when the engine
                // started.
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.getDefault());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }

    /**
     * Muestra y dice el nombre del billete mas parecido a la foto; sin foto no cambia nada.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null) {
            String name = bills.recognize((Bitmap) data.getExtras().get("data"));
            if (name != null) {
                txtBill.setText(name);
                // QUEUE_ADD waits for anything already being spoken instead of cutting it off.
                tts.speak(name, TextToSpeech.QUEUE_ADD, null, "a");
            }
        }
    }
}
