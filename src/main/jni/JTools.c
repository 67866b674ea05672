/*
 * JTools: the native side of com.sp.ispeecher.Tools.JTools.
 * Word stores (XML files of <item> entries), example sentences and one StarDict dictionary.
 * All state sits behind one lock: the UI thread and the loader threads both call in.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STORES 8

typedef struct {
	char *word, *phonetic, *trans;
	int difficulty, date, mark;
} Item;

typedef struct {
	Item *items;
	int count, cap, pos;
	char *path;
} Store;

typedef struct {
	char *english, *trans;
} Sentence;

typedef struct {
	const char *word;
	unsigned int offset, size;
} Entry;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Store g_stores[STORES];
static Sentence *g_sentences = NULL;
static int g_sentenceCount = 0, g_sentencePos = -1;
static char *g_idx = NULL, *g_dict = NULL, *g_types = NULL;
static unsigned int g_dictSize = 0;
static Entry *g_entries = NULL;
static int *g_marks = NULL;
static int g_entryCount = 0, g_entryPos = -1;
static int g_currentDay = 0;

#define LOCK pthread_mutex_lock(&g_lock)
#define UNLOCK pthread_mutex_unlock(&g_lock)
#define FN(name) JNICALL Java_com_sp_ispeecher_Tools_JTools_##name

/* ---------- strings ---------- */

typedef struct {
	char *s;
	size_t len, cap;
} Buf;

static void BufAdd(Buf *b, const char *s, size_t n) {
	if (b->len + n + 1 > b->cap) {
		b->cap = (b->len + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->len, s, n);
	b->len += n;
	b->s[b->len] = 0;
}

static void BufStr(Buf *b, const char *s) { BufAdd(b, s, strlen(s)); }

static char *Dup(const char *s, size_t n) {
	char *r = malloc(n + 1);
	memcpy(r, s, n);
	r[n] = 0;
	return r;
}

static int Lower(int c) { return (c >= 'A' && c <= 'Z') ? c + 32 : c; }
static int Upper(int c) { return (c >= 'a' && c <= 'z') ? c - 32 : c; }
static int IsAlpha(int c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); }

/* Compares ignoring ASCII case. */
static int CaseCmp(const char *a, const char *b) {
	for (;; a++, b++) {
		int d = Lower((unsigned char)*a) - Lower((unsigned char)*b);
		if (d != 0 || !*a)
			return d;
	}
}

/* Java strings cross as UTF-8, converted from and to UTF-16 here. */
static char *FromJava(JNIEnv *env, jstring js) {
	if (js == NULL)
		return Dup("", 0);
	jsize n = (*env)->GetStringLength(env, js);
	const jchar *u = (*env)->GetStringChars(env, js, NULL);
	Buf b = {0};
	BufAdd(&b, "", 0);
	for (jsize i = 0; i < n; i++) {
		unsigned int c = u[i];
		char o[4];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
			c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
		if (c < 0x80) {
			o[0] = c;
			BufAdd(&b, o, 1);
		} else if (c < 0x800) {
			o[0] = 0xC0 | (c >> 6);
			o[1] = 0x80 | (c & 0x3F);
			BufAdd(&b, o, 2);
		} else if (c < 0x10000) {
			o[0] = 0xE0 | (c >> 12);
			o[1] = 0x80 | ((c >> 6) & 0x3F);
			o[2] = 0x80 | (c & 0x3F);
			BufAdd(&b, o, 3);
		} else {
			o[0] = 0xF0 | (c >> 18);
			o[1] = 0x80 | ((c >> 12) & 0x3F);
			o[2] = 0x80 | ((c >> 6) & 0x3F);
			o[3] = 0x80 | (c & 0x3F);
			BufAdd(&b, o, 4);
		}
	}
	(*env)->ReleaseStringChars(env, js, u);
	return b.s;
}

