/*
 * SymSpell (symmetric delete spelling correction) behind the JNI of
 * ch.abacus.docscan.symspell.Symspell: a dictionary of terms, and a lookup that
 * returns every term within MAX_EDIT_DISTANCE of the input (Damerau-Levenshtein,
 * optimal string alignment), closest first. Strings are kept as UTF-16 units.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EDIT_DISTANCE 2
#define PREFIX_LENGTH 7

typedef struct { jchar *s; int len; } Str;

typedef struct Bucket {
    Str key;
    int *terms, nterms, capterms;
    struct Bucket *next;
} Bucket;

typedef struct {
    Str *terms; int nterms, capterms;
    Bucket **table; int nbuckets, nentries;
} SymSpell;

typedef struct { Str term; jlong dist; } Item;
typedef struct { Item *items; int count; } Results;

static unsigned hash(const jchar *s, int len) {
    unsigned h = 2166136261u;
    for (int i = 0; i < len; i++) { h ^= s[i]; h *= 16777619u; }
    return h;
}

static Str str_copy(const jchar *s, int len) {
    Str r = { malloc(sizeof(jchar) * (len > 0 ? len : 1)), len };
    memcpy(r.s, s, sizeof(jchar) * len);
    return r;
}

static Bucket *find_bucket(SymSpell *sp, const jchar *s, int len) {
    for (Bucket *b = sp->table[hash(s, len) % sp->nbuckets]; b; b = b->next)
        if (b->key.len == len && memcmp(b->key.s, s, sizeof(jchar) * len) == 0) return b;
    return NULL;
}

static void grow_table(SymSpell *sp) {
    int n = sp->nbuckets * 2;
    Bucket **t = calloc(n, sizeof(Bucket *));
    for (int i = 0; i < sp->nbuckets; i++) {
        Bucket *b = sp->table[i];
        while (b) {
            Bucket *next = b->next;
            unsigned h = hash(b->key.s, b->key.len) % n;
            b->next = t[h]; t[h] = b;
            b = next;
        }
    }
    free(sp->table);
    sp->table = t; sp->nbuckets = n;
}

static void add_delete(SymSpell *sp, const jchar *s, int len, int term) {
    Bucket *b = find_bucket(sp, s, len);
    if (!b) {
        if (sp->nentries > sp->nbuckets) grow_table(sp);
        b = calloc(1, sizeof(Bucket));
        b->key = str_copy(s, len);
        unsigned h = hash(s, len) % sp->nbuckets;
        b->next = sp->table[h]; sp->table[h] = b;
        sp->nentries++;
    }
    for (int i = 0; i < b->nterms; i++) if (b->terms[i] == term) return;
    if (b->nterms == b->capterms) {
        b->capterms = b->capterms ? b->capterms * 2 : 2;
        b->terms = realloc(b->terms, sizeof(int) * b->capterms);
    }
    b->terms[b->nterms++] = term;
}

/* Calls fn for s and every string made from it by deleting up to `depth` units. */
static void deletes(const jchar *s, int len, int depth, void (*fn)(void *, const jchar *, int), void *ctx) {
    fn(ctx, s, len);
    if (depth == 0 || len == 0) return;
    jchar buf[PREFIX_LENGTH];
    for (int i = 0; i < len; i++) {
        if (i > 0 && s[i] == s[i - 1]) continue; /* same string as the previous deletion */
        memcpy(buf, s, sizeof(jchar) * i);
        memcpy(buf + i, s + i + 1, sizeof(jchar) * (len - i - 1));
        deletes(buf, len - 1, depth - 1, fn, ctx);
    }
}

typedef struct { SymSpell *sp; int term; } AddCtx;

static void add_cb(void *ctx, const jchar *s, int len) {
    AddCtx *a = ctx;
    add_delete(a->sp, s, len, a->term);
}

static int osa_distance(const jchar *a, int la, const jchar *b, int lb) {
    int *d = malloc(sizeof(int) * (la + 1) * (lb + 1));
#define D(i, j) d[(i) * (lb + 1) + (j)]
    for (int i = 0; i <= la; i++) D(i, 0) = i;
    for (int j = 0; j <= lb; j++) D(0, j) = j;
    for (int i = 1; i <= la; i++)
        for (int j = 1; j <= lb; j++) {
            int cost = a[i - 1] == b[j - 1] ? 0 : 1;
            int v = D(i - 1, j) + 1;
            if (D(i, j - 1) + 1 < v) v = D(i, j - 1) + 1;
            if (D(i - 1, j - 1) + cost < v) v = D(i - 1, j - 1) + cost;
            if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1] && D(i - 2, j - 2) + 1 < v)
                v = D(i - 2, j - 2) + 1;
            D(i, j) = v;
        }
    int r = D(la, lb);
#undef D
    free(d);
    return r;
}

typedef struct { SymSpell *sp; const jchar *in; int len; char *seen; Results *res; int cap; } LookCtx;

