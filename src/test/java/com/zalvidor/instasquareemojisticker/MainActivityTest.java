/*
 * Opens the home screen and clicks each of its four buttons in turn, checking the button's label,
 * the editor class named by the started intent, and that the intent carries an imagePath extra.
 * The three arrays are matched by index, so they must keep the same length and order.
 */
package com.zalvidor.instasquareemojisticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsEditorWithImagePath() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.squareB, R.id.collageB, R.id.mirrorB, R.id.pipB};
        Class<?>[] editors = {Square.class, Collage.class, Mirror.class, Pip.class};
        String[] labels = {"Square", "Collage", "Mirror", "Pip"};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) home.findViewById(buttons[i]);
            assertEquals(labels[i], button.getText().toString());
            button.performClick();
            // The recorded start is consumed here, so each pass of the loop sees only the intent
            // its own click made.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(editors[i].getName(), started.getComponent().getClassName());
            assertTrue(started.hasExtra("imagePath"));
        }
    }
}