static jstring ToJava(JNIEnv *env, const char *s) {
	if (s == NULL)
		return NULL;
	size_t n = strlen(s), k = 0;
	jchar *u = malloc((n + 1) * sizeof(jchar));
	const unsigned char *p = (const unsigned char *)s;
	while (*p) {
		unsigned int c = *p++;
		int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if (more)
			c &= (0x3F >> more);
		while (more-- && (*p & 0xC0) == 0x80)
			c = (c << 6) | (*p++ & 0x3F);
		if (c >= 0x10000) {
			c -= 0x10000;
			u[k++] = 0xD800 + (c >> 10);
			u[k++] = 0xDC00 + (c & 0x3FF);
		} else
			u[k++] = c;
	}
	jstring r = (*env)->NewString(env, u, k);
	free(u);
	return r;
}

static char *BytesFromJava(JNIEnv *env, jbyteArray a, size_t *len) {
	*len = a ? (size_t)(*env)->GetArrayLength(env, a) : 0;
	char *s = malloc(*len + 1);
	if (*len)
		(*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *)s);
	s[*len] = 0;
	return s;
}

/* ---------- XML ---------- */

static const char *ENTITIES[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"}};

/* Text of an element: CDATA kept as it is, entities decoded, outer white space trimmed. */
static char *Unescape(const char *s, size_t n) {
	Buf b = {0};
	BufAdd(&b, "", 0);
	const char *end = s + n;
	while (s < end && (*s == ' ' || *s == '\t' || *s == '\r' || *s == '\n'))
		s++;
	while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n'))
		end--;
	while (s < end) {
		if (end - s >= 9 && strncmp(s, "<![CDATA[", 9) == 0) {
			const char *close = strstr(s + 9, "]]>");
			if (close == NULL || close > end)
				close = end;
			BufAdd(&b, s + 9, close - s - 9);
			s = close + 3;
			continue;
		}
		if (*s == '&') {
			size_t i;
			for (i = 0; i < 5; i++) {
				size_t k = strlen(ENTITIES[i][0]);
				if ((size_t)(end - s) >= k && strncmp(s, ENTITIES[i][0], k) == 0) {
					BufAdd(&b, ENTITIES[i][1], 1);
					s += k;
					break;
				}
			}
			if (i < 5)
				continue;
		}
		BufAdd(&b, s, 1);
		s++;
	}
	return b.s;
}

static void Escape(Buf *b, const char *s) {
	for (; *s; s++) {
		switch (*s) {
		case '&': BufStr(b, "&amp;"); break;
		case '<': BufStr(b, "&lt;"); break;
		case '>': BufStr(b, "&gt;"); break;
		case '"': BufStr(b, "&quot;"); break;
		case '\'': BufStr(b, "&apos;"); break;
		default: BufAdd(b, s, 1);
		}
	}
}

/* Finds the element <tag> in [s, end); its content goes in *from and *to. */
static int FindElement(const char *s, const char *end, const char *tag, const char **from, const char **to) {
	size_t n = strlen(tag);
	for (const char *p = s; p + n + 2 <= end; p++) {
		if (*p != '<' || strncmp(p + 1, tag, n) != 0)
			continue;
		const char *q = p + 1 + n;
		if (*q == '/' && q + 1 < end && q[1] == '>') {
			*from = *to = q + 2;
			return 1;
		}
		if (*q != '>' && *q != ' ' && *q != '\t' && *q != '\r' && *q != '\n')
			continue;
		q = memchr(q, '>', end - q);
		if (q == NULL)
			return 0;
		*from = q + 1;
		for (const char *c = *from; c + n + 3 <= end; c++) {
			if (strncmp(c, "<![CDATA[", 9) == 0) {
				const char *cd = strstr(c + 9, "]]>");
				if (cd == NULL)
					break;
				c = cd + 2;
				continue;
			}
			if (c[0] == '<' && c[1] == '/' && strncmp(c + 2, tag, n) == 0 && c[2 + n] == '>') {
				*to = c;
				return 1;
			}
		}
		*to = end;
		return 1;
	}
	return 0;
}

static char *Child(const char *s, const char *end, const char *tag) {
	const char *from, *to;
	if (!FindElement(s, end, tag, &from, &to))
		return Dup("", 0);
	return Unescape(from, to - from);
}

static int ChildInt(const char *s, const char *end, const char *tag) {
	char *t = Child(s, end, tag);
	int v = atoi(t);
	free(t);
	return v;
}

/* Calls fn for each <item> element of the text. */
static void ForEachItem(const char *text, size_t len, void (*fn)(const char *, const char *, void *), void *arg) {
	const char *end = text + len, *from, *to;
	const char *p = text;
	while (p < end && FindElement(p, end, "item", &from, &to)) {
		fn(from, to, arg);
		p = to < end ? to + 1 : end;
	}
}

/* ---------- stores ---------- */

static void FreeItem(Item *it) {
	free(it->word);
	free(it->phonetic);
	free(it->trans);
}

static void ClearStore(Store *st) {
	for (int i = 0; i < st->count; i++)
		FreeItem(&st->items[i]);
	free(st->items);
	free(st->path);
	memset(st, 0, sizeof(*st));
}

static int InsertAt(Store *st, Item it, int pos) {
	if (pos < 0)
		pos = 0;
	if (pos > st->count)
		pos = st->count;
	if (st->count == st->cap) {
		st->cap = st->cap ? st->cap * 2 : 64;
		st->items = realloc(st->items, st->cap * sizeof(Item));
	}
	memmove(&st->items[pos + 1], &st->items[pos], (st->count - pos) * sizeof(Item));
	st->items[pos] = it;
	st->count++;
	return pos;
}

static void ReadItem(const char *s, const char *end, void *arg) {
	Item it;
	it.word = Child(s, end, "A");
	it.phonetic = Child(s, end, "B");
	it.trans = Child(s, end, "C");
	it.difficulty = ChildInt(s, end, "D");
	it.date = ChildInt(s, end, "E");
	it.mark = ChildInt(s, end, "F");
	Store *st = arg;
	InsertAt(st, it, st->count);
}

static Store *GetStore(jint h) {
	return (h >= 0 && h < STORES) ? &g_stores[h] : NULL;
}

static Item *Current(Store *st) {
	return (st && st->pos >= 0 && st->pos < st->count) ? &st->items[st->pos] : NULL;
}

static void SaveStore(Store *st) {
	if (st->path == NULL)
		return;
	FILE *f = fopen(st->path, "wb");
	if (f == NULL)
		return;
	Buf b = {0};
	BufStr(&b, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<words>\n");
	for (int i = 0; i < st->count; i++) {
		Item *it = &st->items[i];
		char num[64];
		BufStr(&b, "<item><A>");
		Escape(&b, it->word);
		BufStr(&b, "</A><B>");
		Escape(&b, it->phonetic);
		BufStr(&b, "</B><C>");
		Escape(&b, it->trans);
		snprintf(num, sizeof(num), "</C><D>%d</D><E>%d</E><F>%d</F></item>\n", it->difficulty, it->date, it->mark);
		BufStr(&b, num);
	}
	BufStr(&b, "</words>\n");
	fwrite(b.s, 1, b.len, f);
	fclose(f);
	free(b.s);
}

static int FindWord(Store *st, const char *word) {
	for (int i = 0; i < st->count; i++)
		if (strcmp(st->items[i].word, word) == 0)
			return i;
	return -1;
}

/* ---------- sentences ---------- */

/* Numbers of the first three sentences that hold word as a whole word, ignoring case: "3,7,". */
static char *SentenceNums(const char *word) {
	Buf b = {0};
	BufAdd(&b, "", 0);
	size_t n = strlen(word);
	int found = 0;
	for (int i = 0; i < g_sentenceCount && found < 3 && n > 0; i++) {
		const char *s = g_sentences[i].english;
		for (const char *p = s; *p; p++) {
			if (p > s && IsAlpha((unsigned char)p[-1]))
				continue;
			size_t k = 0;
			while (k < n && p[k] && Lower((unsigned char)p[k]) == Lower((unsigned char)word[k]))
				k++;
			if (k == n && !IsAlpha((unsigned char)p[n])) {
				char num[16];
				snprintf(num, sizeof(num), "%d,", i);
				BufStr(&b, num);
				found++;
				break;
			}
		}
	}
	return b.s;
}

static void ClearSentences(void) {
	for (int i = 0; i < g_sentenceCount; i++) {
		free(g_sentences[i].english);
		free(g_sentences[i].trans);
	}
	free(g_sentences);
	g_sentences = NULL;
	g_sentenceCount = 0;
	g_sentencePos = -1;
}

/* ---------- letters and groups ---------- */

/* The first letters of the words, upper-cased, each once in list order, and their counts. */
static void Letters(const char **words, int count, Buf *letters, int **groups, int *ngroups) {
	BufAdd(letters, "", 0);
	*groups = calloc(count + 1, sizeof(int));
	*ngroups = 0;
	for (int i = 0; i < count; i++) {
		const unsigned char *w = (const unsigned char *)words[i];
		if (!*w)
			continue;
		size_t k = *w >= 0xF0 ? 4 : *w >= 0xE0 ? 3 : *w >= 0xC0 ? 2 : 1;
		char first[5];
		memcpy(first, w, k);
		first[k] = 0;
		first[0] = Upper((unsigned char)first[0]);
		int g = 0;
		const char *p = letters->s;
		while (*p && strncmp(p, first, k) != 0) {
			unsigned char c = *p;
			p += c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : c >= 0xC0 ? 2 : 1;
			g++;
		}
		if (!*p) {
			BufStr(letters, first);
			(*ngroups)++;
		}
		(*groups)[g]++;
	}
}

static jintArray ToIntArray(JNIEnv *env, int *v, int n) {
	jintArray a = (*env)->NewIntArray(env, n);
	(*env)->SetIntArrayRegion(env, a, 0, n, v);
	return a;
}

/* ---------- dictionary ---------- */

static void ClearDict(void) {
	free(g_idx);
	free(g_dict);
	free(g_types);
	free(g_entries);
	free(g_marks);
	g_idx = g_dict = g_types = NULL;
	g_entries = NULL;
	g_marks = NULL;
	g_entryCount = 0;
	g_entryPos = -1;
	g_dictSize = 0;
}

static unsigned int BigEndian(const unsigned char *p) {
	return ((unsigned int)p[0] << 24) | ((unsigned int)p[1] << 16) | ((unsigned int)p[2] << 8) | p[3];
}

/* Field type t ('m' meaning, 't' phonetic) of the current entry, "" when it has none. */
static char *Field(char t) {
	if (g_entryPos < 0 || g_entryPos >= g_entryCount)
		return Dup("", 0);
	Entry *e = &g_entries[g_entryPos];
	if (e->offset > g_dictSize || e->size > g_dictSize - e->offset)
		return Dup("", 0);
	const char *p = g_dict + e->offset, *end = p + e->size;
	const char *types = g_types ? g_types : "m";
	for (const char *ty = types; *ty && p <= end; ty++) {
		int last = ty[1] == 0;
		size_t n;
		if (*ty >= 'A' && *ty <= 'Z') {
			if (last)
				n = end - p;
			else {
				if (end - p < 4)
					break;
				n = BigEndian((const unsigned char *)p);
				p += 4;
				if (n > (size_t)(end - p))
					n = end - p;
			}
		} else {
			const char *z = last ? end : memchr(p, 0, end - p);
			n = (z ? z : end) - p;
		}
		if (*ty == t)
			return Dup(p, n);
		p += n + ((*ty >= 'A' && *ty <= 'Z') || last ? 0 : 1);
	}
	return Dup("", 0);
}

/* The first entry not below s ignoring case; the last when s sorts after all. */
static int Nearest(const char *s) {
	if (g_entryCount == 0)
		return -1;
	int lo = 0, hi = g_entryCount;
	while (lo < hi) {
		int mid = (lo + hi) / 2;
		if (CaseCmp(g_entries[mid].word, s) < 0)
			lo = mid + 1;
		else
			hi = mid;
	}
	return lo < g_entryCount ? lo : g_entryCount - 1;
}

/* ---------- JNI: stores ---------- */

JNIEXPORT void FN(XML_1Open)(JNIEnv *env, jclass c, jint h, jstring path) {
	LOCK;
	Store *st = GetStore(h);
	if (st) {
		ClearStore(st);
		st->path = FromJava(env, path);
		FILE *f = fopen(st->path, "rb");
		if (f) {
			Buf b = {0};
			char chunk[8192];
			size_t n;
			BufAdd(&b, "", 0);
			while ((n = fread(chunk, 1, sizeof(chunk), f)) > 0)
				BufAdd(&b, chunk, n);
			fclose(f);
			ForEachItem(b.s, b.len, ReadItem, st);
			free(b.s);
		}
	}
	UNLOCK;
}

JNIEXPORT void FN(XML_1OpenBuffer)(JNIEnv *env, jclass c, jint h, jbyteArray buffer) {
	LOCK;
	Store *st = GetStore(h);
	if (st) {
		ClearStore(st);
		size_t n;
		char *text = BytesFromJava(env, buffer, &n);
		ForEachItem(text, n, ReadItem, st);
		free(text);
	}
	UNLOCK;
}

JNIEXPORT void FN(XML_1Save)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	Store *st = GetStore(h);
	if (st)
		SaveStore(st);
	UNLOCK;
}

JNIEXPORT jint FN(XML_1GetCount)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	Store *st = GetStore(h);
	int n = st ? st->count : 0;
	UNLOCK;
	return n;
}

