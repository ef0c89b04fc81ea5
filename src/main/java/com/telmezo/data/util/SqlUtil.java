/*
 * Builds SQL fragments: an IN clause with one "?" placeholder per id, the matching string
 * arguments, and a JOIN on a shared column name.
 */
package com.telmezo.data.util;

public class SqlUtil {
    /**
     * For column "id", andOrWhere "AND" and ids {4,7}, the result is "AND id IN (?,?) ". A null or
     * empty array gives "".
     */
    public static String generateSqlInCondition(String column, String andOrWhere, int[] ids) {
        return _generateSqlInCondition(column, andOrWhere, ids == null ? 0 : ids.length);
    }

    /**
     * Keeps the order of ids, so {4,7} gives {"4","7"} to match the placeholders.
     */
    public static String[] generateSqlInParameters(int[] ids) {
        String[] str = null;
        if(ids != null) {
            str = new String[ids.length];
            for (int i = 0; i < str.length; i++) {
                str[i] = ids[i] + "";
            }
        }

        return str;
    }

    private static String _generateSqlInCondition(String column, String andOrWhere, int howMany){
        if(howMany == 0) return "";

        String[] q = new String[howMany];
        for(int i = 0; i < q.length; i++){
            q[i] = "?";
        }
        return andOrWhere + " " + column + " IN (" + StringUtil.implode(q, ",") + ") ";
    }

    public static String generateSqlJoinCondition(String type, String joinTable, String joinAlias, String field, String targetAlias) {
        // For ("LEFT","users","u","id","o"), the result is "LEFT JOIN users u ON u.id = o.id".
        return type + " JOIN " + joinTable + " " + joinAlias + " ON " + joinAlias + "." + field + " = " + targetAlias + "." + field;
    }
}
