/*
 * Validates a Chinese identity card number of 15 or 18 characters and, in the constructor, derives
 * region, birthday, age and sex from it. An 18-character number needs a known two-digit region
 * prefix. It also needs 17 leading digits holding a real yyyyMMdd date at offset 6, and a final
 * character that matches the weighted sum mod 11. A 15-character number is tested only for a real,
 * non-future birthday read as 19yyMMdd. The setters replace fields without any validation.
 */
package shz.core.model;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;

import shz.core.NullHelp;
import shz.core.ToMap;
import shz.core.msg.ClientFailureMsg;
import shz.core.time.TimeHelp;
import shz.core.time.ToLocalDate;

/**
 * 身份证
 * <p>
 * 支持15位及18位身份证
 */
public class Identity {
    /**
     * Maps the first two digits to a region name; a prefix missing here fails the 18-character
     * check.
     */
    private static final Map<String, String> ID_R_C = ToMap.get(35).put("11", "北京").put("12", "天津").put("13", "河北")
            .put("14", "山西").put("15", "内蒙古").put("21", "辽宁").put("22", "吉林").put("23", "黑龙江").put("31", "上海")
            .put("32", "江苏").put("33", "浙江").put("34", "安徽").put("35", "福建").put("36", "江西").put("37", "山东")
            .put("41", "河南").put("42", "湖北").put("43", "湖南").put("44", "广东").put("45", "广西").put("46", "海南")
            .put("50", "重庆").put("51", "四川").put("52", "贵州").put("53", "云南").put("54", "西藏").put("61", "陕西")
            .put("62", "甘肃").put("63", "青海").put("64", "宁夏").put("65", "新疆").put("71", "台湾").put("81", "香港")
            .put("82", "澳门").put("91", "国外").build();
    /**
     * ID_W weights the first 17 digits; ID_M is indexed by the weighted sum mod 11 and gives the
     * expected final value, where 10 stands for X.
     */
    private static final int[] ID_W = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2},
            ID_M = {1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2};
    private String no, region, birthday;
    private int age, sex;

    public Identity() {
    }

    public Identity(String no) {
        ClientFailureMsg.requireNon(!check(no), "不是一个合法的身份证号");
        this.no = no;
        // The 15-character check never tests the prefix, so for such numbers region can be null.
        region = ID_R_C.get(no.substring(0, 2));
        // e.g. a 15-character number with "850312" at offset 6 gives "19850312"; 18-character
        // numbers already carry the four-digit year.
        birthday = no.length() == 15 ? "19" + no.substring(6, 12) : no.substring(6, 14);
        // Whole years from birthday to today, fixed at construction and not recomputed later.
        age = TimeHelp.between(ToLocalDate.from(birthday), LocalDate.now()).getYears();
        // 15位号码的性别位为末位 18位号码为第17位
        sex = no.charAt(no.length() == 15 ? 14 : 16) - 48 & 1;
    }

    /**
     * 校验身份证号
     */
    public static boolean check(String no) {
        int len;
        // A length of 0 is rejected before any substring call.
        if ((len = NullHelp.length(no)) == 0) return false;
        if (len == 15) {
            // No digit test is needed here because any non-digit makes the strict date parse fail.
            LocalDate ld = birthday("19" + no.substring(6, 12));
            return ld != null && !ld.isAfter(LocalDate.now());
        } else if (len != 18) return false;
        if (!ID_R_C.containsKey(no.substring(0, 2))) return false;
        int[] ci = new int[17];
        // Subtracting 48 maps '0' to '9' onto 0 to 9; any other character lands outside that range
        // and fails.
        for (int i = 0; i < ci.length; ++i) if ((ci[i] = no.charAt(i) - 48) < 0 || ci[i] > 9) return false;
        if (birthday(no.substring(6, 14)) == null) return false;
        int sum = 0;
        for (int i = 0; i < 17; ++i) sum += ci[i] * ID_W[i];
        char c = no.charAt(17);
        // e.g. a weighted sum of 123 gives 123 % 11 = 2 and ID_M[2] = 10, so only 'X' or 'x'
        // matches; any other non-digit maps to -1, which no ID_M entry equals.
        return ID_M[sum % 11] == (c == 'x' || c == 'X' ? 10 : c >= '0' && c <= '9' ? c - 48 : -1);
    }

    /**
     * yyyyMMdd read strictly, so an impossible month or day such as 19491331 or 19490230 gives null.
     */
    private static LocalDate birthday(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        return "Identity{" + "no='" + no + '\'' + ", region='" + region + '\'' + ", birthday='" + birthday + '\''
                + ", age=" + age + ", sex=" + sex + '}';
    }
}
