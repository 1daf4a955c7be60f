/*
 * Stand-in for the ActiveRecord library org.kroz.activerecord, which no package registry serves:
 * a small working replacement over android.database.sqlite, with only what the app calls.
 */
package org.kroz.activerecord;

public class CamelNotationHelper {

    /**
     * Java name to SQL name: "PageModel" gives PAGE_MODEL, "photoOn" gives PHOTO_ON.
     */
    public static String toSQLName(String javaName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < javaName.length(); i++) {
            char c = javaName.charAt(i);
            if (Character.isUpperCase(c) && i > 0) sb.append('_');
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }
}
