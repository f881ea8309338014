/*
 * Answers to a health-risk questionnaire: string code constants for each answer set, and one
 * string field per question. Codes are short digit strings compared with equals, and the same
 * digits recur across sets with different meanings, so a code only makes sense next to the field
 * it is matched against. Every field except isOneself starts empty, so a fresh object holds no
 * answers.
 */
package com.belvalin.hs.healthcloud.patient.entity;

import java.io.Serializable;

/**
 * 风险评估
 */
public class Risk2Object implements Serializable{
    /**
     * These share values with the CHOISE group below ("1", "2", "3"), so a value from either set
     * compares equal to the matching code in the other.
     */
    public static final String YES = "1";
    public static final String NO = "2";
    public static final String NOT_KNOWN = "3";//不清楚

    /**
     * Relative codes run from "0" to "7", with "0" meaning none; use each line's value and comment
     * when mapping a code to its label.
     */
    public static final String RELATIVES_NONE = "0";//无
    public static final String RELATIVES_ONESELF = "1";//本人
    public static final String RELATIVES_SON = "2";//子女
    public static final String RELATIVES_DAUGHTER = "3";//父母
    public static final String RELATIVES_DAD = "4";//祖父母、外祖父母
    public static final String RELATIVES_MOM = "5";//兄弟姐妹
    public static final String RELATIVES_BRANDSR = "6";//其他
    public static final String RELATIVES_GPANDGM = "7";//未知

    public static final String GENDER_MAN = "1";    //男
    public static final String GENDER_WOMAN = "2";  //女

    /**
     * Smoking codes run from most to least frequent, with "4" meaning never.
     */
    public static final String SMOKE_EVERYDAY = "1";            //几乎每天有
    public static final String SMOKE_NOTEVERYDAY = "2";         //偶尔有
    public static final String SMOKE_AGO = "3";                 //戒烟
    public static final String SMOKE_NONE = "4";                //从不

    /**
     * Drinking runs the other way for 1 to 3, from occasional to daily: "1" means daily smoking
     * but only occasional drinking, so never reuse one scale's meaning for the other.
     */
    public static final String DRINK_ATTIMES = "1";            //偶尔有
    public static final String DRINK_OFTEN = "2";         //经常喝
    public static final String DRINK_EVERYDAY = "3";                 //几乎每天喝
    public static final String DRINK_NONE = "4";                //从不

    /**
     * Taste codes 1 to 3 are leanings and "4" is normal.
     */
    public static final String EAT_TASTE_SALT = "1";               //偏咸
    public static final String EAT_TASTE_LIQUOR = "2";             //偏油腻
    public static final String EAT_TASTE_SUGAR = "3";               //偏甜
    public static final String EAT_TASTE_NORMAL = "4";               //正常

    /**
     * Sport codes run from most to least active, with "4" meaning no exercise.
     */
    public static final String SPORT_EVERYDAY = "1";               //几乎每天
    public static final String SPORT_ONEWEEK = "2";                //每周一次以上，不规律
    public static final String SPORT_ATTIMES = "3";                 //偶尔
    public static final String SPORT_NONE = "4";                //不做运动

    public static final String CHOISE_TRUE = "1";               //是
    public static final String CHOISE_FALSE = "2";                //否
    public static final String CHOISE_UNSPECIFIED = "3";                 //不清楚

    /**
     * This list ends with a none code, "4", while the general history list below ends with "6";
     * check the right one for each field.
     */
    public static final String FAMALE_MEDICAL_HISTORY_DELIVERY = "1";  //分娩时曾发生高血压/蛋白尿/高血压并蛋白尿
    public static final String FAMALE_MEDICAL_HISTORY_GDM = "2";        //妊娠期间患有糖尿病（GDM）
    public static final String FAMALE_MEDICAL_HISTORY_PCOS = "3";        //多囊卵巢综合征（PCOS）
    public static final String FAMALE_MEDICAL_HISTORY_NONE = "4";               //均无

    public static final String MEDICAL_HISTORY_IGR = "1";           //空腹血糖受损
    public static final String MEDICAL_HISTORY_ATHEROSCLEROSIS = "2";   //动脉粥样硬化
    public static final String MEDICAL_HISTORY_STEROID = "3";   //长期服用糖皮质激素
    public static final String MEDICAL_HISTORY_AF = "4";   //心房颤动
    public static final String MEDICAL_HISTORY_TIA = "5";           //曾患短暂性脑缺血（TIA）
    public static final String MEDICAL_HISTORY_NONE = "6";               //均无

    public static final String EAT_HABITS_BALANCED = "1";       //平衡饮食
    public static final String EAT_HABITS_ANIMAL = "2";     //肉食为主
    public static final String EAT_HABITS_VEGETARIAN = "3";     //素食为主

    /**
     * The single-digit codes rise with risk, from "0" to "3", so plain string comparison orders
     * them correctly.
     */
    public static final String MEASURE_FLAG_NORMAL = "0";         //无意义（若评估结果反馈无此条risk信息，则表示是flag字段为0）
    public static final String MEASURE_FLAG_LOW = "1";         //低风险
    public static final String MEASURE_FLAG_HIGH = "2";         //高风险
    public static final String MEASURE_FLAG_ULTRAHIGH = "3";         //极高风险





    /**
     * The only field with a non-empty default: "1", the self case, holds until it is set to "2".
     */
    public String isOneself = "1";//1:本人，2：他人
    /**
     * This and all fields below start as empty strings, so an unanswered question is empty rather
     * than null, and equals checks against any code return false.
     */
    public String uid = "";
    public String gender = "";//性别 1:男，2：女
    public String age = "";//年龄
    public String height = "";//身高
    public String weight = "";//体重
    public String waist = "";//腰围
    public String diabetesRelatives = "";//糖尿病患者家族史
    public String hypertensionRelatives = "";//高血压患者家族史
    public String strokeRelatives = "";//脑卒中患者家族史
    public String isDrink = "";//是否常喝酒
    public String isSmoking = "";//吸烟
    public String eatHabits = "";//吃肉还是吃菜
    public String eatTaste = "";//口味
    public String sport = "";//运动
    public String pressure = "";//血压
    public String takeAntihypertensiveDrugs = "";//是否服用降压药
    public String isDyslipidemia = "";//是否患高脂血症
    public String medicalHistory = "";//病史
    public String femaleMedicalHistory = "";//女性特有的血病史
    public String isDepression = "";//是否为抑郁症患者
}
