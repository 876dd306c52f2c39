/*
 * Finds the stored enumerator that an imported one corresponds to. Candidates are read from the
 * database by type and then filtered in memory with the enumerator matcher. More than one hit
 * raises a Warning, and requireEnumerator also raises one when there is no hit. The session and
 * helpers are taken from the Koin container when the object is built.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import static org.koin.java.KoinJavaComponent.get;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the stored enumerator an imported one stands for.
 */
public class EnumeratorLoader {
    public DaoSession daoSession = get(DaoSession.class);
    EnumeratorMapper enumeratorMapper = get(EnumeratorMapper.class);
    EnumeratorMatcher enumeratorMatcher = get(EnumeratorMatcher.class);

    public Enumerator findEnumerator(Enumerator enumerator) {
        List<Enumerator> matches = new ArrayList<>();
        // The query narrows by type only; the finer rules are left to the matcher, so every stored
        // row of that type is compared.
        for (Enumerator candidate : daoSession.getEnumeratorDao().queryBuilder()
                .where(EnumeratorDao.Properties.Type.eq(enumerator.getType())).list()) {
            if (enumeratorMatcher.match(candidate, enumerator)) {
                matches.add(candidate);
            }
        }
        // Ambiguity is refused rather than resolved by picking one. For example, two hits for
        // label Travel and type 3 log "Found 2 candidates for enumerator 'Travel' (3)".
        if (matches.size() > 1) {
            throw new Warning(String.format("Found %d candidates for %s", matches.size(), enumeratorMapper.describe(enumerator)),
                    R.string.warning_message_ambiguous_enumerator, enumerator.getLabel());
        }
        // Returns null when nothing matches; callers that cannot continue without a match use
        // requireEnumerator instead.
        return matches.isEmpty() ? null : matches.get(0);
    }

    public Enumerator requireEnumerator(Enumerator enumerator) {
        Enumerator match = findEnumerator(enumerator);
        if (match == null) {
            throw new Warning("Missing " + enumeratorMapper.describe(enumerator), R.string.warning_message_missing_enumerator, enumerator.getLabel());
        }
        return match;
    }
}
