/*
 * Stand-in for the native engine, which is the SDK maker's binary and is not served: a plain
 * in-process message server behind the natives of RtcEngineImpl and RtcMessageServiceImpl.
 *
 * Every engine alive in the process is one user, numbered at creation with the lowest free number
 * from 1. User messages, topic messages and property changes are delivered at once, on the
 * caller's thread, to the RtcMessageCallbackImpl that each engine's setCallback handed in; each
 * receiver gets its own copy of the bytes. The engine's settings are taken and not read: nothing
 * here has a setting. While an engine lives, a thread of its own reports once a second a "sys"
 * JSON stats report to its RtcJsonStatsObserver, read from /proc: CPU and memory use in percent,
 * total physical memory and the process's resident set in bytes. Return codes are
 * Constants.QResult's.
 */
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { OK = 0, INVALID_ARGS = -1, INVALID_STATE = -2, NOT_FOUND = -3 };
enum { AVAILABLE = 1 };  /* Constants.MessageServiceState's ordinal */

typedef struct Topic {
  char *name;
  struct Topic *next;
} Topic;

typedef struct Engine {
  jlong uid;
  jobject callback;  /* global reference, or NULL */
  jobject observer;  /* global reference */
  Topic *topics;
  int running;
  pthread_t stats;
  struct Engine *next;
} Engine;

static JavaVM *vm;
static jmethodID onServiceStateChanged, onUserMessage, onSubscribeResult, onTopicMessage,
    onPropertyChanged, onJsonStatsReport, newPropertyAction;
static jclass propertyActionClass;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static Engine *engines;
static int count;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
  JNIEnv *env;
  vm = jvm;
  (*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
  jclass cb = (*env)->FindClass(env, "com/welvavia/rtc/impl/RtcMessageCallbackImpl");
  onServiceStateChanged = (*env)->GetMethodID(env, cb, "onServiceStateChanged", "(II)V");
  onUserMessage = (*env)->GetMethodID(env, cb, "onUserMessage", "(J[B)V");
  onSubscribeResult = (*env)->GetMethodID(env, cb, "onSubscribeResult", "(Ljava/lang/String;I)V");
  onTopicMessage = (*env)->GetMethodID(env, cb, "onTopicMessage", "(Ljava/lang/String;J[B)V");
  onPropertyChanged = (*env)->GetMethodID(env, cb, "onPropertyChanged",
                                          "([Lcom/welvavia/rtc/api/model/RtcPropertyAction;)V");
  jclass obs = (*env)->FindClass(env, "com/welvavia/rtc/impl/RtcJsonStatsObserver");
  onJsonStatsReport = (*env)->GetMethodID(env, obs, "onJsonStatsReport", "(Ljava/lang/String;)V");
  jclass pa = (*env)->FindClass(env, "com/welvavia/rtc/api/model/RtcPropertyAction");
  propertyActionClass = (*env)->NewGlobalRef(env, pa);
  newPropertyAction = (*env)->GetMethodID(env, pa, "<init>", "(Ljava/lang/String;[B)V");
  return JNI_VERSION_1_6;
}

/* The live engine behind a handle, or NULL. Called with the lock held. */
static Engine *find(jlong handle) {
  for (Engine *e = engines; e; e = e->next)
    if ((jlong)(intptr_t)e == handle) return e;
  return NULL;
}

static Topic **topic_of(Engine *e, const char *name) {
  Topic **t = &e->topics;
  while (*t && strcmp((*t)->name, name) != 0) t = &(*t)->next;
  return t;
}

/* ---- system stats ---- */

/* CPU ticks since boot, all and idle, from the first line of /proc/stat. */
static void cpu_ticks(unsigned long long *total, unsigned long long *idle) {
  unsigned long long v[8] = {0};
  FILE *f = fopen("/proc/stat", "r");
  *total = *idle = 0;
  if (!f) return;
  if (fscanf(f, "cpu %llu %llu %llu %llu %llu %llu %llu %llu",
             &v[0], &v[1], &v[2], &v[3], &v[4], &v[5], &v[6], &v[7]) >= 4) {
    for (int i = 0; i < 8; i++) *total += v[i];
    *idle = v[3] + v[4];
  }
  fclose(f);
}

/* The value of a "key: N kB" line of a /proc file, in bytes; 0 when it is missing. */
static long long proc_bytes(const char *path, const char *key) {
  char line[256];
  long long kb = 0;
  size_t n = strlen(key);
  FILE *f = fopen(path, "r");
  if (!f) return 0;
  while (fgets(line, sizeof line, f))
    if (strncmp(line, key, n) == 0 && sscanf(line + n, "%lld", &kb) == 1) break;
  fclose(f);
  return kb * 1024;
}