static void look_cb(void *ctx, const jchar *s, int len) {
    LookCtx *l = ctx;
    Bucket *b = find_bucket(l->sp, s, len);
    if (!b) return;
    for (int i = 0; i < b->nterms; i++) {
        int t = b->terms[i];
        if (l->seen[t]) continue;
        l->seen[t] = 1;
        Str term = l->sp->terms[t];
        int dist = osa_distance(l->in, l->len, term.s, term.len);
        if (dist > MAX_EDIT_DISTANCE) continue;
        if (l->res->count == l->cap) {
            l->cap = l->cap ? l->cap * 2 : 8;
            l->res->items = realloc(l->res->items, sizeof(Item) * l->cap);
        }
        Item it = { term, dist };
        l->res->items[l->res->count++] = it;
    }
}

static int cmp_items(const void *x, const void *y) {
    const Item *a = x, *b = y;
    if (a->dist != b->dist) return a->dist < b->dist ? -1 : 1;
    int n = a->term.len < b->term.len ? a->term.len : b->term.len;
    for (int i = 0; i < n; i++) if (a->term.s[i] != b->term.s[i]) return a->term.s[i] < b->term.s[i] ? -1 : 1;
    return a->term.len - b->term.len;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_ch_abacus_docscan_symspell_Symspell_##name

JNI(jstring, SymspellTest)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "Hello from SymSpell");
}

JNI(jlong, cNewSymspell)(JNIEnv *env, jobject self) {
    SymSpell *sp = calloc(1, sizeof(SymSpell));
    sp->nbuckets = 256;
    sp->table = calloc(sp->nbuckets, sizeof(Bucket *));
    return (jlong)(intptr_t)sp;
}

JNI(jlong, cDeleteSymSpell)(JNIEnv *env, jobject self, jlong handle) {
    SymSpell *sp = (SymSpell *)(intptr_t)handle;
    if (!sp) return 0;
    for (int i = 0; i < sp->nbuckets; i++) {
        Bucket *b = sp->table[i];
        while (b) { Bucket *n = b->next; free(b->key.s); free(b->terms); free(b); b = n; }
    }
    for (int i = 0; i < sp->nterms; i++) free(sp->terms[i].s);
    free(sp->terms); free(sp->table); free(sp);
    return 0;
}

/* Adds a term; returns 1 when it is new, 0 when the dictionary had it already. */
JNI(jlong, cCreateDictionaryEntry)(JNIEnv *env, jobject self, jlong handle, jstring jterm) {
    SymSpell *sp = (SymSpell *)(intptr_t)handle;
    int len = (*env)->GetStringLength(env, jterm);
    const jchar *s = (*env)->GetStringChars(env, jterm, NULL);
    for (int i = 0; i < sp->nterms; i++)
        if (sp->terms[i].len == len && memcmp(sp->terms[i].s, s, sizeof(jchar) * len) == 0) {
            (*env)->ReleaseStringChars(env, jterm, s);
            return 0;
        }
    if (sp->nterms == sp->capterms) {
        sp->capterms = sp->capterms ? sp->capterms * 2 : 64;
        sp->terms = realloc(sp->terms, sizeof(Str) * sp->capterms);
    }
    sp->terms[sp->nterms] = str_copy(s, len);
    AddCtx ctx = { sp, sp->nterms++ };
    deletes(s, len < PREFIX_LENGTH ? len : PREFIX_LENGTH, MAX_EDIT_DISTANCE, add_cb, &ctx);
    (*env)->ReleaseStringChars(env, jterm, s);
    return 1;
}

JNI(jlong, cLookup)(JNIEnv *env, jobject self, jlong handle, jstring jtext) {
    SymSpell *sp = (SymSpell *)(intptr_t)handle;
    Results *res = calloc(1, sizeof(Results));
    int len = (*env)->GetStringLength(env, jtext);
    const jchar *s = (*env)->GetStringChars(env, jtext, NULL);
    LookCtx ctx = { sp, s, len, calloc(sp->nterms + 1, 1), res, 0 };
    deletes(s, len < PREFIX_LENGTH ? len : PREFIX_LENGTH, MAX_EDIT_DISTANCE, look_cb, &ctx);
    free(ctx.seen);
    qsort(res->items, res->count, sizeof(Item), cmp_items);
    (*env)->ReleaseStringChars(env, jtext, s);
    return (jlong)(intptr_t)res;
}

JNI(jlong, cNumberOfResults)(JNIEnv *env, jobject self, jlong results) {
    return ((Results *)(intptr_t)results)->count;
}

JNI(jlong, cSuggestionItemAtIndex)(JNIEnv *env, jobject self, jlong results, jlong index) {
    return (jlong)(intptr_t)&((Results *)(intptr_t)results)->items[index];
}

JNI(jstring, cStringForSuggestionItem)(JNIEnv *env, jobject self, jlong item) {
    Item *it = (Item *)(intptr_t)item;
    return (*env)->NewString(env, it->term.s, it->term.len);
}

JNI(jstring, cStringForSuggestionItemAtIndex)(JNIEnv *env, jobject self, jlong results, jlong index) {
    Item *it = &((Results *)(intptr_t)results)->items[index];
    return (*env)->NewString(env, it->term.s, it->term.len);
}

JNI(jlong, cDistForSuggestionItem)(JNIEnv *env, jobject self, jlong item) {
    return ((Item *)(intptr_t)item)->dist;
}

/* Frees the result list; the terms belong to the dictionary. */
JNI(void, cDeleteSpellResults)(JNIEnv *env, jobject self, jlong results) {
    Results *res = (Results *)(intptr_t)results;
    free(res->items);
    free(res);
}
