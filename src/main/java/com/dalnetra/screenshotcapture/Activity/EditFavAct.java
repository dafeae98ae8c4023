/*
 * Shows the favourite edit layout with a back button that finishes the screen and looks up the
 * image view without giving it an image.
 */
package com.dalnetra.screenshotcapture.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dalnetra.screenshotcapture.R;

public class EditFavAct extends AppCompatActivity {
    private ImageView backButton;
    private ImageView originalImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_fav);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        originalImage = (ImageView) findViewById(R.id.originalimg);
    }
}
