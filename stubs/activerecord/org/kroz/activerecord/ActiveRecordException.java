/*
 * Stand-in for the ActiveRecord library org.kroz.activerecord, which no package registry serves:
 * a small working replacement over android.database.sqlite, with only what the app calls.
 */
package org.kroz.activerecord;

public class ActiveRecordException extends Exception {

    public ActiveRecordException(String message, Throwable cause) {
        super(message, cause);
    }
}
