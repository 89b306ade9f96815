/*
 * Time units from second up to year, each with a Chinese label as its value and its ordinal as its
 * code, so declaration order runs from shortest to longest span.
 */
package shz.core.enums;

/**
 * 时间尺度
 */
public enum TimeScale implements OrdinalCodeEnum<String> {
    SECOND("秒"),
    MINUTE("分"),
    HOUR("时"),
    DAY("天"),
    WEEK("周"),
    MONTH("月"),
    YEAR("年"),
    ;

    private final String value;

    TimeScale(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
