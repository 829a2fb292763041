package com.milevia.callcenter.interfaces;

/**
 * Gate open/close, remote screenshot, hang-up and emergency mode on/off, plus the UUID and
 * correction details: plate, vehicle type, driver, phone and remark.
 */
public interface SaasCallBack {

    /**
     * 挂断电话
     */
    void onEmergencyCancel();

    /**
     * 开门
     */
    void onOpenGate();

    /**
     * 关门
     */
    void onCloseGate();

    /**
     * 远程截屏
     */
    void onScreenShot();

    /**
     * 接收UUID
     *
     * @param uuid           uuid
     */
    void onGetUUID(String uuid);

    /**
     * 开启应急模式
     */
    void onEmergencyOpen();

    /**
     * 关闭应急模式
     */
    void onEmergencyClose();

    /**
     * 矫正信息
     *
     * @param carCode          车牌号
     * @param carType          车型
     * @param driver           司机姓名
     * @param phone            手机号
     * @param remark           备注
     */
    void onCorrect(String carCode, String carType, String driver, String phone, String remark);

}
