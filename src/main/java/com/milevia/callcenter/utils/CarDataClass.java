/*
 * Converts between the ways a plate colour is written: the numeric strings getPlateColor accepts,
 * Chinese colour names, the "1" to "6" codes of the saas methods, and a yellow marker character
 * appended to the plate number itself. A plate carrying that marker counts as yellow, one matching
 * the new-energy pattern as green, and any other as blue. The name and code mappings are inverses
 * for the six listed colours, and each falls back to blue on unknown input.
 * addColor2RobotJSONObject combines these helpers to split a marked plate into a bare number and a
 * colour code inside a JSON object.
 */
package com.milevia.callcenter.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class CarDataClass {
    private static final String TAG = CarDataClass.class.toString();

    /**
     * Yellow is tested first, so a value holding both characters returns yellow; anything matching
     * neither branch, including an empty string, returns blue.
     */
    public static String getPlateColor(String _color) {
        if (_color.equalsIgnoreCase("4294901760") || _color.contains("黄")) {
            return "黄色";
        } else if (_color.equalsIgnoreCase("16711680") || _color.contains("绿")) {
            return "绿色";
        } else {
            return "蓝色";
        }
    }

    /**
     * "1" shares the default label, so any unlisted code such as "7" or "" also yields blue.
     */
    public static String saasCarColor2ColorName(String _color) {
        switch (_color) {
            case "1":
            default:
                return "蓝色";
            case "2":
                return "黄色";
            case "3":
                return "白色";
            case "4":
                return "黑色";
            case "5":
                return "绿色";
            case "6":
                return "红色";
        }
    }

    /**
     * Unknown names map to "1", so code "7" turned into a name and back comes out as "1".
     */
    public static String colorName2SaasCarColor(String _colorName) {
        switch (_colorName) {
            case "蓝色":
            default:
                return "1";
            case "黄色":
                return "2";
            case "白色":
                return "3";
            case "黑色":
                return "4";
            case "绿色":
                return "5";
            case "红色":
                return "6";
        }
    }

    public static String getNewCarCodeBySaasCarColor(String _carCode, String _color) {
        return getNewCarCodeByColor(_carCode, saasCarColor2ColorName(_color));
    }

    /**
     * Adds or strips the yellow marker so the plate agrees with the colour: a marked plate with
     * blue loses every marker, and an unmarked plate with yellow gains one at the end. Other pairs
     * come back unchanged, so a marked plate with green keeps its marker.
     */
    public static String getNewCarCodeByColor(String _carCode, String _color) {
        if (_carCode.contains("黄") && _color.equals("黄色")) {
            return _carCode;
        } else if (_carCode.contains("黄") && _color.equals("蓝色")) {
            return _carCode.replace("黄", "");
        } else {
            if (_color.equals("黄色")) {
                return _carCode + "黄";
            } else {
                return _carCode;
            }
        }
    }

    /**
     * replace removes every occurrence of the marker, not just a trailing one.
     */
    public static String getCarCodeWithOutColor(String _carCode) {
        return _carCode.replace("黄", "");
    }

    /**
     * Only a trailing marker counts here, unlike the contains test in getNewCarCodeByColor; a
     * marker elsewhere in the plate falls through to the green and blue checks.
     */
    public static String getCarColorFromCarCode(String _carCode) {
        if (_carCode.endsWith("黄")) {
            return "黄色";
        } else if (isNewEnergyCar(_carCode)) {
            return "绿色";
        } else {
            return "蓝色";
        }
    }

    public static String getSaasCarColorFromCarCode(String _carCode) {
        return colorName2SaasCarColor(getCarColorFromCarCode(_carCode));
    }

    //car code
    public static final String REGEX_NEW_ENERGY_PLATE_NO_DEFAULT = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}(([0-9]{5}[DABCEFGHJK])|([DABCEFGHJK][A-HJ-NP-Z0-9][0-9]{4}))";

    /**
     * Compiled on first use and then reused.
     */
    private static Pattern newEnergyPlateNoPattern;

    public static boolean isNewEnergyCar(String carCode) {
        if (newEnergyPlateNoPattern == null) {
            newEnergyPlateNoPattern = Pattern.compile(REGEX_NEW_ENERGY_PLATE_NO_DEFAULT);
        }
        return newEnergyPlateNoPattern.matcher(carCode).find();
    }

    public static JSONObject addColor2RobotJSONObject(JSONObject _json) {
        return addColor2RobotJSONObject(_json, "plateNo", "plateColor");
    }

    /**
     * Acts only when the plate key is present and the colour key absent, so an existing colour is
     * never overwritten. The colour code is taken from the plate before the marker is stripped.
     * The same object is modified and returned, and any exception is swallowed, leaving whatever
     * was already written.
     */
    public static JSONObject addColor2RobotJSONObject(JSONObject _json, String _plateNo, String _plateColor) {
        if (_json.has(_plateNo) && !_json.has(_plateColor)) {
            try {
                String carCode = _json.getString(_plateNo);
                _json.put(_plateNo, CarDataClass.getCarCodeWithOutColor(carCode));
                _json.put(_plateColor, CarDataClass.getSaasCarColorFromCarCode(carCode));
            } catch (Exception e) {
            }
        }
        return _json;
    }

    /**
     * Codes are parsed as integers, so "02" gives yellow here, while saasCarColor2ColorName("02")
     * falls to blue; "1" and unlisted numbers give blue.
     */
    public static String formatPlateColor(String colorCode) {
        try {
            switch (Integer.parseInt(colorCode)) {
                case 2:
                    return "黄色";
                case 3:
                    return "白色";
                case 4:
                    return "黑色";
                case 5:
                    return "绿色";
                case 6:
                    return "红色";
                default:
                    return "蓝色";
            }
        } catch (Exception e) {
            // 非数字时原样返回
            return colorCode;
        }
    }

    /**
     * 通过车牌号和车牌颜色获取车牌颜色代码
     *
     * @param carCode 车牌号
     * @param color   车牌颜色名称
     * @return 车牌颜色代码
     */
    public static String color2Code(String carCode, String color) {
        // A null or empty plate gives "1" without looking at color.
        if (TextUtils.isEmpty(carCode)) {
            return "1";
        }
        // The plate's own yellow marker or new-energy format outranks the color argument, which is
        // converted only when neither applies.
        if (carCode.endsWith("黄")) {
            return "2";
        }
        if (isNewEnergyCar(carCode)) {
            return "5";
        }
        return colorName2SaasCarColor(color);
    }
}
