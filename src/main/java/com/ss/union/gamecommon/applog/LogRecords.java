package com.ss.union.gamecommon.applog;

/**
 * The records that pass between AppLogManager, LogDatabase and LogReaper. Field names follow the
 * database columns.
 */
public class LogRecords {

    /** Something for the LogReaper to work on, taken from the event queue. */
    public static class LogEvent {
    }

    /** One session: value is its id string, timestamp its start, nonPage marks a background launch. */
    public static class SessionInfo {
        /**
         * id is the row id. value is the string that queued logs carry as session_id.
         */
        public long id;
        public String value;
        public long timestamp;
        public int duration;
        public boolean nonPage;
        public String appVersion;
        public int versionCode;
        public int pauseTime;
        /**
         * Set by LogReaper once a queued log holds this session's launch, so the launch is not
         * packed again.
         */
        public boolean launchSent;
        /**
         * True while LogReaper defers this session's events to the batch interval.
         */
        public boolean pendingFlush;
        // kept in memory only
        public boolean foreground;
        public long lastActiveTime;
    }

    /** A session ended (oldSession) and/or a session began in the background (launchSession). */
    public static class SessionItem extends LogEvent {
        public SessionInfo oldSession;
        public SessionInfo launchSession;
    }

    /** An event stored for a session; its session's events are to be sent. */
    public static class EventItem extends LogEvent {
        public EventRecord event;
        public SessionInfo session;
    }

    /** The last session found in the database when the SDK starts. */
    public static class LaunchItem extends LogEvent {
        /**
         * Compared with the launch session's row id, not its value.
         */
        public long sessionId;
    }

    /** One event row. */
    public static class EventRecord {
        public long id;
        public String category;
        public String tag;
        public String label;
        public long value;
        public long extValue;
        public String extJson;
        public long userId;
        public long timestamp;
        public long sessionId;
        public boolean reportImmediately;
    }

    /** One queued log, ready to upload. */
    public static class QueueRecord {
        /**
         * Passed on as the id to walk from for the next queued log.
         */
        public int id;
        public String value;
        public long timestamp;
        /**
         * 0 means the log never failed. Above 0, it is posted only on a retry round.
         */
        public int retryCount;
        public long retryTime;
        public int logType;
    }
}