JNIEXPORT void FN(XML_1SetPosition)(JNIEnv *env, jclass c, jint h, jint pos) {
	LOCK;
	Store *st = GetStore(h);
	if (st)
		st->pos = pos;
	UNLOCK;
}

enum { F_WORD, F_PHONETIC, F_TRANS, F_SENTENCE };

static jstring StoreText(JNIEnv *env, jint h, int field) {
	LOCK;
	Item *it = Current(GetStore(h));
	char *s = NULL;
	if (it) {
		switch (field) {
		case F_WORD: s = Dup(it->word, strlen(it->word)); break;
		case F_PHONETIC: s = Dup(it->phonetic, strlen(it->phonetic)); break;
		case F_TRANS: s = Dup(it->trans, strlen(it->trans)); break;
		default: s = SentenceNums(it->word);
		}
	} else if (field != F_WORD)
		s = Dup("", 0);
	UNLOCK;
	jstring r = ToJava(env, s);
	free(s);
	return r;
}

JNIEXPORT jstring FN(XML_1GetWord)(JNIEnv *env, jclass c, jint h) { return StoreText(env, h, F_WORD); }
JNIEXPORT jstring FN(XML_1GetPhonetic)(JNIEnv *env, jclass c, jint h) { return StoreText(env, h, F_PHONETIC); }
JNIEXPORT jstring FN(XML_1GetTrans)(JNIEnv *env, jclass c, jint h) { return StoreText(env, h, F_TRANS); }
JNIEXPORT jstring FN(XML_1GetSentence)(JNIEnv *env, jclass c, jint h) { return StoreText(env, h, F_SENTENCE); }

