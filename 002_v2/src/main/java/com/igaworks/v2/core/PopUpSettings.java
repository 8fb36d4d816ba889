/*
 * Saves the pop-up's do-not-show-again choice as 1 or 0 in the controller's database and reads it
 * back as a boolean.
 */
package com.igaworks.v2.core;

public class PopUpSettings {

    public static void setDoNotShowAnymore(boolean stop) {
        if( stop ) {
            AbxController.getInstance().getDatabase().putLong("pop_up_do_not_show_anymore", 1L);
        } else {
            AbxController.getInstance().getDatabase().putLong("pop_up_do_not_show_anymore", 0L);
        }
    }


    public static boolean isDoNotShowAnymore() {
        long doNotShowAnymore = AbxController.getInstance().getLongOrDefault("pop_up_do_not_show_anymore", -1L);

        // Only a stored 1 means true. Both 0 and the -1 default for a never-set value mean false.
        if(doNotShowAnymore == 1)
            return true;
        else
            return false;
    }

}
