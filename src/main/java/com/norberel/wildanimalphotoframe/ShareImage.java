/*
 * Shows the picture whose Uri string arrives in the intent, and offers it to other apps through
 * ACTION_SEND with a read grant.
 */
package com.norberel.wildanimalphotoframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the saved picture ("imageToShare-uri") and shares it through a chooser. */
public class ShareImage extends AppCompatActivity {

    public Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The extra must be present, since Uri.parse does not accept null.
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ImageView sharedImage = findViewById(R.id.sharedImage);
        sharedImage.setImageURI(imageUri);
    }

    public void shareImage(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Without this grant the receiving app could not open a content Uri owned by this app.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user for a target each time instead of using a default app.
        startActivity(Intent.createChooser(share, "Share image"));
    }
}
