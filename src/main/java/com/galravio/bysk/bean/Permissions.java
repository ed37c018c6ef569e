/*
 * Carries a user id, a list of permission strings and a nested ConfigBean of settings. All of
 * these are exposed through plain getters and setters with no checks, so any field stays null,
 * zero or false until it is set. ConfigBean groups redirect strings, loop-time and count integers,
 * on/off flags and lists of string names. No accessor copies a list: setters store the reference
 * given, and getters hand back that same object, so changes made through either side are seen by
 * both.
 */
package com.galravio.bysk.bean;

import java.util.List;

public class Permissions {

    /**
     * Null until setConfig is called; callers of getConfig must handle that.
     */
    private ConfigBean config;
    /**
     * Zero until set, since it is a primitive int.
     */
    private int userId;
    /**
     * Null until set; the setter stores the caller's list itself.
     */
    private List<String> permissions;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    /**
     * Static nested class, so it can be built on its own without an enclosing Permissions
     * instance.
     */
    public static class ConfigBean {

        /**
         * Boolean fields start false and int fields start at 0 until their setters run.
         */
        private boolean autoNoticeExpired;
        /**
         * The four redirect strings are stored and returned as given; null is accepted.
         */
        private String reportRedirect;
        private String startRedirect;
        private String dataRedirect;
        private String ruleRedirect;
        /**
         * The loop-time and count fields take any int, including zero and negatives; nothing here
         * checks a range.
         */
        private int loopTime;
        private int displayNum;
        private int vehicleSummaryLoopTime;
        private int vehicleInfoLoopTime;
        /**
         * The field name begins with "is", so its accessors are named isIsAcceptSpeak and
         * setIsAcceptSpeak.
         */
        private boolean isAcceptSpeak;
        /**
         * Same naming pattern as isAcceptSpeak: the accessors are isIsSingleMode and
         * setIsSingleMode.
         */
        private boolean isSingleMode;
        private boolean useMap3DMode;
        private int autoCloseTime;
        private boolean accOffVideo;
        private boolean adasBoxNoticeEnable;
        private boolean audioOnAlarm;
        /**
         * The field name begins with uppercase letters, and its accessors getVODTimedOffVideo and
         * setVODTimedOffVideo keep that spelling.
         */
        private int VODTimedOffVideo;
        private boolean speedLimitEnable;
        private int displayMode;
        private int interactiveLoopTime;
        private int adasAlarmLoopTime;
        private int generalAlarmLoopTime;
        private boolean mapClusterMarkEnable;
        private int minClusterSize;
        /**
         * The five lists stay null until set, and each is stored by reference.
         */
        private List<String> generalAlarmTypes;
        private List<String> adasAlarmTypes;
        private List<String> locaTableColumns;
        private List<String> trackAlarmClassiflies;
        private List<String> trackTableColumns;


        /**
         * Each getter from here on returns its field directly and each setter overwrites it, with
         * no validation or side effect.
         */
        public String getStartRedirect() {
            return startRedirect;
        }

        public void setStartRedirect(String startRedirect) {
            this.startRedirect = startRedirect;
        }

        public String getReportRedirect() {
            return reportRedirect;
        }

        public void setReportRedirect(String reportRedirect) {
            this.reportRedirect = reportRedirect;
        }

        public String getRuleRedirect() {
            return ruleRedirect;
        }

        public void setRuleRedirect(String ruleRedirect) {
            this.ruleRedirect = ruleRedirect;
        }

        public String getDataRedirect() {
            return dataRedirect;
        }

        public void setDataRedirect(String dataRedirect) {
            this.dataRedirect = dataRedirect;
        }

        public boolean isAutoNoticeExpired() {
            return autoNoticeExpired;
        }

        public void setAutoNoticeExpired(boolean autoNoticeExpired) {
            this.autoNoticeExpired = autoNoticeExpired;
        }

        public int getVehicleInfoLoopTime() {
            return vehicleInfoLoopTime;
        }

        public void setVehicleInfoLoopTime(int vehicleInfoLoopTime) {
            this.vehicleInfoLoopTime = vehicleInfoLoopTime;
        }

        public int getGeneralAlarmLoopTime() {
            return generalAlarmLoopTime;
        }

        public void setGeneralAlarmLoopTime(int generalAlarmLoopTime) {
            this.generalAlarmLoopTime = generalAlarmLoopTime;
        }

        public int getAdasAlarmLoopTime() {
            return adasAlarmLoopTime;
        }

        public void setAdasAlarmLoopTime(int adasAlarmLoopTime) {
            this.adasAlarmLoopTime = adasAlarmLoopTime;
        }

        public int getVehicleSummaryLoopTime() {
            return vehicleSummaryLoopTime;
        }

