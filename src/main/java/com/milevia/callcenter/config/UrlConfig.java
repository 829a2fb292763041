/*
 * Chooses one set of hosts from the build's ENVIRONMENT value and builds every server endpoint by
 * appending a fixed path to one of them, all in a single static block that runs when the class is
 * first used. DOMAIN serves most calls, CP_DOMAIN serves most CP_ entries, XB_DOMAIN serves only
 * BOL_SECOND_CORRECT, and REMOTE_URL holds the selected WebSocket address. The same block sets
 * AppContants.DEBUG_MODEL, and that write triggers AppContants' own initialization with its
 * App.getApp() calls. Endpoints are built once, so they keep the hosts chosen at that moment.
 */
package com.milevia.callcenter.config;

import com.milevia.callcenter.BuildConfig;

public class UrlConfig {
    /**
     * Suffix numbers match the ENVIRONMENT branch that selects them, except that XB has no 0 entry
     * and branch 0 uses XB_DOMAIN1.
     */
    private final static String DOMAIN0 = "https://demo.example";
    private final static String DOMAIN1 = "http://test.example";
    private final static String DOMAIN2 = "https://prod.example";
    /**
     * Unlike the other per-environment hosts, REMOTE_URL0 is public; REMOTE_URL holds whichever
     * one the static block selected.
     */
    public final static String REMOTE_URL0="wss://demo.example:9991";
    private final static String REMOTE_URL1 = "wss://test.example:7443/";
    private final static String REMOTE_URL2 = "wss://prod.example:7443";
    private final static String XB_DOMAIN1 = "http://xb-test.example:9090";
    private final static String XB_DOMAIN2 = "http://xb.example";
    private final static String CP_DOMAIN0 = "http://cp-test0.example:8080";
    private final static String CP_DOMAIN1 = "http://cp-test1.example";
    private final static String CP_DOMAIN2 = "http://cp.example";
    /**
     * Read from the generated BuildConfig, so each build variant carries exactly one environment
     * and it cannot change at runtime.
     */
    private final static int ENVIRONMENT = BuildConfig.ENVIRONMENT;

    private static String XB_DOMAIN;
    public static String CP_DOMAIN;
    /**
     * DOMAIN and REMOTE_URL start at the suffix-2 values and are then overwritten by the static
     * block; they stay assignable, but a later change does not alter endpoint strings already
     * built from them.
     */
    public static String DOMAIN = DOMAIN2;
    public static String REMOTE_URL=REMOTE_URL2;

    //登录
    public static final String LOGIN;
    /**
     * Each endpoint is a static final that gets its value only in the static block, so a new
     * endpoint needs its assignment there or the class will not compile.
     */
    public static final String GET_USER_INFO;
    //菜单
    public static final String GET_USER_MENU;
    public static final String GET_USER_AUTH;
    //停车场列表
    public static final String GET_PARK_LIST;
    //车道列表
    public static final String GET_LANO_LIST;
    //上传车道图片
    public static final String UPLOAD_LANE_IMAGE;
    //响应机器人动作
    public static final String NOTIFY_ROBOT_ONCALL;
    //上传图片
    public static final String UPLOAD_IMG_PATH;
    //匹配车牌页面
    public static final String GET_PARK_INFO;
    public static final String GET_PAY_INFO;
    public static final String GATE_OPERATION;
    public static final String MATCH_CAR_LIST;
    public static final String SHOW_IMAGE;
    public static final String CORRECT_PLATENO;
    public static final String ADD_REMOTE_LOG;
    public static final String UPDATE_ROBOT_SCREEN;
    public static final String SAAS_URL;
    //微保
    public static final String WEIBAO_APPLY;
    public static final String CHECK_UPDATE;
    //获取设备树
    public static final String GET_DEVICE_TREE;
    //设备摄像头
    public static final String GET_LIVE_URL;
    //获取校正次数
    public static final String BOL_SECOND_CORRECT;
    public static final String GET_CORRECT_LIST;
    //任务签到上传
    public static final String UPLOAD_SIGN_RECORD;
    public static final String TWICE_CORRECT;
    public static final String UPDATE_CORRECT_RECORD;
    public static final String GET_CORRECT_DATA;
    //忘记密码
    public static final String CHECH_PHONE_VERIFY;
    public static final String GET_VERIFY_CODE;
    public static final String REGISTER;
    public static final String CHANGE_PWD;
    public static final String GET_IMG_CODE;

    public static final String GET_QUERY_REASON;

    //CP的地址
    //概览界面
    public static final String CP_OVERVIEW;
    public static final String CP_DUTY;
    public static final String CP_MANAGER;
    public static final String CP_WEIBAO;
    public static final String CP_GET_PARKING;
    public static final String CP_GET_CHANNEL;
    public static final String CP_CAR_INFO;
    //匹配车辆
    public static final String CP_MATCH_CAR;
    //开闸
    public static final String CP_OPEN_GATE;
    public static final String CP_GET_ROLE;
    //获取是否支持优惠的权限
    public static final String CP_DISCOUNT_ABLE;
    //获取优惠规则
    public static final String CP_DISCOUNT_RULE;
    //提交订单优惠
    public static final String CP_DISCOUNT;
    //摄像头设置
    public static final String CP_SETTING;
    public static final String CP_FLOW_SAVE;

