package com.ralnelor.market.diarios.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ralnelor.market.diarios.core.R;

public class Splash extends Activity {
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        showSplash();
    }

    private void showSplash() {
        // espera 1.5 segundos
        timer = new CountDownTimer(1500L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                gotoFavorites();
            }
        };

        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash that is gone (rotated, closed) opens nothing
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        // el botón atrás se ignora en la pantalla de inicio
    }

    private void gotoFavorites() {
        Intent intent = new Intent(this, Main.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        // the splash is finished so that back from Main leaves the app instead of returning here
        finish();
    }
}
