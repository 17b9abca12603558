/*
 * Holds the settings an RTC engine is configured with: credentials and server addresses, video
 * codec factories and EGL context, logging, and audio processing and routing choices. The nested
 * enums give the numeric codes for log level, audio layer and echo, gain and noise processing, and
 * the int constants give codes for stream type, audio mode and audio source. Fields store plain
 * ints rather than enum constants, so callers pass getValue() results to the setters and the
 * getters return the same ints. No setter checks its input, so the object holds the field defaults
 * until a setter replaces them with whatever value it is given.
 */
package com.welvavia.rtc.impl;

import video.pano.EglBase;
import video.pano.VideoDecoderFactory;
import video.pano.VideoEncoderFactory;

public class RtcEngineConfigImpl {

  /**
   * Codes run from 0 for FATAL up to 5 for DEBUG, and logLevel stores the int rather than the
   * constant.
   */
  public enum RTCLogLevel {
    FATAL(0), ERROR(1), WARNING(2), INFO(3), VERBOS(4), DEBUG(5);

    private final int value;

    private RTCLogLevel(int value) {
      this.value = value;
    }

    /**
     * Returns the code fixed in the constructor; in every enum of this class the codes happen to
     * equal ordinal(), but fields are compared against these stored ints.
     */
    public int getValue() {
      return value;
    }
  }

  /**
   * Codes 0 to 5 for setAudioLayer; audioLayer starts at kPlatformDefaultAudio, which is 0.
   */
  public enum RTCAudioLayer {
    kPlatformDefaultAudio(0),
    kAndroidOpenSLAudio(1),
    kAndroidJavaAudio(2),
    kAndroidJavaInputAndOpenSLESOutputAudio(3),
    kAndroidAAudioAudio(4),
    kAndroidJavaInputAndAAudioOutputAudio(5);

    private final int value;

