/*
 * Singleton that runs the stat pipeline. Lifecycle calls record a Context, queue events in
 * StatCache and start a background upload thread. Sessions live in memory and in SessionStore:
 * onResume starts or restarts one, and checkSessionExpired queues it once more than sessionTimeout
 * ms have passed since its end time. upload takes the whole cache under the same instance monitor
 * that addTask holds, posts it gzipped, and writes the events back if the post does not return
 * 200. Device info is built once and reused until its product key or udid is empty.
 */
package com.ixravex.app1.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixravex.app1.Activity.MyApplication;
import com.ixravex.app1.manager.RequestManager;
import com.ixravex.app1.event.BaseEvent;
import com.ixravex.app1.event.DeviceInfo;
import com.ixravex.app1.event.InitEvent;
import com.ixravex.app1.event.SessionEvent;
import com.ixravex.app1.util2.DeviceFlags;
import com.ixravex.app1.stat.util.DeviceUtils;
import com.ixravex.app1.util2.Md5;
import com.ixravex.app1.util2.SessionStore;
import com.ixravex.app1.util2.StatLog;
import com.ixravex.app1.util2.StatUtils;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class StatManager {
    /**
     * volatile so that the double-checked getInstance never publishes a partly constructed object
     * to another thread.
     */
    private volatile static StatManager instance = null;
    /**
     * The last Context given to any lifecycle call or to getStatInfo; StatCache calls use it, so
     * it must be set before addTask or uploadInBackground run.
     */
    private Context context;
    private SessionEvent session = null;
    /**
     * Guards session in onResume and checkSessionExpired. Code under this lock calls addTask,
     * which then takes the instance monitor, so lock is taken before the instance monitor and
     * never the other way round.
     */
    private Object lock = new Object();
    private boolean enabled = true;
    private boolean paused = false;
    /**
     * Milliseconds that must pass after a session's end time before it counts as over; 30000 is 30
     * seconds.
     */
    private long sessionTimeout = 30000;

    /**
     * Built lazily by getStatInfo and shared by every caller until it is rebuilt.
     */
    private DeviceInfo statInfo;

    private StatManager() {
    }

    /**
     * The first null check skips locking once the instance exists; the second stops two threads
     * that both saw null from each creating one.
     */
    public static StatManager getInstance() {
        if (instance == null) {
            synchronized (StatManager.class) {
                if (instance == null) {
                    instance = new StatManager();
                }
            }
        }
        return instance;
    }

    public void onLaunch(Context context) {
        StatLog.error("-------------------->" + "onLaunch" + " start.");
        this.context = context;
        InitEvent initEvent = new InitEvent();
        initEvent.clientTime = StatUtils.getCurrentTime();
        // The cache is trimmed to 262144 bytes before the init event is appended, so this trim
        // cannot remove that event.
        StatCache.trimCache(context, 262144);
        addTask(initEvent);
        // An expired session is queued before the upload thread starts, so it goes out in the same
        // upload.
        checkSessionExpired();
        uploadInBackground();
        // Once this launch has been recorded, the first-boot flag is cleared in SessionStore; the
        // cached DeviceInfo keeps the value it read when it was built.
        if (getInstance().getStatInfo(null).isFirstBoot()) {
            SessionStore.setFirstBoot(MyApplication.getInstance().getApplicationContext(), false);
        }
    }

    /**
     * Synchronized on the instance, the same monitor upload holds while it reads and deletes the
     * file, so an append cannot land between that read and the delete.
     */
    public synchronized void addTask(BaseEvent event) {
        StatLog.error("-=-------------------> add Task" + event.getType());
        StatCache.writeCache(context, event.toJson());
    }

    public void onExited(Context context) {
        this.context = context;
        StatLog.error("-------------------->" + "onExited" + " start.");
        // Saves no end time itself; it queues the session only if its stored end time is already
        // older than the timeout.
        checkSessionExpired();
        uploadInBackground();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public void onResume(Context context) {
        this.context = context;
        synchronized (lock) {
            if (session == null) {
                // Restores the session saved in SessionStore, for example after the process
                // restarts.
                session = SessionStore.loadSession(context);
            }
            long now = System.currentTimeMillis();
            String activityName = DeviceUtils.getActivityName(context);
            String currentTime = StatUtils.getCurrentTime();
            StatLog.debug("---> " + "onResume" + activityName);
            // A new session starts when none exists or the gap since its end is over the timeout;
            // with endMillis 100000 and now 135000, 35000 > 30000. An open session has endMillis
            // 0, so now - 0 also exceeds the timeout and this branch is taken.
            if (session == null || now - session.endMillis > getSessionTimeout()) {

                if (session != null) {
                    // An end time of 0 marks a session that never ended, so it is reused below
                    // without being queued.
                    if (session.endMillis != 0) {
                        if (!isPaused()) {
                            session.logSession();
                            StatLog.debug("---> session timeout, add task");
                            addTask(session);
                        }
                    }
                }
                // An existing object is reused, so its fields are overwritten below rather than
                // copied into a new one.
                if (session == null) {
                    session = new SessionEvent();
                    StatLog.debug("create new session:");
                }
                // The id is Md5.md5 of the time string, the millisecond clock and the device udid
                // joined together.
                session.sessionId = Md5.md5(currentTime + now + this.getStatInfo(this.context).getUdid());
                session.startTime = currentTime;
                session.startMillis = now;
                session.activities = activityName;
                // endMillis 0 and an empty endTime mark the session as open.
                session.endMillis = 0L;
                session.endTime = "";
                session.logSession();
                if (!isPaused()) {
                    SessionStore.saveSession(context, session);
                    StatLog.debug("save session info");
                }

            } else {
                // Within the timeout, only a paused manager refreshes the start values; otherwise
                // the running session is left as it is.
                if (isPaused()) {
                    session.startTime = currentTime;
                    session.startMillis = now;
                    session.activities = activityName;
                    StatLog.debug("refresh session info");
                }

            }
        }
    }

    public DeviceInfo getStatInfo(Context context) {
        if (statInfo != null && statInfo.getProductKey() == null) {

        }

        // Rebuilds when there is no cached info or its product key or udid is empty, so a device
        // that reports an empty udid rebuilds on every call.
        if (statInfo == null || TextUtils.isEmpty(statInfo.getProductKey()) || TextUtils.isEmpty(statInfo.getUdid())) {
            // A non-null argument replaces the stored Context; if there is neither, the
            // application context is used.
            if (context != null) {
                this.context = context;
            }
            if (this.context == null) {
                this.context = MyApplication.getInstance().getApplicationContext();
            }
            // A fresh object is built on each rebuild, so nothing set on the old one carries over.
            statInfo = new DeviceInfo();
            statInfo.setChannelId(DeviceUtils.getChannelId(this.context));
            statInfo.setDeviceName(DeviceUtils.getDeviceName());
            statInfo.setDeviceToken(SessionStore.getDeviceToken(this.context));
            statInfo.setHaveWifi(DeviceUtils.hasWifi(this.context) ? 1 : 0);
            statInfo.setImei(DeviceUtils.getImei(this.context));
            statInfo.setImsi(DeviceUtils.getImsi(this.context));
            statInfo.setIsRoot(DeviceFlags.isRooted() ? 1 : 0);
            statInfo.setLanguage(DeviceUtils.getLanguage());
            statInfo.setLatitude(SessionStore.getLatitude(this.context));
            statInfo.setLongitude(SessionStore.getLongitude(this.context));
            statInfo.setMccmnc(DeviceUtils.getMccmnc(this.context));
            statInfo.setModelName(DeviceUtils.getModelName());
            statInfo.setNetwork(DeviceUtils.getNetwork(this.context));
            statInfo.setOsVersion(DeviceUtils.getOsVersion(this.context));
            statInfo.setProductKey(DeviceUtils.getProductKey(this.context));
            statInfo.setPlatform(DeviceUtils.getPlatform(this.context));
            statInfo.setResolution(DeviceUtils.getResolution(this.context));
            statInfo.setUdid(DeviceUtils.getUdid(this.context));
            statInfo.setVersionCode(DeviceUtils.getVersionCode(this.context));
            statInfo.setVersionName(DeviceUtils.getVersionName(this.context));
            statInfo.setWifiMac(DeviceUtils.getWifiMac(this.context));
            statInfo.setBirthYear(SessionStore.getBirthYear(this.context));
            statInfo.setBirthMonth(SessionStore.getBirthMonth(this.context));
            statInfo.setBirthDay(SessionStore.getBirthDay(this.context));
            statInfo.setBirthIslunar(SessionStore.getBirthIslunar(this.context));
            statInfo.setGender(SessionStore.getGender(this.context));
            statInfo.setUserId(SessionStore.getUserId(this.context));
            statInfo.setBirthCount(SessionStore.getBirthCount(this.context));
            statInfo.setFirstBoot(SessionStore.isFirstBoot(this.context));
            statInfo.setAppKey(DeviceUtils.getAppKey(this.context));
            statInfo.setAppSecret(DeviceUtils.getAppSecret(this.context));
            Log.e("firstBoot", "StatManager" + SessionStore.isFirstBoot(this.context));
            statInfo.setCityId(SessionStore.getCityCode(this.context));
        }

        return statInfo;
    }

    public void checkSessionExpired() {
        StatLog.debug("----> checkSessionExpired");
        synchronized (lock) {
            if (session == null) {
                session = SessionStore.loadSession(context);
            }
            // With no saved session there is nothing to expire.
            if (session == null) {
                return;
            }
            session.logSession();
            // Only a session with a recorded end time can expire. With endMillis 100000 and now
            // 140000, 40000 > 30000, so it is queued and cleared in memory and in SessionStore,
            // and the next onResume creates a new one.
            if (session.endMillis != 0) {
                long now = System.currentTimeMillis();
                long timeOutTime = getSessionTimeout();
                long intervalTime = now - session.endMillis;
                if (intervalTime > timeOutTime) {
                    StatLog.debug("session time out....");
                    addTask(session);
                    SessionStore.clearSession(context);
                    session = null;
                }
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * @Description: 启动后台线程上传数据
     */
    public void uploadInBackground() {
        // Checked on the caller's thread so that no thread is started when there is nothing to
        // send; upload checks again under the lock, since another upload may take the file in
        // between.
        if (!StatCache.hasCache(context)) {
            return;
        }

        // A new thread starts on each call, so several can run at once; the instance monitor in
        // upload hands each file read to only one of them.
        Thread t = new Thread() {
            @Override
            public void run() {
                upload();
            }
        };
        t.start();
    }

    /**
     * @Description: 上传事件数据
     */

    public void upload() {
        HttpPost httppost;
        JSONArray events;
        // The events read leave the cache at once, under the lock that addTask takes, so events
        // added during the post stay for the next upload and a second upload sends none twice.
        synchronized (this) {
            if (!StatCache.hasCache(context)) {
                return;
            }
            // readCache has already added the common fields to each event, so the posted objects
            // carry them.
            events = StatCache.readCache(context);
            StatCache.deleteCache(context);
        }
        StatLog.error("read " + events.length() + " from persist");
        String str = events.toString();
        StatLog.error("---->post:" + str);

        httppost = new HttpPost("https://stat.analytics.example/service/report");
        boolean success = false;
        try {
            // The body is the gzip of the JSON array text, sent as raw octet-stream bytes with its
            // exact length.
            byte[] bytes = StatUtils.compressGzip(str);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

            InputStreamEntity reqEntity = new InputStreamEntity(inputStream, bytes.length);

            reqEntity.setContentType("application/octet-stream");
            httppost.setEntity(reqEntity);
            HttpResponse httpResponse = RequestManager.getInstance().getHttpClient().execute(httppost);
            int status = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            String response = EntityUtils.toString(entity, "UTF-8");
            // Only status 200 counts as delivered; any other status or any exception leaves
            // success false.
            if (status == 200) {
                success = true;
                StatLog.error("----post to server returns status:" + status + " str:" + response);
            }
            StatLog.error("----post to server returns status:" + status + " str:" + response);
        } catch (Exception e) {

            StatLog.error("---->post error:" + e.getMessage());
            e.printStackTrace();
        }

        StatLog.debug("---->post finish");
        // On failure the events are appended back under addTask's monitor, after any events queued
        // during the post, so their order in the file can change.
        if (!success) {
            synchronized (this) {
                for (int i = 0; i < events.length(); i++) {
                    StatCache.writeCache(context, events.optJSONObject(i));
                }
            }
        }
    }
}