JNIEXPORT jint FN(XML_1GetDifficulty)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	Item *it = Current(GetStore(h));
	int v = it ? it->difficulty : 0;
	UNLOCK;
	return v;
}

JNIEXPORT jint FN(XML_1GetDate)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	Item *it = Current(GetStore(h));
	int v = it ? it->date : 0;
	UNLOCK;
	return v;
}

JNIEXPORT jint FN(XML_1GetMark)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	Item *it = Current(GetStore(h));
	int v = it ? it->mark : 0;
	UNLOCK;
	return v;
}

JNIEXPORT void FN(XML_1SetDifficulty)(JNIEnv *env, jclass c, jint h, jint d) {
	LOCK;
	Item *it = Current(GetStore(h));
	if (it)
		it->difficulty = d;
	UNLOCK;
}

JNIEXPORT jint FN(XML_1CheckExist)(JNIEnv *env, jclass c, jint h, jstring word) {
	char *w = FromJava(env, word);
	LOCK;
	Store *st = GetStore(h);
	int i = st ? FindWord(st, w) : -1;
	UNLOCK;
	free(w);
	return i;
}

/* XmlManager passes word, translation, phonetic, difficulty, date. */
static jint Insert(JNIEnv *env, jint h, jstring word, jstring trans, jstring phonetic, jint difficulty, jint date, int pos) {
	Item it = {FromJava(env, word), FromJava(env, phonetic), FromJava(env, trans), difficulty, date, 0};
	LOCK;
	Store *st = GetStore(h);
	int r = -1;
	if (st)
		r = InsertAt(st, it, pos < 0 ? st->count : pos);
	else
		FreeItem(&it);
	UNLOCK;
	return r;
}

