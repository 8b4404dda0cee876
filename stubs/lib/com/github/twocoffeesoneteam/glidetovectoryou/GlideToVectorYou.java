/*
 * Stand-in for com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou (the
 * GlideToVectorYou library). The registry here serves no build of it, so this is a small
 * replacement written from the app's calls: init().with(Context).setPlaceHolder(placeholder, error)
 * .load(Uri, ImageView) loads the image at the URI into the view, showing the placeholder meanwhile
 * and the error image on failure. It hands the loading on to Picasso 2.5.2 (no SVG decoding).
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class GlideToVectorYou {

    private Context context;
    private int placeholder;
    private int error;

    private GlideToVectorYou() {
    }

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public GlideToVectorYou setPlaceHolder(@DrawableRes int placeholder, @DrawableRes int error) {
        this.placeholder = placeholder;
        this.error = error;
        return this;
    }

    public void load(Uri uri, ImageView imageView) {
        RequestCreator request = Picasso.with(context).load(uri);
        if (placeholder != 0) {
            request.placeholder(placeholder);
        }
        if (error != 0) {
            request.error(error);
        }
        request.into(imageView);
    }
}