        public void setVehicleSummaryLoopTime(int vehicleSummaryLoopTime) {
            this.vehicleSummaryLoopTime = vehicleSummaryLoopTime;
        }

        public int getInteractiveLoopTime() {
            return interactiveLoopTime;
        }

        public void setInteractiveLoopTime(int interactiveLoopTime) {
            this.interactiveLoopTime = interactiveLoopTime;
        }

        public int getLoopTime() {
            return loopTime;
        }

        public void setLoopTime(int loopTime) {
            this.loopTime = loopTime;
        }

        public boolean isMapClusterMarkEnable() {
            return mapClusterMarkEnable;
        }

        public void setMapClusterMarkEnable(boolean mapClusterMarkEnable) {
            this.mapClusterMarkEnable = mapClusterMarkEnable;
        }

        public int getMinClusterSize() {
            return minClusterSize;
        }

        public void setMinClusterSize(int minClusterSize) {
            this.minClusterSize = minClusterSize;
        }

        public boolean isSpeedLimitEnable() {
            return speedLimitEnable;
        }

        public void setSpeedLimitEnable(boolean speedLimitEnable) {
            this.speedLimitEnable = speedLimitEnable;
        }

        public int getDisplayNum() {
            return displayNum;
        }

        public void setDisplayNum(int displayNum) {
            this.displayNum = displayNum;
        }

        public int getDisplayMode() {
            return displayMode;
        }

        public void setDisplayMode(int displayMode) {
            this.displayMode = displayMode;
        }

        /**
         * Reads isSingleMode; the doubled "Is" comes from the field name.
         */
        public boolean isIsSingleMode() {
            return isSingleMode;
        }

        public void setIsSingleMode(boolean isSingleMode) {
            this.isSingleMode = isSingleMode;
        }

        public boolean isUseMap3DMode() {
            return useMap3DMode;
        }

        public void setUseMap3DMode(boolean useMap3DMode) {
            this.useMap3DMode = useMap3DMode;
        }

        public int getAutoCloseTime() {
            return autoCloseTime;
        }

        public void setAutoCloseTime(int autoCloseTime) {
            this.autoCloseTime = autoCloseTime;
        }

        public boolean isAccOffVideo() {
            return accOffVideo;
        }

        public void setAccOffVideo(boolean accOffVideo) {
            this.accOffVideo = accOffVideo;
        }

        public boolean isAdasBoxNoticeEnable() {
            return adasBoxNoticeEnable;
        }

        public void setAdasBoxNoticeEnable(boolean adasBoxNoticeEnable) {
            this.adasBoxNoticeEnable = adasBoxNoticeEnable;
        }

        /**
         * Reads isAcceptSpeak; the doubled "Is" comes from the field name.
         */
        public boolean isIsAcceptSpeak() {
            return isAcceptSpeak;
        }

        public void setIsAcceptSpeak(boolean isAcceptSpeak) {
            this.isAcceptSpeak = isAcceptSpeak;
        }

        public boolean isAudioOnAlarm() {
            return audioOnAlarm;
        }

        public void setAudioOnAlarm(boolean audioOnAlarm) {
            this.audioOnAlarm = audioOnAlarm;
        }

        public int getVODTimedOffVideo() {
            return VODTimedOffVideo;
        }

        public void setVODTimedOffVideo(int VODTimedOffVideo) {
            this.VODTimedOffVideo = VODTimedOffVideo;
        }

        public List<String> getGeneralAlarmTypes() {
            return generalAlarmTypes;
        }

        public void setGeneralAlarmTypes(List<String> generalAlarmTypes) {
            this.generalAlarmTypes = generalAlarmTypes;
        }

        /**
         * Declared as List<?> while the setter takes List<String>, so callers reading it see
         * elements as Object and must cast to String.
         */
        public List<?> getAdasAlarmTypes() {
            return adasAlarmTypes;
        }

        public void setAdasAlarmTypes(List<String> adasAlarmTypes) {
            this.adasAlarmTypes = adasAlarmTypes;
        }

        /**
         * Returns the stored list itself, so edits by the caller change the config's own list.
         */
        public List<String> getLocaTableColumns() {
            return locaTableColumns;
        }

        public void setLocaTableColumns(List<String> locaTableColumns) {
            this.locaTableColumns = locaTableColumns;
        }

        /**
         * Declared as List<?> like getAdasAlarmTypes; the setter still takes List<String>.
         */
        public List<?> getTrackAlarmClassiflies() {
            return trackAlarmClassiflies;
        }

        public void setTrackAlarmClassiflies(List<String> trackAlarmClassiflies) {
            this.trackAlarmClassiflies = trackAlarmClassiflies;
        }

        public List<String> getTrackTableColumns() {
            return trackTableColumns;
        }

        public void setTrackTableColumns(List<String> trackTableColumns) {
            this.trackTableColumns = trackTableColumns;
        }
    }
}