JNIEXPORT jint FN(XML_1AddItem)(JNIEnv *env, jclass c, jint h, jstring word, jstring trans, jstring phonetic, jint difficulty, jint date) {
	return Insert(env, h, word, trans, phonetic, difficulty, date, -1);
}

JNIEXPORT jint FN(XML_1InsertItem)(JNIEnv *env, jclass c, jint h, jstring word, jstring trans, jstring phonetic, jint difficulty, jint date, jint pos) {
	return Insert(env, h, word, trans, phonetic, difficulty, date, pos < 0 ? 0 : pos);
}

JNIEXPORT void FN(XML_1DeleteItem)(JNIEnv *env, jclass c, jint h, jint pos) {
	LOCK;
	Store *st = GetStore(h);
	if (st && pos >= 0 && pos < st->count) {
		FreeItem(&st->items[pos]);
		memmove(&st->items[pos], &st->items[pos + 1], (st->count - pos - 1) * sizeof(Item));
		st->count--;
	}
	UNLOCK;
}

static int SortType;

static int ItemCmp(const Item *a, const Item *b) {
	if (SortType == 1)
		return CaseCmp(a->word, b->word);
	return (a->date > b->date) - (a->date < b->date);
}

/* A merge sort: items that compare equal keep their order. */
static void MergeSort(Item *v, Item *tmp, int n) {
	if (n < 2)
		return;
	int m = n / 2, i = 0, j = m, k = 0;
	MergeSort(v, tmp, m);
	MergeSort(v + m, tmp, n - m);
	while (i < m && j < n)
		tmp[k++] = ItemCmp(&v[j], &v[i]) < 0 ? v[j++] : v[i++];
	while (i < m)
		tmp[k++] = v[i++];
	while (j < n)
		tmp[k++] = v[j++];
	memcpy(v, tmp, n * sizeof(Item));
}

