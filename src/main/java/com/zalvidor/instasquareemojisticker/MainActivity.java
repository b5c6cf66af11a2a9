/*
 * Home screen whose buttons call openEditor. openEditor chooses the editor activity from the
 * clicked view's id and starts it with an empty "imagePath" extra.
 */
package com.zalvidor.instasquareemojisticker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen. Each button opens its editor with the "imagePath" extra, which makes the editor
 * open the picker; the editors only check that the extra is present.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openEditor(View view) {
        Class<?> editor;
        switch (view.getId()) {
            case R.id.squareB:
                editor = Square.class;
                break;
            case R.id.collageB:
                editor = Collage.class;
                break;
            case R.id.mirrorB:
                editor = Mirror.class;
                break;
            // Every other id falls through to Pip, so an unknown view still opens an editor.
            default:
                editor = Pip.class;
                break;
        }
        Intent intent = new Intent(this, editor);
        intent.putExtra("imagePath", "");
        startActivity(intent);
    }
}