    private RTCAudioLayer(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public enum RTCAudioAecType {
    kAudioAecOff(0),
    kAudioAecDefault(1),
    kAudioAecSoftware(2),
    kAudioAecBuiltIn(3);

    private final int value;

    private RTCAudioAecType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public enum RTCAudioSoftwareAecType {
    kAudioSoftwareAecOff(0),
    kAudioSoftwareAecDefault(1),
    kAudioSoftwareAEC3(2),
    kAudioSoftwareAEC(3),
    kAudioSoftwareAECM(4);

    private final int value;

    private RTCAudioSoftwareAecType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }


  public enum RTCAudioAgcType {
    kAudioAgcOff(0),
    kAudioAgcDefault(1),
    kAudioAgcSoft(2),
    kAudioAgcBuiltIn(3),
    kAudioAgcSoftWithBuiltIn(4);

    private final int value;

    private RTCAudioAgcType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public enum RTCAudioNsType {
    kAudioNsOff(0),
    kAudioNsDefault(1),
    kAudioNsSoft(2),
    kAudioNsBuiltIn(3),
    kAudioNsSoftWithBuiltIn(4);

    private final int value;

    private RTCAudioNsType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public enum RTCAudioNsLevel {
    kAudioNsLvlDefault(0),
    kAudioNsLvlLow(1),
    kAudioNsLvlMid(2),
    kAudioNsLvlHigh(3),
    kAudioNsLvlVeryHigh(4);

    private final int value;

    private RTCAudioNsLevel(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Stream type codes for audioStreamType; the numbering skips 6 and 7, so STREAM_DTMF is 8.
   */
  public static final int STREAM_VOICE_CALL=0;
  public static final int STREAM_SYSTEM = 1;
  public static final int STREAM_RING = 2;
  public static final int STREAM_MUSIC = 3;
  public static final int STREAM_ALARM = 4;
  public static final int STREAM_NOTIFICATION = 5;
  public static final int STREAM_DTMF = 8;

  /**
   * Audio mode codes for audioModeType; no constant has the value 2, and the field default is
   * AUDIO_MODE_IN_COMMUNICATION, which is 3.
   */
  public static final int AUDIO_MODE_NORMAL = 0;
  public static final int AUDIO_MODE_RINGTONE = 1;
  public static final int AUDIO_MODE_IN_COMMUNICATION = 3;

  /**
   * Audio source codes for audioSource, declared out of numeric order; the field default is
   * AUDIO_SOURCE_VOICE_COMMUNICATION, which is 7.
   */
  public static final int AUDIO_SOURCE_DEFAULT = 0;
  public static final int AUDIO_SOURCE_MIC = 1;
  public static final int AUDIO_SOURCE_VOICE_DOWNLINK=3;
  public static final int AUDIO_SOURCE_VOICE_UPLINK=2;
  public static final int AUDIO_SOURCE_REMOTE_SUBMIX=8;
  public static final int AUDIO_SOURCE_UNPROCESSED=9;
  public static final int AUDIO_SOURCE_VOICE_COMMUNICATION=7;
  public static final int AUDIO_SOURCE_VOICE_RECOGNITION=6;
  public static final int AUDIO_SOURCE_VOICE_CALL=4;
  public static final int AUDIO_SOURCE_CAMCORDER=5;

  public static final int AUDIO_NO_COMPAT = -1;


  private String appId;
  private String token;
  private String msToken;

  /**
   * videoHwAcceleration is a raw int with no matching constants in this class, and it starts at 0.
   */
  private int videoHwAcceleration = 0;
  /**
   * The codec factories and the EGL context are held by reference and stay null until their
   * setters are called.
   */
  private VideoEncoderFactory encoderFactory;
  private VideoDecoderFactory decoderFactory;
  private EglBase.Context eglSharedContext;
  private String logPath;

  private String serverURI;

  private String stunServerURI;
  private String stunServerUsername;
  private String stunServerPassword;

  private boolean enableH264HighProfile;

  /**
   * audioScenario has no enum or constants here and defaults to 0. The processing fields take the
   * enums' default entries, so audioAecType starts at kAudioAecDefault, which is 1, while
   * audioNsLevel starts at kAudioNsLvlDefault, which is 0.
   */
  private int audioScenario = 0;
  private int audioLayer = RTCAudioLayer.kPlatformDefaultAudio.getValue();
  private int audioAecType = RTCAudioAecType.kAudioAecDefault.getValue();
  private int audioAgcType = RTCAudioAgcType.kAudioAgcDefault.getValue();
  private int audioNsType = RTCAudioNsType.kAudioNsDefault.getValue();
  private int audioNsLevel = RTCAudioNsLevel.kAudioNsLvlDefault.getValue();

  private int audioSource = AUDIO_SOURCE_VOICE_COMMUNICATION;
  private int audioStreamType = STREAM_VOICE_CALL;
  private int audioModeType = AUDIO_MODE_IN_COMMUNICATION;

  /**
   * The default log level is INFO, which is 3.
   */
  private int logLevel = RTCLogLevel.INFO.getValue();

  public String getAppId() {
    return appId;
  }

  public String getToken() {
    return token;
  }

  public String getServerURI() {
    return serverURI;
  }

  public String getStunServerURI() {
    return stunServerURI;
  }

  public String getStunServerUsername() {
    return stunServerUsername;
  }

  public String getStunServerPassword() {
    return stunServerPassword;
  }

  public int getAudioLayer() {
    return audioLayer;
  }

  public int getLogLevel() {
    return logLevel;
  }

  public String getMsToken() {
    return msToken;
  }

  public EglBase.Context getEglSharedContext() {
    return eglSharedContext;
  }

  public int getAudioAecType() {
    return audioAecType;
  }

  public int getVideoHwAcceleration() {
    return videoHwAcceleration;
  }

  public VideoEncoderFactory getEncoderFactory() {
    return encoderFactory;
  }

  public VideoDecoderFactory getDecoderFactory() {
    return decoderFactory;
  }

  public boolean isEnableH264HighProfile() {
    return enableH264HighProfile;
  }

  public int getAudioScenario() {
    return audioScenario;
  }

  public int getAudioSource() {
    return this.audioSource;
  }

  public int getAudioStreamType() {
    return this.audioStreamType;
  }

  public int getAudioModeType() {
    return this.audioModeType;
  }

  public int getAudioAgcType() {
    return audioAgcType;
  }

  public int getAudioNsType() {
    return audioNsType;
  }

  public int getAudioNsLevel() {
    return audioNsLevel;
  }

  /**
   * Stores the int unchecked; the RTCAudioAecType codes run 0 to 3, and kAudioAecOff.getValue()
   * gives 0.
   */
  public void setAudioAecType(int audioAecType) {
    this.audioAecType = audioAecType;
  }

  public void setServerURI(String serverURI) {
    this.serverURI = serverURI;
  }

  public void setStunServerURI(String stunServerURI) {
    this.stunServerURI = stunServerURI;
  }

  public void setStunServerUsername(String stunServerUsername) {
    this.stunServerUsername = stunServerUsername;
  }

  public void setStunServerPassword(String stunServerPassword) {
    this.stunServerPassword = stunServerPassword;
  }

  public void setAudioScenario(int audioScenario) {
    this.audioScenario = audioScenario;
  }

  /**
   * Stores the int as given, for example RTCAudioLayer.kAndroidAAudioAudio.getValue() gives 4; a
   * number outside 0 to 5 is kept unchanged.
   */
  public void setAudioLayer(int audioLayer) {
    this.audioLayer = audioLayer;
  }

  /**
   * Stores the int unchecked; RTCLogLevel.DEBUG.getValue() gives 5.
   */
  public void setLogLevel(int logLevel) {
    this.logLevel = logLevel;
  }

  public String getLogPath() {
    return logPath;
  }

  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setMsToken(String msToken) {
    this.msToken = msToken;
  }

  public void setEnableH264HighProfile(boolean enableH264HighProfile) {
    this.enableH264HighProfile = enableH264HighProfile;
  }

  public void setVideoHwAcceleration(int videoHwAcceleration) {
    this.videoHwAcceleration = videoHwAcceleration;
  }

  public void setEncoderFactory(VideoEncoderFactory encoderFactory) {
    this.encoderFactory = encoderFactory;
  }

  public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
    this.decoderFactory = decoderFactory;
  }

  public void setEglSharedContext(EglBase.Context eglSharedContext) {
    this.eglSharedContext = eglSharedContext;
  }

  /**
   * Takes an AUDIO_SOURCE_ code such as AUDIO_SOURCE_MIC, which is 1; the value is not
   * range-checked.
   */
  public void setAudioSource(int audioSource) {
    this.audioSource = audioSource;
  }

  public void setAudioStreamType(int audioStreamType) {
    this.audioStreamType = audioStreamType;
  }

  public void setAudioModeType(int audioModeType) {
    this.audioModeType = audioModeType;
  }

  public void setAudioAgcType(int audioAgcType) {
    this.audioAgcType = audioAgcType;
  }

  public void setAudioNsType(int audioNsType) {
    this.audioNsType = audioNsType;
  }

  /**
   * RTCAudioNsLevel codes run from 0 to 4, and the int is stored without a range check.
   */
  public void setAudioNsLevel(int audioNsLevel) {
    this.audioNsLevel = audioNsLevel;
  }
}
