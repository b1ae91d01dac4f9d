package com.lanvaria.dineroapp334939;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity
{
    // Local de billetes
    public static final String MH_FOLDER = "moneyhelper";

    private TimerTask task;
    private Timer timer;
    private boolean hasTemplates = false;

    /**
     * Espera a cargar la aplicacion para inicializar billetes o no
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Forzamos en modo retrato
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        try
        {
            File working = new File(Environment.getExternalStorageDirectory(), MH_FOLDER);
            File[] files = working.listFiles();
            // Any entry in the folder counts. If the folder is absent, listFiles
            // gives null, and the resulting exception is caught below, leaving hasTemplates false.
            if (files.length > 0) hasTemplates = true;
        }
        catch(Exception ex)
        {
            Log.e("mh-Localidad", ex.getMessage());
        }
        task = new TimerTask() {
            // This runs on the Timer's background thread, so Bills is built off the UI thread.
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (hasTemplates)
                {
                    // inicializamos objeto billetes
                    Bills billetes = new Bills(SplashActivity.this);
                    Comunicador.setObjeto(billetes);
                    intent.setClass(SplashActivity.this, FirstActivity.class);
                }
                else
                {
                    intent.setClass(SplashActivity.this, ListCurrenciesActivity.class);
                }
                startActivity(intent);
                // Finishing keeps the splash out of the back stack.
                finish();
            }
        };
        // The timer must exist before checkPermission, which may schedule the task at once.
        timer = new Timer();
        checkPermission();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * The same code identifies the result in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_CAMERA = 9998;

    private void checkPermission()
    {
        // Before API 23, permissions are granted at install, so the task is scheduled directly.
        if(Build.VERSION.SDK_INT>=23)
        {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int hasWriteExternalPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasWriteExternalPermission==PackageManager.PERMISSION_GRANTED)
            {
                // Ya con permisos, continuar
                timer.schedule(task, 100);
            }
            else
            {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_CAMERA);
            }
        }
        else
        {
            timer.schedule(task, 100);
        }
    }

    /**
     * Recoge aprobacion del permiso y continua a la siguiente actividad
     *
     * @param requestCode - Solicitud de permiso
     * @param permissions - Descripcion del permiso
     * @param grantResults - Se otorga permiso?
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (MY_PERMISSION_CAMERA == requestCode) {
            // Solicitud cancelada: no hay resultados
            if (grantResults.length < 2)
                return;

            if(grantResults[0]!=PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "Sin permiso para acceder a la camara ", Toast.LENGTH_LONG).show();

            // Moving on depends only on the storage result at index 1, which follows the request
            // order. A camera denial just shows a warning, and a storage denial leaves the splash
            // showing.
            if(grantResults[1]!=PackageManager.PERMISSION_GRANTED)
                Toast.makeText(this, "Sin permiso para acceder al disco ", Toast.LENGTH_LONG).show();
            else
            {
                // Ya con permisos, continuar
                timer.schedule(task, 100);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
