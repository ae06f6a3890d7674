/*
 * Named string constants, implicitly public static final as interface fields; the values mix
 * lowercase and uppercase spelling.
 */
package com.vallatia.supernest.constant;

public interface Tag {

    String IS_RED_NOTIFICATION = "is_red_notification";
    String IS_BACKUP = "is_backup";
    String MNEMONICS = "mnemonics";
    String CURRENT_ADDRESS = "CURRENT_ADDRESS";
    String WALLETS = "WALLETS";
    String DATA = "DATA";
    String INDEX = "INDEX";
}
