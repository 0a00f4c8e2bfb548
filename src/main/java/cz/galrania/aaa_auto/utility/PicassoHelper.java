/*
 * Loads an image from a URL into an ImageView through Picasso, with drawable resources shown while
 * loading and when loading fails. Every shorter overload routes to the five-argument method. The
 * detail placeholder fills both roles by default, and the list variant uses the list placeholder
 * for both.
 */
package cz.galrania.aaa_auto.utility;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cz.galrania.aaa_auto.R;

public class PicassoHelper {

    public static final String TAG = PicassoHelper.class.getName();

    public static void getPicasso(Context context, String url, ImageView imageView) {

        getPicasso(context, url, imageView, R.drawable.placeholder_detail, R.drawable.placeholder_detail);
    }

    /**
     * Uses the caller's placeholder while loading and the detail drawable on error.
     */
    public static void getPicasso(Context context, String url, ImageView imageView, int placeholder) {

        getPicasso(context, url, imageView, placeholder, R.drawable.placeholder_detail);
    }

    public static void getPicassoList(Context context, String url, ImageView imageView) {

        getPicasso(context, url, imageView, R.drawable.placeholder_list, R.drawable.placeholder_list);
    }

    public static void getPicasso(Context context, String url, ImageView imageView, int placeholder, int error) {

        // A null or empty URL skips Picasso and sets the error drawable at once, replacing
        // whatever image the view held.
        if (TextUtils.isEmpty(url)) {

            imageView.setImageResource(error);
        } else {

            // The placeholder shows until the request finishes, and the error drawable replaces it
            // if loading fails.
            Picasso.with(context).load(url).error(error).placeholder(placeholder).into(imageView);
        }
    }
}
