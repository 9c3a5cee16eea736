package app.audio;

/**
 * Holds int arrays of attribute ids, three of them taken straight from the generated styleable
 * class.
 */
public final class ThemeAttrs {
    public static final int[] chipAttrs = {
            2130968828,
            2130968947,
            2130969436};
    public static final int[] fabAttrs = {
            2130968896};
    public static final int[] navAttrs = {
            2130969242,
            2130969279,
            2130969436,
            2130969519};
    /**
     * Same three values, in the same order, as chipAttrs.
     */
    public static final int[] tabAttrs = {
            2130968828,
            2130968947,
            2130969436};
    /**
     * These share the generated arrays instead of copying them.
     */
    public static final int[] buttonSettingAttrs = com.goptt.ptt.R.styleable.ButtonSetting;
    public static final int[] sliderSettingAttrs = com.goptt.ptt.R.styleable.SliderSetting;
    public static final int[] glideViewAttrs = com.goptt.ptt.R.styleable.GlideView;
}
