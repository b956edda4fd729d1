package gable.sto.adaarchitecture.utils;

import android.app.Activity;
import android.content.res.Resources;

public class DimensionHelper {

    public static float convertDpToPx(int dp) {
        // Uses system display metrics, so it is independent of any activity's configuration.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float convertPxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static float getWidthOfScreen(Activity activity)
    {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightOfScreen(Activity activity)
    {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getRatio(Activity activity)
    {
        // Width over height; in portrait this is below 1.
        return getWidthOfScreen(activity)/getHeightOfScreen(activity);
    }

    public static float getHeightByRatio(Activity activity,float height){
        return height*getRatio(activity);
    }

    public static float getWidthByRatio(Activity activity,int width){
        return width/getRatio(activity);
    }
}