JNIEXPORT void FN(XML_1SetSortType)(JNIEnv *env, jclass c, jint h, jint type) {
	LOCK;
	Store *st = GetStore(h);
	if (st && (type == 0 || type == 1) && st->count > 1) {
		Item *tmp = malloc(st->count * sizeof(Item));
		SortType = type;
		MergeSort(st->items, tmp, st->count);
		free(tmp);
	}
	UNLOCK;
}

static jobject StoreLetters(JNIEnv *env, jint h, int wantGroups) {
	LOCK;
	Store *st = GetStore(h);
	int n = st ? st->count : 0;
	const char **words = malloc((n + 1) * sizeof(char *));
	for (int i = 0; i < n; i++)
		words[i] = st->items[i].word;
	Buf letters = {0};
	int *groups, ngroups;
	Letters(words, n, &letters, &groups, &ngroups);
	UNLOCK;
	jobject r = wantGroups ? (jobject)ToIntArray(env, groups, ngroups) : (jobject)ToJava(env, letters.s);
	free(words);
	free(letters.s);
	free(groups);
	return r;
}

JNIEXPORT jstring FN(XML_1GetLetters)(JNIEnv *env, jclass c, jint h) { return StoreLetters(env, h, 0); }
JNIEXPORT jintArray FN(XML_1GetGroups)(JNIEnv *env, jclass c, jint h) { return StoreLetters(env, h, 1); }

static void ReadYoudao(const char *s, const char *end, void *arg) {
	Item it;
	it.word = Child(s, end, "word");
	Store *st = &g_stores[0];
	if (!*it.word || FindWord(st, it.word) >= 0) {
		free(it.word);
		return;
	}
	it.trans = Child(s, end, "trans");
	it.phonetic = Child(s, end, "phonetic");
	it.difficulty = 1;
	it.date = g_currentDay;
	it.mark = 0;
	InsertAt(st, it, st->count);
}

