package ch.abacus.android.abaclik2.persistence.greendao;

import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.Query;

/**
 * Helpers for greenDAO queries.
 */
public class GreenDaoUtils {

    private GreenDaoUtils() {
    }

    /** Sets the query's parameters in order; a null array leaves them as they are. */
    public static void setParameters(Query<?> query, Object... parameters) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                query.setParameter(i, parameters[i]);
            }
        }
    }

    /** Sets the query's parameters in order; a null array leaves them as they are. */
    public static void setParameters(CountQuery<?> query, Object... parameters) {
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                query.setParameter(i, parameters[i]);
            }
        }
    }
}