static void *report_stats(void *arg) {
  Engine *e = arg;
  JNIEnv *env;
  unsigned long long total, idle, last_total = 0, last_idle = 0;
  char json[256];
  (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
  pthread_mutex_lock(&lock);
  while (e->running) {
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += 1;
    while (e->running && pthread_cond_timedwait(&wake, &lock, &until) != ETIMEDOUT) {
    }
    if (!e->running) break;
    pthread_mutex_unlock(&lock);

    cpu_ticks(&total, &idle);
    int cpu = total > last_total
        ? (int)(100 * ((total - last_total) - (idle - last_idle)) / (total - last_total)) : 0;
    last_total = total;
    last_idle = idle;
    long long phys = proc_bytes("/proc/meminfo", "MemTotal:");
    long long avail = proc_bytes("/proc/meminfo", "MemAvailable:");
    int mem = phys > 0 ? (int)(100 * (phys - avail) / phys) : 0;
    long long wset = proc_bytes("/proc/self/status", "VmRSS:");
    snprintf(json, sizeof json,
             "{\"metrics\":\"sys\",\"cpu\":%d,\"mem\":%d,\"phys\":%lld,\"wset\":%lld}",
             cpu, mem, phys, wset);
    jstring report = (*env)->NewStringUTF(env, json);
    (*env)->CallVoidMethod(env, e->observer, onJsonStatsReport, report);
    if ((*env)->ExceptionCheck(env)) {
      (*env)->ExceptionDescribe(env);
    }
    (*env)->DeleteLocalRef(env, report);
    pthread_mutex_lock(&lock);
  }
  pthread_mutex_unlock(&lock);
  (*vm)->DetachCurrentThread(vm);
  return NULL;
}

/* ---- RtcEngineImpl ---- */

JNIEXPORT jlong JNICALL Java_com_welvavia_rtc_impl_RtcEngineImpl_create(
    JNIEnv *env, jobject self, jobject config, jobject observer) {
  Engine *e = calloc(1, sizeof *e);
  e->observer = (*env)->NewGlobalRef(env, observer);
  e->running = 1;
  pthread_mutex_lock(&lock);
  for (e->uid = 1;; e->uid++) {
    Engine *o = engines;
    while (o && o->uid != e->uid) o = o->next;
    if (!o) break;
  }
  e->next = engines;
  engines = e;
  count++;
  pthread_mutex_unlock(&lock);
  pthread_create(&e->stats, NULL, report_stats, e);
  return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_com_welvavia_rtc_impl_RtcEngineImpl_destroy(
    JNIEnv *env, jobject self, jlong handle) {
  pthread_mutex_lock(&lock);
  Engine *e = find(handle);
  if (e) {
    Engine **p = &engines;
    while (*p != e) p = &(*p)->next;
    *p = e->next;
    count--;
    e->running = 0;
    pthread_cond_broadcast(&wake);
  }
  pthread_mutex_unlock(&lock);
  if (!e) return;
  pthread_join(e->stats, NULL);
  if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
  (*env)->DeleteGlobalRef(env, e->observer);
  while (e->topics) {
    Topic *t = e->topics;
    e->topics = t->next;
    free(t->name);
    free(t);
  }
  free(e);
}

/* ---- RtcMessageServiceImpl ---- */

enum Pick { ONE, OTHERS, SUBSCRIBERS, ALL };

/*
 * Takes, under the lock, local references to the callbacks of the engines that `pick` selects,
 * so that they are called outside it and a callback may call the service again. Returns OK with
 * the sender's number in *from, or a failure code.
 */
static jint pick_callbacks(JNIEnv *env, jlong handle, enum Pick pick, jlong uid, jstring topic,
                           jlong *from, jobject **callbacks, int *n) {
  const char *name = topic ? (*env)->GetStringUTFChars(env, topic, NULL) : NULL;
  int found = 0;
  *n = 0;
  pthread_mutex_lock(&lock);
  Engine *sender = find(handle);
  *callbacks = malloc(sizeof(jobject) * (count + 1));
  for (Engine *e = sender ? engines : NULL; e; e = e->next) {
    int hit = pick == ONE ? e->uid == uid
        : pick == OTHERS ? e != sender
        : pick == SUBSCRIBERS ? *topic_of(e, name) != NULL : 1;
    found |= hit;
    if (hit && e->callback) (*callbacks)[(*n)++] = (*env)->NewLocalRef(env, e->callback);
  }
  if (sender) *from = sender->uid;
  pthread_mutex_unlock(&lock);
  if (name) (*env)->ReleaseStringUTFChars(env, topic, name);
  return !sender ? INVALID_STATE : pick == ONE && !found ? NOT_FOUND : OK;
}

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray bytes) {
  jsize n = (*env)->GetArrayLength(env, bytes);
  jbyteArray copy = (*env)->NewByteArray(env, n);
  jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
  (*env)->SetByteArrayRegion(env, copy, 0, n, b);
  (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
  return copy;
}

/* Hands msg to the picked engines' callbacks: onTopicMessage with a topic, else onUserMessage. */
static jint deliver(JNIEnv *env, jlong handle, enum Pick pick, jlong uid, jstring topic,
                    jbyteArray msg) {
  jobject *callbacks;
  jlong from = 0;
  int n;
  jint result = pick_callbacks(env, handle, pick, uid, topic, &from, &callbacks, &n);
  for (int i = 0; i < n; i++) {
    if (!(*env)->ExceptionCheck(env)) {
      jbyteArray copy = copy_bytes(env, msg);
      if (topic) {
        (*env)->CallVoidMethod(env, callbacks[i], onTopicMessage, topic, from, copy);
      } else {
        (*env)->CallVoidMethod(env, callbacks[i], onUserMessage, from, copy);
      }
      (*env)->DeleteLocalRef(env, copy);
    }
    (*env)->DeleteLocalRef(env, callbacks[i]);
  }
  free(callbacks);
  return result;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_setCallback(
    JNIEnv *env, jobject self, jlong handle, jobject callback) {
  pthread_mutex_lock(&lock);
  Engine *e = find(handle);
  if (e) {
    if (e->callback) (*env)->DeleteGlobalRef(env, e->callback);
    e->callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
  }
  pthread_mutex_unlock(&lock);
  if (!e) return INVALID_STATE;
  if (callback) (*env)->CallVoidMethod(env, callback, onServiceStateChanged, AVAILABLE, OK);
  return OK;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_setProperty(
    JNIEnv *env, jobject self, jlong handle, jstring key, jbyteArray value) {
  jobject *callbacks;
  jlong from;
  int n;
  if (!key || !value) return INVALID_ARGS;
  jint result = pick_callbacks(env, handle, ALL, 0, NULL, &from, &callbacks, &n);
  for (int i = 0; i < n; i++) {
    if (!(*env)->ExceptionCheck(env)) {
      jobject action = (*env)->NewObject(env, propertyActionClass, newPropertyAction, key,
                                         copy_bytes(env, value));
      jobjectArray actions = (*env)->NewObjectArray(env, 1, propertyActionClass, action);
      (*env)->CallVoidMethod(env, callbacks[i], onPropertyChanged, actions);
      (*env)->DeleteLocalRef(env, actions);
      (*env)->DeleteLocalRef(env, action);
    }
    (*env)->DeleteLocalRef(env, callbacks[i]);
  }
  free(callbacks);
  return result;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_sendMessage(
    JNIEnv *env, jobject self, jlong handle, jlong uid, jbyteArray msg) {
  return msg ? deliver(env, handle, ONE, uid, NULL, msg) : INVALID_ARGS;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_broadcastMessage(
    JNIEnv *env, jobject self, jlong handle, jbyteArray msg, jboolean reliable) {
  return msg ? deliver(env, handle, OTHERS, 0, NULL, msg) : INVALID_ARGS;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_publish(
    JNIEnv *env, jobject self, jlong handle, jstring topic, jbyteArray msg) {
  return topic && msg ? deliver(env, handle, SUBSCRIBERS, 0, topic, msg) : INVALID_ARGS;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_subscribe(
    JNIEnv *env, jobject self, jlong handle, jstring topic) {
  if (!topic) return INVALID_ARGS;
  const char *name = (*env)->GetStringUTFChars(env, topic, NULL);
  jobject callback = NULL;
  pthread_mutex_lock(&lock);
  Engine *e = find(handle);
  if (e && !*topic_of(e, name)) {
    Topic *t = malloc(sizeof *t);
    t->name = strdup(name);
    t->next = e->topics;
    e->topics = t;
  }
  if (e && e->callback) callback = (*env)->NewLocalRef(env, e->callback);
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, topic, name);
  if (!e) return INVALID_STATE;
  if (callback) (*env)->CallVoidMethod(env, callback, onSubscribeResult, topic, OK);
  return OK;
}

JNIEXPORT jint JNICALL Java_com_welvavia_rtc_impl_RtcMessageServiceImpl_unsubscribe(
    JNIEnv *env, jobject self, jlong handle, jstring topic) {
  if (!topic) return INVALID_ARGS;
  const char *name = (*env)->GetStringUTFChars(env, topic, NULL);
  pthread_mutex_lock(&lock);
  Engine *e = find(handle);
  Topic **t = e ? topic_of(e, name) : NULL;
  if (t && *t) {
    Topic *gone = *t;
    *t = gone->next;
    free(gone->name);
    free(gone);
  }
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseStringUTFChars(env, topic, name);
  return e ? OK : INVALID_STATE;
}