JNIEXPORT void FN(XML_1SaveYoudao)(JNIEnv *env, jclass c, jbyteArray buffer) {
	size_t n;
	char *text = BytesFromJava(env, buffer, &n);
	LOCK;
	ForEachItem(text, n, ReadYoudao, NULL);
	SaveStore(&g_stores[0]);
	UNLOCK;
	free(text);
}

JNIEXPORT void FN(SetCurrentDay)(JNIEnv *env, jclass c, jint day) {
	LOCK;
	g_currentDay = day;
	UNLOCK;
}

/* ---------- JNI: sentences ---------- */

JNIEXPORT jboolean FN(ParseTXT)(JNIEnv *env, jclass c, jbyteArray buffer) {
	size_t n;
	char *text = BytesFromJava(env, buffer, &n);
	LOCK;
	ClearSentences();
	char *english = NULL, *p = text, *end = text + n;
	int cap = 0;
	while (p < end) {
		char *eol = memchr(p, '\n', end - p);
		if (eol == NULL)
			eol = end;
		char *s = p, *e = eol;
		p = eol + 1;
		while (s < e && (*s == ' ' || *s == '\t' || *s == '\r'))
			s++;
		while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r'))
			e--;
		if (s == e)
			continue;
		if (english == NULL) {
			english = Dup(s, e - s);
			continue;
		}
		if (g_sentenceCount == cap) {
			cap = cap ? cap * 2 : 64;
			g_sentences = realloc(g_sentences, cap * sizeof(Sentence));
		}
		g_sentences[g_sentenceCount].english = english;
		g_sentences[g_sentenceCount++].trans = Dup(s, e - s);
		english = NULL;
	}
	free(english);
	int any = g_sentenceCount > 0;
	UNLOCK;
	free(text);
	return any ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint FN(GetSentenceCount)(JNIEnv *env, jclass c) {
	LOCK;
	int n = g_sentenceCount;
	UNLOCK;
	return n;
}

JNIEXPORT jint FN(SetSentencePosition)(JNIEnv *env, jclass c, jint pos) {
	LOCK;
	int r = (pos >= 0 && pos < g_sentenceCount) ? pos : -1;
	g_sentencePos = r;
	UNLOCK;
	return r;
}

static jstring SentenceText(JNIEnv *env, int trans) {
	LOCK;
	const char *s = "";
	if (g_sentencePos >= 0 && g_sentencePos < g_sentenceCount)
		s = trans ? g_sentences[g_sentencePos].trans : g_sentences[g_sentencePos].english;
	char *copy = Dup(s, strlen(s));
	UNLOCK;
	jstring r = ToJava(env, copy);
	free(copy);
	return r;
}

JNIEXPORT jstring FN(GetSentence)(JNIEnv *env, jclass c) { return SentenceText(env, 0); }
JNIEXPORT jstring FN(GetSentenceTrans)(JNIEnv *env, jclass c) { return SentenceText(env, 1); }

/* ---------- JNI: dictionary ---------- */

JNIEXPORT void FN(SetBuffers)(JNIEnv *env, jclass c, jbyteArray ifo, jbyteArray idx, jbyteArray dict, jbyteArray adx) {
	size_t nInfo, nIdx, nDict;
	char *info = BytesFromJava(env, ifo, &nInfo);
	char *index = BytesFromJava(env, idx, &nIdx);
	char *data = BytesFromJava(env, dict, &nDict);
	LOCK;
	ClearDict();
	g_idx = index;
	g_dict = data;
	g_dictSize = nDict;
	const char *seq = strstr(info, "sametypesequence=");
	if (seq) {
		seq += strlen("sametypesequence=");
		size_t k = strcspn(seq, "\r\n");
		g_types = Dup(seq, k);
	}
	int cap = 0;
	const char *p = index, *end = index + nIdx;
	while (p < end) {
		const char *z = memchr(p, 0, end - p);
		if (z == NULL || end - z < 9)
			break;
		if (g_entryCount == cap) {
			cap = cap ? cap * 2 : 256;
			g_entries = realloc(g_entries, cap * sizeof(Entry));
		}
		g_entries[g_entryCount].word = p;
		g_entries[g_entryCount].offset = BigEndian((const unsigned char *)z + 1);
		g_entries[g_entryCount++].size = BigEndian((const unsigned char *)z + 5);
		p = z + 9;
	}
	g_marks = calloc(g_entryCount + 1, sizeof(int));
	UNLOCK;
	free(info);
}

JNIEXPORT void FN(ReleaseDict)(JNIEnv *env, jclass c, jint h) {
	LOCK;
	ClearDict();
	UNLOCK;
}

JNIEXPORT jint FN(GetCount)(JNIEnv *env, jclass c) {
	LOCK;
	int n = g_entryCount;
	UNLOCK;
	return n;
}

JNIEXPORT jint FN(SetPosition)(JNIEnv *env, jclass c, jint pos) {
	LOCK;
	int r = (pos >= 0 && pos < g_entryCount) ? pos : -1;
	g_entryPos = r;
	UNLOCK;
	return r;
}

static jstring DictText(JNIEnv *env, char field) {
	LOCK;
	char *s;
	if (field == 'w')
		s = (g_entryPos >= 0 && g_entryPos < g_entryCount) ? Dup(g_entries[g_entryPos].word, strlen(g_entries[g_entryPos].word)) : Dup("", 0);
	else if (field == 's')
		s = (g_entryPos >= 0 && g_entryPos < g_entryCount) ? SentenceNums(g_entries[g_entryPos].word) : Dup("", 0);
	else
		s = Field(field);
	UNLOCK;
	jstring r = ToJava(env, s);
	free(s);
	return r;
}

JNIEXPORT jstring FN(GetWord)(JNIEnv *env, jclass c) { return DictText(env, 'w'); }
JNIEXPORT jstring FN(GetTrans)(JNIEnv *env, jclass c) { return DictText(env, 'm'); }
JNIEXPORT jstring FN(GetPhonetic)(JNIEnv *env, jclass c) { return DictText(env, 't'); }
JNIEXPORT jstring FN(GetSentenceNums)(JNIEnv *env, jclass c) { return DictText(env, 's'); }

JNIEXPORT jint FN(GetNearest)(JNIEnv *env, jclass c, jstring word) {
	char *w = FromJava(env, word);
	LOCK;
	int r = Nearest(w);
	UNLOCK;
	free(w);
	return r;
}

static jobject DictLetters(JNIEnv *env, int wantGroups) {
	LOCK;
	const char **words = malloc((g_entryCount + 1) * sizeof(char *));
	for (int i = 0; i < g_entryCount; i++)
		words[i] = g_entries[i].word;
	Buf letters = {0};
	int *groups, ngroups;
	Letters(words, g_entryCount, &letters, &groups, &ngroups);
	UNLOCK;
	jobject r = wantGroups ? (jobject)ToIntArray(env, groups, ngroups) : (jobject)ToJava(env, letters.s);
	free(words);
	free(letters.s);
	free(groups);
	return r;
}

JNIEXPORT jstring FN(GetLetters)(JNIEnv *env, jclass c) { return DictLetters(env, 0); }
JNIEXPORT jintArray FN(GetGroups)(JNIEnv *env, jclass c) { return DictLetters(env, 1); }

JNIEXPORT jint FN(GetDifficulty)(JNIEnv *env, jclass c, jint i) {
	LOCK;
	int v = (i >= 0 && i < g_entryCount) ? g_marks[i] : 0;
	UNLOCK;
	return v;
}

JNIEXPORT void FN(SetDifficulty)(JNIEnv *env, jclass c, jint i, jint d) {
	LOCK;
	if (i >= 0 && i < g_entryCount)
		g_marks[i] = d;
	UNLOCK;
}

JNIEXPORT void FN(ClearDifficulty)(JNIEnv *env, jclass c) {
	LOCK;
	if (g_marks)
		memset(g_marks, 0, g_entryCount * sizeof(int));
	UNLOCK;
}

JNIEXPORT jint FN(CheckDifficulty)(JNIEnv *env, jclass c, jstring word) {
	char *w = FromJava(env, word);
	LOCK;
	int i = Nearest(w);
	if (i >= 0 && CaseCmp(g_entries[i].word, w) == 0)
		g_marks[i] = 1;
	else
		i = -1;
	UNLOCK;
	free(w);
	return i;
}
