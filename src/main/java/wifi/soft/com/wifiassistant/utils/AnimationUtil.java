/*
 * Builds 500 ms slide animations measured in multiples of the view's own size. One moves a view
 * down from its place and the other moves it up into place. Each call returns a new object.
 */
package wifi.soft.com.wifiassistant.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static final String TAG = AnimationUtil.class.getSimpleName();
    public  static TranslateAnimation moveToViewBottom() {
        // A Y delta of 8.0 relative to self means a 100 px tall view ends 800 px below where it
        // started.
        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 8.0f);
        hideAnimation.setDuration(500);
        return hideAnimation;
    }
    public  static TranslateAnimation moveToViewLocation() {
        // Starts 5.0 heights below the view's place, so a 100 px view slides up 500 px into
        // position.
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 5.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(500);
        return showAnimation;
    }
}
