/*
 * Registers a JPush service under the app's package that adds nothing to JCommonService.
 */
package com.milevia.callcenter.service;

import cn.jpush.android.service.JCommonService;

public class UserService extends JCommonService {
}
