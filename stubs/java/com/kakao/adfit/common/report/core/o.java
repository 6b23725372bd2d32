package com.kakao.adfit.common.report.core;

/**
 * Stands in for the ad SDK's crash report key names.
 */
public final class o {
    public static final String SERVICE = "service";
    public static final String __REPORT_LIB_VERSION = "report_lib_version";
    public static final String __OS = "os";
    public static final String KEY = "key";
    public static final String HOST = "host";
    public static final String REFERER = "referer";
    public static final String __STACK_TRACE = "stack_trace";
    public static final String __USER_CUSTOM_DATA = "user_custom_data";
    public static final String __PACKAGE_NAME = "package_name";
    public static final String __APP_START_DATE = "app_start_date";
    public static final String __PHONE_MODEL_ID = "phone_model_id";
    public static final String __BRAND = "brand";
    public static final String __SDK_VERSION = "sdk_version";
    public static final String __CPU_ABI = "cpu_abi";
    public static final String __CPU_ABI2 = "cpu_abi2";
    public static final String __DISPLAY = "display";
    public static final String __UI_ORIENTATION = "ui_orientation";
    public static final String __FREE_RAM_PERCENT = "free_ram_percent";
    public static final String __FREE_RAM_SIZE = "free_ram_size";
    public static final String __TOTAL_RAM_SIZE = "total_ram_size";
    public static final String __FREE_SPACE_PERCENT = "free_space_percent";
    public static final String __FREE_SPACE_SIZE = "free_space_size";
    public static final String __TOTAL_SPACE_SIZE = "total_space_size";
    public static final String __APP_CRASH_DATE = "app_crash_date";
    public static final String __INSTALLATION_ID = "installation_id";
    public static final String __DEVICE_FEATURES = "device_features";
    public static final String __ENVIRONMENT = "environment";
    public static final String __APP_VERSION_NAME = "app_version_name";
    public static final String __NETWORK = "network";
    public static final String __APP_VERSION_CODE = "app_version_code";
    public static final String __BATTERY_STATUS = "battery_status";
    public static final String __PLUGGED_IN = "plugged_in";
    public static final String __DEBUGGER_ATTACHED = "debugger_attached";
    public static final String __REPORT_LOCALE = "report_locale";
    public static final String __TIME_ZONE = "time_zone";
    public static final String __SCREEN_WIDTH = "screen_width";
    public static final String __SCREEN_HEIGHT = "screen_height";
    public static final String __SCREEN_BRIGHTNESS = "screen_brightness";
    public static final String __UPTIME = "uptime";
    public static final String __CURRENCY = "currency";
    public static final String __PROXIMITY_SENSOR_ENABLED = "proximity_sensor_enabled";
    public static final String __CUSTOM_LOG_DATA = "custom_log_data";
    public static final String ADFIT_PACKAGE_NAME = "adfit_package_name";
    public static final String ADFIT_APP_VERSION_NAME = "adfit_app_version_name";
}
