package net.sourceforge.ralsario.tips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which one-time tips have already been displayed.
 */
public class StoreUtils {

    private Context context;

    public StoreUtils(Context context) {
        this.context = context;
    }


    /**
     * check if the introduction view has already been showed one time
     */
    public boolean wasShown(int idCase) {

        // There is one flag per tip id, stored under "id" plus the id in the "showtips" file. A
        // missing key reads as not yet shown.
        SharedPreferences prefs = context.getSharedPreferences("showtips", Context.MODE_PRIVATE);
        return prefs.getBoolean("id" + idCase, false);
    }


    /**
     * mark that one time caseId has been displayed
     */
    public void markShown(int caseId) {

        // apply() writes to disk asynchronously, but wasShown sees the new value at once.
        context.getSharedPreferences("showtips", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("id" + caseId, true)
                .apply();
    }

}