    //SAAS运营概览
    public static final String SAAS_OVERVIEW;
    public static final String SAAS_BUSINESS;
    public static final String SAAS_CONTROL;
    //个人界面
    public static final String SAAS_MINE;
    public static final String SAAS_SLIDE;
    //滑动验证和手机查询
    public static final String SAAS_FIND_PWD_SLIDE;
    public static final String SAAS_QUERY_PHONE;
    //获取验证码
    public static final String GET_PHONE_CODE;
    public static final String SAAS_CHANGE_PWD;

    public static final String UPLOAD_PUSH_DEVICE_TOKEN;

    static {
        // Branch 0: suffix-0 main, CP and WebSocket hosts with XB_DOMAIN1, debug on.
        if (ENVIRONMENT == 0) {
            DOMAIN = DOMAIN0;
            XB_DOMAIN = XB_DOMAIN1;
            CP_DOMAIN = CP_DOMAIN0;
            REMOTE_URL=REMOTE_URL0;
            AppContants.DEBUG_MODEL = true;
        } else if (ENVIRONMENT == 1) {
            // Branch 1 uses suffix 1 throughout and keeps debug on.
            DOMAIN = DOMAIN1;
            XB_DOMAIN = XB_DOMAIN1;
            CP_DOMAIN = CP_DOMAIN1;
            REMOTE_URL=REMOTE_URL1;
            AppContants.DEBUG_MODEL = true;
        } else if (ENVIRONMENT == 2) {
            // Branch 2 uses suffix 2 and turns debug off.
            DOMAIN = DOMAIN2;
            XB_DOMAIN = XB_DOMAIN2;
            CP_DOMAIN = CP_DOMAIN2;
            REMOTE_URL=REMOTE_URL2;
            AppContants.DEBUG_MODEL = false;
        } else {
            // Any other value falls back to the same hosts as branch 2 with debug off, so an
            // unknown environment never selects a suffix-0 or suffix-1 host.
            XB_DOMAIN = XB_DOMAIN2;
            CP_DOMAIN = CP_DOMAIN2;
            DOMAIN = DOMAIN2;
            REMOTE_URL=REMOTE_URL2;
            AppContants.DEBUG_MODEL = false;
        }

        // These assignments must stay after the branch: XB_DOMAIN and CP_DOMAIN are still null
        // before it, so an endpoint moved above would begin with the text "null", and DOMAIN-based
        // ones would keep the suffix-2 default.
        LOGIN = DOMAIN + "/SaaS-Platform/system/v1/loginController/userLogin.do";
        // TokenWorker posts the UID here and treats a response body of exactly false as an expired
        // token.
        GET_USER_INFO = DOMAIN + "/SaaS-Platform/queryUserControls";
        GET_USER_MENU = DOMAIN + "/SaaS-Platform/system/v1/framework/queryMenuName.do";
        GET_USER_AUTH = DOMAIN + "/SaaS-Platform/checkAuthority.do";
        GET_PARK_LIST = DOMAIN + "/PortalParking/parking/autoComplete.do";
        GET_LANO_LIST = DOMAIN + "/PortalParking/ParkEquipments/queryFrameworkResourceList.do";
        UPLOAD_LANE_IMAGE = DOMAIN + "/SaaSCallCenter/plateInfo/uploadImage.do";
        NOTIFY_ROBOT_ONCALL = DOMAIN + "/SaaSCallCenter/plateInfo/optWatch.do";
        UPLOAD_IMG_PATH = DOMAIN + "/PortalParking/CarParkController/v1_1/uploadWatchImage.do";
        GET_PARK_INFO = DOMAIN + "/SaaSCallCenter/plateInfo/getPlateNoInfo.do";
        GET_PAY_INFO = DOMAIN + "/SaaSCallCenter/plateInfo/getUnpaidInfo.do";
        GATE_OPERATION = DOMAIN + "/SaaSCallCenter/plateInfo/optGate.do";
        MATCH_CAR_LIST = DOMAIN + "/SaaSCallCenter/plateInfo/getErrorPlateNoInfo.do";
        SHOW_IMAGE = DOMAIN + "/SaaSCallCenter/plateInfo/showImage.do";
        CORRECT_PLATENO = DOMAIN + "/SaaSCallCenter/plateInfo/updatePlateNo.do";
        ADD_REMOTE_LOG = DOMAIN + "/SaaSCallCenter/assistRecord/optAssistNotes.do";
        UPDATE_ROBOT_SCREEN = DOMAIN + "/PortalParking/ParkEquipments/updateWatchPicUUID.do";
        SAAS_URL = DOMAIN + "/mobile/newMobileWeChat.html";
        WEIBAO_APPLY = DOMAIN + "/r_saas_front/INTEGRATION/html/service_info.html";
        CHECK_UPDATE = DOMAIN + "/SaaSAPPUpgrade/manager/upgrade.do";
        GET_DEVICE_TREE = DOMAIN + "/BPParkManager/ParkEquipments/queryEquipmentsByPark.do";
        GET_LIVE_URL = DOMAIN + "/BPParkManager/ParkEquipments/getLiveUrls.do";
        // The only endpoint on XB_DOMAIN, so branches 0 and 1 send it to the same XB host.
        BOL_SECOND_CORRECT = XB_DOMAIN + "/xb-manage-carpark/CarparkController/api/countCarpark.do";
        GET_CORRECT_LIST = DOMAIN + "/SaaSCallCenter/depthRecognitionController/queyDepthRecognitionRecord.do";
        UPLOAD_SIGN_RECORD = DOMAIN + "/SaaSCallCenter/signInTempController/signIn.do";
        TWICE_CORRECT = DOMAIN + "/BPParkManager/SaaSParkManageToOther/IssuedCorrectedPlateNoPo.do";
        UPDATE_CORRECT_RECORD = DOMAIN + "/SaaSCallCenter/depthRecognitionController/updateDepthRecognitionRecord.do";
        GET_CORRECT_DATA = DOMAIN + "/BPParkManager/correct/queryList.do";
        CHECH_PHONE_VERIFY = DOMAIN + "/Thor/UserRegisterController/verifyPhone.do";
        GET_VERIFY_CODE = DOMAIN + "/Thor/UserRegisterController/getAuthCode.do";
        REGISTER = DOMAIN + "/Thor/UserRegisterController/UserRegisterByPhone.do";
        CHANGE_PWD = DOMAIN + "/Thor/UserRegisterController/updatePassword.do";
        GET_IMG_CODE = DOMAIN + "/Thor/UserRegisterController/getImageCode.do";
        GET_QUERY_REASON = DOMAIN + "/SaaSCallCenter/plateInfo/queryReason.do";

        // CP_DOMAIN is public, so code outside this class can build further paths on the host
        // chosen here.
        CP_OVERVIEW = CP_DOMAIN + "/cloudParkApp/dist/homeOverview.html#/";
        CP_DUTY = CP_DOMAIN + "/cloudParkApp/dist/unattended.html#/";
        CP_MANAGER = CP_DOMAIN + "/cloudParkApp/cloudPage/html/navPages.html";
        CP_WEIBAO = CP_DOMAIN + "/cloudParkApp/INTEGRATION/html/service_info.html";
        CP_GET_PARKING = CP_DOMAIN + "/cloudreport/Reports/getParkingInfo.shtml";
        CP_GET_CHANNEL = CP_DOMAIN + "/cloudreport/Reports/GetChannelByParkCode.shtml";
        CP_CAR_INFO = CP_DOMAIN + "/cloudpark/cartrigger/queryCartrigger.shtml";
        CP_MATCH_CAR = CP_DOMAIN + "/cloudpark/charging/getCarinChargingResult.shtml";
        CP_OPEN_GATE = CP_DOMAIN + "/cloudpark/openGate/OpenGateWayNoSerialNumber.shtml";
        CP_GET_ROLE = CP_DOMAIN + "/SaaSCallCenter/userChargeRelatedController/queryCashierId.do";
        CP_DISCOUNT_ABLE = CP_DOMAIN + "/SaaSCallCenter/managerBill/checkReductionAuth.do";
        CP_DISCOUNT_RULE = CP_DOMAIN + "/PortalParking/parking/queryoptReductionActual.do";
        CP_DISCOUNT = CP_DOMAIN + "/SaaSCallCenter/managerBill/modifyBill.do";
        // CP_SETTING and CP_FLOW_SAVE are built on DOMAIN, not CP_DOMAIN, so they follow the main
        // host of the chosen environment.
        CP_SETTING = DOMAIN + "/milevia-blessing-b/milevia-equipment/pancam/flow/setting";
        CP_FLOW_SAVE=DOMAIN + "/milevia-blessing-b/milevia-equipment/pancam/flow/save";

        // The mobile SaaS pages and the verification, phone lookup, password and device-token
        // calls below all sit on DOMAIN.
        SAAS_OVERVIEW = DOMAIN + "/saasMobile/overview";
        SAAS_BUSINESS = DOMAIN + "/saasMobile/revenue";
        SAAS_CONTROL = DOMAIN + "/saasMobile/control";
        SAAS_MINE = DOMAIN + "/saasMobile/user";
        SAAS_SLIDE = DOMAIN + "/SaaS-Platform/system/v1/sms/getVerifyCode.do";
        SAAS_FIND_PWD_SLIDE = DOMAIN + "/SaaS-Platform/system/v1/userController/generateVerifyCode.do";
        SAAS_QUERY_PHONE = DOMAIN + "/SaaS-Platform/system/v1/userController/obtainUserPhoneInfo.do";
        GET_PHONE_CODE = DOMAIN + "/SaaS-Platform/system/v1/userController/sendMessage.do";
        SAAS_CHANGE_PWD = DOMAIN + "/SaaS-Platform/system/v1/userController/modifyPwd.do";
        UPLOAD_PUSH_DEVICE_TOKEN=DOMAIN + "/SaaS-Platform/system/v1/userController/saveUserDevice.do";
    }
}
